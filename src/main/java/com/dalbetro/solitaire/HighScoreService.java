package com.dalbetro.solitaire;

import com.dalbetro.utils.core.Node;
import com.dalbetro.utils.core.NodeList;
import com.dalbetro.utils.core.TextBuilder;
import com.dalbetro.utils.server.ServerSession;

/**
 * Static front over the game's {@link ServerSession}; each call is handed on to the session.
 */
final class HighScoreService {
	private static ServerSession session = null;

	private HighScoreService() {
	}
	//---------------------------------------------------------------------------------------------
	static void setSession(ServerSession serverSession) {
		session = serverSession;
	}
	//---------------------------------------------------------------------------------------------
	static boolean submitScore(TextBuilder key, int score, int won, int notWon) {
		return session.submitScore(key, score, won, notWon);
	}
	//---------------------------------------------------------------------------------------------
	static boolean showScores(TextBuilder key) {
		return session.fetchHighScores(key);
	}
	//---------------------------------------------------------------------------------------------
	static void logout() {
		session.logOut();
	}
	//---------------------------------------------------------------------------------------------
	static void connect() {
		session.reset();
	}
	//---------------------------------------------------------------------------------------------
	static boolean isInitialized() {
		return session.isAuthenticated();
	}
	//---------------------------------------------------------------------------------------------
	static boolean isLoggedIn() {
		return session.isSessionValid();
	}
	//---------------------------------------------------------------------------------------------
	static TextBuilder getSession() {
		return session.getSessionToken();
	}
	//---------------------------------------------------------------------------------------------
	static boolean isRequestActive() {
		return session.isDirty();
	}
	//---------------------------------------------------------------------------------------------
	static void resume() {
		session.refreshAll();
	}
	//---------------------------------------------------------------------------------------------
	static void syncScores() {
		session.logIn();
	}
	//---------------------------------------------------------------------------------------------
	static void showLeaderboards() {
		session.changeName();
	}
	//---------------------------------------------------------------------------------------------
	static void syncLeaderboards() {
		session.changePassword();
	}
	//---------------------------------------------------------------------------------------------
	static void showScoreTable(NodeList keys) {
		session.submitScores(keys);
	}
	//---------------------------------------------------------------------------------------------
	static void handlePayload(TextBuilder action) {
		session.executeAction(action);
	}
	//---------------------------------------------------------------------------------------------
	static void upload(Node action) {
		session.onResponse(action);
	}
	//---------------------------------------------------------------------------------------------
	static void upload(TextBuilder adSpotId) {
		session.sendToAds(adSpotId);
	}
}
