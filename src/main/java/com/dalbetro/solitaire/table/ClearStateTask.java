package com.dalbetro.solitaire.table;

import com.dalbetro.utils.RunnableTask;

final class ClearStateTask extends RunnableTask 
{
	private SolitaireBoard table;
	
	ClearStateTask(SolitaireBoard table)
	{
		this.table = table;
	}
	
	@Override
	protected final void run()
	{
		// refreshAll runs only after freezeScore has finished on the same board.
		SolitaireBoard.freezeScore(table);
		table.refreshAll();
	}

}
