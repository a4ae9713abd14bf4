package com.dalbetro.solitaire.cards;

import com.dalbetro.utils.core.Item;
import com.dalbetro.utils.core.Node;
import com.dalbetro.utils.core.TextBuilder;

/**
 * Stores played, won and streak counts for the high score statistics.
 * 
 */

public final class HighScoreRecord extends Item {
	/**
	 * The statistics container passed in at construction; this record only keeps the reference.
	 */
	private ColumnScores columns;

	private final TextBuilder scoreKey = new TextBuilder("sc");
	private final TextBuilder gamesKey = new TextBuilder("g");
	private final TextBuilder winsKey = new TextBuilder("wg");
	private final TextBuilder syncKey = new TextBuilder("sy");
	int playedCount = 0;
	int winCount = 0;
	int streakCount = 0;
	boolean enabled = true;

	/**
	 * Stores reference to main game's highscore columns info.
	 * 
	 * @param columns
	 *            the statistics container this record belongs to.
	 */
    public HighScoreRecord(ColumnScores columns) {
		this.columns = columns;
	}

	/**
	 * Returns games played count.
	 */
    public final int getPlayedCount() {
		return playedCount;
	}

	/**
	 * Returns game wins count.
	 */
    public final int getWinCount() {
		return winCount;
	}

	@Override
	/**
	 * Loads values according to save files records for the respective key names.
	 * @param        node       Key/value pair in a tree structure.
	 */
    public final void loadFrom(Node node) {
		// A null node leaves all counts as they were. The key pairing must match saveTo exactly:
		// played under "sc", wins under "g", streak under "wg", enabled under "sy".
		if (node != null) {
			playedCount = node.getChildInt(scoreKey);
			winCount = node.getChildInt(gamesKey);
			streakCount = node.getChildInt(winsKey);
			enabled = node.isChildTrue(syncKey);
		}
	}

	/**
	 * Returns streak wins count.
	 */
    public final int getStreakCount() {
		return streakCount;
	}

	@Override
	/**
	 * Saves values according to save files records for the respective key names.
	 * @param        node       Key/value pair in a tree structure.
	 */
    public final void saveTo(Node node) {
		// A null node writes nothing.
		if (node != null) {
			node.setInt(scoreKey, playedCount);
			node.setInt(gamesKey, winCount);
			node.setInt(winsKey, streakCount);
			node.setBoolean(syncKey, enabled);
		}
	}

}
