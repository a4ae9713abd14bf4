package com.dalbetro.solitaire.cards;

import com.dalbetro.utils.core.Item;
import com.dalbetro.utils.core.Node;
import com.dalbetro.utils.core.NodeList;
import com.dalbetro.utils.core.TextBuilder;

/**
 * A playing card with rank, suit, face-up state and its possible actions.
 * 
 */

public final class PlayingCard extends Item {
	private static final TextBuilder numKey = new TextBuilder("num");
	private static final TextBuilder flipKey = new TextBuilder("fup");
	private boolean faceUp;
	private GameInfo game;
	private NodeList actions;
	private int num;

	public PlayingCard(GameInfo game) {
		this(game, 0, 0);
	}

	public PlayingCard(GameInfo game, int number, int suit) {
		this.game = game;
		actions = new NodeList(12);
		// Ranks outside 1 to 13 leave num at 0. Example: suit 2, rank 5 gives num 2 * 13 + 5 - 1 =
		// 30.
		if (number > 0 && number <= 13) {
			num = suit * 13 + number - 1;
		}
	}

	/**
	 * Get actual card rank.
	 * 
	 * @return actual card rank.
	 */
    public final int getRank() {
		// For num 30: 30 % 13 + 1 = 5.
		return num % 13 + 1;
	}

	@Override
	/**
	 * Loads this card from a serialized data node.
	 * @param        node       Key/value pair in a tree structure.
	 */
    public final void loadFrom(Node node) {
		// Only num and face state are stored; the actions list is neither saved nor loaded.
		if (node != null) {
			num = node.getChildInt(numKey);
			faceUp = node.isChildTrue(flipKey);
		}
	}

	/**
	 * Returns the color of this card.
	 * 
	 * @return color of this card.
	 */
    public final int getColor() {
		// Suits 0 and 1 give color 0, suits 2 and 3 give color 1; num 30 gives 1.
		return num / 26;
	}

	/**
	 * Get suit of card.
	 * 
	 * @return actual card's suit.
	 */
    public final int getSuit() {
		return num / 13;
	}

	@Override
	/**
	 * Saves this card to a serialized data node.
	 * @param        node       Key/value pair in a tree structure.
	 */
    public final void saveTo(Node node) {
		if (node != null) {
			node.setInt(numKey, num);
			node.setBoolean(flipKey, faceUp);
		}
	}

	/**
	 * Returns true if card is showing face-up.
	 * 
	 * @return true if card is showing face-up.
	 */
    public final boolean isFaceUp() {
		return faceUp;
	}

	public final void setFaceUp(boolean faceUp) {
		this.faceUp = faceUp;
	}

	/**
	 * Get this card's actions.
	 * 
	 * @return instance of a node list.
	 */
    public final NodeList getActions() {
		return actions;
	}
}
