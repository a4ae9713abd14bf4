package com.dalbetro.solitaire.table;

import com.dalbetro.utils.RunnableTask;

/**
 * Freezes the HUD score on the given value; ElapsedTimeTask shows it on the UI thread.
 */
public final class MoveToWinTask extends RunnableTask 
{
	private SolitaireBoard table;
	private int score;
	
	public MoveToWinTask(SolitaireBoard table, int score)
	{
		this.table = table;
		this.score = score;
	}
	
	@Override
	protected final void run()
	{
		// Runs after a card animation, on the render thread, so no view is touched here.
		table.shownScore = score;
		SolitaireBoard.freezeScore(table);
	}

}
