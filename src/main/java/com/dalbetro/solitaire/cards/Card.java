package com.dalbetro.solitaire.cards;

import com.dalbetro.utils.core.Item;
import com.dalbetro.utils.core.ItemFactory;
import com.dalbetro.utils.core.Node;
import com.dalbetro.utils.core.NodeList;
import com.dalbetro.utils.core.TextBuilder;

/**
 * Represents a column (stack) of cards on the board.
 * 
 */

public final class Card extends Item implements ItemFactory {
	private static final TextBuilder posKey = new TextBuilder("pos");
	private static final TextBuilder cardsKey = new TextBuilder("cards");

	/**
	 * Returns the card at the given position, or null if out of range.
	 */
	public final PlayingCard getCard(int pos) {
		return pos >= 0 && pos < cards.size() ? (PlayingCard) cards.get(pos) : null;
	}

	@Override
	/**
	 * Creates and returns a new element for the given list.
	 * @param        list       	the list being loaded.
	 * @return            		a new card if the list is this column's card list, else null.
	 */
    public final Item create(NodeList list) {
		// Only this column's own list gets new cards during loading, and each card shares this
		// column's game info.
		return list == cards ? new PlayingCard(game) : null;
	}

	private GameInfo game;
	private int index;
	private NodeList cards;

	public Card(GameInfo game, int preAllocCount, int index) {
		this.game = game;
		cards = new NodeList(preAllocCount);
		cards.setFactory(this);
		this.index = index;
	}

	public Card(Card other) {
		game = other.game;
		index = other.index;
		cards = new NodeList(other.cards.size());
		cards.copyFrom(other.cards);
		cards.setFactory(null);
	}
	
	/**
	 * Adds a range of cards from another column to this one, optionally
	 * adding them in reverse order with their face state toggled.
	 * @param           src        	the source column.
	 */
	public final void addCards(Card src, int fromIndex, int count,
			boolean flipSrcCards) {
		// Reads the range from the source but never removes it; moveCards does the removal.
		NodeList temp = new NodeList(src.cards, fromIndex, count);
		// With flipping, the range is added last to first and each card's face state is inverted,
		// so source cards A, B, C arrive as C, B, A.
		if (flipSrcCards) {
			for (int i = temp.size() - 1; i >= 0; --i) {
				PlayingCard c = (PlayingCard) temp.get(i);
				addCard(c);
				if (c.isFaceUp()) {
					c.setFaceUp(false);
				} else {
					c.setFaceUp(true);
				}
			}
		} else {
			cards.addAll(temp);
		}
	}

	/**
	 * Adds card to this column.
	 * 
	 * @param           card        	the card to add.
	 */
	public final void addCard(PlayingCard card) {
		cards.add(card);
	}

	/**
	 * Get array index.
	 */
	public final int getPosition() {
		return index;
	}

	/**
	 * Moves a range of cards from another column to this one and removes
	 * them from the source.
	 * 
	 * @param           src        	the source column.
	 */
	public final void moveCards(Card src, int fromPos, int count,
			boolean flipSrcCards) {
		// Copying must come before removeRange, because fromPos and count index the source as it
		// was before removal.
		addCards(src, fromPos, count, flipSrcCards);
		src.cards.removeRange(fromPos, count);
	}

	/**
	 * Get shared information about the current game type.
	 * 
	 * @return instance of GameInfo.
	 */
	public final GameInfo getGame() {
		return game;
	}

	/**
	 * Removes all the cards in this column.
	 */
	public final void clearCards() {
		cards.clear();
	}

	/**
	 * Disposes all of the card actions left on the card elements.
	 */
	public final void resetCardActions() {
		int s = cards.size();
		for (int i = 0; i < s; ++i) {
			getCard(i).getActions().clear();
		}
	}

	/**
	 * Sets all cards in this column face-down.
	 */
	public final void reset() {
		int s = cards.size();
		for (int i = 0; i < s; ++i) {
			getCard(i).setFaceUp(false);
		}
	}

	/**
	 * Returns top card.
	 * 
	 * @return top card or null if none.
	 */
	public final PlayingCard getTopCard() {
		return (PlayingCard) cards.last();
	}

	public final void shuffle() {
		cards.shuffle();
	}

	@Override
	/**
	 * Loads all the cards in this column from a serialized data node.
	 * @param        node       Key/value pair in a tree structure.
	 */
    public final void loadFrom(Node node) {
		// Cleared first, so a null node, or one whose saved position differs from this column's
		// index, leaves the column empty.
		cards.clear();
		if (node != null && node.getChildInt(posKey) == index) {
			Node cardsNode = node.findChildByValue(cardsKey);
			cards.loadFrom(cardsNode);
		}
	}

	@Override
	/**
	 * Saves all the cards in this column to a serialized data node.
	 * @param        node       Key/value pair in a tree structure.
	 */
    public final void saveTo(Node node) {
		if (node != null) {
			// The position is saved so loadFrom can reject data meant for another column.
			node.setInt(posKey, index);
			Node cardsNode = node.addChildByText(cardsKey);
			cards.saveTo(cardsNode);
		}
	}

    /**
	 * Returns card count.
	 * 
	 * @return card count.
	 */
    public final int getCount() {
		return cards.size();
	}

}
