package com.dalbetro.solitaire.klondike;

import com.dalbetro.solitaire.cards.Card;
import com.dalbetro.solitaire.table.CardSet;
import com.dalbetro.solitaire.table.EmptySlot;

public class FoundationPile extends CardSet
{
	public FoundationPile(EmptySlot view, int position, Card last)
	{
		super(view, position, last);
	}
	
	@Override
	protected final void layoutCards()
	{
		// Only positions 7 to 13 have an effect, and only with a listener attached.
		int set = getPosition();
        //should only affect sets from index >= 7 and <= 13
        if(this.listener != null && (set >= 7 && set <= 13))
        {
            // Position 9 moves the set at index 2 to the center after the last card.
            this.listener.getCardSetAt(set - 7 + 0).setLocation(computeCardCenter(cards.size()));
        }
	}

}
