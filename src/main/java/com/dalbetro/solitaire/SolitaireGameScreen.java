/*
 * Runs the solitaire game screen and routes menu, dialog, board, key and server callbacks between
 * three parts: the board view, the menu and dialog layer, and the game engine. Moves from the
 * board go to the engine, and the action list the engine returns goes back to the board to be
 * played. Four fields hold the shared state: newGamePending defers a new deal until dialogs close,
 * mainMenuPending marks a pending return to the main menu, active gates the game timer, and
 * scoreStatus tracks score submission and logout. In that flow, a high-score or logout request may
 * first ask the user to confirm an unsent score, then sends it through HighScoreService, then
 * finishes in onHighScoreUpdated. loadAssets must set the engine before createBoard hands it to
 * the board.
 */
package com.dalbetro.solitaire;

import com.dalbetro.solitaire.sound.BannerController;
import com.dalbetro.solitaire.cards.ActionList;
import com.dalbetro.solitaire.cards.AppContext;
import com.dalbetro.solitaire.cards.GameEngine;
import com.dalbetro.solitaire.cards.HighScoreRecord;
import com.dalbetro.solitaire.cards.GameType;
import com.dalbetro.solitaire.cards.MoveRequest;
import com.dalbetro.solitaire.klondike2.GameSettings;
import com.dalbetro.solitaire.klondike2.HighScoreType;
import com.dalbetro.solitaire.klondike2.KlondikeGame;
import com.dalbetro.solitaire.ui.GameMenuScreen;
import com.dalbetro.solitaire.menu.DealScoringMenu;
import com.dalbetro.solitaire.menu.MenuActions;
import com.dalbetro.solitaire.table.GameDialogListener;
import com.dalbetro.solitaire.table.SolitaireBoard;
import com.dalbetro.solitaire.klondike.KlondikeTable;
import com.dalbetro.utils.BaseActivity;
import com.dalbetro.utils.CryptoUtil;
import com.dalbetro.utils.OOActivity;
import com.dalbetro.utils.StringCatalog;
import com.dalbetro.utils.ads.AdController;
import com.dalbetro.utils.ads.OOAdType;
import com.dalbetro.utils.core.DeviceInfo;
import com.dalbetro.utils.core.Node;
import com.dalbetro.utils.core.TextBuilder;
import com.dalbetro.utils.image.WidgetView;
import com.dalbetro.utils.server.ServerError;
import com.dalbetro.utils.server.ServerSession;

/**
 * Serves as the listener for both the menu layer and the board, so every callback below reads and
 * writes the same four state fields.
 */
public final class SolitaireGameScreen extends BaseActivity implements MenuActions, GameDialogListener {
	/**
	 * Always built as a KlondikeTable in createBoard, which is what makes the KlondikeTable casts
	 * further down hold.
	 */
	private SolitaireBoard gameView = null;
	/**
	 * Built as a DealScoringMenu in createBoard. It owns the menus, option dialogs, progress
	 * display, web page and ad view.
	 */
	private GameMenuScreen dialogs = null;
	/**
	 * Comes from the GameSettings object in loadAssets. Some code casts it to KlondikeGame only
	 * after checking that the game type is SPGAMETYPE_KLONDIKE.
	 */
	private GameEngine engine = null;
    
    /**
     * Created in createMenus. Every sound callback goes through it, so it must exist before input
     * arrives.
     */
    private BannerController sounds;

    
    /**
     * True while a new game is due that startNewGame has not yet started.
     */
    private boolean newGamePending = false;
    /**
     * True while backToMainMenu waits to reopen the main menu through reopenMainMenu.
     */
    private boolean mainMenuPending = false;
    /**
     * True between onForeground and onPauseGame. The timer runs only while it is set.
     */
    private boolean active = false;
    
    /**
     * Starts at Normal. A request state such as SeeHSReq or LogoutReq moves through
     * _scoreToBeConfirmed and _scorePending to _scoreSent. onServerError and onUserLoggedOut reset
     * it to Normal.
     */
    private ScoreFlowStatus scoreStatus = ScoreFlowStatus.Normal;

	
	//---------------------------------------------------------------------------------------------
	private void maybeResumeTimer() {
		// The timer runs only while the screen is active (between onForeground and onPauseGame),
		// no menu is open and no animation is running.
		if (!dialogs.isMenuVisible() && active && !gameView.isAnimating()) {
			// Called after a menu closes, after game events 0 and 1, on foreground and after deal
			// settings change. Each caller relies on this one check instead of testing the
			// conditions itself.
			engine.resumeTimer();
		}
	}
	//---------------------------------------------------------------------------------------------
	private void startNewGame() {
		// Cleared before the action is played, so callbacks raised while it plays start with no
		// new game pending.
		this.newGamePending = false;
		
		// The board plays the engine's collectCards action. The engine's newGame is called
		// separately, when the board reports event type 2 in onGameEvent.
		this.gameView.performAction(this.engine.collectCards());
	}
	//---------------------------------------------------------------------------------------------
	private void storeGameResult() {
		// The result is stored under the engine's game type id. checkScoreToSend and
		// sendStoredScore read this same record later, not the live engine score.
		this.engine.finishGame();
		AppContext.getInstance().getScores().storeResult(this.engine.getGameTypeId(), this.engine.getScore(), this.engine.getTime());
		// Reset after storing. onNewGame and onRulesChangeAccepted decide their branch from
		// getScore, so they see the score this reset leaves.
		this.engine.resetScore();
	}
	//---------------------------------------------------------------------------------------------
	private void undoLastMove() {
		// undo is not called while the view is busy.
		if (!this.gameView.isBusy()) {
			// When the board reports busy, the undo request is dropped, not queued.
			ActionList action = this.engine.undo();

			String message = "forwarding action response of type " + action.getType();
			this.gameView.performAction(action);
		}
	}
	//---------------------------------------------------------------------------------------------
	private void backToGame() {
		// The menu and any dialog are both closed. Callers such as the back key on the main menu
		// or help, onCloseButton and the web page may have either one open.
		this.dialogs.hideMenu();
		this.dialogs.hideDialog();
		// A pending new game takes precedence over the rules check.
		if (this.newGamePending) {
			this.startNewGame();
		}
		else {
			this.checkRulesChanged();
		}
	}
	//---------------------------------------------------------------------------------------------
	private void reopenMainMenu() {
		// Cleared even when the board is busy and the menu is not shown. In that case the request
		// is dropped rather than retried.
		this.mainMenuPending = false;
		if (!this.gameView.isBusy()) {
			this.dialogs.showMainMenu();
		}
	}
	//---------------------------------------------------------------------------------------------
	private void backToMainMenu() {
		this.dialogs.hideMenu();
		this.dialogs.hideDialog();
		// Set before the rules check, because checkRulesChanged clears it when it opens the
		// rules-changed dialog. That stops reopenMainMenu below from reopening the menu over that
		// dialog.
		this.mainMenuPending = true;
		this.checkRulesChanged();
		// A pending new game, for example after a win, takes priority over reopening the menu.
		if (this.newGamePending) {
			this.startNewGame();
		}
		else if (this.mainMenuPending) {
			this.reopenMainMenu();
		}
	}
	//---------------------------------------------------------------------------------------------
	private void checkRulesChanged() {
		// Rules changed???
		if (this.engine.getGameType() == GameType.SPGAMETYPE_KLONDIKE) {
			// Compares the chosen settings with the ones the running game uses. For example, if
			// the dealing type is switched in settings while the game still deals the other way,
			// this is true.
			boolean rulesChanged = GameSettings.getInstance().getDealingType() != ((KlondikeGame) this.engine).getDealingType() ||
								   GameSettings.getInstance().getScoringType() != ((KlondikeGame) this.engine).getScoringType();
			if (rulesChanged) {
				// At the start of a game nothing is lost, so the settings are applied at once.
				// Otherwise a two-button dialog is shown and nothing changes until it is answered.
				if (!this.engine.isAtStart()) {
					// The rules-changed dialog takes over, so a pending return to the main menu is
					// dropped rather than reopening the menu after this.
					this.mainMenuPending = false;
					this.dialogs.showOptionDialog(AppContext.getInstance().getString("UI DI RUL Changed"),
							AppContext.getInstance().getString("UI DI Refuse ButtonLabel"), 10007,
							AppContext.getInstance().getString("UI DI Accept ButtonLabel"), 10008);
				}
				else {
					this.applyDealSettings();
				}
			}
		}
	}
	//---------------------------------------------------------------------------------------------
	private void sendStoredScore() {
		// Sends the stored record for this game type. The last argument is games played minus
		// games won, so 10 played and 4 won sends 6.
		int gameTypeId = this.engine.getGameTypeId();
		HighScoreRecord result = AppContext.getInstance().getScores().getResult(gameTypeId);
		boolean didSend = HighScoreService.submitScore(HighScoreType.forGameType(gameTypeId).getServerKey(), result.getScore(),
				result.getGamesWon(), result.getGamesPlayed() - result.getGamesWon());
		// Status only advances when submitScore reports the score as sent. A failed send leaves
		// any pending state in place, so onUserLoggedIn and onHandshakeCompleted can
		// try again.
		switch (this.scoreStatus) {
		case LogoutReqWithScore_scorePending:
			if (didSend) {
				this.scoreStatus = ScoreFlowStatus.LogoutReqWithScore_scoreSent;
			}
			break;
		case SeeHSReqWithScore_scorePending:
			if (didSend) {
				this.scoreStatus = ScoreFlowStatus.SeeHSReqWithScore_scoreSent;
			}
			break;
		case ScoreReqPending:
			if (didSend) {
				this.scoreStatus = ScoreFlowStatus.Normal;
			}
			// else it'll remain this value.
			break;
		default:
			break;
		}
		String message = "final status = " + this.scoreStatus;	
	}
	//---------------------------------------------------------------------------------------------
	private void showHighScore() {
		String message = "showHighScore; status = " + this.scoreStatus;
		// The page is requested whatever the state. Only the two high-score-request states are
		// then reset below.
		boolean pageRequested = HighScoreService.showScores(HighScoreType.forGameType(this.engine.getGameTypeId()).getServerKey());
		switch (this.scoreStatus) {
		case SeeHSReqWithScore_scoreSent:
		case SeeHSReqNoScore:
			message = "entered status score case; score page has been requested? " + (pageRequested ? "YES" : "NO");
			// Status is reset only when the score page was actually requested. Otherwise
			// SeeHSReqNoScore remains, and onHandshakeCompleted opens the page later.
			if (pageRequested) {
				this.scoreStatus = ScoreFlowStatus.Normal;
			}
			break;
		default:
			message = "entered status default case; score page has been requested? " + (pageRequested ? "YES" : "NO");
			break;
		}
		
		message = "showHighScore; final status = " + this.scoreStatus;
	}
	//---------------------------------------------------------------------------------------------
	private boolean checkScoreToSend() {
		String message = "checkScoreToSend; status = " + this.scoreStatus;
		boolean showedVerifyMessage = false;
		HighScoreRecord result = AppContext.getInstance().getScores().getResult(this.engine.getGameTypeId());
		// Only a record that is unsent and has a score above zero needs confirming. For example, a
		// stored score of 0 skips the dialog, returns false, and the caller carries on straight
		// away.
		if (!AppContext.getInstance().getScores().isResultSent(this.engine.getGameTypeId()) && result.getScore() > 0) {
			// Any other status is left as it is, but the confirm dialog is still shown.
			if (this.scoreStatus == ScoreFlowStatus.SeeHSReq) {
				this.scoreStatus = ScoreFlowStatus.SeeHSReqWithScore_scoreToBeConfirmed;
			}
			else if (this.scoreStatus == ScoreFlowStatus.LogoutReq) {
				this.scoreStatus = ScoreFlowStatus.LogoutReqWithScore_scoreToBeConfirmed;
			}
			this.dialogs.hideMenu();
			// The score is read again from the store and replaces each %d in the message text.
			int score = AppContext.getInstance().getScores().getResult(this.engine.getGameTypeId()).getScore();
			TextBuilder text = new TextBuilder(StringCatalog.getInstance().getString("UI DI Confirm High Score Stored"));
			text.replaceAll(new TextBuilder("%d"), new TextBuilder("" + score));
			this.dialogs.showOptionDialog(text,
					StringCatalog.getInstance().getString("UI DI Later ButtonLabel"), 11,
					StringCatalog.getInstance().getString("UI DI Accept ButtonLabel"), 12);
			showedVerifyMessage = true;
		}
		
		// True means a confirm dialog is open, and the flow continues in
		// onStoredScoreAccepted or onStoredScoreLater.
		return showedVerifyMessage;
	}
	//---------------------------------------------------------------------------------------------
	private void handleLogout() {
		String message = "logout; status = " + this.scoreStatus;
		// Logout is requested in every state. Only LogoutReq, LogoutReqNoScore and
		// LogoutReqWithScore_scoreSent return to Normal; a state such as
		// LogoutReqWithScore_scorePending is kept.
		HighScoreService.logout();
		switch (this.scoreStatus) {
		case LogoutReq:
		case LogoutReqNoScore:
		case LogoutReqWithScore_scoreSent:
			this.scoreStatus = ScoreFlowStatus.Normal;
			break;
		default:
			break;
		}
	}
	//---------------------------------------------------------------------------------------------
	private void applyDealSettings() {
		if (this.engine.getGameType() == GameType.SPGAMETYPE_KLONDIKE) {
			// The timer is paused before the dealing and scoring types change. The table reloads only
			// after both are set.
			this.engine.pauseTimer();
			((KlondikeGame) this.engine).setDealingType(GameSettings.getInstance().getDealingType().getCode());
			((KlondikeGame) this.engine).setScoringType(GameSettings.getInstance().getScoringType().getCode());
			// Redraws the table under the new rules. The timer resumes only if maybeResumeTimer's
			// conditions hold, so an open menu keeps it paused.
			this.gameView.reloadGame();
			this.maybeResumeTimer();
		}
		((KlondikeTable) this.gameView).showDealingType(GameSettings.getInstance().getDealingValue());
		((KlondikeTable) this.gameView).showScoringType(GameSettings.getInstance().getScoringValue());
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onWinScoreLater() {
		this.dialogs.hideDialog();
		// Setting the flag and then calling startNewGame leaves it false once the new game starts.
		// The win score is not sent.
		this.newGamePending = true;
		this.startNewGame();
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onNewGameScoreAccepted() {
		this.dialogs.hideDialog();
		// The new game is not started here. With the flag set, it starts later from
		// onReplyReceived, onRequestCancelled or another close path, once the progress display is
		// dismissed.
		this.newGamePending = true;
		this.scoreStatus = ScoreFlowStatus.ScoreReqPending;
		// Stored before sending, because sendStoredScore reads the store and not the engine.
		this.storeGameResult();
		this.sendStoredScore();
		this.dialogs.showProgress();
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onNewGameScoreLater() {
		this.dialogs.hideDialog();
		this.newGamePending = true;
		// The result is kept locally, but no send is tried and scoreStatus is not touched.
		this.storeGameResult();
		this.startNewGame();
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onStoredScoreAccepted() {
		String message = "uiHighScoreDialogBeforeSeeingHighScoreConfirmed; status = " + this.scoreStatus;
		// Confirming turns a _scoreToBeConfirmed state into the matching _scorePending state, and
		// sendStoredScore then tries to send it.
		switch (this.scoreStatus) {
		case LogoutReqWithScore_scoreToBeConfirmed:
			this.scoreStatus = ScoreFlowStatus.LogoutReqWithScore_scorePending;
			break;
		case SeeHSReqWithScore_scoreToBeConfirmed:
			this.scoreStatus = ScoreFlowStatus.SeeHSReqWithScore_scorePending;
			break;
		default:
			break;			
		}
		this.dialogs.hideDialog();
		// For a state other than the two _scoreToBeConfirmed ones, the send is still tried, but
		// sendStoredScore leaves the status as it is.
		this.sendStoredScore();
		this.dialogs.showProgress();
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onStoredScoreLater() {
		String message = "uiHighScoreDialogBeforeSeeinghighScorePostponed; status = " + this.scoreStatus;
		this.dialogs.hideDialog();
		// Postponing skips the send but still finishes the original request. A logout goes ahead,
		// or the high-score page opens with no score attached.
		switch (this.scoreStatus) {
		case LogoutReqWithScore_scoreToBeConfirmed:
			this.scoreStatus = ScoreFlowStatus.LogoutReqNoScore;
			this.handleLogout();
			break;
		case SeeHSReqWithScore_scoreToBeConfirmed:
			this.scoreStatus = ScoreFlowStatus.SeeHSReqNoScore;
			this.showHighScore();
			break;
		default:
			break;
		}
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onSeeHighScoreAccepted() {		
		String message = "uiSeeHighScoreDialogConfirmed; status = " + this.scoreStatus + "; setting status to SeeHSReqNoScore";
		this.dialogs.hideDialog();
		// Set to SeeHSReqNoScore so that showHighScore resets to Normal once the page is
		// requested. If the request fails, onHandshakeCompleted tries again.
		this.scoreStatus = ScoreFlowStatus.SeeHSReqNoScore;
		this.showHighScore();
	}	
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onSeeHighScoreLater() {
		String message = "uiSeeHighScoreDialogPostponed; status = " + this.scoreStatus + "; doing nothing";
		this.dialogs.hideDialog();
		// A new game left pending by an earlier handler starts once this dialog is dismissed.
		if (this.newGamePending) {
			this.startNewGame();
		}
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onEraseDataAccepted() {
		this.dialogs.hideDialog();
		this.dialogs.showProgress();
		// Completion arrives in onHighScoresErased, which closes the progress display and shows a
		// done message.
		HighScoreService.eraseHighScores(AppContext.getInstance().getScoreTableId());		
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onNewGameRefused() {
		this.dialogs.hideDialog();
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onLogoutAfterScoreAccepted() {
		String message = "uiLogoutAfterHSDialogConfirmed; status = " + this.scoreStatus;
		this.dialogs.hideDialog();
		// Acts only when onHighScoreUpdated has set LogoutToBeConfirmed. In any other state the
		// answer is ignored.
		if (this.scoreStatus == ScoreFlowStatus.LogoutToBeConfirmed) {
			this.scoreStatus = ScoreFlowStatus.LogoutReqNoScore;
			this.handleLogout();
		}
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onLogoutAfterScoreRefused() {
		String message = "uiLogoutAfterHSDialogRefused; status = " + this.scoreStatus;
		this.dialogs.hideDialog();
		// No logout call is made. The flow simply ends back at Normal.
		if (this.scoreStatus == ScoreFlowStatus.LogoutToBeConfirmed) {
			this.scoreStatus = ScoreFlowStatus.Normal;
		}
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onQuitAccepted() {
		this.dialogs.hideDialog();
		OOActivity.getInstance().exit();
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onQuitRefused() {
		this.dialogs.hideDialog();
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onRequestCancelled() {
		this.dialogs.hideDialog();
		// A cancelled server request still lets a deferred new game start.
		if (this.newGamePending) {
			this.startNewGame();
		}
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onUndoButton() {
		this.undoLastMove();
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onWebPageError() {
		this.dialogs.hideDialog();
		this.dialogs.showErrorDialog();
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onMenuOpened() {
		// The timer is paused unconditionally. On close it resumes only through maybeResumeTimer's
		// checks.
		this.engine.pauseTimer();
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onMenuClosed() {
		this.maybeResumeTimer();
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onNewGame() {
		this.dialogs.hideMenu();
		// A score of 0 or below shows a plain confirm dialog. A positive score, for example 120,
		// is put in place of %d in the high-score confirm text.
		if (this.engine.getScore() <= 0) {
			this.dialogs.showOptionDialog(StringCatalog.getInstance().getString("UI DI Confirm New Game"),
					StringCatalog.getInstance().getString("UI DI Refuse ButtonLabel"), 6,
					StringCatalog.getInstance().getString("UI DI Accept ButtonLabel"), 5);
		}
		else {
			int score = this.engine.getScore();
			TextBuilder text = new TextBuilder(StringCatalog.getInstance().getString("UI DI Confirm High Score"));
			text.replaceAll(new TextBuilder("%d"), new TextBuilder("" + score));
			this.dialogs.showOptionDialog(text,
					StringCatalog.getInstance().getString("UI DI Later ButtonLabel"), 7,
					StringCatalog.getInstance().getString("UI DI Accept ButtonLabel"), 8);
		}
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onInputFinished() {
		this.dialogs.updateLayout();
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onAccount() {
		this.dialogs.hideMenu();
		// A logged-in user gets the account menu, and an unauthenticated one starts a connection.
		// An authenticated user who is not logged in only gets the menu closed.
		if (HighScoreService.isLoggedIn()) {
			this.dialogs.showAccountMenu();
		}
		else if (!HighScoreService.isAuthenticated()) {
			HighScoreService.connect();
		}
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onLogin() {
		this.dialogs.hideMenu();
		HighScoreService.logIn();
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onSettings() {
		this.dialogs.hideMenu();
		this.dialogs.showSettingsMenu();
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onHighScore() {
		// Set before checkScoreToSend, because that method changes only SeeHSReq or LogoutReq into
		// a confirm state.
		this.scoreStatus = ScoreFlowStatus.SeeHSReq;
		if (!this.checkScoreToSend()) {
			this.scoreStatus = ScoreFlowStatus.SeeHSReqNoScore;
			this.dialogs.hideMenu();
			this.showHighScore();
		}
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onQuit() {
		this.dialogs.hideMenu();
		this.dialogs.showOptionDialog(StringCatalog.getInstance().getString("UI DI Confirm Quit"),
				StringCatalog.getInstance().getString("UI DI Refuse ButtonLabel"), 20,
				StringCatalog.getInstance().getString("UI DI Accept ButtonLabel"), 19);
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onToggleScore() {
        // The flag is flipped and then read back, so the board shows whatever AppContext now
        // holds.
        AppContext.getInstance().setScore(!AppContext.getInstance().isScore());
        this.gameView.setScoreVisible(AppContext.getInstance().isScore());
        this.dialogs.keepSettingsScroll();
        this.dialogs.updateLayout();
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onDealSelected() {
		String message = "deal cards selected. Present setting: " + GameSettings.getInstance().getDealingType();
		// Cycles the value through 0 and 1. A value of 0 becomes 1, while 1 becomes 2, and 2 % 2
		// gives 0.
		int newDeal = GameSettings.getInstance().getDealingValue() + 1;
		newDeal = newDeal >= 2 ? newDeal % 2 : newDeal;
		GameSettings.getInstance().setDealingValue(newDeal);
		message = "deal cards setting changed... New setting: " + GameSettings.getInstance().getDealingValue();

		this.dialogs.keepSettingsScroll();
		this.dialogs.updateLayout();
		((KlondikeTable) this.gameView).showDealingType(GameSettings.getInstance().getDealingType().getCode());
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onAdTypeReceived(float width, float height, int adType, TextBuilder params, float refreshTime) {
		AdController adController = this.dialogs.getAdView();
		// Without an ad controller the request is skipped. Sizes are truncated, e.g. 12.7
		// becomes 12.
		if (adController != null) {
			adController.requestAd(OOAdType.fromCode(adType), (int) width, (int) height, params, refreshTime);
		}
	}
	//---------------------------------------------------------------------------------------------	
	@Override
	public final void onGameEvent(ActionList event) {
		// Event types are the engine's and board's codes. The handling for each type is below.
		switch (event.getType()) {
			// Records that a new game is due. Resume, continue or dismissal handlers start it
			// later through startNewGame.
			case 5:
				this.newGamePending = true;
				this.gameView.showWin();
				break;
			// The board asks for a fresh deal, and the engine's newGame action is played.
			case 2:
				this.gameView.performAction(this.engine.newGame());
				break;
			case 4:
				// Auto-finish is run only for Klondike. Other game types ignore event 4.
				if (this.engine.getGameType() == GameType.SPGAMETYPE_KLONDIKE) {
					ActionList res = ((KlondikeGame) this.engine).autoFinish();
					// Perform any pending actions
					if (res.getType() == 5) {
						// As in onRequestedAction, a result of type 5 is stored before the board
						// plays it.
						this.storeGameResult();
					}
					this.gameView.performAction(res);
				}
				break;
			case 0:
			case 1:
				// Types 0 and 1 fall through to default after resuming the timer. maybeResumeTimer
				// still checks that the board is not animating.
				this.maybeResumeTimer();
			default:
				break;
		}
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onRequestedAction(MoveRequest move) {
		String message = "Received requested action fromPos:" + move.getFromPos() + " toPos:" + move.getToPos() + " and cardIndex:" +
			move.getCardIndex(); 
		// Moves that arrive while the board is busy are dropped, not queued.
		if (!this.gameView.isBusy()) {
			ActionList action = this.engine.handleMove(move);
			message = "Forwarding action response of type " + action.getType();
			if (action.getType() == 5) {
				this.storeGameResult();
			}
			this.gameView.performAction(action);
		}
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onHighScoreUpdated(TextBuilder tournamentId) {
		String message = "serverScoreDidUpdate; status = " + this.scoreStatus;
		// The stored result for the updated game type is marked as sent before the status handling
		// below runs.
		AppContext.getInstance().getScores().markResultSent(HighScoreType.fromKey(tournamentId).getGameTypeId());
		currentGame.saveScores();
		// After a logout-with-score send, the user is asked whether to log out; the
		// onLogoutAfterScore handlers then act only on LogoutToBeConfirmed. After a
		// see-high-scores send, the page opens. Any other state resets to Normal and shows the
		// updated notice.
		switch (this.scoreStatus) {
		case LogoutReqWithScore_scoreSent:
			this.scoreStatus = ScoreFlowStatus.LogoutToBeConfirmed;
			this.dialogs.showOptionDialog(StringCatalog.getInstance().getString("UI DI Logout after HS"),
					StringCatalog.getInstance().getString("UI DI Refuse ButtonLabel"), 18,
					StringCatalog.getInstance().getString("UI DI Accept ButtonLabel"), 17);
			break;
		case SeeHSReqWithScore_scoreSent:
			this.showHighScore();
			break;
		default:
			this.scoreStatus = ScoreFlowStatus.Normal;
			this.dialogs.showOptionDialog(StringCatalog.getInstance().getString("UI DI HS Updated"),
					StringCatalog.getInstance().getString("UI DI Later ButtonLabel"), 14,
					StringCatalog.getInstance().getString("UI DI Accept ButtonLabel"), 13);
			break;
		}
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onShowDialog(TextBuilder message, TextBuilder labelL, TextBuilder hintL, TextBuilder labelR, TextBuilder hintR) {
		// The message and both button labels and hints are passed through unchanged, with the same
		// -1 id for each button.
		this.dialogs.showMessageDialog(message, labelL, -1, hintL, labelR,
				-1, hintR);
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onShowTextEntryDialog(TextBuilder message, TextBuilder labelL, TextBuilder hintL, TextBuilder labelM,
			TextBuilder hintM, TextBuilder extraText, TextBuilder labelR, TextBuilder hintR, boolean highlightMessage) {
		this.dialogs.showTextEntryDialog(message, labelL, hintL, labelM, hintM, extraText, labelR, hintR, highlightMessage);
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onOpenUrl(TextBuilder url, boolean external) {
		// External links go through CryptoUtil.openLink. Others open in the in-app web page, which
		// onBackKeyUp moves back through.
		if (external) {
			CryptoUtil.openLink(url);
		}
		else {
			this.dialogs.showWebPage(url);
		}
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onAction(Node result) {
		// A null result is ignored. Anything else is handed to HighScoreService.
		if (result != null) {
			HighScoreService.handleAction(result);
		}
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onServerError(ServerError error) {
		// Every error, including APServerError_None, ends the score flow. A pending send is
		// therefore not retried by the next handshake or login.
		this.scoreStatus = ScoreFlowStatus.Normal;

		this.dialogs.hideDialog();
		switch (error) {
		case APServerError_ConnectionUnavailable:
			// Messages appear only while a request is active. Otherwise dialogs are just closed.
			if (HighScoreService.isRequestActive()) {
				this.dialogs.showOptionDialog(StringCatalog.getInstance().getString("UI DI NTW Not Connected"),
						StringCatalog.getInstance().getString("UI DI Ok ButtonLabel"), -1, null,
						-1);
			}
			break;
		case APServerError_None:
			break;
		default:
			if (HighScoreService.isRequestActive()) {
				this.dialogs.showErrorDialog();
			}
			break;
		}
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onAuthenticationSaved(ServerSession session) {
		// The client id is kept in currentGame and used at once for an ad-type request.
		// onForeground uses it again after 180 seconds idle.
		currentGame.setClientId(session.getClientId());
		HighScoreService.requestAdType(currentGame.getClientId());
	}
    //---------------------------------------------------------------------------------------------
    @Override
    public final void onToggleCustomOption() {
        // Flips the music setting and plays the flip sound as feedback.
        AppContext.getInstance().setMusic(!AppContext.getInstance().isMusic());
        this.sounds.playFlipCard();
        this.dialogs.keepSettingsScroll();
        this.dialogs.updateLayout();
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public final void onToggleTime() {
        AppContext.getInstance().setTime(!AppContext.getInstance().isTime());        
    	// Reads back the flipped value so the board's time display matches the stored setting.
    	this.gameView.setTimeVisible(AppContext.getInstance().isTime());
        this.dialogs.keepSettingsScroll();
        this.dialogs.updateLayout();
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public final void onToggleHints() {
        AppContext.getInstance().setHints(!AppContext.getInstance().isHints());
    	this.gameView.refreshIfIdle();
        this.dialogs.keepSettingsScroll();
        this.dialogs.updateLayout();
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public final void onToggleSounds() {
        AppContext.getInstance().setSounds(!AppContext.getInstance().isSounds());
        this.sounds.playFlipCard();
        this.dialogs.keepSettingsScroll();
        this.dialogs.updateLayout();
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public final void onToggleLayout() {
        // The board is reloaded after the menu relayout, so it is rebuilt with the flipped
        // right-hand flag already stored.
        AppContext.getInstance().setRightHand(!AppContext.getInstance().isRightHand());
        this.dialogs.keepSettingsScroll();
        this.dialogs.updateLayout();
        this.gameView.reloadGame();
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public final void onLogout() {
        this.dialogs.hideMenu();
        // Follows the same pattern as onHighScore but with LogoutReq. With no score to confirm,
        // logout happens at once.
        this.scoreStatus = ScoreFlowStatus.LogoutReq;
        if (!this.checkScoreToSend()) {
            this.scoreStatus = ScoreFlowStatus.LogoutReqNoScore;
            this.dialogs.hideMenu();
            this.handleLogout();
        }
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public final void onChangeName() {
        this.dialogs.hideMenu();
    	HighScoreService.changeName();
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public final void onChangePassword() {
        this.dialogs.hideMenu();
    	HighScoreService.changePassword();
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public final void onEraseData() {
        this.dialogs.hideMenu();
        this.dialogs.showOptionDialog(StringCatalog.getInstance().getString("UI DI HS Erase Data"), StringCatalog.getInstance().getString("UI DI Refuse ButtonLabel"),
                        16, StringCatalog.getInstance().getString("UI DI Accept ButtonLabel"), 15);
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public final void onCardTouched() {
        // Sound only; the move itself arrives later through onRequestedAction.
        this.sounds.playButtonPressed();
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public final void onCancelButton() {
        this.sounds.playButtonReleased();
        // Routes like backToGame, but closes only the menu and plays the release sound.
        this.dialogs.hideMenu();
        if (this.newGamePending) {
            this.startNewGame();
        }
        else {
            this.checkRulesChanged();
        }
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public final boolean hasAccount() {
        // The exact negation of canLogIn.
        return HighScoreService.isAuthenticated() && HighScoreService.getUserId() != null;
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public final boolean canLogIn() {
    	return (!HighScoreService.isAuthenticated() || HighScoreService.getUserId() == null);
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public final boolean canShowWebDialog() {
        // The web dialog may be shown only while HighScoreService has a request active.
        return HighScoreService.isRequestActive();
    }
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onResumeGame() {
    	super.onResumeGame();
    	
    	ActionList startAction;
    	// A finished game is replaced by a new deal. Otherwise restoreAction brings back the saved
    	// game for the board to play.
    	if (this.engine.isFinished()) {
    		startAction = this.engine.newGame();
    	}
    	else {
    		startAction = this.engine.restoreAction();
    	}
    	this.gameView.performAction(startAction);
    	// A connection is started on every resume, after the board action is handed over.
    	HighScoreService.connect();
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onPauseGame() {
		// The timer is paused before the screen is marked inactive and the base class pauses.
		this.engine.pauseTimer();
        this.active = false;
        super.onPauseGame();
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onForeground() {
		super.onForeground();
		this.active = true;
		// Any authentication in progress is cancelled before isAuthenticated is checked.
		HighScoreService.cancelAuthentication();
		if (!HighScoreService.isAuthenticated()) {
			// Idle for more than 30 seconds without an authenticated session triggers a reconnect.
			// Idle for more than 180 seconds with one triggers a new ad-type request with the
			// client id.
			if (currentGame.getElapsedTime() > 30.0) {
				HighScoreService.connect();
			}
		}
		else if (currentGame.getElapsedTime() > 180.0) {
			HighScoreService.requestAdType(currentGame.getClientId());
		}
		// Restarts the idle count. For example, after a 45-second absence connect runs once, and
		// the next return is measured from now.
		currentGame.resetTimer();

		if (!this.gameView.isBusy()) {
			// Busy is checked here in addition to maybeResumeTimer's own check, which looks only
			// at animation.
			this.maybeResumeTimer();
		}
		this.gameView.onResumed();

	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onDestroyGame() {
		// The ad view is refreshed before the base class shuts down.
		this.dialogs.refreshAdView();           
		super.onDestroyGame();
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final boolean onBackKeyDown() {
		boolean handled = true;
		// The key is left unhandled only when a menu is open, or the game is finished, won or at
		// its start, and none of the listed menus and dialogs is shown.
		if ((this.dialogs.isMenuVisible() || this.engine.isFinished() || this.engine.isWon() || this.engine.isAtStart())
				&& !this.dialogs.isMainMenuShown() && !this.dialogs.isHelpShown() && !this.dialogs.isSettingsMenuShown()
				&& !this.dialogs.isAccountMenuShown() && !this.dialogs.isWebPageShown() && !this.dialogs.isWebDialogShown()) {
			handled = false;
		}
		if (handled) {
			this.sounds.playButtonPressed();
		}

		return handled;
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final boolean onMenuKeyDown() {
		this.sounds.playButtonPressed();
		return true;
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final boolean onBackKeyUp() {
		boolean handled = true;
		// Each sub-menu has its own way out. The settings and account menus and the web dialog go
		// through backToMainMenu so a rule change is checked. During play, the last move is
		// undone instead.
		if (this.dialogs.isMenuVisible() || this.engine.isFinished() || this.engine.isWon() || this.engine.isAtStart()) {
			// Help closes like the main menu and returns straight to the game, with no rule-change
			// check before a new game.
			if (this.dialogs.isMainMenuShown() || this.dialogs.isHelpShown()) {
				this.backToGame();
			}
			else if (this.dialogs.isSettingsMenuShown()) {
				this.backToMainMenu();
			}
			else if (this.dialogs.isAccountMenuShown()) {
				this.backToMainMenu();
			}
			else if (this.dialogs.isWebPageShown()) {
				// The web page goes back a page while it can, and only then is closed.
				if (this.dialogs.canWebPageGoBack()) {
					this.dialogs.webPageGoBack();
				}
				else if (this.mainMenuPending) {
					this.backToMainMenu();
				}
				else {
					this.backToGame();
				}
			}
			else if (this.dialogs.isWebDialogShown()) {
				this.backToMainMenu();
			}
			else {
				handled = false;
			}
		}
		else {
			// During play, back undoes the last move. Like any undo, it is ignored while the board
			// is busy.
			this.undoLastMove();
		}
		
		if (handled) {
			this.sounds.playButtonReleased();
		}
		
		return handled;
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final boolean onMenuKeyUp() {
		// The main menu is opened only when no menu or dialog is shown.
		if (!this.dialogs.isMenuVisible()) {
			// reopenMainMenu also skips the menu while the board is busy, so the key can do
			// nothing and still count as handled.
			this.reopenMainMenu();
    	}
		this.sounds.playButtonReleased();
        return true;
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void setupScene() {
		super.setupScene();
		// The base scene is set up first. Then its session is handed to HighScoreService for all
		// server calls.
		HighScoreService.setSession(this.session);
	}
	//---------------------------------------------------------------------------------------------
	@Override
	protected final void loadAssets() {
		currentGame = new GameSettings();
		currentGame.initialize();
		// createBoard passes this engine to the board, so this method must run before it.
		this.engine = ((GameSettings) currentGame).getEngine();
	}
	//---------------------------------------------------------------------------------------------
	@Override
	protected final void createMenus() {
		this.sounds = new BannerController();
	}
	//---------------------------------------------------------------------------------------------
	@Override
	protected final void createBoard() {
		WidgetView activityView = SPActivity.getInstance().getRootView();
		
		// The menu layer is built first, because the board's top bar height comes from it.
		this.dialogs = new DealScoringMenu(DeviceInfo.getInstance().getScreenWidth(), DeviceInfo.getInstance().getScreenHeight());
		this.gameView = new KlondikeTable();
		
		this.gameView.setTopBarHeight(this.dialogs.getNavBarHeight());
		
		// The board is added to the root view before the menu layer.
		activityView.addChild(this.gameView);
		activityView.addChild(this.dialogs);
		
		// Listeners are set once both views are in place. The engine is handed to the board last.
		this.dialogs.setListener(this);
		this.gameView.setListener(this);
		this.gameView.setEngine(this.engine);
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onScoringSelected() {
		String message = "type of scoring selected. Present setting: " + GameSettings.getInstance().getScoringValue();
		// Same 0/1 cycle as onDealSelected. For example, a value of 1 becomes 2, which wraps to 0.
		int newScoring = GameSettings.getInstance().getScoringValue() + 1;
		
		newScoring = newScoring >= 2 ? newScoring % 2 :
			newScoring;

		GameSettings.getInstance().setScoringValue(newScoring);
		message = "type of scoring cards setting changed... New setting: " + GameSettings.getInstance().getScoringValue();

		this.dialogs.keepSettingsScroll();
		this.dialogs.updateLayout();
		((KlondikeTable) this.gameView).showScoringType(GameSettings.getInstance().getScoringValue());
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onTextEntered(TextBuilder text) {
		String message = "uiEnteredText with text: " + text;
		// Stored in currentGame, and getClientData returns it to the dialog layer.
		currentGame.setClientData(text);

	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onRulesChangeRefused() {
		// Refusing sets the settings back to what the running game uses. The next
		// checkRulesChanged then finds no difference and does not ask again.
		GameSettings.getInstance().setDealingValue(((KlondikeGame) this.engine).getDealingType().getCode());
		GameSettings.getInstance().setScoringValue(((KlondikeGame) this.engine).getScoringType().getCode());
    	((KlondikeTable) this.gameView).showDealingType(GameSettings.getInstance().getDealingType().getCode());
    	((KlondikeTable) this.gameView).showScoringType(GameSettings.getInstance().getScoringType().getCode());
    	this.dialogs.hideDialog();
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onDialogParams(TextBuilder buttonPayload) {
		String message = "uiSelectedButtonWithPayload " + buttonPayload ;
		this.dialogs.hideDialog();
		// A null payload only closes the dialog. Any other payload is run by HighScoreService.
		if (buttonPayload != null) {
			HighScoreService.executeAction(buttonPayload);
		}		
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onRulesChangeAccepted() {
		this.dialogs.hideDialog();
		this.newGamePending = true;
		// The result is stored only for a score above zero. For example, a game at 0 is dropped
		// without a record.
		if (this.engine.getScore() > 0) {
			this.storeGameResult();
		}
		this.applyDealSettings();
		if (this.newGamePending) {
			this.startNewGame();
		}
		else if (this.mainMenuPending) {
			this.reopenMainMenu();
		}

	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onAdResult(TextBuilder text) {
		// An ad type is requested only for non-null text and only while ads are enabled.
		if (text != null && AppContext.getInstance().isShowAds()) {
			HighScoreService.requestAdType(text);
		}

	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onCardSetChanged() {
		this.sounds.playDeal();

	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void playWinSound() {
		this.sounds.playWin();

	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void offerWinScore() {
		// Uses the final score, not getScore, and puts it in place of %d in the message.
		int finalScore = this.engine.getFinalScore();
		TextBuilder text = new TextBuilder(StringCatalog.getInstance().getString("UI DI Confirm High Score"));
		text.replaceAll(new TextBuilder("%d"), new TextBuilder("" + finalScore));
		this.dialogs.showOptionDialog(text,
				StringCatalog.getInstance().getString("UI DI Later ButtonLabel"), 9,
				StringCatalog.getInstance().getString("UI DI Accept ButtonLabel"), 10);

	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onDismiss() {
		this.sounds.playButtonPressed();
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onInteraction() {
		this.sounds.playButtonReleased();
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void playDealSound() {
		this.sounds.playDeal();
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onUserLoggedIn() {
		String message = "serverUserDidLogin; status = " + this.scoreStatus;
		// Retries the send for the same three pending states that onHandshakeCompleted retries.
		this.dialogs.updateLayout();
		switch (this.scoreStatus) {
		case LogoutReqWithScore_scorePending:
		case SeeHSReqWithScore_scorePending:
		case ScoreReqPending:
			this.sendStoredScore();
			break;
		default:
			break;
		}
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onUserLoggedOut() {
		// All six logout-related states return to Normal. High-score-request states are kept.
		if (this.scoreStatus == ScoreFlowStatus.LogoutReq ||
				this.scoreStatus == ScoreFlowStatus.LogoutReqNoScore ||
				this.scoreStatus == ScoreFlowStatus.LogoutReqWithScore_scorePending ||
				this.scoreStatus == ScoreFlowStatus.LogoutReqWithScore_scoreSent ||
				this.scoreStatus == ScoreFlowStatus.LogoutReqWithScore_scoreToBeConfirmed ||
				this.scoreStatus == ScoreFlowStatus.LogoutToBeConfirmed) {
			this.scoreStatus = ScoreFlowStatus.Normal;
		}
		this.dialogs.updateLayout();
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final TextBuilder getClientData() {
		return currentGame.getClientData();
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onHighScoresErased() {
		this.dialogs.hideDialog();
    	// Replaces the progress display with a single-button done message.
    	this.dialogs.showOptionDialog(StringCatalog.getInstance().getString("UI DI HS Erase Data Done"), StringCatalog.getInstance().getString("UI DI Ok ButtonLabel"),
                        -1, null, -1);

	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onHelp() {
		this.dialogs.showHelp();

	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onDialogClosed() {
		this.dialogs.hideDialog();

	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onErrorReply() {
		// Treated as a generic server error. The score flow resets, and an error dialog appears
		// only while a request is active.
		this.onServerError(ServerError.APServerError_Generic);
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onHandshakeCompleted() {
		String message = "serverUserDidCompleteHandshake; status = " + this.scoreStatus;
		switch (this.scoreStatus) {
		case LogoutReqWithScore_scorePending:
		case SeeHSReqWithScore_scorePending:
		case ScoreReqPending:
			this.sendStoredScore();
			break;
		case SeeHSReqNoScore:
			// Retries opening the page when an earlier showHighScore could not request it.
			this.showHighScore();
			break;
		default:
			break;
		}

	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onListPressed() {
		this.sounds.playButtonPressed();

	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onListReleased() {
		this.sounds.playButtonReleased();

	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onReplyReceived() {
		this.dialogs.hideDialog();
		// This is where a new game deferred by onNewGameScoreAccepted starts once a reply arrives.
		// onServerError does not start it, so the flag stays set until a later close or cancel.
		if (this.newGamePending) {
			this.startNewGame();
		}

	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onMenuButton() {
		// Subject to the same busy check as the menu key.
		this.reopenMainMenu();

	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onCloseButton() {
		this.backToGame();
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onNewGameAccepted() {
		this.dialogs.hideDialog();
		this.newGamePending = true;
		// Ends the game without storing its result, unlike onNewGameScoreLater.
		this.engine.finishGame();
		this.startNewGame();

	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onEraseDataRefused() {
		this.dialogs.hideDialog();

	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onWinScoreAccepted() {
		this.dialogs.hideDialog();
		this.newGamePending = true;
		// The result is not stored here. Type-5 actions in onRequestedAction and onGameEvent store
		// it before the board plays them.
		this.scoreStatus = ScoreFlowStatus.ScoreReqPending;
		this.sendStoredScore();
		this.dialogs.showProgress();

	}
}
