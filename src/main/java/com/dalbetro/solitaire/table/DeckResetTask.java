package com.dalbetro.solitaire.table;

import com.dalbetro.utils.RunnableTask;

final class DeckResetTask extends RunnableTask 
{
	private SolitaireBoard table;
	
	DeckResetTask(SolitaireBoard table)
	{
		this.table = table;
	}

    @Override
	protected final void run()
	{
        // Adds the card at index 18 of gameState, then refreshes all sets.
        table.stockPile.addCard(table.gameState.getCard(18));
        table.updateAllSets();
	}

}
