package com.dalbetro.solitaire.cards;

import com.dalbetro.utils.core.Item;
import com.dalbetro.utils.core.Node;
import com.dalbetro.utils.core.TextBuilder;

/**
 * A move request: source column, target column and card index.
 * 
 */

public final class MoveRequest extends Item implements MoveInfo {
	private static final TextBuilder fromKey = new TextBuilder("from");
	private static final TextBuilder toKey = new TextBuilder("to");
	private static final TextBuilder cardIndexKey = new TextBuilder("f_idx");
	/**
	 *Index of source column.
	 */
	private int from = -1;
	
	/**
	 *Target column index.
	 */
	private int to = -1;
	/**
	 * -1 in any field means unset; MoveAction uses the same values as fallbacks.
	 */
	private int cardIndex = -1;

	/**
	 * Create empty object.
	 */
    public MoveRequest() {
	}

	/**
	 * Set object state to the specified one.
	 * 
	 */
    public MoveRequest(int newFrom, int newTo, int newCardIndex) {
		from = newFrom;
		to = newTo;
		cardIndex = newCardIndex;
	}

	/**
	 * Returns index from card.
	 * 
	 * @return index from card.
	 */
	@Override
    public final int getFromPos() {
		return from;
	}

	/**
	 * Returns index to card.
	 * 
	 * @return index to card.
	 */
	@Override
    public final int getToPos() {
		return to;
	}
	public final void setFromPos(int from) {
		this.from = from;
	}

	public final void setCardIndex(int cardIndex) {
		this.cardIndex = cardIndex;
	}

	public final void setToPos(int to) {
		this.to = to;
	}


	/**
	 * Indicates whether the given item describes the same move.
	 * 
	 * @return true if source, target and card index are equal.
	 */
	@Override
    public final boolean matches(Item other) {
		boolean r = false;
		// Any MoveInfo qualifies, including MoveAction; only source, target and card index are
		// compared.
		if (other != null && other instanceof MoveInfo) {
			MoveInfo otherMove = (MoveInfo) other;
			r = from == otherMove.getFromPos() && to == otherMove.getToPos()
					&& cardIndex == otherMove.getCardIndex();
		}
		return r;
	}

	@Override
	/**
	 * Reads in previously saved object.
	 *  @param           node        	Represents the elements of a tree,
	 */
    public final void loadFrom(Node node) {
		// A null node leaves all three fields unchanged.
		if (node != null) {
			from = node.getChildInt(fromKey);
			to = node.getChildInt(toKey);
			cardIndex = node.getChildInt(cardIndexKey);
		}
	}

	@Override
	/**
	 * Returns source card index.
	 */
    public final int getCardIndex() {
		return cardIndex;
	}

	@Override
	/**
	 * Saves this object to the given node.
	 *  @param           node        	Represents the elements of a tree,
	 */
    public final void saveTo(Node node) {
		// Key names must match loadFrom; the card index is stored under "f_idx".
		if (node != null) {
			node.setInt(fromKey, from);
			node.setInt(toKey, to);
			node.setInt(cardIndexKey, cardIndex);
		}
	}

}
