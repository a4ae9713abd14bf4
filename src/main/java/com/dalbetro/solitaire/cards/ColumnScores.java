package com.dalbetro.solitaire.cards;

import com.dalbetro.solitaire.klondike2.HighScoreType;
import com.dalbetro.utils.core.Item;
import com.dalbetro.utils.core.Node;
import com.dalbetro.utils.core.NodeList;
import com.dalbetro.utils.core.TextBuilder;

/**
 * The local high score statistics: one record for each game type id.
 * 
 */

public final class ColumnScores extends Item {
	private static final TextBuilder resultKey = new TextBuilder("result");
	private NodeList results;

	public ColumnScores() {
		int s = HighScoreType.values().length;
		results = new NodeList(s);
		for (int i = 0; i < s; ++i) {
			results.add(new HighScoreRecord(this));
		}
	}

	/**
	 * Counts a played game of the given type, and a won one if the game is won, keeps the best
	 * score and marks the record as not sent.
	 * 
	 * @param typeId
	 *            the game type id.
	 * @param score
	 *            the score of the game.
	 * @param time
	 *            the time of the game in seconds.
	 */
	public final void storeResult(int typeId, int score, double time) {
		HighScoreRecord record = getResult(typeId);
		record.gamesPlayed++;
		if (AppContext.getInstance().getGame().isWon()) {
			record.gamesWon++;
		}
		if (score > record.score) {
			record.score = score;
		}
		record.sent = false;
	}

	/**
	 * Returns the record of the given game type id.
	 */
	public final HighScoreRecord getResult(int typeId) {
		return (HighScoreRecord) results.get(typeId);
	}

	/**
	 * Returns whether the record of the given game type id has been sent.
	 */
	public final boolean isResultSent(int typeId) {
		return getResult(typeId).sent;
	}

	/**
	 * Marks the record of the given game type id as sent.
	 */
	public final void markResultSent(int typeId) {
		getResult(typeId).sent = true;
	}

	@Override
	/**
	 * Loads the records from the "result0" to "result3" children; a missing one is left as it was.
	 * @param        node       Key/value pair in a tree structure.
	 */
	public final void loadFrom(Node node) {
		if (node != null) {
			int s = results.size();
			for (int i = 0; i < s; ++i) {
				Node result = node.findChild(resultKey.toString() + i);
				if (result != null) {
					getResult(i).loadFrom(result);
				}
			}
		}
	}

	@Override
	/**
	 * Saves the records as the children "result0" to "result3".
	 * @param        node       Key/value pair in a tree structure.
	 */
	public final void saveTo(Node node) {
		if (node != null) {
			int s = results.size();
			for (int i = 0; i < s; ++i) {
				getResult(i).saveTo(node.addChild(resultKey.toString() + i));
			}
		}
	}

}
