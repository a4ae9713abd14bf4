package com.dalbetro.solitaire.table;

/**
 * Card event notifier. Enables entities implementing it to be notified of card events 
 * such as the start of a drag operation, the dragging of the card and the releasing of the card per se.
 */
public interface CardListener {
    /**
     * This function is called to notify listener that the card is being dragged.
     *
     * @param x Drag event x coordinate.
     * @param y Drag event y coordinate.
     */
    public abstract void onCardDragged(float x, float y);

    /**
     * This function is called to notify listener that the card is pressed.
     *
     * @param setPosition Position of the card's set.
     * @param cardIndex   Position of the card in the set.
     * @param x           Touch x coordinate.
     * @param y           Touch y coordinate.
     */
    public abstract void onCardPressed(int setPosition, int cardIndex, float x, float y);

    /**
     * This function is called to notify listener that the card is released.
     *
     * @param setPosition Position of the card's set.
     * @param cardIndex   Position of the card in the set.
     * @param x           Touch x coordinate.
     * @param y           Touch y coordinate.
     */
    public abstract void onCardReleased(int setPosition, int cardIndex, float x, float y);
}
