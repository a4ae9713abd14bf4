package com.dalbetro.solitaire.cards;

import com.dalbetro.utils.core.Item;
import com.dalbetro.utils.core.Node;
import com.dalbetro.utils.core.TextBuilder;

/**
 * A game action with a type and a score.
 * 
 */

public class GameAction extends Item {
	private static final TextBuilder typeKey = new TextBuilder("type");
	private static final TextBuilder scoreKey = new TextBuilder("score");
	private int type = 0;
	private int score = 0;

	/**
	 * Type codes stored under the "type" key and passed to ActionList.
	 */
	public static final int SPACTIONTYPE_STOCK_TO_WASTE_TOGGLE = 1;
	public static final int SPACTIONTYPE_MOVE = 2;
	public static final int SPACTIONTYPE_UNDO = 3;
	/**
	 * Defaults to a move worth zero points.
	 */
	public GameAction() {
        this(SPACTIONTYPE_MOVE, 0);
	}

	// Leaves type and score at their defaults.
	public GameAction(byte unused) {
	}

	public GameAction(int type, int score) {
		this.type = type;
		this.score = score;
	}
	
	/**
	 * Returns type.
	 */
    public final int getType() {
		return type;
	}

	/**
	 * Returns score.
	 */
    public final int getScore() {
		return score;
	}

	@Override
	/**
	 * Loads game action from existing save file node.
	 * @param        node       Key/value pair in a tree structure.
	 */
    public void loadFrom(Node node) {
		// A null node leaves type and score unchanged.
		if (node != null) {
			type = node.getChildInt(typeKey);
			score = node.getChildInt(scoreKey);
		}
	}

	@Override
	/**
	 * Compares game actions by score.
	 * @param        other       the item to compare with.
	 */
    public final int compareTo(Item other) {
		// Only scores are compared and type is ignored; anything that is not a GameAction compares
		// as equal (0).
		int r = 0;
		if (other instanceof GameAction) {
			GameAction otherAction = (GameAction) other;
			if (score < otherAction.score) {
				r = -1;
			} else if (score > otherAction.score) {
				r = 1;
			}
		}
		return r;
	}

	@Override
	/**
	 * Writes values to save file node; does nothing if node is null.
	 * @param        node        Key/value pair in a tree structure.
	 */
    public void saveTo(Node node) {
		if (node != null) {
			node.setInt(typeKey, type);
			node.setInt(scoreKey, score);
		}
	}

}
