package com.dalbetro.solitaire.table;

import com.dalbetro.utils.TimedTask;

final class AnimationTickTask extends TimedTask 
{
	AnimationTickTask(SolitaireBoard table) 
	{
		// Saves gameRecord through the listener; skipped when none is attached.
		super(0.0f, false);
		this.table = table;
	}

	private SolitaireBoard table;
	
	@Override
	public final void run()
	{
		if(table.listener != null)
		{
			table.listener.saveRecord(table.gameRecord);
		}
	}

}
