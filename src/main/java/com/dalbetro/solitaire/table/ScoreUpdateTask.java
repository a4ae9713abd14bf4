package com.dalbetro.solitaire.table;

import com.dalbetro.utils.RunnableTask;
import com.dalbetro.utils.core.TextBuilder;

final class ScoreUpdateTask extends RunnableTask 
{
	private SolitaireBoard table;
	
	ScoreUpdateTask(SolitaireBoard table)
	{
		this.table = table;
	}
	
	@Override
	protected final void run()
	{
		// Overwrites shownScore with the current score; ElapsedTimeTask shows shownScore while the
		// score is frozen (liveScore false).
		table.shownScore = table.gameState.getScore();
        table.scoreValue.setText(new TextBuilder(""+table.shownScore));
	}

}
