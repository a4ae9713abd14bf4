/*
 * When run, asks the board's listener to play the deal sound, and does nothing if no listener is
 * attached.
 */
package com.dalbetro.solitaire.table;

import com.dalbetro.utils.RunnableTask;

final class MusicPlayTask extends RunnableTask 
{
	private SolitaireBoard table;
	
	MusicPlayTask(SolitaireBoard table)
	{
		this.table = table;
	}
	
    @Override
	protected final void run()
	{
		if(table.listener != null)
        {
        	table.listener.playDealSound();
        }
	}

}
