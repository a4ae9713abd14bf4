/*
 * Abstract solitaire board view that fits cards to the screen, places the stock, waste, four
 * foundations and seven tableau columns, owns the 52 card sprites, and turns touches into
 * MoveRequests for a GameDialogListener. setEngine runs setup in a fixed order: layoutBoard (card
 * size, gaps and textures, then layoutPiles and the subclass's layoutLabels), card sprite
 * creation, the four subclass create methods, and createHud. Card and table touches flow through
 * onCardPressed, onCardDragged and onCardReleased, which share the drag, selection and first-tap
 * fields and ask the GameEngine for allowed MoveActions. performAction and showWin build chains of
 * Task objects and start them. While playing or inputLocked is set, the card and slot handlers
 * ignore input; static helpers such as finishActions and unlockInput clear those flags.
 */
package com.dalbetro.solitaire.table;

import com.dalbetro.bit2d.Texture;
import com.dalbetro.solitaire.cards.ActionList;
import com.dalbetro.solitaire.cards.AppContext;
import com.dalbetro.solitaire.cards.MoveAction;
import com.dalbetro.solitaire.cards.GameEngine;
import com.dalbetro.solitaire.cards.MoveRequest;
import com.dalbetro.utils.OOActivity;
import com.dalbetro.utils.RepeatingTimer;
import com.dalbetro.utils.StringCatalog;
import com.dalbetro.utils.core.DeviceInfo;
import com.dalbetro.utils.core.NodeList;
import com.dalbetro.utils.core.Point;
import com.dalbetro.utils.core.Rect;
import com.dalbetro.utils.core.Task;
import com.dalbetro.utils.image.TextLabel;
import com.dalbetro.utils.image.WidgetView;
import com.dalbetro.utils.sprite.Sprite;
import com.dalbetro.utils.sprite.SpriteTouchListener;
import com.dalbetro.utils.sprite.SpriteView;

import java.text.DecimalFormat;
import java.util.Date;

/**
 * Subclasses supply initBoard, layoutLabels, the four create methods, createRootTask,
 * canSelectSet, selectFromSet and reloadGame. Every layout length kept here is in pixels, derived
 * from the card width or height and the percentages in settings.
 */
public abstract class SolitaireBoard extends WidgetView implements CardSetCallback, CardListener, GameListener, SpriteTouchListener {
    protected Point[] foundationPoints;
    protected Point[] columnPoints;
    protected Point deckPoint;
    protected Point wastePoint;
    /**
     * Both arrays get seven entries in layoutPiles, one per tableau column.
     */
    protected int[] faceDownMaxY;
    protected int[] faceUpMaxY;
    /**
     * Pixel spacing between stacked cards, computed in layoutBoard as a percentage of cardHeight
     * taken from settings.
     */
    protected int faceDownStep;
    protected int faceUpStep;
    protected Rect scoreLabelBox;
    protected Rect scoreValueBox;
    protected Rect timeLabelBox;
    protected Rect timeValueBox;
    /**
     * Pixels from settings.bottomOffset percent of cardHeight; it is subtracted in the height
     * budget and added to each faceUpMaxY entry.
     */
    private int bottomOffset;
    private int minFaceDownStep;
    private int minFaceUpStep;
    private Point centerPoint;
    /**
     * The set at position 18; updateAllSets reads its size to decide the waste's minimum action
     * level.
     */
    public CardSet stockPile;
    protected CardSet wastePile;
    protected CardSet[] foundationPiles;
    protected CardSet[] tableauPiles;
    protected CardSet[] tableauHeaders;
    protected GameEngine gameState = null;
    protected NodeList cardSprites = null;
    protected SpriteView spriteManager = null;
    private Sprite tableSprite = null;
    protected Texture emptyBaseBitmap = null;
    private Texture backBitmap = null;
    private Texture selectableOverlay = null;
    private Texture selectedOverlay = null;
    protected Texture destOverlay = null;
    protected Texture emptyOverlay = null;
    /**
     * Tap-to-select state: -1 means nothing is selected. When set, it holds the source of the
     * first allowed action for the card tapped, and the next release elsewhere asks for a move
     * from it.
     */
    private int selectionFromPos = -1;
    private int selectionCardIndex = -1;
    /**
     * First-tap state for double taps, holding the time, position and card index of the last
     * unhandled tap; cleared to null and -1 once a double tap or selection consumes it.
     */
    private Date lastTapTime = null;
    private int firstTapPos = -1;
    private int firstTapIndex = -1;
    /**
     * Drag state set by onCardPressed; dragFromPos is -1 when no drag is in progress, and
     * onCardReleased resets both fields on every release it processes.
     */
    private int dragFromPos = -1;
    private int dragCardIndex = -1;
    /**
     * Last position the dragged cards were moved to, advanced only by whole pixels in
     * onCardDragged.
     */
    private float lastTouchX = -1.0f;
    private float lastTouchY = -1.0f;
    /**
     * Press position, compared with the release position to tell a drag from a tap.
     */
    private float dragStartX = -1.0f;
    private float dragStartY = -1.0f;
    /**
     * Copy of the allowed actions for the dragged card, taken at press time and searched by
     * findDropTarget on every move and on release.
     */
    private NodeList dragActions = null;
    /**
     * Set while a dragged stack animates back to its set; every card and slot handler returns
     * early while it is true.
     */
    boolean inputLocked = false;
    private Task currentTask = null;
    /**
     * Set by performAction for the whole task chain; finishActions clears it.
     */
    boolean playing = false;
    boolean autoPlaying = false;
    protected ActionList gameRecord = null;
    RepeatingTimer actionsPlayedTimer = null;
    private RepeatingTimer clockTimer = null;
    DecimalFormat timeFormat = null;
    private TextLabel winBanner = null;
    protected TextLabel timeLabel = null;
    protected TextLabel timeValue = null;
    protected TextLabel scoreLabel = null;
    protected TextLabel scoreValue = null;
    /**
     * Cleared by freezeScore and set again by onResumed and restartGame.
     */
    boolean liveScore = true;
    /**
     * Score snapshot taken from the engine when performAction handles record type 4.
     */
    public int shownScore = 0;
    GameDialogListener listener = null;
    protected AnimationConfig settings = null;
    /**
     * Becomes true as soon as either shrink loop in layoutBoard reduces the card size; it then
     * makes every texture load at the computed card size.
     */
    private boolean compactLayout = false;
    protected int cardWidth = 0;
    protected int cardHeight = 0;
    private int leftMargin = 0;
    private int topMargin = 0;
    protected int columnGap = 0;
    private int rowGap = 0;

    public SolitaireBoard() {
        this.actionsPlayedTimer = new AnimationTickTask(this);
        // The timer stays stopped until finishActions starts it.
        this.actionsPlayedTimer.stop();
        // The CardSetLayer child is built over the same SpriteView that receives the table sprite
        // here and all 52 cards in setEngine.
        this.spriteManager = new SpriteView(OOActivity.getInstance());
        addChild(new CardSetLayer(this, this.spriteManager));
        // The table texture is sized to the whole screen. With this board as its listener, moves
        // and releases on it reach onTouchMove and onTouchUp, which act only when the actor is
        // tableSprite.
        Texture tableBitmap = new Texture(StringCatalog.getResourceId("gm_game_tableau"), DeviceInfo.getInstance().getScreenWidth(), DeviceInfo.getInstance().getScreenHeight());
        this.tableSprite = new Sprite(tableBitmap);
        this.tableSprite.setListener(this);
        this.spriteManager.addSprite(this.tableSprite);
        // initBoard runs last, after the sprite view and table sprite exist, so a subclass can use
        // them there.
        initBoard();
    }

    private void clearCardStates() {
        // Covers positions 0 through 19, the whole range getCardSetAt maps, so it can run only
        // after the create methods have filled every pile.
        for (int i = 0; i < 20; i++) {
            getCardSetAt(i).clearCardStates();
        }
    }

    // Picks the closest allowed destination whose last card lies near the dragged card
    private MoveAction findDropTarget(NodeList actions, Point dragPoint) {
        // minDistance starts at one card width, so only a destination closer than that in X can
        // win. The loop runs from the last action to the first, and a tie keeps the one found
        // first. With cardWidth 100 and two actions both 40 px away, index 1 is taken and index 0
        // is rejected because 40 >= 40. The method returns null when no destination passes the
        // checks.
        int minDistance = this.cardWidth;
        String debugMsg = null;
        MoveAction candidate = null;
        for (int i = actions.size() - 1; i >= 0; i--) {
            MoveAction nextAction = (MoveAction) actions.get(i);
            CardSet dstSet = getCardSetAt(nextAction.getToPos());
            int distX = Math.abs(dragPoint.getX() - dstSet.getLastCardCenter().getX());
            // The window is 97 percent of the card width horizontally and one full card height
            // above or below the destination's last card center. With cardWidth 100 and cardHeight
            // 140, a point 98 px off in X, or 141 px off in Y, is rejected, and the previous
            // candidate and distance are kept.
            if (distX > (this.cardWidth * 97) / 100 || dragPoint.getY() < dstSet.getLastCardCenter().getY() - ((this.cardHeight * 100) / 100) || dragPoint.getY() > dstSet.getLastCardCenter().getY() + ((this.cardHeight * 100) / 100)) {
                distX = minDistance;
                nextAction = candidate;
            } else {
                debugMsg = "Released close enough for playing action fromPos " + this.dragFromPos + " toPos " + nextAction.getToPos() + " and index " + this.dragCardIndex;
                if (distX >= minDistance) {
                    distX = minDistance;
                    nextAction = candidate;
                }
            }
            minDistance = distX;
            candidate = nextAction;
        }
        return candidate;
    }

    private void highlightTargets(NodeList actions) {
        int count = actions.size();
        for (int i = 0; i < count; i++) {
            MoveAction action = (MoveAction) actions.get(i);
            // Each destination is marked on its current last card; several actions may point at
            // the same set, which is then marked more than once.
            getCardSetAt(action.getToPos()).setDropTarget(getCardSetAt(action.getToPos()).getSize() - 1);
        }
    }

    /**
     * Package-level static helpers let the task classes of this package change the board's private
     * and package flags.
     */
    static void freezeScore(SolitaireBoard board) {
        board.liveScore = false;
    }

    /**
     * Clears the playing, locked and auto-play flags and any tap selection, and starts
     * actionsPlayedTimer.
     */
    static void finishActions(SolitaireBoard board) {
        // Clearing selectionFromPos here drops any tap selection left from before the action, but
        // the first-tap fields are left as they are.
        board.playing = false;
        board.selectionFromPos = -1;
        board.inputLocked = false;
        board.autoPlaying = false;
        board.actionsPlayedTimer.start();
    }

    static void unlockInput(SolitaireBoard board) {
        board.inputLocked = false;
    }

    /**
     * autoPlaying is set only for record type 0 in performAction and cleared in finishActions.
     */
    public final boolean isAnimating() {
        return this.autoPlaying;
    }

    public final boolean isCompactLayout() {
        return this.compactLayout;
    }

    protected abstract void initBoard();

    protected void layoutBoard() {
        // heightScale and the scale below are percentages, lowered by 1 per pass, so each loop
        // shrinks the card in 1 percent steps.
        int heightScale = 100;
        int bitmapWidth = 0;
        // This first load passes 0 for both sizes and serves only as the reference size; the
        // textures are loaded again at the end of the method.
        this.emptyBaseBitmap = new Texture(StringCatalog.getResourceId("gm_set_empty_base"), 0, 0);
        int baseWidth = this.emptyBaseBitmap.getWidth();
        int baseHeight = this.emptyBaseBitmap.getHeight();
        String msg = "initial refdim = " + baseWidth + ", " + baseHeight;
        int scale = 100;
        int scaledWidth;
        int scaledHeight;
        int shrink;
        // Shrink the cards until the column gaps reach the minimum
        do {
            // Example: screen width 720, reference width 100, minColumnGap 10. At 100 percent the
            // gap is (720 - 700) / 8 = 2, too small; at 90 percent the width is 90 and the gap is
            // (720 - 630) / 8 = 11, so the loop stops. minColumnGap is compared with the pixel gap
            // directly, not as a percentage.
            scaledWidth = (scale * baseWidth) / 100;
            scaledHeight = (scale * baseHeight) / 100;
            if ((DeviceInfo.getInstance().getScreenWidth() - (scaledWidth * 7)) / 8 < this.settings.minColumnGap) {
                this.compactLayout = true;
                scale--;
                shrink = 1;
            } else {
                shrink = 0;
            }
        } while (shrink != 0);
        String msg2 = "after width setting refdim = " + scaledWidth + ", " + scaledHeight;
        int fitWidth;
        int fitHeight;
        // Shrink further until the deck row and the tableau fit on the screen height
        do {
            // This loop scales the sizes left by the width loop, so both reductions multiply.
            fitWidth = (heightScale * scaledWidth) / 100;
            fitHeight = (heightScale * scaledHeight) / 100;
            // This is the same sum as maxTableauHeight below: one card plus six steps of one
            // spacing and twelve of the other, minus the bottom offset, all as percentages of the
            // card height.
            int tableauHeight = ((this.settings.minFaceDownStep * fitHeight) * 6) / 100 + fitHeight + ((this.settings.minFaceUpStep * fitHeight) * 12) / 100 - (this.settings.bottomOffset * fitHeight) / 100;
            // The space left is the screen height minus the top bar, one row of cards for the
            // stock and foundations, and the tallest tableau allowed by the minimum steps.
            int yEmptySpace = DeviceInfo.getInstance().getScreenHeight() - this.settings.getTopBarHeight() - fitHeight - tableauHeight;
            int halfYEmptySpace = yEmptySpace / 2;
            // A size is accepted only when the leftover height is not negative and half of it, one
            // row gap, is at least minRowGap percent of the card height.
            if (yEmptySpace >= 0 && halfYEmptySpace >= (this.settings.minRowGap * fitHeight) / 100) {
                shrink = 0;
            } else {
                String msg3;
                if (yEmptySpace < 0) {
                    msg3 = "yEmptySpace is negative";
                } else {
                    msg3 = "rowGap less than minimum.";
                }
                String msg4 = new StringBuilder(String.valueOf(msg3)).append(" Shrinking").toString();
                heightScale--;
                this.compactLayout = true;
                shrink = 1;
            }
        } while (shrink != 0);
        this.cardWidth = fitWidth;
        this.cardHeight = fitHeight;
        // From here on, all spacings are pixel values derived from the final card height.
        this.faceDownStep = (this.cardHeight * this.settings.faceDownStep) / 100;
        this.faceUpStep = (this.cardHeight * this.settings.faceUpStep) / 100;
        this.minFaceDownStep = (this.cardHeight * this.settings.minFaceDownStep) / 100;
        this.minFaceUpStep = (this.cardHeight * this.settings.minFaceUpStep) / 100;
        this.bottomOffset = (this.cardHeight * this.settings.bottomOffset) / 100;
        // Eight gaps surround seven columns: one before each column and one after the last.
        int totalXSpace = DeviceInfo.getInstance().getScreenWidth() - (this.cardWidth * 7);
        this.columnGap = totalXSpace / 8;
        // shrink is reused here as the pixel cap on the column gap.
        shrink = (this.settings.maxColumnGap * fitWidth) / 100;
        // The gap is capped at maxColumnGap percent of the card width; whatever width the capped
        // gaps leave over goes to the margins.
        if (this.columnGap > shrink) {
            msg = "ColGap greater than max, setting to Max = " + shrink;
            this.columnGap = shrink;
        }
        // Example: screen 720 and card width 90 give totalXSpace 90 and a gap of 11, so leftMargin
        // is (90 - 88) / 2 = 1. If the cap is 9, the gap drops to 9 and leftMargin becomes (90 -
        // 72) / 2 = 9.
        this.leftMargin = (totalXSpace - (this.columnGap * 8)) / 2;
        // The same height as tableauHeight in the loop above, now built from the stored pixel
        // steps, which are rounded separately and can differ from it by a pixel or two.
        int maxTableauHeight = (((this.minFaceDownStep * 6) + fitHeight) + (this.minFaceUpStep * 12)) - this.bottomOffset;
        shrink = (this.settings.maxRowGap * this.cardHeight) / 100;
        // The leftover height is split into two row gaps: one above the top row and one between
        // the top row and the tableau, as layoutPiles uses them.
        this.rowGap = (DeviceInfo.getInstance().getScreenHeight() - this.settings.getTopBarHeight() - this.cardHeight - maxTableauHeight) / 2;
        if (this.rowGap > shrink) {
            msg2 = "RowGap greater than max; setting to max = " + shrink;
            this.rowGap = shrink;
        }
        msg2 = "after final setting dim = " + this.cardWidth + ", " + this.cardHeight + ". RowGap = " + this.rowGap + "; maxRowGap = " + shrink;
        int bitmapHeight;
        // In a compact layout every texture is requested at the computed card size. Otherwise both
        // sizes stay 0, as in the reference load at the top.
        if (this.compactLayout) {
            bitmapWidth = this.cardWidth;
            bitmapHeight = this.cardHeight;
        } else {
            bitmapHeight = 0;
        }
        this.emptyBaseBitmap = new Texture(StringCatalog.getResourceId("gm_set_empty_base"), bitmapWidth, bitmapHeight);
        this.backBitmap = new Texture(StringCatalog.getResourceId("poker_back"), bitmapWidth, bitmapHeight);
        this.selectableOverlay = new Texture(StringCatalog.getResourceId("gm_src_selectable_overlay"), bitmapWidth, bitmapHeight);
        this.selectedOverlay = new Texture(StringCatalog.getResourceId("gm_src_selected_overlay"), bitmapWidth, bitmapHeight);
        this.destOverlay = new Texture(StringCatalog.getResourceId("gm_dest_selectable_overlay"), bitmapWidth, bitmapHeight);
        this.emptyOverlay = new Texture(StringCatalog.getResourceId("gm_set_empty_base_overlay"), bitmapWidth, bitmapHeight);
        // The screen center is stored for createHud, which centers the win banner on it.
        this.centerPoint = new Point(DeviceInfo.getInstance().getScreenWidth() / 2, DeviceInfo.getInstance().getScreenHeight() / 2);
        // layoutLabels runs after layoutPiles so a subclass can base the label boxes on pile
        // positions; createHud later reads those boxes.
        layoutPiles();
        layoutLabels();
    }

    protected void layoutPiles() {
        this.foundationPoints = new Point[4];
        this.columnPoints = new Point[7];
        this.faceDownMaxY = new int[7];
        this.faceUpMaxY = new int[7];
        // Tableau cards start below the top bar, the top margin, two row gaps and one card row.
        int colTopY = ((this.settings.getTopBarHeight() + this.topMargin) + (this.rowGap * 2)) + this.cardHeight;
        int colCenterY = (this.cardHeight / 2) + colTopY;
        // Column centers step by one gap plus one card width. With leftMargin 1, gap 11 and width
        // 90, the centers are at 57, 158, 259 and so on.
        this.columnPoints[0] = new Point((this.leftMargin + this.columnGap) + (this.cardWidth / 2), colCenterY);
        for (int i = 1; i < 7; i++) {
            this.columnPoints[i] = new Point(this.columnPoints[i - 1].getX() + this.columnGap + this.cardWidth, colCenterY);
        }
        int rowTopY = this.settings.getTopBarHeight() + this.topMargin + this.rowGap;
        int rowCenterY = (this.cardHeight / 2) + rowTopY;
        // The stock sits over the last column and the waste one column to its left, while the four
        // foundations sit over columns 0 to 3.
        this.deckPoint = new Point(this.columnPoints[6].getX(), rowCenterY);
        this.wastePoint = new Point((this.deckPoint.getX() - this.columnGap) - this.cardWidth, rowCenterY);
        String msg = "colCenterY = " + colCenterY + "; deckCenterY = " + rowCenterY;
        for (int i = 0; i < 4; i++) {
            this.foundationPoints[i] = new Point(this.columnPoints[i].getX(), rowCenterY);
        }
        // Mirror the top row horizontally for the other hand setting
        if (!AppContext.getInstance().isRightHand()) {
            // Mirroring uses screenWidth - x, so a stock center at 663 on a 720-wide screen moves
            // to 57, over the first column.
            this.deckPoint.setX(DeviceInfo.getInstance().getScreenWidth() - this.deckPoint.getX());
            this.wastePoint.setX(DeviceInfo.getInstance().getScreenWidth() - this.wastePoint.getX());
            for (int i = 0; i < 4; i++) {
                this.foundationPoints[i].setX(DeviceInfo.getInstance().getScreenWidth() - this.foundationPoints[i].getX());
            }
        }
        for (int x = 0; x < 7; x++) {
            // The limit grows by one face-down step per column index, so column 3's limit is three
            // steps below that column's center.
            this.faceDownMaxY[x] = this.columnPoints[x].getY() + (this.faceDownStep * x);
        }
        for (int x = 0; x < 7; x++) {
            // Every column gets the same face-up limit: half a card above the screen bottom,
            // pushed down by bottomOffset.
            this.faceUpMaxY[x] = (DeviceInfo.getInstance().getScreenHeight() - (this.cardHeight / 2)) + this.bottomOffset;
        }
    }

    protected abstract void layoutLabels();

    protected void createHud() {
        // The four label boxes come from layoutLabels, so this method must run after layoutBoard.
        this.timeLabel = new TextLabel(this.timeLabelBox);
        this.timeLabel.applyStyle(this.settings.getLabelStyle());
        this.timeLabel.setText(AppContext.getInstance().getString("GM Time"));
        addChild(this.timeLabel);
        this.timeValue = new TextLabel(this.timeValueBox);
        this.timeValue.applyStyle(this.settings.getLabelStyle());
        // The value uses the label's font style plus one at the same size.
        this.timeValue.setFont(this.settings.getLabelStyle().getFontStyle() + 1, this.settings.getLabelStyle().getTextSize());
        addChild(this.timeValue);
        // Visibility follows the app settings read at creation; setTimeVisible and setScoreVisible
        // change it later.
        setTimeVisible(AppContext.getInstance().isTime());
        this.scoreLabel = new TextLabel(this.scoreLabelBox);
        this.scoreLabel.applyStyle(this.settings.getLabelStyle());
        this.scoreLabel.setText(AppContext.getInstance().getString("GM Score"));
        addChild(this.scoreLabel);
        this.scoreValue = new TextLabel(this.scoreValueBox);
        this.scoreValue.applyStyle(this.settings.getLabelStyle());
        this.scoreValue.setFont(this.settings.getLabelStyle().getFontStyle() + 1, this.settings.getLabelStyle().getTextSize());
        addChild(this.scoreValue);
        setScoreVisible(AppContext.getInstance().isScore());
        this.timeFormat = new DecimalFormat();
        // Numbers below 10 are zero-padded, so 5 shows as "05".
        this.timeFormat.setMinimumIntegerDigits(2);
        // The clock starts here, when the board is first set up in setEngine.
        this.clockTimer = new ElapsedTimeTask(this);
        this.clockTimer.start();
        // The win banner covers the whole screen and stays hidden until the chain built in
        // showWin runs its animator.
        this.winBanner = new TextLabel(0, 0, DeviceInfo.getInstance().getScreenWidth(), DeviceInfo.getInstance().getScreenHeight());
        this.winBanner.applyStyle(this.settings.getBannerStyle());
        this.winBanner.setText(AppContext.getInstance().getString("GM Win"));
        this.winBanner.hide();
        this.winBanner.moveCenterTo(this.centerPoint);
        addChild(this.winBanner);
    }

    protected abstract void createStacks();

    protected abstract void createFoundations();

    protected abstract void createTableauPiles();

    protected abstract void createTableauHeaders();

    protected final void updateAllSets() {
        // The waste's minimum action level is raised to 1 only when the stock is empty and the
        // waste holds exactly one card.
        if (this.wastePile.getSize() == 1 && this.stockPile.getSize() == 0) {
            this.wastePile.setMinActionLevel(1);
        } else {
            this.wastePile.setMinActionLevel(0);
        }
        // The waste level is set before the refreshes so the waste's refresh already sees it.
        this.stockPile.refresh();
        this.wastePile.refresh();
        // Refreshes each of the 18 sets held in the arrays and fields: stock, waste, 4
        // foundations, and 7 tableau piles with their 7 headers.
        for (int x = 0; x < 4; x++) {
            this.foundationPiles[x].refresh();
        }
        for (int x = 0; x < 7; x++) {
            this.tableauPiles[x].refresh();
            this.tableauHeaders[x].refresh();
        }
    }

    protected void refreshAll() {
        resetSetsView();
    }

    @Override
    public final void onCardSetChanged() {
        if (this.listener != null) {
            this.listener.onCardSetChanged();
        }
    }

    @Override
    public final void onSlotPressed() {
        // A slot press is passed on only when input is open and a listener is set.
        if (!this.inputLocked && !this.playing && this.listener != null) {
            this.listener.onCardTouched();
        }
    }

    public final void setTopBarHeight(int height) {
        // The value goes into settings, which layoutBoard and layoutPiles read, so it takes effect
        // on the next layout.
        this.settings.setTopBarHeight(height);
    }

    @Override
    public final void onCardReleased(int fromPos, int cardIndex, float x, float y) {
        // On each release, the handlers below run in priority order: a finished drag onto a
        // target, a double tap, a move from a pending selection, a subclass selection through
        // selectFromSet, a snap-back of an unmatched drag, and finally saving the card as a new
        // selection. The flags decide which of the later steps still run and what state is cleared
        // at the end.
        if (!this.inputLocked && !this.playing) {
            String msg = "Card selected with position:" + fromPos + " and order:" + cardIndex;
            String msg2 = "_currDragFromPos:" + this.dragFromPos + "; _currFirstTapPosition:" + this.firstTapPos + "; _currSelectionFromPos:" + this.selectionFromPos + "; _currFirstTapCardIndex:" + this.firstTapIndex;
            boolean dragHandled = false;
            boolean doubleTapHandled = false;
            boolean clearFirstTap = false;
            if (this.listener != null) {
                Date currentDate = new Date();
                String msg3 = "Checking if finished dragging fromPos:" + fromPos + " and index:" + cardIndex;
                // The drag branch runs only when the release is on the set the drag started from;
                // onTouchUp forwards table releases with that position so it matches.
                if (fromPos == this.dragFromPos) {
                    // The drop point is where the dragged card's center is now, after
                    // onCardDragged has moved it, not where the finger lifted.
                    Point dragPoint = getCardSetAt(this.dragFromPos).getCardCenter(this.dragCardIndex);
                    MoveAction dropTarget = null;
                    // A release within 3 px of the press on both axes counts as a tap. A press at
                    // (100, 200) released at (101, 202) skips the drop search and goes on to the
                    // tap handling.
                    if (!(Math.abs(x - this.dragStartX) < 3.0f) || !(Math.abs(y - this.dragStartY) < 3.0f)) {
                        dropTarget = findDropTarget(this.dragActions, dragPoint);
                        if (dropTarget != null) {
                            dragHandled = true;
                        }
                    }
                    if (dragHandled) {
                        this.listener.onRequestedAction(new MoveRequest(this.dragFromPos, dropTarget.getToPos(), this.dragCardIndex));
                    }
                }
                boolean clearSelection;
                // Only a release on the same position as the saved first tap can be a double tap.
                if (!dragHandled && fromPos == this.firstTapPos) {
                    float elapsedSeconds = (currentDate.getTime() - this.lastTapTime.getTime()) / 1000.0f;
                    NodeList tapActions = this.gameState.getAllowedActions(fromPos, cardIndex);
                    MoveAction tapAction;
                    // A double tap plays the highest-scoring allowed action (the last; they are sorted
                    // by score), and only if it comes within 0.5 s and that action still starts from
                    // the card tapped first.
                    if (tapActions != null && (tapAction = (MoveAction) tapActions.get(tapActions.size() - 1)) != null && elapsedSeconds <= 0.5f && tapAction.getFromPos() == this.firstTapPos && tapAction.getCardIndex() == this.firstTapIndex) {
                        this.listener.onRequestedAction(new MoveRequest(this.firstTapPos, tapAction.getToPos(), this.firstTapIndex));
                        clearFirstTap = true;
                    } else {
                        clearFirstTap = false;
                    }
                    // With a selection pending, this branch claims the release and clears the
                    // selection, whether or not a double-tap move was requested.
                    if (this.selectionFromPos != -1) {
                        doubleTapHandled = true;
                        clearSelection = true;
                    } else {
                        clearSelection = false;
                    }
                } else {
                    clearSelection = false;
                }
                boolean selectionHandled;
                // A pending selection turns a release on any other card, or on another index of
                // the same set, into a move request toward the released position. Releasing the
                // selected card itself does not.
                if (!dragHandled && !doubleTapHandled && this.selectionFromPos != -1 && (this.selectionFromPos != fromPos || this.selectionCardIndex != cardIndex)) {
                    String msg4 = "Asking controller to play action fromPos " + this.selectionFromPos + " toPos " + fromPos + " and index " + this.selectionCardIndex;
                    this.listener.onRequestedAction(new MoveRequest(this.selectionFromPos, fromPos, this.selectionCardIndex));
                    selectionHandled = true;
                    clearSelection = true;
                    clearFirstTap = true;
                } else {
                    selectionHandled = false;
                }
                // When nothing is selected and the subclass accepts this set, the subclass handles
                // the tap itself through selectFromSet.
                if (!dragHandled && !doubleTapHandled && this.selectionFromPos == -1 && canSelectSet(fromPos)) {
                    selectFromSet(cardIndex);
                    clearSelection = true;
                    clearFirstTap = true;
                    selectionHandled = true;
                }
                if (!dragHandled && this.dragFromPos != -1 && !doubleTapHandled && !selectionHandled) {
                    String msg5 = "Released too far. Sending back to set " + this.dragFromPos + " and index " + this.dragCardIndex;
                    // Input stays locked while the dragged stack animates back to its computed
                    // place; RefreshTask follows it in the chain, and only unlockInput or
                    // finishActions clear the flag.
                    this.inputLocked = true;
                    Point dragCardCenter = getCardSetAt(this.dragFromPos).computeCardCenter(this.dragCardIndex);
                    Task task = new MoveStackAnimation(getCardSetAt(this.dragFromPos), this.dragCardIndex, dragCardCenter);
                    task.setNextTask(new RefreshTask(this));
                    task.refresh();
                }
                boolean saveTap;
                if (!dragHandled && !doubleTapHandled && !selectionHandled) {
                    String msg6 = "Check if partial request fromPos:" + fromPos + " and index:" + cardIndex + " must be saved";
                    // Nothing claimed the release, so the card becomes the selection if the engine
                    // allows any action from it. The first action's source and index are stored,
                    // which may differ from the index that was tapped.
                    NodeList actions = this.gameState.getAllowedActions(fromPos, cardIndex);
                    if (actions != null && actions.size() > 0) {
                        String msg7 = "There are allowed actions. Saving partial request fromPos:" + fromPos + "  and index:" + cardIndex;
                        MoveAction action = (MoveAction) actions.get(0);
                        this.selectionFromPos = action.getFromPos();
                        this.selectionCardIndex = action.getCardIndex();
                        this.firstTapPos = action.getFromPos();
                        this.firstTapIndex = action.getCardIndex();
                        this.lastTapTime = currentDate;
                        clearSelection = false;
                        // saveTap is false because the first-tap fields were just filled from the
                        // action above.
                        saveTap = false;
                        clearCardStates();
                        getCardSetAt(this.selectionFromPos).setCardPressed(this.selectionCardIndex, true);
                        highlightTargets(actions);
                    } else {
                        // With no allowed action, the raw position and index are still saved as a
                        // first tap, and any selection is dropped.
                        clearSelection = true;
                        saveTap = true;
                    }
                } else {
                    saveTap = true;
                }
                String msg8 = "Who handled? dragHandled:" + dragHandled + " doubleTapHandled:" + doubleTapHandled + ", selectionHandled:" + selectionHandled;
                String msg9 = "What to clear? dragToBeCleared:true, doubleTapToBeCleared: " + clearFirstTap + ", selectionToBeCleared:" + clearSelection;
                // The drag always ends on a release, whichever branch handled it.
                this.dragFromPos = -1;
                this.dragCardIndex = -1;
                if (clearFirstTap) {
                    this.firstTapPos = -1;
                    this.firstTapIndex = -1;
                    this.lastTapTime = null;
                } else if (saveTap) {
                    this.lastTapTime = currentDate;
                    this.firstTapPos = fromPos;
                    this.firstTapIndex = cardIndex;
                }
                if (clearSelection) {
                    this.selectionFromPos = -1;
                    this.selectionCardIndex = -1;
                    // The view is reset only while playing is false, the flag performAction sets.
                    if (!this.playing) {
                        resetSetsView();
                    }
                }
                String msg10 = "Going to exit. final status: _currDragFromPos:" + this.dragFromPos + ", _currFirstTapPosition:" + this.firstTapPos + ", _currSelectionFromPos:" + this.selectionFromPos + "; _currFirstTapCardIndex:" + this.firstTapIndex;
                // The listener hears onInputFinished after each release that passes the input
                // checks.
                this.listener.onInputFinished();
            }
        }
    }

    public final void setListener(GameDialogListener listener) {
        this.listener = listener;
    }

    public final void performAction(ActionList record) {
        this.gameRecord = record;
        // While playing is true, every input handler ignores touches.
        this.playing = true;
        // The subclass builds the root task, and the type-specific task and AutoSaveTask are
        // chained onto it. Record types other than -1 to 4 get only the root and the save task.
        Task task = createRootTask(this.gameRecord);
        Task actionTask = null;
        switch (this.gameRecord.getType()) {
            case -1:
                actionTask = new ResetTask(this);
                break;
            case 0:
                // Only type 0 sets autoPlaying, which isAnimating reports until finishActions
                // clears it.
                this.autoPlaying = true;
                actionTask = new DeckResetTask(this);
                break;
            case 1:
                actionTask = new StopAnimationAction(this);
                break;
            case 2:
                actionTask = new MusicPlayTask(this);
                actionTask.setNextTask(new DealAnimation(this));
                actionTask.setNextTask(new UpdateStateTask(this));
                break;
            case 3:
                actionTask = new StartAnimationAction(this);
                break;
            case 4:
                // The score shown is taken from the engine before the chain starts.
                this.shownScore = this.gameState.getScore();
                actionTask = new ClearStateTask(this);
                break;
            default:
                break;
        }
        if (actionTask != null) {
            task.setNextTask(actionTask);
        }
        task.setNextTask(new AutoSaveTask(this));
        this.currentTask = task;
        // Refreshing the root starts the chain; currentTask keeps a reference to it.
        this.currentTask.refresh();
    }

    public final void setEngine(GameEngine engine) {
        this.gameState = engine;
        // layoutBoard must run first: it sets the card size and loads the back and overlay
        // textures that every Card below is built with. settings must already be non-null, since
        // layoutBoard reads it.
        layoutBoard();
        int bitmapHeight;
        int bitmapWidth;
        if (this.compactLayout) {
            bitmapWidth = this.cardWidth;
            bitmapHeight = this.cardHeight;
        } else {
            bitmapHeight = 0;
            bitmapWidth = 0;
        }
        // Cards are created suit by suit, ranks 1 to 13 in each, which fixes the index order
        // createCard relies on.
        this.cardSprites = new NodeList(52);
        for (int suit = 0; suit < 4; suit++) {
            for (int rank = 1; rank <= 13; rank++) {
                String imageName = new StringBuilder(String.valueOf("poker_")).append(suit).append("_").append(rank).toString();
                Texture faceBitmap = new Texture(StringCatalog.getResourceId(imageName), bitmapWidth, bitmapHeight);
                Card card = new Card(faceBitmap, this.backBitmap, this.selectableOverlay, this.selectedOverlay, this.destOverlay, this.emptyOverlay);
                card.setListener((CardListener) this);
                // Each card is paused right after creation and registered both in cardSprites and
                // in the sprite view.
                card.pause();
                this.cardSprites.add(card);
                this.spriteManager.addSprite(card);
            }
        }
        // createHud comes last because it needs the label boxes from layoutLabels and the screen
        // center from layoutBoard.
        createStacks();
        createFoundations();
        createTableauPiles();
        createTableauHeaders();
        createHud();
    }

    public final void setTimeVisible(boolean visible) {
        if (visible) {
            this.timeLabel.show();
            this.timeValue.show();
            return;
        }
        this.timeLabel.hide();
        this.timeValue.hide();
    }

    @Override
    public final boolean onTouchMove(Sprite actor, float x, float y) {
        String msg = "spriteDragged at position " + x + ", " + y;
        // Only moves on the table sprite are forwarded as drags; every move event is reported as
        // consumed.
        if (actor == this.tableSprite) {
            onCardDragged(x, y);
        }
        return true;
    }

    protected abstract Task createRootTask(ActionList record);

    public final void showWin() {
        this.currentTask = new ScoreUpdateTask(this);
        Task task = this.currentTask;
        // ScoreUpdateTask is the root. MusicPauseTask, followed by the banner's animator, is
        // chained onto it, and then a MusicStopTask is chained onto the same root before refresh
        // starts it.
        Task winAnimation = this.winBanner.createAnimator();
        Task musicPause = new MusicPauseTask(this);
        musicPause.setNextTask(winAnimation);
        task.setNextTask(musicPause);
        musicPause = new MusicStopTask(this);
        this.currentTask.setNextTask(musicPause);
        this.currentTask.refresh();
    }

    @Override
    public final void onCardPressed(int fromPos, int cardIndex, float x, float y) {
        if (!this.inputLocked && !this.playing) {
            // A press is accepted only when no drag is running and either nothing is selected or
            // the press is on the selected set.
            if (this.dragFromPos == -1 && (this.selectionFromPos == -1 || fromPos == this.selectionFromPos)) {
                // The subclass hook gets the first chance; if it reports the press as handled, the
                // listener is only told that a card was touched.
                if (handleCardPress(fromPos, cardIndex)) {
                    if (this.listener != null) {
                        this.listener.onCardTouched();
                    }
                } else {
                    NodeList selectedActions = this.gameState.getAllowedActions(fromPos, cardIndex);
                    if (selectedActions != null && selectedActions.size() > 0) {
                        String msg = "New card going to be selected with new location: (" + x + "," + y + ")";
                        if (this.listener != null) {
                            this.listener.onCardTouched();
                        }
                        // The first allowed action defines the drag source, and the whole group
                        // from its card index on is brought to the front before it moves.
                        MoveAction sourceAction = (MoveAction) selectedActions.get(0);
                        this.dragFromPos = sourceAction.getFromPos();
                        this.dragCardIndex = sourceAction.getCardIndex();
                        getCardSetAt(this.dragFromPos).bringCardsToFront(this.dragCardIndex);
                        this.dragStartX = x;
                        this.dragStartY = y;
                        this.lastTouchX = this.dragStartX;
                        this.lastTouchY = this.dragStartY;
                        int dragCount = selectedActions.size();
                        // The actions are copied element by element into a new NodeList that
                        // belongs to this drag.
                        this.dragActions = new NodeList(dragCount);
                        for (int i = 0; i < dragCount; i++) {
                            this.dragActions.add(selectedActions.get(i));
                        }
                        clearCardStates();
                        getCardSetAt(sourceAction.getFromPos()).setCardPressed(sourceAction.getCardIndex(), true);
                        highlightTargets(selectedActions);
                        return;
                    }
                    // Without any allowed action the drag fields go back to -1, so later moves and
                    // releases are ignored.
                    this.dragFromPos = -1;
                    this.dragCardIndex = -1;
                    this.dragStartX = -1.0f;
                    this.dragStartY = -1.0f;
                    this.lastTouchX = this.dragStartX;
                    this.lastTouchY = this.dragStartY;
                }
            } else if (getCardSetAt(fromPos).isCardBusy(cardIndex) && this.listener != null) {
                this.listener.onCardTouched();
            }
        }
    }

    public final void setScoreVisible(boolean visible) {
        if (visible) {
            this.scoreLabel.show();
            this.scoreValue.show();
            return;
        }
        this.scoreLabel.hide();
        this.scoreValue.hide();
    }

    // Hook for subclasses that handle a press themselves; true means handled
    protected boolean handleCardPress(int position, int cardIndex) {
        return false;
    }

    @Override
    public final boolean onTouchUp(Sprite actor, float x, float y) {
        String msg = "spriteReleased at position " + x + ", " + y + ". check if dragging...";
        // Table releases count only while a drag is running; they are forwarded with the drag's
        // own position and index so onCardReleased takes its drag branch.
        if (actor == this.tableSprite && this.dragFromPos != -1) {
            onCardReleased(this.dragFromPos, this.dragCardIndex, x, y);
        }
        return true;
    }

    @Override
    public final int getWidth() {
        return DeviceInfo.getInstance().getScreenWidth();
    }

    @Override
    public final Card createCard(int suit, int rank) {
        // Indexes the 52 sprites in the order setEngine adds them: suit 0 rank 1 is 0, suit 2
        // rank 5 is 30, suit 3 rank 13 is 51.
        return getCardSprite((suit * 13) + rank - 1);
    }

    @Override
    public final boolean onTouchCancel(Sprite actor, float x, float y) {
        String msg = "spriteSelectionCancelled at position " + x + ", " + y;
        // A cancelled touch is handled exactly like a release at the same point.
        return onTouchUp(actor, x, y);
    }

    @Override
    public final int getHeight() {
        return DeviceInfo.getInstance().getScreenHeight();
    }

    public final GameDialogListener getListener() {
        return this.listener;
    }

    // Positions: 0-6 tableau headers, 7-13 tableau piles, 14-17 foundations, 18 stock, 19 waste
    @Override
    public final CardSet getCardSetAt(int position) {
        if (position == 19) {
            return this.wastePile;
        }
        if (position == 18) {
            return this.stockPile;
        }
        if (position >= 14 && position <= 17) {
            return this.foundationPiles[position - 14];
        }
        if (position >= 0 && position <= 6) {
            // Position 0 maps to header 0, and 7 maps to tableau pile 0; any position outside 0 to
            // 19 returns null.
            return this.tableauHeaders[position + 0];
        }
        if (position < 7 || position > 13) {
            return null;
        }
        return this.tableauPiles[position - 7];
    }

    @Override
    public final void onCardDragged(float x, float y) {
        int currentOverlayPos = -1;
        // Each accepted move cancels a pending tap selection, since the user is now dragging.
        if (!this.inputLocked && !this.playing && this.dragFromPos != -1) {
            this.selectionFromPos = -1;
            float deltaX = x - this.lastTouchX;
            float deltaY = y - this.lastTouchY;
            String msg = "New card touch move with new location: (" + x + "," + y + ")  old location: (" + this.lastTouchX + "," + this.lastTouchY + ") and computed offset = (" + deltaX + "," + deltaY + ")";
            // Moves under 2 px on both axes are ignored. A move of 3.7 px shifts the cards by 3
            // and advances lastTouchX by 3, so the 0.7 carries into the next delta.
            if (!(Math.abs(deltaX) < 2.0f) || !(Math.abs(deltaY) < 2.0f)) {
                // The cards move by whole pixels; the rest is carried to the next move.
                this.lastTouchX += (int) deltaX;
                this.lastTouchY += (int) deltaY;
                getCardSetAt(this.dragFromPos).offsetCardsFrom(this.dragCardIndex, (int) deltaX, (int) deltaY);
                Point dragPoint = getCardSetAt(this.dragFromPos).getCardCenter(this.dragCardIndex);
                MoveAction destAction = findDropTarget(this.dragActions, dragPoint);
                // The set under the drop point shows its last card as pressed, and the loop below
                // clears that mark on every other set except the drag source.
                if (destAction != null) {
                    getCardSetAt(destAction.getToPos()).setCardPressed(getCardSetAt(destAction.getToPos()).getSize() - 1, true);
                    currentOverlayPos = destAction.getToPos();
                }
                for (int i = 0; i < 20; i++) {
                    if (currentOverlayPos != i && this.dragFromPos != i) {
                        getCardSetAt(i).setCardPressed(getCardSetAt(i).getSize() - 1, false);
                    }
                }
            }
        }
    }

    protected final Card getCardSprite(int index) {
        return (Card) this.cardSprites.get(index);
    }

    public final void onResumed() {
        this.liveScore = true;
        // The view is reset only when no tap selection is pending, so a highlighted selection
        // survives a resume.
        refreshIfIdle();
    }

    @Override
    public final boolean onTouchDown(float x, float y) {
        String msg = "spriteSelected at position " + x + ", " + y;
        return true;
    }

    public final void refreshIfIdle() {
        if (this.selectionFromPos == -1) {
            resetSetsView();
        }
    }

    protected abstract boolean canSelectSet(int position);

    protected abstract void selectFromSet(int cardIndex);

    @Override
    public final void onSlotReleased(int position) {
        if (!this.inputLocked && !this.playing) {
            String msg = "CardSetBase selected with position:" + position;
            if (this.listener != null) {
                // Without a selection, a selectable set receives a request with -1 as destination
                // and index. Otherwise the slot becomes the destination of the pending selection,
                // which is then cleared.
                if (this.selectionFromPos == -1 && canSelectSet(position)) {
                    this.listener.onRequestedAction(new MoveRequest(position, -1, -1));
                } else {
                    this.listener.onRequestedAction(new MoveRequest(this.selectionFromPos, position, this.selectionCardIndex));
                    this.selectionFromPos = -1;
                    this.selectionCardIndex = -1;
                }
                this.listener.onInputFinished();
            }
        }
    }

    public void resetSetsView() {
        // Updates selectability for all 20 positions that getCardSetAt maps.
        for (int x = 0; x < 20; x++) {
            getCardSetAt(x).updateSelectability();
        }
    }

    public abstract void reloadGame();

    public void restartGame() {
        this.liveScore = true;
        this.stockPile.reset();
        // Each tableau pile and its header share the same column point.
        this.stockPile.setLocation(this.deckPoint);
        this.stockPile.disableSelection();
        for (int i = 0; i < 4; i++) {
            this.foundationPiles[i].reset();
            this.foundationPiles[i].setLocation(this.foundationPoints[i]);
        }
        for (int i = 0; i < 7; i++) {
            this.tableauPiles[i].reset();
            this.tableauPiles[i].setLocation(this.columnPoints[i]);
            this.tableauHeaders[i].reset();
            this.tableauHeaders[i].setLocation(this.columnPoints[i]);
        }
        // Every card is turned face down and loses its hovered, pressed and dragging flags.
        for (int x = 0; x < this.cardSprites.size(); x++) {
            Card card = getCardSprite(x);
            card.setFaceUp(false);
            card.setHovered(false);
            card.setPressed(false);
            card.setDragging(false);
        }
    }

    public final boolean isBusy() {
        // True from performAction until finishActions; the input handlers refuse touches for the
        // whole span.
        return this.playing;
    }
}
