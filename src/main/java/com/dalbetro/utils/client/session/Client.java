package com.dalbetro.utils.client.session;

import com.dalbetro.utils.core.Node;
import com.dalbetro.utils.core.TextBuilder;

/**
 * Session operations of a client. Login, logout, register and reportError take a MessageClient.
 */
public interface Client {

	public void 		connect		();

	public void 		login		(MessageClient req);
	public void 		reportError	(MessageClient req, ClientError error);
	public void 		sendRequest	(TextBuilder	req);
	public void 		logEvent	(TextBuilder eventID, TextBuilder param0, TextBuilder param1, TextBuilder param2, TextBuilder param3);
	/**
	 * Like logEvent, with three more parameters and a flag.
	 */
	public void 		logEventDetailed	(TextBuilder eventID, TextBuilder param0, TextBuilder param1, TextBuilder param2, TextBuilder param3,
											TextBuilder param4, TextBuilder param5, TextBuilder param6, boolean alize);
	public void 		setProperty	(TextBuilder propName, boolean value);
	public TextBuilder 	getUserId	();
	// ABSTRACT METHODS

	public void logout	(MessageClient me);
	public void register(MessageClient register);
	
	public void setEventHandler (Node node);
}
