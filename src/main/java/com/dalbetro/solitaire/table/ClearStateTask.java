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
		// refreshAll runs only after clearState has finished on the same board.
		SolitaireBoard.clearState(table);
		table.refreshAll();
	}

}
