package com.dalbetro.solitaire.cards;

import com.dalbetro.utils.core.Item;
import com.dalbetro.utils.core.Node;
import com.dalbetro.utils.core.TextBuilder;

/**
 * Stores the score, played and won counts and the sent flag for the high score statistics.
 * 
 */

public final class HighScoreRecord extends Item {
	/**
	 * The statistics container passed in at construction; this record only keeps the reference.
	 */
	private ColumnScores scores;

	private final TextBuilder scoreKey = new TextBuilder("sc");
	private final TextBuilder gamesKey = new TextBuilder("g");
	private final TextBuilder winsKey = new TextBuilder("wg");
	private final TextBuilder syncKey = new TextBuilder("sy");
	int score = 0;
	int gamesPlayed = 0;
	int gamesWon = 0;
	boolean sent = true;

	/**
	 * Stores reference to main game's high scores.
	 * 
	 * @param scores
	 *            the statistics container this record belongs to.
	 */
    public HighScoreRecord(ColumnScores scores) {
		this.scores = scores;
	}

	/**
	 * Returns score.
	 */
    public final int getScore() {
		return score;
	}

	/**
	 * Returns games played count.
	 */
    public final int getGamesPlayed() {
		return gamesPlayed;
	}

	@Override
	/**
	 * Loads values according to save files records for the respective key names.
	 * @param        node       Key/value pair in a tree structure.
	 */
    public final void loadFrom(Node node) {
		// A null node leaves all counts as they were. The key pairing must match saveTo exactly:
		// score under "sc", played under "g", wins under "wg", sent under "sy".
		if (node != null) {
			score = node.getChildInt(scoreKey);
			gamesPlayed = node.getChildInt(gamesKey);
			gamesWon = node.getChildInt(winsKey);
			sent = node.isChildTrue(syncKey);
		}
	}

	/**
	 * Returns game wins count.
	 */
    public final int getGamesWon() {
		return gamesWon;
	}

	@Override
	/**
	 * Saves values according to save files records for the respective key names.
	 * @param        node       Key/value pair in a tree structure.
	 */
    public final void saveTo(Node node) {
		// A null node writes nothing.
		if (node != null) {
			node.setInt(scoreKey, score);
			node.setInt(gamesKey, gamesPlayed);
			node.setInt(winsKey, gamesWon);
			node.setBoolean(syncKey, sent);
		}
	}

}
