/*
 * When run, asks the board's listener to play the win sound, and does nothing if no listener is
 * attached.
 */
package com.dalbetro.solitaire.table;

import com.dalbetro.utils.RunnableTask;

final class MusicPauseTask extends RunnableTask 
{
	private SolitaireBoard table;
	
	MusicPauseTask(SolitaireBoard table)
	{
		this.table = table;
	}
	
	@Override
	protected final void run()
	{
		if(table.listener != null)
        {
        	table.listener.playWinSound();
        }
	}

}
