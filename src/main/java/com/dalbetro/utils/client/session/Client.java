package com.dalbetro.utils.client.session;

import com.dalbetro.utils.core.Node;
import com.dalbetro.utils.core.TextBuilder;

/**
 * Callbacks of a MessageClient. Those about its own replies, authentication, cancels and connection
 * errors (reportError) take the MessageClient that reports them.
 */
public interface Client {

	public void 		onErrorReply	();

	public void 		onAuthenticationSaved	(MessageClient sender);
	public void 		reportError	(MessageClient sender, ClientError error);
	public void 		onUsernameUpdated	(TextBuilder	username);
	public void 		onShowDialog	(TextBuilder message, TextBuilder button1Text, TextBuilder button1Action, TextBuilder button2Text, TextBuilder button2Action);
	/**
	 * Like onShowDialog, with the entry text, a change button and a flag that highlights the
	 * message.
	 */
	public void 		onShowTextEntryDialog	(TextBuilder message, TextBuilder button1Text, TextBuilder button1Action, TextBuilder button2Text, TextBuilder button2Action,
											TextBuilder text, TextBuilder changeButtonText, TextBuilder changeButtonAction, boolean highlightMessage);
	public void 		onOpenUrl	(TextBuilder url, boolean external);
	public TextBuilder 	getClientData	();
	// ABSTRACT METHODS

	public void onRequestCancelled	(MessageClient sender);
	public void onReplyReceived(MessageClient sender);
	
	public void onServerAction (Node action);
}
