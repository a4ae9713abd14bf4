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
    	// Requires table.listener to be non-null when run.
    	table.listener.stopMusic();
    }

}
