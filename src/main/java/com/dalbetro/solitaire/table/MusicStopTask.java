/*
 * When run, asks the board's listener to offer the win score, and leaves a board without a
 * listener untouched.
 */
package com.dalbetro.solitaire.table;

import com.dalbetro.utils.RunnableTask;

final class MusicStopTask extends RunnableTask 
{
	private SolitaireBoard table;
	
	MusicStopTask(SolitaireBoard table)
	{
		this.table = table;
	}

	@Override
    protected final void run() 
    {
    	if(table.listener != null)
        {
        	table.listener.offerWinScore();
        }
    }

}
