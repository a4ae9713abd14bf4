package com.dalbetro.solitaire.cards;

/**
 * Provides information on a move into/from the midst of a column.
 * 
 */
public interface MoveInfo {
	/**
	 * Get index from card.
	 * 
	 * @return index from card.
	 */
	int getFromPos();

	/**
	 * Get index to card
	 * 
	 * @return index to card.
	 */
	int getToPos();

	/**
	 * Get source card index.
	 */
	int getCardIndex();
}
