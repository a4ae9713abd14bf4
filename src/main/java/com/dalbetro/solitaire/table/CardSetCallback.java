package com.dalbetro.solitaire.table;

/**
 * Callback for card sets: creates card views, looks up card sets and is told when a set changes.
 */
public interface CardSetCallback {
	/**
	 * createCard builds the view for a suit and value. onCardSetChanged is called when a flip task
	 * starts.
	 */
	public abstract Card createCard(int suit, int value);
	public abstract CardSet getCardSetAt(int position);
	public abstract void onCardSetChanged();
}
