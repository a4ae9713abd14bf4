package com.dalbetro.solitaire.table;

import com.dalbetro.utils.RepeatingTimer;

final class AnimationTickTask extends RepeatingTimer 
{
	AnimationTickTask(SolitaireBoard table) 
	{
		// Hands gameRecord to the listener once; skipped when none is attached.
		super(0.0f, false);
		this.table = table;
	}

	private SolitaireBoard table;
	
	@Override
	public final void onTick()
	{
		if(table.listener != null)
		{
			table.listener.onGameEvent(table.gameRecord);
		}
	}

}
