/*
 * Calls the board's refreshAll when run and keeps no state besides the board.
 */
package com.dalbetro.solitaire.table;

import com.dalbetro.utils.RunnableTask;

final class ResetTask extends RunnableTask 
{
	private SolitaireBoard table;
	
	ResetTask(SolitaireBoard table)
	{
		this.table = table;
	}
	
	@Override
	protected final void run()
	{
			table.refreshAll();
	}

}
