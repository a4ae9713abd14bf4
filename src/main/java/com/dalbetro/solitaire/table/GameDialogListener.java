package com.dalbetro.solitaire.table;

import com.dalbetro.solitaire.cards.ActionList;
import com.dalbetro.solitaire.cards.MoveRequest;

/**
 * Receives the board's move requests, its finished action lists, and its feedback, sound and
 * win-score hooks.
 */
public interface GameDialogListener
{
	public void onRequestedAction(MoveRequest request);
	public void onGameEvent(ActionList actions);
	public void onCardSetChanged();
	public void onCardTouched();
	public void onInputFinished();
	public void playDealSound();
	public void playWinSound();
	public void offerWinScore();
}
