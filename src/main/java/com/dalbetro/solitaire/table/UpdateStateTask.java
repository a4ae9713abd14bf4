/*
 * Restarts the game on its board when run, and holds only the board reference it was given.
 */
package com.dalbetro.solitaire.table;

import com.dalbetro.utils.RunnableTask;

final class UpdateStateTask extends RunnableTask 
{
	private SolitaireBoard table;
	
	UpdateStateTask(SolitaireBoard table)
	{
		this.table = table;
	}
	
    @Override
    protected final void run() 
    {
    	table.restartGame();
    }
   
}
