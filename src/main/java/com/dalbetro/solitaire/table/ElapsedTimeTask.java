package com.dalbetro.solitaire.table;

import com.dalbetro.utils.RepeatingTimer;
import com.dalbetro.utils.core.TextBuilder;

final class ElapsedTimeTask extends RepeatingTimer 
{
	private SolitaireBoard table;
	
	ElapsedTimeTask(SolitaireBoard table)
	{
		super(0.5f, true);
		this.table = table;
	}
	
	@Override
	public final void onTick()
	{
		if(table.liveScore)
		{
			double elapsed = table.gameState.getTime();
			// Elapsed time is truncated to whole seconds, e.g. 3725 shows as 01:02:05 through
			// timeFormat.
			int hours = ((int)elapsed)/3600;
			int minutes = (((int)elapsed)%3600)/60;
			int seconds = (((int)elapsed)%3600)%60;
			table.timeValue.setText(new TextBuilder(table.timeFormat.format(hours)
													+":"+table.timeFormat.format(minutes)+":"+table.timeFormat.format(seconds)));
			table.scoreValue.setText(new TextBuilder(""+table.gameState.getScore()));
		}
		else
		{
			// With the score frozen, only scoreValue changes, showing shownScore.
			table.scoreValue.setText(new TextBuilder(""+table.shownScore));
		}
	}

}
