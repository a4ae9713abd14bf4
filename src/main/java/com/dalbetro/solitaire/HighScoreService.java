/*
 * Gives the solitaire package one static point of access to the high score server session.
 * setSession must be called before any other method, because session starts as null and every
 * method dereferences it without a check, so an earlier call throws NullPointerException. Apart
 * from that single shared reference the class holds no state, and every result it returns is the
 * session's own.
 */
package com.dalbetro.solitaire;

import com.dalbetro.utils.core.Node;
import com.dalbetro.utils.core.NodeList;
import com.dalbetro.utils.core.TextBuilder;
import com.dalbetro.utils.server.ServerSession;

/**
 * Static front over the game's {@link ServerSession}; each call is handed on to the session.
 */
final class HighScoreService {
	/**
	 * Shared by all callers; replacing it through setSession redirects every later call to the new
	 * session.
	 */
	private static ServerSession session = null;

	private HighScoreService() {
	}
	//---------------------------------------------------------------------------------------------
	static void setSession(ServerSession serverSession) {
		session = serverSession;
	}
	//---------------------------------------------------------------------------------------------
	static boolean submitScore(TextBuilder key, int score, int won, int notWon) {
		// The score and the separate won and not-won counts go to the session unchanged.
		return session.submitScore(key, score, won, notWon);
	}
	//---------------------------------------------------------------------------------------------
	static boolean showScores(TextBuilder key) {
		// Only asks the session to fetch the tables for the key; the boolean is fetchHighScores's
		// result, and nothing is shown here.
		return session.fetchHighScores(key);
	}
	//---------------------------------------------------------------------------------------------
	static void logout() {
		session.logOut();
	}
	//---------------------------------------------------------------------------------------------
	static void connect() {
		// Connecting is just a reset of the session; no other setup happens in this class.
		session.reset();
	}
	//---------------------------------------------------------------------------------------------
	static boolean isAuthenticated() {
		return session.isAuthenticated();
	}
	//---------------------------------------------------------------------------------------------
	static boolean isLoggedIn() {
		return session.isLoggedIn();
	}
	//---------------------------------------------------------------------------------------------
	static TextBuilder getUserId() {
		return session.getUserId();
	}
	//---------------------------------------------------------------------------------------------
	static boolean isRequestActive() {
		// Reports the session's dirty flag, so a request counts as active exactly when isDirty is
		// true.
		return session.isDirty();
	}
	//---------------------------------------------------------------------------------------------
	static void cancelAuthentication() {
		session.cancelAuthentication();
	}
	//---------------------------------------------------------------------------------------------
	static void logIn() {
		session.logIn();
	}
	//---------------------------------------------------------------------------------------------
	static void changeName() {
		session.changeName();
	}
	//---------------------------------------------------------------------------------------------
	static void changePassword() {
		session.changePassword();
	}
	//---------------------------------------------------------------------------------------------
	static void eraseHighScores(NodeList tournamentIds) {
		session.eraseHighScores(tournamentIds);
	}
	//---------------------------------------------------------------------------------------------
	static void executeAction(TextBuilder action) {
		session.executeAction(action);
	}
	//---------------------------------------------------------------------------------------------
	static void handleAction(Node action) {
		session.handleAction(action);
	}
	//---------------------------------------------------------------------------------------------
	static void requestAdType(TextBuilder adSpotId) {
		session.requestAdType(adSpotId);
	}
}
