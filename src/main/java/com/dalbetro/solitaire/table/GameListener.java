package com.dalbetro.solitaire.table;

/**
 * Receives presses and releases on an empty slot; a release gives the position of the slot's set.
 */
public interface GameListener
{
	public void onSlotPressed();
	public void onSlotReleased(int position); 
}
