package com.dalbetro.solitaire.table;

import com.dalbetro.utils.RunnableTask;

/**
 * Hands its board to the static finishActions when run.
 */
final class AutoSaveTask extends RunnableTask 
{
	private SolitaireBoard table;
	
	AutoSaveTask(SolitaireBoard table)
	{
		this.table = table;
	}
	
	@Override
	protected final void run()
	{
		SolitaireBoard.finishActions(table);
	}

}
