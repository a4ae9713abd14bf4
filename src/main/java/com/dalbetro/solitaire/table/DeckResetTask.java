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
        // Sets the stock back to pile 18 of gameState, then refreshes all sets.
        table.stockPile.setModel(table.gameState.getPile(18));
        table.updateAllSets();
	}

}
