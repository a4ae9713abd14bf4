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
 * Game screen that connects the engine, the Klondike table view and the menus. It also drives the
 * score upload, score page and logout flow through scoreStatus.
 */
public final class SolitaireGameScreen extends BaseActivity implements MenuActions, GameDialogListener {
	private SolitaireBoard gameView = null;
	private GameMenuScreen dialogs = null;
	private GameEngine engine = null;
    
    private BannerController bannerOverlay;

    
    /**
     * True while the engine holds an action that sendPendingAction has not yet sent to the view.
     */
    private boolean actionPending = false;
    /**
     * True while a retry should end by reopening the menu through dismissRetry.
     */
    private boolean retryPending = false;
    /**
     * True between onForeground and onPauseGame. Auto-moves require it.
     */
    private boolean active = false;
    
    /**
     * State of the score upload, score page and logout flow. It returns to Normal when a flow
     * completes or a server error occurs.
     */
    private ScoreFlowStatus scoreStatus = ScoreFlowStatus.Normal;

	
	//---------------------------------------------------------------------------------------------
	private void maybeAutoMove() {
		// Auto-moves run only while the screen is active (between onForeground and onPauseGame),
		// no menu is open and no animation is running.
		if (!dialogs.isMenuVisible() && active && !gameView.isAnimating()) {
			engine.resumeTimer();
		}
	}
	//---------------------------------------------------------------------------------------------
	private void sendPendingAction() {
		// Cleared before the action is played, so callbacks raised while it plays start with no
		// pending action.
		this.actionPending = false;
		
		ActionList action = this.engine.collectCards();
		this.gameView.performAction(action);
	}
	//---------------------------------------------------------------------------------------------
	private void saveGameState() {
		// The result must be stored before the score is reset, or the stored score would be 0.
		this.engine.finishGame();
		AppContext.getInstance().getScores().storeResult(this.engine.getGameTypeId(), this.engine.getScore(), this.engine.getTime());
		this.engine.resetScore();
	}
	//---------------------------------------------------------------------------------------------
	private void forwardActionResponse() {
		// undo is not called while the view is busy.
		if (!this.gameView.isBusy()) {
			ActionList action = this.engine.undo();

			String message = "forwarding action response of type " + action.getType();
			this.gameView.performAction(action);
		}
	}
	//---------------------------------------------------------------------------------------------
	private void resumeAfterRefresh() {
		this.dialogs.hideMenu();
		this.dialogs.hideDialog();
		// A pending game action takes precedence over the rules check.
		if (this.actionPending) {
			this.sendPendingAction();
		}
		else {
			this.checkRulesChanged();
		}
	}
	//---------------------------------------------------------------------------------------------
	private void dismissRetry() {
		this.retryPending = false;
		// The menu is only reopened when the table is idle.
		if (!this.gameView.isBusy()) {
			this.dialogs.showMainMenu();
		}
	}
	//---------------------------------------------------------------------------------------------
	private void retryAfterRefresh() {
		this.dialogs.hideMenu();
		this.dialogs.hideDialog();
		// Set before the rules check, because checkRulesChanged clears it when it opens the
		// rules-changed dialog. That stops dismissRetry below from reopening the menu over that
		// dialog.
		this.retryPending = true;
		this.checkRulesChanged();
		if (this.actionPending) {
			this.sendPendingAction();
		}
		else if (this.retryPending) {
			this.dismissRetry();
		}
	}
	//---------------------------------------------------------------------------------------------
	private void checkRulesChanged() {
		// Rules changed???
		if (this.engine.getGameType() == GameType.SPGAMETYPE_KLONDIKE) {
			boolean rulesChanged = GameSettings.getInstance().getDealingType() != ((KlondikeGame) this.engine).getDealingType() ||
								   GameSettings.getInstance().getScoringType() != ((KlondikeGame) this.engine).getScoringType();
			// Outside Klondike, nothing is compared or applied. With no moves made yet, the new
			// rules are applied without asking. Otherwise the player must accept or refuse.
			if (rulesChanged) {
				if (!this.engine.isAtStart()) {
					// The rules-changed dialog takes over, so any pending retry is dropped rather
					// than reopening the menu after this.
					this.retryPending = false;
					DealScoringMenu dealScoreDialog = (DealScoringMenu) this.dialogs;
					// Each button label is followed by the code passed back when that button is
					// chosen.
					dealScoreDialog.showOptionDialog(AppContext.getInstance().getString("UI DI RUL Changed"),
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
	private void handleScoreRequest() {
		int gtype = this.engine.getGameTypeId();
		HighScoreRecord gresult = AppContext.getInstance().getScores().getResult(gtype);
		// The last value sent is the number of games not won, e.g. 10 played and 4 won sends 6.
		boolean didSend = HighScoreService.submitScore(HighScoreType.forGameType(gtype).getServerKey(), gresult.getScore(),
				gresult.getGamesWon(), gresult.getGamesPlayed() - gresult.getGamesWon());
		// Status only advances when submitScore reports the score as sent. A failed send leaves
		// any pending state in place, so onSignInStarted and onReady can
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
		boolean forStatistics = HighScoreService.showScores(HighScoreType.forGameType(this.engine.getGameTypeId()).getServerKey());
		switch (this.scoreStatus) {
		case SeeHSReqWithScore_scoreSent:
		case SeeHSReqNoScore:
			message = "entered status score case; score page has been requested? " + (forStatistics ? "YES" : "NO");
			// Status is reset only when the score page was actually requested. Otherwise
			// SeeHSReqNoScore remains, and onReady opens the page later.
			if (forStatistics) {
				this.scoreStatus = ScoreFlowStatus.Normal;
			}
			break;
		default:
			message = "entered status default case; score page has been requested? " + (forStatistics ? "YES" : "NO");
			break;
		}
		
		message = "showHighScore; final status = " + this.scoreStatus;
	}
	//---------------------------------------------------------------------------------------------
	private boolean checkScoreToSend() {
		String message = "checkScoreToSend; status = " + this.scoreStatus;
		boolean showedVerifyMessage = false;
		HighScoreRecord gresult = AppContext.getInstance().getScores().getResult(this.engine.getGameTypeId());
		// Asks only when this game type has an unsent result with a score above 0. Only SeeHSReq
		// and LogoutReq move to their _scoreToBeConfirmed states; any other status is left as it
		// is.
		if (!AppContext.getInstance().getScores().isResultSent(this.engine.getGameTypeId()) && gresult.getScore() > 0) {
			if (this.scoreStatus == ScoreFlowStatus.SeeHSReq) {
				this.scoreStatus = ScoreFlowStatus.SeeHSReqWithScore_scoreToBeConfirmed;
			}
			else if (this.scoreStatus == ScoreFlowStatus.LogoutReq) {
				this.scoreStatus = ScoreFlowStatus.LogoutReqWithScore_scoreToBeConfirmed;
			}
			this.dialogs.hideMenu();
			int score = AppContext.getInstance().getScores().getResult(this.engine.getGameTypeId()).getScore();
			TextBuilder text = new TextBuilder(StringCatalog.getInstance().getString("UI DI Confirm High Score Stored"));
			text.replaceAll(new TextBuilder("%d"), new TextBuilder("" + score));
			this.dialogs.showOptionDialog(text,
					StringCatalog.getInstance().getString("UI DI Later ButtonLabel"), 11,
					StringCatalog.getInstance().getString("UI DI Accept ButtonLabel"), 12);
			showedVerifyMessage = true;
		}
		
		// True means a confirm dialog is open, and the flow continues in
		// onDialogChoice12 or onDialogChoice11.
		return showedVerifyMessage;
	}
	//---------------------------------------------------------------------------------------------
	private void handleLogout() {
		String message = "logout; status = " + this.scoreStatus;
		HighScoreService.logout();
		// Only these logout states return to Normal. Other flows in progress keep their status.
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
			// State is saved before the dealing and scoring types change. The table reloads only
			// after both are set.
			this.engine.pauseTimer();
			((KlondikeGame) this.engine).setDealingType(GameSettings.getInstance().getDealingType().getCode());
			((KlondikeGame) this.engine).setScoringType(GameSettings.getInstance().getScoringType().getCode());
			this.gameView.reloadGame();
			this.maybeAutoMove();
		}
		((KlondikeTable) this.gameView).showDealingType(GameSettings.getInstance().getDealingValue());
		((KlondikeTable) this.gameView).showScoringType(GameSettings.getInstance().getScoringValue());
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onDialogChoice9() {
		this.dialogs.hideDialog();
		this.actionPending = true;
		this.sendPendingAction();
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onDialogChoice8() {
		this.dialogs.hideDialog();
		this.actionPending = true;
		this.scoreStatus = ScoreFlowStatus.ScoreReqPending;
		// The current game is stored first, so the submission includes it.
		this.saveGameState();
		this.handleScoreRequest();
		this.dialogs.showProgress();
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onDialogChoice7() {
		this.dialogs.hideDialog();
		this.actionPending = true;
		this.saveGameState();
		this.sendPendingAction();
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onDialogChoice12() {
		String message = "uiHighScoreDialogBeforeSeeingHighScoreConfirmed; status = " + this.scoreStatus;
		// Confirming turns a _scoreToBeConfirmed state into the matching _scorePending state, and
		// handleScoreRequest then tries to send it.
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
		this.handleScoreRequest();
		this.dialogs.showProgress();
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onDialogChoice11() {
		String message = "uiHighScoreDialogBeforeSeeinghighScorePostponed; status = " + this.scoreStatus;
		this.dialogs.hideDialog();
		// Choosing Later skips the upload but still finishes the request that opened the dialog:
		// either the logout or the score page.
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
	public final void onDialogChoice13() {		
		String message = "uiSeeHighScoreDialogConfirmed; status = " + this.scoreStatus + "; setting status to SeeHSReqNoScore";
		this.dialogs.hideDialog();
		this.scoreStatus = ScoreFlowStatus.SeeHSReqNoScore;
		this.showHighScore();
	}	
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onDialogChoice14() {
		String message = "uiSeeHighScoreDialogPostponed; status = " + this.scoreStatus + "; doing nothing";
		this.dialogs.hideDialog();
		if (this.actionPending) {
			this.sendPendingAction();
		}
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onDialogChoice15() {
		this.dialogs.hideDialog();
		this.dialogs.showProgress();
		HighScoreService.showScoreTable(AppContext.getInstance().getScoreTableId());		
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onDialogChoice6() {
		this.dialogs.hideDialog();
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onDialogChoice17() {
		String message = "uiLogoutAfterHSDialogConfirmed; status = " + this.scoreStatus;
		this.dialogs.hideDialog();
		// Acts only when a logout is waiting for this confirmation.
		if (this.scoreStatus == ScoreFlowStatus.LogoutToBeConfirmed) {
			this.scoreStatus = ScoreFlowStatus.LogoutReqNoScore;
			this.handleLogout();
		}
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onDialogChoice18() {
		String message = "uiLogoutAfterHSDialogRefused; status = " + this.scoreStatus;
		this.dialogs.hideDialog();
		// Refusing in any other state leaves the flow as it is.
		if (this.scoreStatus == ScoreFlowStatus.LogoutToBeConfirmed) {
			this.scoreStatus = ScoreFlowStatus.Normal;
		}
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onDialogChoice19() {
		this.dialogs.hideDialog();
		OOActivity.getInstance().exit();
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onDialogChoice20() {
		this.dialogs.hideDialog();
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onSignedOut() {
		this.dialogs.hideDialog();
		if (this.actionPending) {
			this.sendPendingAction();
		}
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onUndoButton() {
		this.forwardActionResponse();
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
		this.engine.pauseTimer();
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onMenuClosed() {
		this.maybeAutoMove();
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onNewGame() {
		this.dialogs.hideMenu();
		// With a score of 0 or less, a plain new-game confirmation is shown. Otherwise the score
		// is offered as a high score.
		if (this.engine.getScore() <= 0) {
			this.dialogs.showOptionDialog(StringCatalog.getInstance().getString("UI DI Confirm New Game"),
					StringCatalog.getInstance().getString("UI DI Refuse ButtonLabel"), 6,
					StringCatalog.getInstance().getString("UI DI Accept ButtonLabel"), 5);
		}
		else {
			int score = this.engine.getScore();
			TextBuilder text = new TextBuilder(StringCatalog.getInstance().getString("UI DI Confirm High Score"));
			// Every "%d" in the text is replaced by the score, e.g. 1250 gives "... 1250 ...".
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
		if (HighScoreService.isLoggedIn()) {
			this.dialogs.showAccountMenu();
		}
		else if (!HighScoreService.isInitialized()) {
			HighScoreService.connect();
		}
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onLogin() {
		this.dialogs.hideMenu();
		HighScoreService.syncScores();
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
		// Must be set before checkScoreToSend, which only advances the flow when it finds
		// SeeHSReq.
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
        AppContext.getInstance().setScore(!AppContext.getInstance().isScore());
        this.gameView.setScoreVisible(AppContext.getInstance().isScore());
        this.dialogs.updateOptions();
        this.dialogs.updateLayout();
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onDealSelected() {
		String message = "deal cards selected. Present setting: " + GameSettings.getInstance().getDealingType();
		int newDeal = GameSettings.getInstance().getDealingValue() + 1;
		// Steps the stored deal value through 0 and 1: 0 becomes 1, and 1 becomes 2, which wraps
		// to 0. A larger stored value also lands in range, for example 3 becomes 4 and then 0.
		newDeal = newDeal >= 2 ? newDeal % 2 : newDeal;
		GameSettings.getInstance().setDealingValue(newDeal);
		message = "deal cards setting changed... New setting: " + GameSettings.getInstance().getDealingValue();

		this.dialogs.updateOptions();
		this.dialogs.updateLayout();
		((KlondikeTable) this.gameView).showDealingType(GameSettings.getInstance().getDealingType().getCode());
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onAdLoaded(float x, float y, int spriteType, TextBuilder imageName, float relativeYSize) {
		AdController adController = this.dialogs.getAdView();
		// Without an ad controller the request is skipped. Coordinates are truncated, e.g. 12.7
		// becomes 12.
		if (adController != null) {
			adController.requestAd(OOAdType.fromCode(spriteType), (int) x, (int) y, imageName, relativeYSize);
		}
	}
	//---------------------------------------------------------------------------------------------	
	@Override
	public final void onGameEvent(ActionList event) {
		switch (event.getType()) {
			// Records that the engine holds an action. Resume, continue or dismissal handlers send
			// it later through sendPendingAction.
			case 5:
				this.actionPending = true;
				this.gameView.pauseGame();
				break;
			case 2:
				ActionList action = this.engine.newGame();	
				this.gameView.performAction(action);
				break;
			case 4:
				if (this.engine.getGameType() == GameType.SPGAMETYPE_KLONDIKE) {
					ActionList res = ((KlondikeGame) this.engine).autoFinish();
					// Perform any pending actions
					if (res.getType() == 5) {
						this.saveGameState();
					}
					this.gameView.performAction(res);
				}
				break;
			case 0:
			case 1:
				// Falls through into default, which only breaks.
				this.maybeAutoMove();
			default:
				break;
		}
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onRequestedAction(MoveRequest move) {
		String message = "Received requested action fromPos:" + move.getFromPos() + " toPos:" + move.getToPos() + " and cardIndex:" +
			move.getCardIndex(); 
		// Moves that arrive while the view is busy are ignored.
		if (!this.gameView.isBusy()) {
			ActionList action = this.engine.handleMove(move);
			message = "Forwarding action response of type " + action.getType();
			// An action of type 5 stores the game result before the view plays the action.
			if (action.getType() == 5) {
				this.saveGameState();
			}
			this.gameView.performAction(action);
		}
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onLoginSession(TextBuilder type) {
		String message = "serverScoreDidUpdate; status = " + this.scoreStatus;
		// The stored result for the updated game type is cleared before the status handling below
		// runs.
		AppContext.getInstance().getScores().markResultSent(HighScoreType.fromKey(type).getGameTypeId());
		currentGame.render();
		// A logout that waited for its score upload now asks again before logging out. A
		// score-page request opens the page. Any other update resets the flow to Normal and only
		// reports the change.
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
	public final void onUserInfo(TextBuilder message, TextBuilder label1, TextBuilder action1, TextBuilder label2, TextBuilder action2) {
		this.dialogs.showMessageDialog(message, label1, -1, action1, label2,
				-1, action2);
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onScoreRequested(TextBuilder message, TextBuilder label1, TextBuilder action1, TextBuilder label2,
			TextBuilder action2, TextBuilder extra, TextBuilder label3, TextBuilder action3, boolean isReconnect) {
		this.dialogs.showConfirmDialog(message, label1, action1, label2, action2, extra, label3, action3, isReconnect);
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onStatusChanged(TextBuilder text, boolean addHeader) {
		if (addHeader) {
			CryptoUtil.openLink(text);
		}
		else {
			this.dialogs.showTextEntryDialog(text);
		}
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onAction(Node result) {
		if (result != null) {
			HighScoreService.upload(result);
		}
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onServerError(ServerError error) {
		// Any server error drops the score flow in progress, so later logins and handshakes do not
		// resend.
		this.scoreStatus = ScoreFlowStatus.Normal;

		this.dialogs.hideDialog();
		switch (error) {
		case APServerError_ConnectionUnavailable:
			// Errors are only shown while a request is active. APServerError_None only closes the
			// open dialog.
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
	public final void onSessionChanged(ServerSession session) {
		currentGame.setSavedData(session.getDeviceId());
		HighScoreService.upload(currentGame.getSavedData());
	}
    //---------------------------------------------------------------------------------------------
    @Override
    public final void onToggleCustomOption() {
        AppContext.getInstance().setMusic(!AppContext.getInstance().isMusic());
        this.bannerOverlay.playFlipCard();
        this.dialogs.updateOptions();
        this.dialogs.updateLayout();
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public final void onToggleTime() {
        AppContext.getInstance().setTime(!AppContext.getInstance().isTime());        
    	this.gameView.setTimeVisible(AppContext.getInstance().isTime());
        this.dialogs.updateOptions();
        this.dialogs.updateLayout();
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public final void onToggleHints() {
        AppContext.getInstance().setHints(!AppContext.getInstance().isHints());
    	this.gameView.refreshIfIdle();
        this.dialogs.updateOptions();
        this.dialogs.updateLayout();
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public final void onToggleSounds() {
        AppContext.getInstance().setSounds(!AppContext.getInstance().isSounds());
        this.bannerOverlay.playFlipCard();
        this.dialogs.updateOptions();
        this.dialogs.updateLayout();
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public final void onToggleLayout() {
        AppContext.getInstance().setRightHand(!AppContext.getInstance().isRightHand());
        this.dialogs.updateOptions();
        this.dialogs.updateLayout();
        this.gameView.reloadGame();
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public final void onLogout() {
        this.dialogs.hideMenu();
        // Set before checkScoreToSend for the same reason: only LogoutReq moves on to
        // LogoutReqWithScore_scoreToBeConfirmed.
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
    	HighScoreService.showLeaderboards();
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public final void onChangePassword() {
        this.dialogs.hideMenu();
    	HighScoreService.syncLeaderboards();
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
        this.bannerOverlay.playButtonPressed();
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public final void onCancelButton() {
        this.bannerOverlay.playButtonReleased();
        this.dialogs.hideMenu();
        if (this.actionPending) {
            this.sendPendingAction();
        }
        else {
            this.checkRulesChanged();
        }
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public final boolean hasAccount() {
        // The exact negation of canLogIn.
        return HighScoreService.isInitialized() && HighScoreService.getSession() != null;
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public final boolean canLogIn() {
    	return (!HighScoreService.isInitialized() || HighScoreService.getSession() == null);
    }
    //---------------------------------------------------------------------------------------------
    @Override
    public final boolean canShowWebDialog() {
        return HighScoreService.isRequestActive();
    }
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onResumeGame() {
    	super.onResumeGame();
    	
    	ActionList resetPos;
    	// A finished game starts from the reset position. Otherwise the saved position is
    	// restored.
    	if (this.engine.isFinished()) {
    		resetPos = this.engine.newGame();
    	}
    	else {
    		resetPos = this.engine.restoreAction();
    	}
    	this.gameView.performAction(resetPos);
    	HighScoreService.connect();
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onPauseGame() {
		// State is saved before the screen is marked inactive and the base class pauses.
		this.engine.pauseTimer();
        this.active = false;
        super.onPauseGame();
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onForeground() {
		super.onForeground();
		this.active = true;
		HighScoreService.resume();
		if (!HighScoreService.isInitialized()) {
			// Idle for more than 30 seconds without an initialized service triggers a reconnect.
			// Idle for more than 180 seconds with one triggers a re-upload of the session data.
			if (currentGame.getElapsedTime() > 30.0) {
				HighScoreService.connect();
			}
		}
		else if (currentGame.getElapsedTime() > 180.0) {
			HighScoreService.upload(currentGame.getSavedData());
		}
		// Reset only after both idle checks have read the elapsed time.
		currentGame.resetTimer();

		if (!this.gameView.isBusy()) {
			this.maybeAutoMove();
		}
		this.gameView.onResumed();

	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onDestroyGame() {
		this.dialogs.refreshAdView();           
		super.onDestroyGame();
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final boolean onBackKeyDown() {
		boolean keepOverlay = true;
		// The overlay is dropped only when a menu is open, or the game is finished, won or at its
		// start, and none of the listed sub-menus is shown.
		if ((this.dialogs.isMenuVisible() || this.engine.isFinished() || this.engine.isWon() || this.engine.isAtStart())
				&& !this.dialogs.isOptionsMenuShown() && !this.dialogs.isInfoMenuShown() && !this.dialogs.isDealMenuShown()
				&& !this.dialogs.isScoringMenuShown() && !this.dialogs.isSettingsMenuShown() && !this.dialogs.isHighScoreMenuShown()) {
			keepOverlay = false;
		}
		if (keepOverlay) {
			this.bannerOverlay.playButtonPressed();
		}

		return keepOverlay;
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final boolean onMenuKeyDown() {
		this.bannerOverlay.playButtonPressed();
		return true;
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final boolean onBackKeyUp() {
		boolean keepOverlay = true;
		// Each sub-menu has its own way out. Deal, scoring and high-score menus go through
		// retryAfterRefresh so a rule change is checked. During play, the next engine action is
		// forwarded instead.
		if (this.dialogs.isMenuVisible() || this.engine.isFinished() || this.engine.isWon() || this.engine.isAtStart()) {
			if (this.dialogs.isOptionsMenuShown() || this.dialogs.isInfoMenuShown()) {
				this.resumeAfterRefresh();
			}
			else if (this.dialogs.isDealMenuShown()) {
				this.retryAfterRefresh();
			}
			else if (this.dialogs.isScoringMenuShown()) {
				this.retryAfterRefresh();
			}
			else if (this.dialogs.isSettingsMenuShown()) {
				// An open sub-menu inside settings is closed first. The settings menu itself stays
				// up until the next update.
				if (this.dialogs.isTextEntryDone()) {
					this.dialogs.finishTextEntry();
				}
				else if (this.retryPending) {
					this.retryAfterRefresh();
				}
				else {
					this.resumeAfterRefresh();
				}
			}
			else if (this.dialogs.isHighScoreMenuShown()) {
				this.retryAfterRefresh();
			}
			else {
				keepOverlay = false;
			}
		}
		else {
			this.forwardActionResponse();
		}
		
		if (keepOverlay) {
			this.bannerOverlay.playButtonReleased();
		}
		
		return keepOverlay;
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final boolean onMenuKeyUp() {
		// The menu is reopened only if it was closed when focus was lost.
		if (!this.dialogs.isMenuVisible()) {
			this.dismissRetry();
    	}
		this.bannerOverlay.playButtonReleased();
        return true;
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void setupScene() {
		super.setupScene();
		HighScoreService.setSession(this.scene);
	}
	//---------------------------------------------------------------------------------------------
	@Override
	protected final void loadAssets() {
		currentGame = new GameSettings();
		currentGame.initialize();
		// The engine comes from the GameSettings host created just above.
		this.engine = ((GameSettings) currentGame).getEngine();
	}
	//---------------------------------------------------------------------------------------------
	@Override
	protected final void createMenus() {
		this.bannerOverlay = new BannerController();
	}
	//---------------------------------------------------------------------------------------------
	@Override
	protected final void createBoard() {
		WidgetView activityView = SPActivity.getInstance().getRootView();
		
		this.dialogs = new DealScoringMenu(DeviceInfo.getInstance().getScreenWidth(), DeviceInfo.getInstance().getScreenHeight());
		this.gameView = new KlondikeTable();
		
		// The table takes its layout from the menu, so the menu is built first.
		this.gameView.setLayoutInfo(this.dialogs.getNavBarHeight());
		
		activityView.addChild(this.gameView);
		activityView.addChild(this.dialogs);
		
		this.dialogs.setListener(this);
		this.gameView.setListener(this);
		this.gameView.setEngine(this.engine);
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onScoringSelected() {
		String message = "type of scoring selected. Present setting: " + GameSettings.getInstance().getScoringValue();
		int newScoring = GameSettings.getInstance().getScoringValue() + 1;
		
		// Same wrap as the deal toggle: 0 becomes 1, 1 becomes 0, and 3 becomes 4 % 2 = 0.
		newScoring = newScoring >= 2 ? newScoring % 2 :
			newScoring;

		GameSettings.getInstance().setScoringValue(newScoring);
		message = "type of scoring cards setting changed... New setting: " + GameSettings.getInstance().getScoringValue();

		this.dialogs.updateOptions();
		this.dialogs.updateLayout();
		((KlondikeTable) this.gameView).showScoringType(GameSettings.getInstance().getScoringValue());
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onTextEntered(TextBuilder text) {
		String message = "uiEnteredText with text: " + text;
		currentGame.setLoadedData(text);

	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onBack() {
		// Discards rule changes made in the menu by copying the engine's current rules back into
		// the settings and the table labels.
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
		if (buttonPayload != null) {
			HighScoreService.handlePayload(buttonPayload);
		}		
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onHome() {
		this.dialogs.hideDialog();
		this.actionPending = true;
		// Only a game with a positive score is stored.
		if (this.engine.getScore() > 0) {
			this.saveGameState();
		}
		this.applyDealSettings();
		if (this.actionPending) {
			this.sendPendingAction();
		}
		else if (this.retryPending) {
			this.dismissRetry();
		}

	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onAdResult(TextBuilder text) {
		if (text != null && AppContext.getInstance().isShowAds()) {
			HighScoreService.upload(text);
		}

	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onCardSetChanged() {
		this.bannerOverlay.playDeal();

	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void pauseMusic() {
		this.bannerOverlay.playWin();

	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void stopMusic() {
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
		this.bannerOverlay.playButtonPressed();
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onInteraction() {
		this.bannerOverlay.playButtonReleased();
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void playMusic() {
		this.bannerOverlay.playDeal();
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onSignInStarted() {
		String message = "serverUserDidLogin; status = " + this.scoreStatus;
		this.dialogs.updateLayout();
		switch (this.scoreStatus) {
		// Submissions that failed while logged out are retried after login.
		case LogoutReqWithScore_scorePending:
		case SeeHSReqWithScore_scorePending:
		case ScoreReqPending:
			this.handleScoreRequest();
			break;
		default:
			break;
		}
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onSignInFinished() {
		// Any logout-related state ends here, whatever stage it had reached.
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
	public final TextBuilder getSessionId() {
		return currentGame.getLoadedData();
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onAdsShown() {
		this.dialogs.hideDialog();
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
	public final void onAuthenticated() {
		// Handled like a generic server error, which takes the default branch of onServerError.
		this.onServerError(ServerError.APServerError_Generic);
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onReady() {
		String message = "serverUserDidCompleteHandshake; status = " + this.scoreStatus;
		switch (this.scoreStatus) {
		case LogoutReqWithScore_scorePending:
		case SeeHSReqWithScore_scorePending:
		case ScoreReqPending:
			this.handleScoreRequest();
			break;
		// A score page that could not be opened earlier is opened once the handshake completes.
		case SeeHSReqNoScore:
			this.showHighScore();
			break;
		default:
			break;
		}

	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onScrollEnded() {
		this.bannerOverlay.playButtonPressed();

	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onScrollStarted() {
		this.bannerOverlay.playButtonReleased();

	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onAccountReady() {
		this.dialogs.hideDialog();
		if (this.actionPending) {
			this.sendPendingAction();
		}

	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onMenuButton() {
		this.dismissRetry();

	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onCloseButton() {
		this.resumeAfterRefresh();
	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onDialogChoice5() {
		this.dialogs.hideDialog();
		this.actionPending = true;
		this.engine.finishGame();
		this.sendPendingAction();

	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onDialogChoice16() {
		this.dialogs.hideDialog();

	}
	//---------------------------------------------------------------------------------------------
	@Override
	public final void onDialogChoice10() {
		this.dialogs.hideDialog();
		this.actionPending = true;
		this.scoreStatus = ScoreFlowStatus.ScoreReqPending;
		// Sends the result already stored, without finishing or storing the game again.
		this.handleScoreRequest();
		this.dialogs.showProgress();

	}
}
