package com.dalbetro.solitaire.klondike2;

import com.dalbetro.solitaire.cards.Card;
import com.dalbetro.solitaire.cards.GameAction;

/**
 * The action that shows the shuffled stock before the deal (type 2).
 */
public final class GameCopy extends GameAction
{
    /** A copy of the shuffled stock. */
    private final Card stock;

    public GameCopy(final Card stock)
    {
        super();
        this.stock = stock;
    }

    /**
     * Returns the copy of the shuffled stock.
     * @return the stock copy
     */
    public Card getStock()
    {
        return stock;
    }
}
