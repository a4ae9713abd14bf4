/*
 * Callbacks for high-score replies: a tournament's score updated, or scores erased.
 */
package com.dalbetro.utils.server;

import com.dalbetro.utils.core.TextBuilder;

public interface HighScoreListener
{
	public void onScoreUpdated(TextBuilder tournamentId);

	public void onScoreErased();

}
