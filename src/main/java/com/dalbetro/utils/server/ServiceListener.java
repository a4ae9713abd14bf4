/*
 * Everything ServerSession reports to the application: replies, cancellations, errors, dialog and
 * URL requests, login and logout, handshake completion, high-score and ad results, and saved
 * authentication. ServerSession calls each method only when a listener is set.
 */
package com.dalbetro.utils.server;

import com.dalbetro.utils.core.TextBuilder;

public interface ServiceListener
{
	public void onAdTypeReceived(float width, float height, int adType, TextBuilder params, float refreshTime);

	public void onRequestCancelled();
	
	public void onReplyReceived();

	public void onUserLoggedIn();

	public void onUserLoggedOut();

	public void onHandshakeCompleted();

	public void onErrorReply();

	public void onHighScoreUpdated(TextBuilder tournamentId);
	
	public void onShowDialog(TextBuilder message, TextBuilder button1Text, TextBuilder button1Action, TextBuilder button2Text, TextBuilder button2Action);
	
	public void onShowTextEntryDialog(TextBuilder message, TextBuilder button1Text, TextBuilder button1Action, TextBuilder button2Text, TextBuilder button2Action, TextBuilder text, TextBuilder changeButtonText, TextBuilder changeButtonAction, boolean highlightMessage);

	/**
	 * ServerSession.getClientData returns this value unchanged.
	 */
	public TextBuilder getClientData();
	
	public void onOpenUrl(TextBuilder url, boolean external);

	public void onServerError(ServerError error);

	/**
	 * Called only when the master client saves authentication.
	 */
	public void onAuthenticationSaved(ServerSession sender);

	public void onHighScoresErased();

}
