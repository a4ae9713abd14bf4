package com.dalbetro.solitaire.table;

import com.dalbetro.solitaire.cards.ActionList;
import com.dalbetro.solitaire.cards.MoveRequest;

/**
 * Receives the board's move requests, its finished action lists, and its feedback and music hooks.
 */
public interface GameDialogListener
{
	public void onRequestedAction(MoveRequest request);
	public void onGameEvent(ActionList actions);
	public void onCardSetChanged();
	public void onCardTouched();
	public void onInputFinished();
	public void playMusic();
	public void pauseMusic();
	public void stopMusic();
}
