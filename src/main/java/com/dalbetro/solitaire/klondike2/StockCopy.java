package com.dalbetro.solitaire.klondike2;

import com.dalbetro.solitaire.cards.Column;
import com.dalbetro.solitaire.cards.GameAction;

/**
 * The action that shows the shuffled stock before the deal (type 2).
 */
public final class StockCopy extends GameAction
{
    /** A copy of the shuffled stock. */
    private final Column stock;

    public StockCopy(final Column stock)
    {
        super();
        this.stock = stock;
    }

    /**
     * Returns the copy of the shuffled stock.
     * @return the stock copy
     */
    public Column getStock()
    {
        return stock;
    }
}
