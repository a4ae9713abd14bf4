package com.dalbetro.utils.server;

import com.dalbetro.utils.core.TextBuilder;

/**
 * Application-side callbacks that ServerSession forwards from its master, high-score and ad
 * clients, and only when a listener is set.
 */
public interface ServiceListener
{
	public void onAdLoaded(float width, float height, int time, TextBuilder type, float title);

	public void onSignedOut();
	
	public void onAccountReady();

	public void onSignInStarted();

	public void onSignInFinished();

	public void onReady();

	public void onAuthenticated();

	public void onLoginSession(TextBuilder scoreField);
	
	public void onUserInfo(TextBuilder appId, TextBuilder versionId, TextBuilder clientId, TextBuilder platform, TextBuilder deviceModel);
	
	public void onScoreRequested(TextBuilder userId, TextBuilder deviceId, TextBuilder username, TextBuilder tournamentId, TextBuilder points, TextBuilder opponentsPoints, TextBuilder wonPoints, TextBuilder longestWinStreak, boolean abandoned);

	/**
	 * ServerSession.getUserId returns this value unchanged.
	 */
	public TextBuilder getSessionId();
	
	public void onStatusChanged(TextBuilder status, boolean finished);

	public void onServerError(ServerError error);

	public void onSessionChanged(ServerSession sender);

	public void onAdsShown();

}
