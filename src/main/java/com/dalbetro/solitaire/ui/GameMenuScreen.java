package com.dalbetro.solitaire.ui;

import com.dalbetro.solitaire.cards.AppContext;
import com.dalbetro.utils.CryptoUtil;
import com.dalbetro.utils.StringCatalog;
import com.dalbetro.utils.ads.AdController;
import com.dalbetro.utils.ads.AdControllerListener;
import com.dalbetro.utils.core.DeviceInfo;
import com.dalbetro.utils.core.Node;
import com.dalbetro.utils.core.Point;
import com.dalbetro.utils.core.Rect;
import com.dalbetro.utils.core.TextBuilder;
import com.dalbetro.utils.image.DrawableView;
import com.dalbetro.utils.image.ImageSprite;
import com.dalbetro.utils.image.SizeMode;
import com.dalbetro.utils.image.WebPage;
import com.dalbetro.utils.image.WebPageListener;
import com.dalbetro.utils.image.WidgetView;
import com.dalbetro.utils.ui.Button;
import com.dalbetro.utils.ui.ButtonListener;
import com.dalbetro.utils.ui.ImageButton;
import com.dalbetro.utils.ui.ItemList;
import com.dalbetro.utils.ui.ListItem;
import com.dalbetro.utils.ui.MainScreen;
import com.dalbetro.utils.ui.MenuItem;
import com.dalbetro.utils.ui.MenuListener;
import com.dalbetro.utils.ui.ParamListener;
import com.dalbetro.utils.ui.PressListener;
import com.dalbetro.utils.ui.TitledMenuItem;
import com.dalbetro.utils.ui.WebDialog;

/**
 * UI component to display the top navigation bar and related lists, menus and dialogs.<br />
 * Navigation events are delivered to a {@link MenuEventTarget}.
 */
public abstract class GameMenuScreen extends WidgetView  implements WebPageListener, AdControllerListener, ButtonListener, ParamListener, MenuListener, PressListener {
    /**
     * Style helper holding the navigation images and the percentages that updateLayout turns into
     * pixel margins.
     */
    private NavBarStyle layoutHelper = new NavBarStyle(this);
	/** Horizontal margin for buttons on the navigation bar. */ 
	private int buttonMargin = 0;
	/** Spacing margin between navigation buttons. */
	private int menuSpacing = 0;
	/** Horizontal margin for the title on the navigation bar. */
	private int titleMargin = 0;
	/** Flag to indicate if the layout needs to be updated. */
	private boolean layoutDirty = false;
	/** Flag to indicate if the main menu button should be visible. */
	private boolean showMenuButton = true;
	/** Flag to indicate if the undo button should be visible. */
	private boolean showUndoButton = true;
	/** The allocated width for the game title bar. */
	private int titleWidth = 0;
	/** Flag to indicate if the game title should be shrunk into the allocated width. */
	private boolean shrinkTitle = false;
	/** Navigation bar background. */
	private ImageSprite navBar = null;
	/** Navigation bar title background. */
	private ImageSprite navTitle = null;
	/** Menu button (only visible when no dialog is active). */
	private Button menuButton = null;
	/** Close button (only visible when a dialog is active). */
	private Button closeButton = null;
	/** Cancel button. */
	private Button cancelButton = null;
	/** Undo button (only visible when no dialog is active). */
	private Button undoButton = null;
	/** Main menu navigation. */
	private ItemList mainMenu = null;
	/** Settings menu navigation. */
	protected ItemList settingsMenu = null;
	/** Account menu navigation. */
	private ItemList accountMenu = null;
	/** Active overlay. */
	private MenuItem activeOverlay = null;
	
	/** Menu background drawable. */
	private DrawableView menuBackground = null;
	/** Dialog background drawable. */
	private DrawableView dialogBackground = null;
	/** Dialog button background drawable. */
	private DrawableView dialogButtonBackground = null;
	/** Help dialog. */
	private WebPage helpDialog = null;
	/** Generic web dialog. */
	private WebDialog webDialog = null;
	/** Web page opened by showWebPage. */
	private WebPage webPage = null;
	
	/** Busy flag; while set, the screen counts as having an open dialog. */
	private boolean busy = false;
	/** Receiver of the navigation events. */
	private MenuEventTarget listener = null;
	private AdController adView;
	
	/**
	 * Full constructor. Called by derived classes.
	 * @param screenWidth the parent screen pixel width.
	 * @param screenHeight the parent screen pixel height.
	 */
	public GameMenuScreen(int screenWidth, int screenHeight) {
		// Order matters here: navBar must exist before the menus and dialogs, whose bounds start
		// at its height. settingsMenu must exist before addSettingsButtons runs, and adView must
		// exist before updateLayout, which reads its width. addSettingsButtons can be overridden
		// and runs from this constructor, so an override executes before the subclass's own field
		// initialisers.
		super(0, 0, screenWidth, screenHeight);
		// set up all sprites
		if (layoutHelper.navBarImage == null) {
			layoutHelper.navBarImage = new DrawableView("ui_navbar");
		}
		if (layoutHelper.navBarTitleImage == null) {
			layoutHelper.navBarTitleImage = new DrawableView("ui_navbar_title");
		}
		if (layoutHelper.navBarButtonImage == null) {
			layoutHelper.navBarButtonImage = new DrawableView("ui_navbar_button");
		}
		if (layoutHelper.undoButtonImage == null) {
			layoutHelper.undoButtonImage = new DrawableView("ui_undo_button");
		}
		if (layoutHelper.menuItemImage == null) {
			layoutHelper.menuItemImage = new DrawableView("ui_menu_item_bg");
		}
		
		// layout needs to be updated
		layoutDirty = true;
    	// nav bar background
		navBar = new ImageSprite(layoutHelper.navBarImage);
		navBar.enableTouch();
		this.addChild(navBar);
		// nav bar title
		navTitle = new ImageSprite(layoutHelper.navBarTitleImage);
		navBar.addChild(navTitle);
		// main menu button
		menuButton = new Button(1, layoutHelper.navBarButtonImage, StringCatalog.getInstance().getString("NAV Menu"));
		menuButton.setListener(this);
		this.addChild(menuButton);
		// close button
		closeButton = new Button(2, layoutHelper.navBarButtonImage, StringCatalog.getInstance().getString("NAV Close"));
		closeButton.setListener(this);
		// in-game menu is closed, initially
		closeButton.hide();
		this.addChild(closeButton);
		// cancel button
		cancelButton = new Button(3, layoutHelper.navBarButtonImage, StringCatalog.getInstance().getString("NAV Cancel"));
		cancelButton.setListener(this);
		// in-game menu is closed, initially
		cancelButton.hide();
		this.addChild(cancelButton);
		// undo button
		undoButton = new Button(4, layoutHelper.undoButtonImage, null);
		undoButton.setListener(this);
		this.addChild(undoButton);
		// menu background
		menuBackground = new DrawableView(new TextBuilder("ui_menu_bg"));
		// menu header
		DrawableView uiMenuTitleBg = new DrawableView(new TextBuilder("ui_menu_title_bg"));
		// main menu
		mainMenu = new ItemList(new Rect(0, navBar.getHeight(), getWidth(), getHeight() - navBar.getHeight()), 
				menuBackground);
		mainMenu.setListener(this);
		mainMenu.addHeader(uiMenuTitleBg, StringCatalog.getInstance().getString("UI GM Title"));
		// Tags, not the order of addition, select the callback in onItemSelected. Items 4 and 5
		// are shown or hidden by updateLoginButtons.
		mainMenu.addItem(1, layoutHelper.menuItemImage, new TextBuilder("ui_gm_icon_new_game"),
				StringCatalog.getInstance().getString("UI GM NewGame"));
		mainMenu.addItem(5, layoutHelper.menuItemImage, new TextBuilder("ui_gm_icon_login"),
				StringCatalog.getInstance().getString("UI GM Login"));
		mainMenu.addItem(4, layoutHelper.menuItemImage, new TextBuilder("ui_gm_icon_account"),
				StringCatalog.getInstance().getString("UI GM Account"));
		mainMenu.addItem(2, layoutHelper.menuItemImage, new TextBuilder("ui_gm_icon_settings"),
				StringCatalog.getInstance().getString("UI GM Settings"));
		mainMenu.addItem(3, layoutHelper.menuItemImage, new TextBuilder("ui_gm_icon_help"),
				StringCatalog.getInstance().getString("UI GM Help"));
		mainMenu.addItem(6, layoutHelper.menuItemImage, new TextBuilder("ui_gm_icon_highscore"),
				StringCatalog.getInstance().getString("UI GM High Score"));
		mainMenu.addItem(7, layoutHelper.menuItemImage, new TextBuilder("ui_gm_icon_quit"),
				StringCatalog.getInstance().getString("UI GM Quit"));
		this.addChild(mainMenu);
		// hidden
		mainMenu.hide();
		// settings menu
		settingsMenu = new ItemList(new Rect(0, navBar.getHeight(), getWidth(), getHeight() - navBar.getHeight()), 
				menuBackground);
		settingsMenu.setListener(this);
		settingsMenu.addHeader(uiMenuTitleBg, StringCatalog.getInstance().getString(new TextBuilder("UI ST Title")));
		// Overrides must add their items to settingsMenu here. Tags 11 and 12 are free for them
		// and are routed to onToggleCustomOption.
		this.addSettingsButtons();
		this.addChild(settingsMenu);
		// hidden
		settingsMenu.hide();
		// account menu
		accountMenu = new ItemList(new Rect(0, navBar.getHeight(), getWidth(), getHeight() - navBar.getHeight()), 
				menuBackground);
		accountMenu.setListener(this);
		accountMenu.addHeader(uiMenuTitleBg, StringCatalog.getInstance().getString("UI AC Title"));
		// Tags 30 to 33 are dispatched in onItemSelected.
		accountMenu.addItem(30, layoutHelper.menuItemImage, new TextBuilder("ui_ac_icon_logout"),
				StringCatalog.getInstance().getString("UI AC Logout"));
		accountMenu.addItem(31, layoutHelper.menuItemImage, new TextBuilder("ui_ac_icon_change_name"),
				StringCatalog.getInstance().getString("UI AC Change Name"));
		accountMenu.addItem(32, layoutHelper.menuItemImage, new TextBuilder("ui_ac_icon_change_pwd"),
				StringCatalog.getInstance().getString("UI AC Change Password"));
		accountMenu.addItem(33, layoutHelper.menuItemImage, new TextBuilder("ui_ac_icon_erase_data"),
				StringCatalog.getInstance().getString("UI AC Erase Data"));
		this.addChild(accountMenu);
		// hidden
		accountMenu.hide();
		
		// These backgrounds are reused by every message and text entry dialog created later.
		dialogBackground = new DrawableView(new TextBuilder("ui_dialog_bg"));
		dialogButtonBackground = new DrawableView(new TextBuilder("ui_dialog_button_bg"));
		
		// updateLayout, called right below, subtracts this width from the room left for the
		// buttons.
		adView = new AdController(StringCatalog.getInstance().getAdSpotId());
		adView.setListener(this);
		addChild(adView);
		
		// layoutDirty is true at this point, so the first call computes margins and button
		// visibility before positioning.
		this.updateLayout();
	}
	
	/**
	 * Removes (and disposes) the active overlay.
	 */
	private void disposeActiveOverlay() {
		if (activeOverlay != null) {
			activeOverlay.hide();
			activeOverlay.detach();
			activeOverlay = null;
		}
	}
	
	/**
	 * Removes (and disposes) the active help dialog.
	 */
	private void disposeHelpDialog() {
		if (helpDialog != null) {
			helpDialog.hide();
			helpDialog.detach();
			helpDialog = null;
		}
	}
	
	/**
	 * Removes (and disposes) the active web dialog.
	 */
	private void disposeWebDialog() {
		if (webDialog != null) {
			webDialog.hide();
			webDialog.detach();
			webDialog = null;
		}
	}
	
	/**
	 * Removes (and disposes) the active web page.
	 */
	private void disposeWebPage() {
		if (webPage != null) {
			webPage.hide();
			webPage.detach();
			webPage = null;
		}
	}
	
	/**
	 * Shows the specified overlay (component derived from {@link MenuItem}).
	 */
	private void showOverlay(MenuItem overlay) {
		// At most one overlay is attached at a time; the previous one is hidden and detached
		// before the new one takes its place.
		this.disposeActiveOverlay();
		activeOverlay = overlay;
		activeOverlay.setListener(this);
		this.addChild(activeOverlay);
		// All four navigation buttons are hidden while an overlay is up, so the overlay must be
		// left through its own buttons. updateLayout keeps this by showing the close button only
		// when no overlay is active.
		menuButton.hide();
		closeButton.hide();
		cancelButton.hide();
		undoButton.hide();
		activeOverlay.show();
		if (listener != null) {
			listener.onMenuOpened();
		}
	}

	/**
	 * Determines visibility of login/account items of the main menu based on the state of the game.
	 */
	private void updateLoginButtons() {
		if (listener != null) {
			// Resulting states: if login is possible and there is no account, only Login shows. If
			// login is possible and there is an account, both show. If login is not possible, only
			// Account shows. Without a listener both are hidden.
			if (listener.canLogIn()) {
				mainMenu.findItem(5).show();
			} else {
				mainMenu.findItem(5).hide();
			}
			if (listener.hasAccount() || !listener.canLogIn()) {
				mainMenu.findItem(4).show();
			} else {
				mainMenu.findItem(4).hide();
			}
		} else {
			mainMenu.findItem(4).hide();
			mainMenu.findItem(5).hide();
		}
	}
	
	/**
	 * Makes the close button visible (hides everything else).
	 */
	private void showCloseButton() {
		// The close button takes the menu button's place, so it is only shown when updateLayout
		// found room for the menu button.
		if (showMenuButton) {
			closeButton.show();
		}
		menuButton.hide();
		cancelButton.hide();
		undoButton.hide();
	}
	
	/**
	 * Makes the menu buttons visible (hides close and cancel).
	 */
	private void showMenuButtons() {
		if (showMenuButton) {
			menuButton.show();
		}
		if (showUndoButton) {
			undoButton.show();
		}
		closeButton.hide();
		cancelButton.hide();
	}
	
	/**
	 * Keeps the settings menu at its scroll position through its next layout.
	 */
	public final void keepSettingsScroll() {
		settingsMenu.keepScrollPosition();
	}
	
	/**
	 * Displays the (previously filled out) account menu.
	 */
	public final void showAccountMenu() {
		this.showCloseButton();
		mainMenu.hide();
		accountMenu.show();
		if (listener != null) {
			listener.onMenuOpened();
		}
	}
	
	/**
	 * Hides all menus (main/settings/account).
	 */
	public final void hideMenu() {
		// Only menus are hidden; open dialogs stay, and onMenuClosed fires even if no menu was
		// open.
		this.showMenuButtons();
		mainMenu.hide();
		settingsMenu.hide();
		accountMenu.hide();
		if (listener != null) {
			listener.onMenuClosed();
		}
	}

	/**
	 * Hides any active dialog.
	 */
	public final void hideDialog() {
		// Each dispose does nothing when its dialog is absent, so with nothing open this call only
		// restores the navigation buttons and fires onMenuClosed.
		this.disposeActiveOverlay();
		this.disposeHelpDialog();
		this.disposeWebDialog();
		this.disposeWebPage();
		this.showMenuButtons();
		if (listener != null) {
			listener.onMenuClosed();
		}
	}
	
	/**
	 * Displays the default error message when a web operation fails.
	 */
	public final void showErrorDialog() {
		this.showOptionDialog(StringCatalog.getInstance().getString("UI DI NTW Generic Error"), 
				StringCatalog.getInstance().getString("UI DI Ok ButtonLabel"), -1, null, -1);
	}
	
	/**
	 * Creates (if needed) and displays the web dialog widget.
	 */
	public final void showProgress() {
		if (listener.canShowWebDialog()) {
			// The web dialog is created once and reused. It is released only by disposeWebDialog,
			// which runs on page error, on page load and in hideDialog.
			if (webDialog == null) {
				webDialog = new WebDialog(menuBackground);
				webDialog.setSizeMode(SizeMode.FRAME_SIZE);
				webDialog.setBounds(0, navBar.getHeight(), getWidth(), getHeight() - navBar.getHeight());
				// disable touches
				webDialog.disableTouch();
				addChild(webDialog);
			}
			webDialog.show();
			this.showCloseButton();
			if (listener != null) {
				listener.onMenuOpened();
			}
		}
	}
	
	/**
	 * Creates and displays the help dialog widget. Loads the page specified by the 
	 * <code>UI HELP File</code> catalog string.
	 */
	public final void showHelp() {
		// get rid of old dialog
		this.disposeHelpDialog();
		// recreate dialogs
		helpDialog = new WebPage(navBar.getHeight(), getWidth(), getHeight() - navBar.getHeight());
		// This object also receives the help page's events, so its loads and errors reach
		// onPageLoaded and onPageError, which dispose the web dialog.
		helpDialog.setListener(this);
		helpDialog.loadUrl(StringCatalog.getInstance().getString("UI HELP File"));
		this.addChild(helpDialog);
		helpDialog.show();
		this.showCloseButton();
		if (listener != null) {
			listener.onMenuOpened();
		}
	}
	
	/**
	 * Force the navigation bar to re-compute the layout of all sprites.
	 */
	public final void updateLayout() {
		// Measurements run only after something marked the layout dirty: construction, an ad
		// request or an ad load. The positioning below runs on every call.
		if (layoutDirty) {
			layoutDirty = false;
			// initial assumptions
			titleMargin = layoutHelper.titleMarginPercent * getWidth() / 100;
			buttonMargin = layoutHelper.buttonMarginPercent * getWidth() / 100;
			// compute width if all items are visible
			int titleWidthNoMargins = getWidth() - adView.getWidth()
				// compute total margins
				- titleMargin * 2;
			// Room for the buttons excludes the ad and both title margins. Example: width 480, ad
			// 320 and title margin 9 leave 142. With a button margin of 4, a 60 pixel menu button
			// fits (138 >= 60).
			if (titleWidthNoMargins - buttonMargin >= menuButton.getWidth()) { 
				showMenuButton = true;
			} else {
				showMenuButton = false;
			}
			menuSpacing = layoutHelper.buttonSpacingPercent * getWidth() / 100;
			if (showMenuButton) {
				// Undo is only ever shown next to a visible menu button. Continuing the example
				// with spacing 9: 138 - 60 - 9 = 69, which leaves room for a 40 pixel undo button.
				if (titleWidthNoMargins - buttonMargin - menuButton.getWidth() - menuSpacing >= undoButton.getWidth()) 
				{
					showUndoButton = true;
				} else {
					showUndoButton = false;	
				}
			} else {
				showUndoButton = false;
			}
			// note: title width computation assumes that undo button and menu button do not overlap, but
			// this is guaranteed by the button logic above
			titleWidth = getWidth() - titleMargin * 2 
				- (showMenuButton ? (buttonMargin + menuButton.getWidth()) : 0)
				- (showUndoButton ? (undoButton.getWidth() + menuSpacing) : 0)
				;
			// With the numbers above, titleWidth = 480 - 18 - (4 + 60) - (40 + 9) = 349. The title
			// is squeezed into that width only when its image is wider.
			if (titleWidth < layoutHelper.navBarTitleImage.getWidth()) {
				// title is too wide
				shrinkTitle = true;
			} else {
				shrinkTitle = false;
			}
			String s1 = "this.getWidth():" + this.getWidth() + " _ad1.getWidth():" + adView.getWidth() + 
				" _gameTitleMargin_px: " + titleMargin;
			String s2 = "_showMenuButton:" + showMenuButton + " _showUndoButton:" + showUndoButton + 
				" _shrinkGameTitle: " + shrinkTitle;
		}
		// position nav bar
		navBar.setBounds(0, 0, getWidth(), layoutHelper.navBarImage.getHeight());
		navBar.setSizeMode(SizeMode.FRAME_SIZE);
		// position buttons from right to left
		if (showMenuButton) {
			// The right edge of the menu button sits buttonMargin from the screen edge. Width 480,
			// button 60 and margin 4 give centre 446, spanning 416 to 476. Close and cancel share
			// this centre, so they swap in place.
			menuButton.center(getWidth() - menuButton.getWidth() / 2 - buttonMargin, 
					navBar.getHeight() / 2);
			closeButton.moveCenterTo(menuButton.getCenter());
			cancelButton.moveCenterTo(menuButton.getCenter());
			// The menu button shows only with no dialog open. The close button shows only for
			// dialogs and menus, never for overlays, which hide all buttons. Cancel is never shown
			// from here.
			if (!isMenuVisible()) {
				menuButton.show();
			} else if (activeOverlay == null) {
				closeButton.show();
			}
		} else {
			menuButton.hide();
			closeButton.hide();
			cancelButton.hide();
		}
		if (showUndoButton) {
			// Undo sits menuSpacing to the left of the menu button: 416 - 9 - 20 = 387 for a 40
			// pixel button, spanning 367 to 407.
			undoButton.moveCenterTo(new Point(menuButton.getLeft() - menuSpacing 
					- undoButton.getWidth() / 2, navBar.getHeight() / 2));
			if (!isMenuVisible()) {
				undoButton.show();
			}
		} else {
			undoButton.hide();
		}
		// position nav title
		if (shrinkTitle) {
			navTitle.setSizeMode(SizeMode.FRAME_SIZE);
			navTitle.setBounds(titleMargin, (navBar.getHeight() - navTitle.getHeight()) / 2, titleWidth,
					navTitle.getHeight());
		} else {
			navTitle.setSizeMode(SizeMode.CONTENT_SIZE);
			// The title is centred only at a density of exactly 1 on screens at least 600 pixels
			// wide; elsewhere its left edge sits at titleMargin.
			if (DeviceInfo.getInstance().getDensity() == 1d && DeviceInfo.getInstance().getScreenWidth() 
					>= 600) {
				// center relative to the navigation bar
				navTitle.center(getWidth() / 2, navBar.getHeight() / 2);
			} else {
				// align to the left title margin
				navTitle.center(navTitle.getWidth() / 2 + titleMargin, 
						navBar.getHeight() / 2);
			}
		}
		// Hidden menus are not laid out here; showMainMenu and showSettingsMenu refresh their
		// items when they open.
		if (mainMenu.isVisible()) {
			// refresh login buttons
			this.updateLoginButtons();
			// update positions
			mainMenu.layoutItems();
		}
		if (settingsMenu.isVisible()) {
			// update states of all toggles
			this.updateSettingsToggles();
			// update positions
			settingsMenu.layoutItems();
		}
		if (accountMenu.isVisible()) {
			accountMenu.layoutItems();
		}
	}
	
	/**
	 * See if any of the menus or dialogs is shown.
	 * @return <code>true</code> if an overlay or a menu is visible.
	 */
	public final boolean isMenuVisible() {
		// Dialogs count as open while their field is non-null, menus while they are not hidden.
		// The dispose methods null the fields, so a disposed dialog stops counting. busy keeps the
		// screen in the open state even with nothing shown.
		return activeOverlay != null || helpDialog != null || !this.mainMenu.isHidden() 
			|| !this.settingsMenu.isHidden() || !this.accountMenu.isHidden()
			|| webDialog != null || webPage != null || busy;
	}

	public final boolean isMainMenuShown() {
		return !this.mainMenu.isHidden();
	}
	
	public final boolean isSettingsMenuShown() {
		return !this.settingsMenu.isHidden();
	}
	
	public final boolean isHelpShown() {
		return helpDialog != null;
	}
	
	public final boolean isAccountMenuShown() {
		return !this.accountMenu.isHidden();
	}
	
	public final boolean isWebPageShown() {
		return webPage != null;
	}
	
	public final boolean isWebDialogShown() {
		return webDialog != null;
	}
	
	/**
	 * True only while the web page exists and has history to go back to.
	 */
	public final boolean canWebPageGoBack() {
		return webPage != null && webPage.canGoBack();
	}
	
	public final void webPageGoBack() {
		webPage.goBack();
	}
	
	public final int getNavBarHeight() {
		// Returns 0 while navBar has not been created.
		return navBar != null ? navBar.getHeight() : 0;
	}
	
	public final AdController getAdView() {
		return adView;
	}
	
	public final void refreshAdView() {
		if (adView != null) {
			adView.refresh();
		}
	}
	
    @Override
	public final void onPageError() {
		// The help page and the web page both report here, so any page error or load ends the web
		// dialog, whichever page it came from.
		this.disposeWebDialog();
		if (listener != null) {
			listener.onWebPageError();
		}
	}
	
	@Override
	public final void onPageLoaded() {
		this.disposeWebDialog();
	}
	
	/**
	 * Sets the parent listener (receiver of top-level menu navigation events).
	 * @param listener the listener to deliver the events to.
	 */
	public void setListener(MenuEventTarget listener) {
		this.listener = listener;
	}

	/**
	 * Receives text from text entry dialogs, which register this object as their ParamListener in
	 * showTextEntryDialog.
	 */
	@Override
	public final void onTextEntered(TextBuilder text) {
		String s = "textEntryDialogTextEntered with text: " + text;
		if (listener != null) {		
			listener.onTextEntered(text);
		}
	}
	
	/**
	 * Display one or two related options.
	 * @param message optional message explaining the choice.
	 * @param labelL the label for the first (Cancel, Ok, Yes) button.
	 * @param nextStateL the request ID for the first choice.
	 * @param labelR optional label for the second choice.
	 * @param nextStateR optional request ID for the second choice.
	 */
	public final void showOptionDialog(TextBuilder message, TextBuilder labelL, int nextStateL,
			TextBuilder labelR, int nextStateR) {
		// No hints are attached, so a button tagged outside 5 to 20 reports only onDialogClosed.
		// The Ok button of showErrorDialog, tagged -1, does exactly that.
		this.showMessageDialog(message, labelL, nextStateL, null, labelR, nextStateR, null);
	}

	/**
	 * Displays a message dialog with one or two buttons and hints for both.
	 * @param message the message to display inside the dialog box.
	 * @param labelL the label for the left-hand button (always shown).
	 * @param nextStateL the request code of the left-hand button.
	 * @param hintL the hint associated with the left button.
	 * @param labelR the (optional) label for the right-hand button.
	 * @param nextStateR the request code of the right-hand button.
	 * @param hintR the hint associated with the right button.
	 */
	public final void showMessageDialog(TextBuilder message, TextBuilder labelL, int nextStateL,
			 					     TextBuilder hintL, TextBuilder labelR, int nextStateR, TextBuilder hintR) {
		Button confirmButtonL = new ImageButton(nextStateL, dialogButtonBackground, labelL, (byte) 0);
		confirmButtonL.setParams(hintL);
		
		Button confirmButtonR = null;
		// The right-hand button exists only when labelR is given; otherwise nextStateR and hintR
		// are ignored.
		if (labelR != null) {
			confirmButtonR = new ImageButton(nextStateR, dialogButtonBackground, labelR, (byte) 0);
			confirmButtonR.setParams(hintR);
		}
		TitledMenuItem dlg = new TitledMenuItem(new Rect(0, navBar.getHeight(), getWidth(), getHeight() - navBar.getHeight()), 
				menuBackground, dialogBackground, confirmButtonL, confirmButtonR, message, (byte) 0);
		this.showOverlay(dlg);
	}
	
	/**
	 * Creates a text entry dialog with up to three buttons.
	 * @param message the message to display inside the dialog box.
	 * @param labelL the label for the left-hand button (always shown).
	 * @param hintL the hint associated with the left button.
	 * @param labelM the (optional) label for the second button.
	 * @param hintM the hint associated with the second button.
	 * @param extraText additional text passed to the dialog.
	 * @param labelR the (optional) label for the change button, which replaces the second button
	 *               once the text changes.
	 * @param hintR the hint associated with the change button.
	 * @param highlightMessage whether the message is shown highlighted.
	 */
	public final void showTextEntryDialog(TextBuilder message,
			 					     TextBuilder labelL, TextBuilder hintL, 
			 					     TextBuilder labelM, TextBuilder hintM,
			 					     TextBuilder extraText,
			 					     TextBuilder labelR, TextBuilder hintR,
			 					     boolean highlightMessage) {
		// Every button here is tagged -1, so onButtonClicked reaches its default case. The choice
		// arrives only through the button's hint via onDialogParams; a button without a hint
		// reports onDialogClosed.
		Button confirmButtonL = new ImageButton(-1, dialogButtonBackground, labelL, (byte) 0);
		confirmButtonL.setParams(hintL);		
		Button confirmButtonM = null;
		// labelM becomes the dialog's second button and labelR the change button. The second button
		// is tinted only when a change button is also present.
		if (labelM != null) {
			confirmButtonM = new ImageButton(-1, dialogButtonBackground, labelM, (byte) 0);
			confirmButtonM.setParams(hintM);
			if (labelR != null) {
				confirmButtonM.setTextColor(argb(255, 100, 0, 255));
			}
		}
		Button confirmButtonR = null;
		if (labelR != null) {
			confirmButtonR = new ImageButton(-1, dialogButtonBackground, labelR, (byte) 0);
			confirmButtonR.setParams(hintR);
		}
		MainScreen dlg = new MainScreen(new Rect(0, navBar.getHeight(), getWidth(), getHeight() - navBar.getHeight()), 
				menuBackground, dialogBackground, confirmButtonL, confirmButtonM, message, extraText);
		dlg.setChangeButton(confirmButtonR);
		dlg.setMessageHighlighted(highlightMessage);
		dlg.setListener((ParamListener) this);
		this.showOverlay(dlg);
	}

	/////////////////////////////////////////////////
	// implementation of AdControllerListener
	/////////////////////////////////////////////////
	@Override
	public final void onAdReceived(Node action) {
		if (listener != null) {
			listener.onAction(action);
		}
	}
	
	@Override
	public final void onAdRequested(AdController sender) {
		// The ad's space changes, so the title room has to be measured again.
		sender.moveCenterTo(new Point(0, 0));
		// title needs to be repositioned
		layoutDirty = true;
		updateLayout();
	}

	@Override
	public final void onAdLoaded() {
		// ad loaded, need to reposition the title
		layoutDirty = true;
		updateLayout();
	}
	
	/**
	 * Shows the settings toggles that match the current settings.
	 * Subclasses may override this method to handle additional items.
	 */
	protected void updateSettingsToggles() {
		// sound toggles
		if (AppContext.getInstance().isSounds()) {
			// Exactly one item of each pair is visible, and it names the current state, so enabled
			// sound shows Sounds ON. onItemSelected maps both tags of a pair to the same toggle,
			// so either item can be clicked.
			settingsMenu.findItem(14).show();
			settingsMenu.findItem(13).hide();
		} else {
			settingsMenu.findItem(14).hide();
			settingsMenu.findItem(13).show();
		}
		// hint toggles
		if (AppContext.getInstance().isHints()) {
			settingsMenu.findItem(16).show();
			settingsMenu.findItem(15).hide();
		} else {
			settingsMenu.findItem(16).hide();
			settingsMenu.findItem(15).show();
		}
		// layout toggles
		if (AppContext.getInstance().isRightHand()) {
			settingsMenu.findItem(17).show();
			settingsMenu.findItem(18).hide();
		} else {
			settingsMenu.findItem(17).hide();
			settingsMenu.findItem(18).show();
		}
		// time toggles
		if (AppContext.getInstance().isTime()) {
			settingsMenu.findItem(19).show();
			settingsMenu.findItem(20).hide();
		} else {
			settingsMenu.findItem(19).hide();
			settingsMenu.findItem(20).show();
		}
		// score toggles
		if (AppContext.getInstance().isScore()) {
			settingsMenu.findItem(21).show();
			settingsMenu.findItem(22).hide();
		} else {
			settingsMenu.findItem(21).hide();
			settingsMenu.findItem(22).show();
		}
	}
	
	public MenuEventTarget getListener() {
		return listener;
	}
	
	/**
	 * Displays the main menu.
	 */
	public final void showMainMenu() {
		// The login items are refreshed before showing, so the menu opens with the right entries.
		// Hiding settings means that coming back from settings leaves only the main menu.
		this.showCloseButton();
		settingsMenu.hide();
		this.updateLoginButtons();
		mainMenu.show();
		if (listener != null) {
			listener.onMenuOpened();
		}
	}
	
	/**
	 * Displays the settings menu.
	 */
	public final void showSettingsMenu() {
		this.showCloseButton();
		mainMenu.hide();
		// The toggles are refreshed before showing, so the visible item of each pair matches the
		// current settings.
		this.updateSettingsToggles();
		settingsMenu.show();
		if (listener != null) {
			listener.onMenuOpened();
		}
	}
	
    @Override
	public void onButtonClicked(MenuItem dialog, Button button) {
		if (listener != null) {
			listener.onInteraction();
			TextBuilder params = button.getParams();
			// Tags 5 to 20 each have their own callback. A hint is delivered through
			// onDialogParams after the choice callback, whatever the tag.
			switch(button.getTag()) {
			case 5:
				listener.onNewGameAccepted();
				break;
			case 6:
				listener.onNewGameRefused();
				break;
			case 7:
				listener.onNewGameScoreLater();
				break;
			case 8:
				listener.onNewGameScoreAccepted();
				break;
			case 9:
				listener.onWinScoreLater();
				break;
			case 10:
				listener.onWinScoreAccepted();
				break;
			case 11:
				listener.onStoredScoreLater();
				break;
			case 12:
				listener.onStoredScoreAccepted();
				break;
			case 13:
				listener.onSeeHighScoreAccepted();
				break;
			case 14:
				listener.onSeeHighScoreLater();
				break;
			case 15:
				listener.onEraseDataAccepted();
				break;
			case 16:
				listener.onEraseDataRefused();
				break;
			case 17:
				listener.onLogoutAfterScoreAccepted();
				break;
			case 18:
				listener.onLogoutAfterScoreRefused();
				break;
			case 19:
				listener.onQuitAccepted();
				break;
			case 20:
				listener.onQuitRefused();
				break;
			// A button carrying a hint gets onDialogParams instead of onDialogClosed.
			default:
				// button without data just closes the dialog
				if (params == null) {
					listener.onDialogClosed();
				}
			}
			// see if the button packaged any data
			if (params != null) {
				listener.onDialogParams(params);
			}
		}
	}
	
	@Override
	public void onItemSelected(ListItem selection) {
		if (listener != null) {
			listener.onInteraction();
		}
		switch (selection.getTag()) {
		case 1:
			listener.onNewGame();
			break;
		case 2:
			listener.onSettings();
			break;
		case 3:
			listener.onHelp();
			break;
		case 4:
			listener.onAccount();
			break;
		case 5:
			listener.onLogin();
			break;
		case 6:
			listener.onHighScore();
			break;
		case 7:
			listener.onQuit();
			break;
		//
		// settings menu items
		//
		case 11:
		case 12:
			listener.onToggleCustomOption();
			break;
		case 13:
		case 14:
			listener.onToggleSounds();
			break;
		case 15:
		case 16:
			listener.onToggleHints();
			break;
		case 17:
		case 18:
			listener.onToggleLayout();
			break;
		case 19:
		case 20:
			listener.onToggleTime();
			break;
		case 21:
		case 22:
			listener.onToggleScore();
			break;
		//
		// account menu items
		//
		case 30:
			listener.onLogout();
			break;
		case 31:
			listener.onChangeName();
			break;
		case 32:
			listener.onChangePassword();
			break;
		case 33:
			listener.onEraseData();
			break;
		default:
			break;
		}
	}
	
    @Override
	public final void show() {
		// Layout runs first, so the bar is positioned before it becomes visible.
		this.updateLayout();
		super.show();
	}

	@Override
	public final void onButtonTouched() {
		if (listener != null) {
			listener.onDismiss();
		}
	}
	
	/**
	 * Creates and displays the web page. 
	 * @param url the page to load.
	 */
	public final void showWebPage(TextBuilder url) {
		// A new page is built on every call. The previous one is detached first, so only one web
		// page exists at a time.
		this.disposeWebPage();
		webPage = new WebPage(navBar.getHeight(), getWidth(), getHeight() - navBar.getHeight());
		webPage.setListener(this);
		webPage.loadUrl(url);
		this.addChild(webPage);
		webPage.show();
		this.showCloseButton();
		if (listener != null) {
			listener.onMenuOpened();
		}
	}

	@Override
	public final void onAdFinished(AdController sender) {
		if (listener != null) {
			listener.onAdResult(sender.getParams());
		}
	}
	
	@Override
	public final void onPressed(Button button) {
		if (listener != null) {
			listener.onInteraction();
			switch (button.getTag()) {
			case 1:
				listener.onMenuButton();
				break;
			case 2:
				listener.onCloseButton();
				break;
			case 3:
				listener.onCancelButton();
				break;
			case 4:
				listener.onUndoButton();
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public final void onRedirect(Node action) {
		String s = "webViewDidReceiveAction: " + action;
		if (listener != null) {
			listener.onAction(action);
		}
	}
	
	@Override
	public final boolean shouldOverrideUrl(TextBuilder url) {
		if (url != null) {
			// Only URLs starting with the lower-case "mailto:" prefix go to CryptoUtil.openLink;
			// they close every dialog and return true. Any other non-null URL opens or reuses the
			// web dialog and returns false. A null URL returns false with nothing shown.
			if (url.indexOf("mailto:") == 0) {
				// mailto links are handed over and close the dialogs
				CryptoUtil.openLink(url);
				this.hideDialog();
				return true;
			} else {
				this.showProgress();
			}
		}
		return false;
	}

	@Override
	public final void onClose() {
		if (listener != null) {
			listener.onDismiss();
		}
	}

	@Override
	public final void onListReleased() {
		if (listener != null) {
			listener.onListReleased();
		}
	}
	
	@Override
	public final void onListPressed() {
		if (listener != null) {
			listener.onListPressed();
		}
	}

	@Override
	public final void onTapped() {
		if (listener != null) {
			listener.onDismiss();
		}
	}

	/**
	 * Adds the default settings toggles (sound/hints/layout/time/score). Override this method to add other options.
	 */
	protected void addSettingsButtons() {
		// sound toggles
		settingsMenu.addItem(13, layoutHelper.menuItemImage, new TextBuilder("ui_st_icon_sounds_off"),
				StringCatalog.getInstance().getString("UI ST Sounds OFF"));
		settingsMenu.addItem(14, layoutHelper.menuItemImage, new TextBuilder("ui_st_icon_sounds_on"),
				StringCatalog.getInstance().getString("UI ST Sounds ON"));
		// hint toggles
		settingsMenu.addItem(15, layoutHelper.menuItemImage, new TextBuilder("ui_st_icon_hints_off"),
				StringCatalog.getInstance().getString("UI ST Hints OFF"));
		settingsMenu.addItem(16, layoutHelper.menuItemImage, new TextBuilder("ui_st_icon_hints_on"),
				StringCatalog.getInstance().getString("UI ST Hints ON"));
		// layout toggles
		settingsMenu.addItem(18, layoutHelper.menuItemImage, new TextBuilder("ui_st_icon_left"),
				StringCatalog.getInstance().getString("UI ST Layout LeftHand"));
		settingsMenu.addItem(17, layoutHelper.menuItemImage, new TextBuilder("ui_st_icon_right"),
				StringCatalog.getInstance().getString("UI ST Layout RightHand"));
		// time toggles
		settingsMenu.addItem(20, layoutHelper.menuItemImage, new TextBuilder("ui_st_icon_time_off"),
				StringCatalog.getInstance().getString("UI ST Time OFF"));
		settingsMenu.addItem(19, layoutHelper.menuItemImage, new TextBuilder("ui_st_icon_time_on"),
				StringCatalog.getInstance().getString("UI ST Time ON"));
		// score toggles
		settingsMenu.addItem(22, layoutHelper.menuItemImage, new TextBuilder("ui_st_icon_score_off"),
				StringCatalog.getInstance().getString("UI ST Score OFF"));
		settingsMenu.addItem(21, layoutHelper.menuItemImage, new TextBuilder("ui_st_icon_score_on"),
				StringCatalog.getInstance().getString("UI ST Score ON"));
	}

}
