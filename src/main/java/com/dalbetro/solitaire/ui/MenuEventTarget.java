/*
 * Declares the callbacks through which a GameMenuScreen reports its navigation bar, menu, dialog
 * and ad events to the object that handles them. Text and parameters arrive as TextBuilder, and
 * server actions arrive as Node.
 */
package com.dalbetro.solitaire.ui;

import com.dalbetro.utils.core.Node;
import com.dalbetro.utils.core.TextBuilder;

/**
 * Receiver of the navigation bar, menu and dialog events of a {@link GameMenuScreen}.
 */
public interface MenuEventTarget {
	public void onMenuOpened();
	public void onMenuClosed();
	/**
	 * Unlike the other methods, these three return a value to the caller rather than only
	 * reporting an event.
	 */
	public boolean canLogIn();
	public boolean hasAccount();
	public boolean canShowWebDialog();
	public void onWebPageError();
	public void onTextEntered(TextBuilder text);
	public void onAction(Node action);
	/**
	 * Each dialog answer has its own method, grouped in pairs such as Accepted with Refused or
	 * Accepted with Later.
	 */
	public void onNewGameAccepted();
	public void onNewGameRefused();
	public void onNewGameScoreLater();
	public void onNewGameScoreAccepted();
	public void onWinScoreLater();
	public void onWinScoreAccepted();
	public void onStoredScoreLater();
	public void onStoredScoreAccepted();
	public void onSeeHighScoreAccepted();
	public void onSeeHighScoreLater();
	public void onEraseDataAccepted();
	public void onEraseDataRefused();
	public void onLogoutAfterScoreAccepted();
	public void onLogoutAfterScoreRefused();
	public void onQuitAccepted();
	public void onQuitRefused();
	public void onDialogClosed();
	public void onDialogParams(TextBuilder params);
	public void onInteraction();
	public void onNewGame();
	public void onSettings();
	public void onHelp();
	public void onAccount();
	public void onLogin();
	public void onHighScore();
	public void onQuit();
	public void onToggleCustomOption();
	public void onToggleSounds();
	public void onToggleHints();
	public void onToggleLayout();
	public void onToggleTime();
	public void onToggleScore();
	public void onLogout();
	public void onChangeName();
	public void onChangePassword();
	public void onEraseData();
	public void onDismiss();
	public void onAdResult(TextBuilder params);
	/**
	 * The remaining methods report presses on individual buttons and on the list.
	 */
	public void onMenuButton();
	public void onCloseButton();
	public void onCancelButton();
	public void onUndoButton();
	public void onListReleased();
	public void onListPressed();
}
