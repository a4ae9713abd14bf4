package com.dalbetro.solitaire.table;

import com.dalbetro.utils.RunnableTask;

/**
 * Hands its board to the static unlockInput when run.
 */
final class RefreshTask extends RunnableTask 
{
	private SolitaireBoard table;
	
	RefreshTask(SolitaireBoard table)
	{
		this.table = table;
	}
	
	@Override
	protected final void run()
	{
		SolitaireBoard.unlockInput(table);
	}

}
