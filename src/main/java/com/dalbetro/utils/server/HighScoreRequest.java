/*
 * Sends high-score messages to the highscore endpoint and turns the replies into HighScoreListener
 * calls. Each request method creates a request for its action name, fills a payload child and
 * passes the root to sendMessage: a page fetch for one tournament, a score submission, or an erase
 * over a list of tournament ids. Replies named scoreDidUpdate or scoreDidErase arrive through
 * onUnhandledAction and go to the listener when one is set. resetBaseUrl points the client at the
 * base URL followed by /be/highscore/index.php.
 */
package com.dalbetro.utils.server;

import com.dalbetro.utils.core.Node;
import com.dalbetro.utils.core.NodeList;
import com.dalbetro.utils.core.TextBuilder;
import com.dalbetro.utils.client.session.MessageClient;

public final class HighScoreRequest extends MessageClient
{
	/**
	 * Receives score replies; while null, matching replies change nothing.
	 */
	private HighScoreListener listener;

	private static TextBuilder sendScoreKey = new TextBuilder("sendScore");
	private static TextBuilder eraseHighScoreKey = new TextBuilder("eraseHighScoreData");
	private static TextBuilder getHighScorePageKey = new TextBuilder("getHighScorePage");
	private static TextBuilder scoreDidUpdateKey = new TextBuilder("scoreDidUpdate");
	private static TextBuilder scoreDidEraseKey = new TextBuilder("scoreDidErase");

	/**
	 * "pdid" carries the device id in sendScore, "st" holds the erase list and "tid" names a
	 * tournament.
	 */
	private static TextBuilder pdidKey = new TextBuilder("pdid");
	private static TextBuilder stKey = new TextBuilder("st");
	private static TextBuilder tidKey = new TextBuilder("tid");
	private static TextBuilder pKey = new TextBuilder("p");
	private static TextBuilder opKey = new TextBuilder("op");
	private static TextBuilder wKey = new TextBuilder("w");
	private static TextBuilder lKey = new TextBuilder("l");
	private static TextBuilder tKey = new TextBuilder("t");
	private static TextBuilder iKey = new TextBuilder("i");
	private static TextBuilder mKey = new TextBuilder("m");

	public HighScoreRequest(TextBuilder baseUrl, TextBuilder appId, TextBuilder appVersion, TextBuilder encryptionKeyId, TextBuilder clientId)
	{
		super(baseUrl, appId, appVersion, encryptionKeyId, clientId);

		this.listener = null;
	}

	public final void setHighScoreListener(HighScoreListener listener)
	{
		this.listener = listener;
	}

	public final void requestHighScorePage(TextBuilder tournamentId)
	{
		Node root = createRequest(HighScoreRequest.getHighScorePageKey);
		Node payload = root.addChildByText(payloadKey);

		// The tournament id is always set; the user id only when this client has one.
		payload.setText(tidKey, tournamentId);
		if (getUserId() != null)
			payload.setText(userIdKey, getUserId());

		sendMessage(root);
	}

	@Override
	public final void resetBaseUrl()
	{
		this.currentUrl = new TextBuilder(getBaseUrl());
		this.currentUrl.appendString("/be/highscore/index.php");
	}

	/**
	 * Wire mapping: points goes to "p", gamesWon to "w" and gamesLost to "l". "op", "t",
	 * "i" and "m" are always sent as 0.
	 */
	public final void sendScore(TextBuilder userId, TextBuilder deviceId, TextBuilder username, TextBuilder tournamentId, int points, int gamesWon, int gamesLost)
	{
		Node root = createRequest(HighScoreRequest.sendScoreKey);
		Node payload = root.addChildByText(payloadKey);

		// Null user or device ids are left out of the payload; username and tournament id are set
		// whatever their value.
		if (userId != null)
			payload.setText(userIdKey, userId);
		if (deviceId != null)
			payload.setText(HighScoreRequest.pdidKey, deviceId);
		payload.setText(usernameKey, username);
		payload.setText(HighScoreRequest.tidKey, tournamentId);
		payload.setInt(HighScoreRequest.pKey, points);
		payload.setInt(HighScoreRequest.opKey, 0);
		payload.setInt(HighScoreRequest.wKey, gamesWon);
		payload.setInt(HighScoreRequest.lKey, gamesLost);
		payload.setInt(HighScoreRequest.tKey, 0);
		payload.setInt(HighScoreRequest.iKey, 0);
		payload.setInt(HighScoreRequest.mKey, 0);

		sendMessage(root);
	}

	public final void eraseHighScoreData(NodeList tournamentIds)
	{
		Node root = createRequest(HighScoreRequest.eraseHighScoreKey);
		Node payload = root.addChildByText(payloadKey);
		// Without a user id on this client no message is sent, so the erase does nothing.
		if (getUserId() != null)
		{
			payload.setText(userIdKey, getUserId());
			// The ids go under one "st" child using the "tid" key; every list element must be a
			// TextBuilder, or the cast throws ClassCastException.
			Node st = payload.addChildByText(HighScoreRequest.stKey);
			for (int i = 0; i < tournamentIds.size(); ++i)
				st.setText(HighScoreRequest.tidKey, (TextBuilder) tournamentIds.get(i));
			sendMessage(root);
		}
	}

	@Override
	public final void onUnhandledAction(Node action)
	{
		// Precondition: the action has an "n" child, since actionName is used without a null
		// check.
		TextBuilder actionName = action.getChildValue("n");
		if (actionName.sameText(HighScoreRequest.scoreDidUpdateKey, false))
		{
			// The update reply passes the payload's "tid" to the listener; the erase reply passes
			// no data.
			Node payload = action.findChildByValue(payloadKey);
			if (this.listener != null)
				this.listener.onScoreUpdated(payload.getChildValueOf(HighScoreRequest.tidKey));
		}
		else if (actionName.sameText(HighScoreRequest.scoreDidEraseKey, false))
		{
			if (this.listener != null)
				this.listener.onScoreErased();
		}
	}
}
