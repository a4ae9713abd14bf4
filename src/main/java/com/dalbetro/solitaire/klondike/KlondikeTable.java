/*
 * Builds and lays out the Klondike board: the stock (pile 18) with two stacked slots, the waste
 * (pile 19) as a FanPile, four foundations (14 to 17), seven tableau piles (7 to 13) stepped by
 * faceDownStep and seven header piles (0 to 6) stepped by faceUpStep on the same columns.
 * layoutBoard derives pileGap, which later feeds the waste fan spacing, the waste offset and the
 * label indent, so it must run before createStacks and layoutLabels. layoutLabels fills the label
 * boxes that createHud and reloadGame then apply. createRootTask turns game actions into animation
 * tasks, and stock taps reach the listener as a MoveRequest from 18 to 19. The dealing type
 * decides the waste offset and deal count in createStacks, showDealingType, reloadGame and
 * restartGame.
 */
package com.dalbetro.solitaire.klondike;

import com.dalbetro.bit2d.Texture;
import com.dalbetro.solitaire.cards.ActionList;
import com.dalbetro.solitaire.cards.AppContext;
import com.dalbetro.solitaire.cards.GameAction;
import com.dalbetro.solitaire.cards.MoveAction;
import com.dalbetro.solitaire.cards.MoveRequest;
import com.dalbetro.solitaire.klondike2.DealingType;
import com.dalbetro.solitaire.klondike2.GameCopy;
import com.dalbetro.solitaire.klondike2.GameSettings;
import com.dalbetro.solitaire.klondike2.KlondikeGame;
import com.dalbetro.solitaire.klondike2.ScoringType;
import com.dalbetro.solitaire.table.CardSet;
import com.dalbetro.solitaire.table.CardSetCallback;
import com.dalbetro.solitaire.table.EmptySlot;
import com.dalbetro.solitaire.table.GameListener;
import com.dalbetro.solitaire.table.MoveToWinTask;
import com.dalbetro.solitaire.table.SolitaireBoard;
import com.dalbetro.utils.StringCatalog;
import com.dalbetro.utils.core.Rect;
import com.dalbetro.utils.core.Point;
import com.dalbetro.utils.core.Task;
import com.dalbetro.utils.core.TextBuilder;
import com.dalbetro.utils.image.TextLabel;

public final class KlondikeTable extends SolitaireBoard {
  /**
   * Horizontal spacing set in layoutBoard and reused as the waste fan spacing, as the left shift
   * of the waste in three-card dealing, and inside the label indent.
   */
  private int pileGap;

  /**
   * Filled by layoutLabels and read by createHud and reloadGame, so layoutLabels has to run before
   * either of them.
   */
  private Rect dealingLabelBox;
  private TextLabel dealingLabel;

  @Override
  protected final void initBoard() {
    // The KlondikeHud constructor sets the gaps, steps and label styles that layoutBoard
    // (getMinPileGap) and layoutLabels read later.
    settings = new KlondikeHud(this);
  }

  @Override
  protected final void layoutBoard() {
    // The base layout runs first because the gap computed below reads columnGap and cardWidth.
    super.layoutBoard();

    // Compute variables.
    pileGap = columnGap * 4 / 5;
    // Use the full column gap when four fifths of it is no wider than getMinPileGap() percent of
    // the card width. With columnGap 50 the gap is 40; with cardWidth 150 and a limit of 30 the
    // threshold is 45, so pileGap becomes 50.
    if (pileGap <= settings.getMinPileGap() * cardWidth / 100) {
      pileGap = columnGap;
    }
  }

  @Override
  protected final void layoutPiles() {
    // Only delegates to the base layout; reloadGame calls the base version directly.
    super.layoutPiles();
  }

  /**
   * Lays out the frames of the dealing, time and score labels.
   */
  @Override
  protected final void layoutLabels() {
    Point labelsLeft;
    Point labelsRight;
    int labelWidth;
    int boxHeight;
    // scoreSquished starts true and is cleared only when a fifth of the card height already fits
    // the label text; while it stays true the label stack starts right under the top bar.
    boolean scoreSquished = true;
    boolean labelsSquished = false;


    // First try one fifth of the card height, e.g. 150 gives 30. If that is below the text size,
    // fall back to a fifth of the space between the top bar and the top of the first column card;
    // e.g. column y 100, half card 30, top bar 20 gives 10.
    boxHeight = cardHeight / 5;
    String temp = "label height = " + boxHeight;
    if (boxHeight < settings.getLabelStyle().getTextSize()) {
      boxHeight = (columnPoints[0].getY() - cardHeight / 2 - settings.getTopBarHeight()) / 5;
      if (boxHeight < settings.getLabelStyle().getTextSize()) {
        // This changes the shared label style, so createHud later draws with the reduced size, and
        // any later layoutLabels call compares against it. With a fallback height of 10 the text
        // size becomes 11 and the box height 11, so the text fits its box.
        settings.getLabelStyle().setTextSize(boxHeight + 1);
        boxHeight += 1;
        labelsSquished = true;
      }
    } else {
      scoreSquished = false;
    }

    // Squeezed labels overlap by one pixel.
    int heightOverlap = 1;
    // Inset kept from each end of the label span: 2 percent of the card width plus pileGap;
    // cardWidth 100 and pileGap 40 give 42.
    int indent = cardWidth * 2 / 100 + pileGap;

    // In right-hand mode the labels span from the fourth foundation to the waste; otherwise from a
    // point two pile gaps right of the waste to the fourth foundation.
    if (AppContext.getInstance().isRightHand()) {
      labelsLeft = foundationPoints[3];
      labelsRight = wastePoint;
    } else {
      labelsRight = foundationPoints[3];
      labelsLeft = new Point(wastePoint.getX() + pileGap * 2, wastePoint.getY());
    }
    // Width is the horizontal distance from labelsLeft to labelsRight, less one indent on
    // each side. With x 300 and 600 and an indent of 20, it is 260.
    labelWidth = labelsRight.getX() - labelsLeft.getX() - indent * 2;

    // Default top is the upper edge of the waste card, its center y less half the card height.
    int heightOffset = wastePoint.getY() - cardHeight / 2;
    if (scoreSquished) {
      heightOffset = settings.getTopBarHeight();
    }
    // Five boxes are stacked in this order: dealing, time label, time value, score label, score
    // value. Squeezed boxes with height 11 from y 20 start at 20, 30, 40, 50 and 60; the normal
    // branch with height 30 from y 100 gives 100, 130, 160, 190 and 220.
    if (labelsSquished) {
      dealingLabelBox = new Rect(
          labelsLeft.getX(),
          heightOffset,
          labelWidth,
          boxHeight);
      timeLabelBox = new Rect(
          labelsLeft.getX(),
          dealingLabelBox.getY() + boxHeight - heightOverlap,
          labelWidth,
          boxHeight);
      timeValueBox = new Rect(
          labelsLeft.getX(),
          timeLabelBox.getY() + boxHeight - heightOverlap,
          labelWidth,
          boxHeight);
      scoreLabelBox = new Rect(
          labelsLeft.getX(),
          timeValueBox.getY() + boxHeight - heightOverlap,
          labelWidth,
          boxHeight);
      scoreValueBox = new Rect(
          labelsLeft.getX(),
          scoreLabelBox.getY() + boxHeight - heightOverlap,
          labelWidth,
          boxHeight);
    } else {
      dealingLabelBox = new Rect(
          labelsLeft.getX(),
          heightOffset,
          labelWidth,
          boxHeight);
      timeLabelBox = new Rect(
          labelsLeft.getX(),
          dealingLabelBox.getY() + boxHeight,
          labelWidth,
          boxHeight);
      timeValueBox = new Rect(
          labelsLeft.getX(),
          timeLabelBox.getY() + boxHeight,
          labelWidth,
          boxHeight);
      scoreLabelBox = new Rect(
          labelsLeft.getX(),
          timeValueBox.getY() + boxHeight,
          labelWidth,
          boxHeight);
      scoreValueBox = new Rect(
          labelsLeft.getX(),
          scoreLabelBox.getY() + boxHeight,
          labelWidth,
          boxHeight);
    }
  }

  /** {@inheritDoc} */
  @Override protected final void createHud() {
    super.createHud();
    // Set the default area for title.
    dealingLabel = new TextLabel(dealingLabelBox);
    dealingLabel.applyStyle(settings.getLabelStyle());
    dealingLabel.setFont(
        settings.getLabelStyle().getFontStyle() + 1,
        settings.getLabelStyle().getTextSize());

    TextBuilder labelText =
        StringCatalog.getInstance().getString("GM Dealing Label");
    TextBuilder valueText = StringCatalog.getInstance().getString(
        GameSettings.getInstance().getDealingType() == DealingType.TYPE_OF_DEALING_THREE ?
            "GM Dealing Three" : "GM Dealing One");
    // When the catalog has a dealing prefix, the shown text is prefix plus dealing name; without
    // one, only the dealing name is shown.
    if (labelText != null) {
      labelText = new TextBuilder(labelText).append(valueText);
      valueText = labelText;
    }
    dealingLabel.setText(valueText);
    addChild(dealingLabel);

    // The score label shows the scoring mode name; the number itself goes to scoreValue.
    valueText = StringCatalog.getInstance().getString(GameSettings.getInstance().getScoringType() ==
        ScoringType.TYPE_OF_SCORING_STANDARD ? "GM Scoring Standard" : "GM Scoring Vegas");
    scoreLabel.setText(valueText);

    // Activate score.
    setScoreVisible(AppContext.getInstance().isScore());
  }

  /**
   * Initializes stacks (STOCK and WASTE).
   */
  @Override
  protected final void createStacks() {
    int spriteWidth;
    int spriteHeight;
    // In compact layout both stock textures are sized to the card; otherwise both dimensions are
    // passed as zero.
    if (isCompactLayout()) {
      spriteWidth = cardWidth;
      spriteHeight = cardHeight;
    } else {
      spriteHeight = 0;
      spriteWidth = 0;
    }
    // Initialize STOCK --------------------------------------------
    Texture flipAllowedBase =
        new Texture(StringCatalog.getResourceId("gm_face_up_base_flip_allowed"),
            spriteWidth,
            spriteHeight);
    // Create inactive sprite.
    Texture flipNotAllowedBase =
        new Texture(StringCatalog.getResourceId("gm_face_up_base_flip_not_allowed"),
            spriteWidth,
            spriteHeight);

    // Actual base slot.
    EmptySlot slot = new EmptySlot(flipAllowedBase, emptyOverlay, 18);
    // Two slots share deckPoint: this flip-allowed one is resumed, highlightable and owned by
    // stockPile, while the flip-not-allowed one below is attached through setSlotView. refreshAll
    // picks between them with setSlotActive.
    slot.resume();
    slot.setLocation(deckPoint);
    slot.setListener((GameListener) this);
    slot.enableHighlight();
    spriteManager.addSprite(slot);
    // Remember the deck.
    stockPile = new FoundationPile(slot, 24, gameState.getPile(18));
    stockPile.setCallback(this);
    stockPile.disableSelection();

    // Backup slot.
    slot = new EmptySlot(flipNotAllowedBase, emptyOverlay, 18);
    slot.setLocation(deckPoint);
    slot.setListener((GameListener) this);
    spriteManager.addSprite(slot);
    // Remember the backup deck.
    stockPile.setSlotView(slot);

    // Initialize WASTE --------------------------------------------
    // Place the empty slot.
    slot = new EmptySlot(emptyBaseBitmap, emptyOverlay, 19);
    slot.setLocation(wastePoint);
    slot.setListener((GameListener) this);
    spriteManager.addSprite(slot);
    // Create waste region.
    wastePile = new FanPile(slot, gameState.getPile(19),
        GameSettings.getInstance().getDealingType() == DealingType.TYPE_OF_DEALING_THREE ? 3 : 1);
    // The waste is a FanPile dealing 3 cards in three-card mode and 1 otherwise, fanned by
    // pileGap, which means layoutBoard must have run. In three-card mode it is shifted left by one
    // pileGap, e.g. wastePoint x 500 with pileGap 40 puts it at 460.
    wastePile.setCallback(this);
    wastePile.setSlotHidden(true);
    ((FanPile) wastePile).setFanSpacing(pileGap);
    // Ensure that the offset is correctly set.
    wastePile.setLocation(
        new Point(
            wastePoint.getX() - (GameSettings.getInstance().getDealingType()
                == DealingType.TYPE_OF_DEALING_THREE ? pileGap : 0),
                wastePoint.getY()));
  }

  /** {@inheritDoc} */
  @Override protected final void createFoundations() {
    // Fill out foundations and spawn cards.
    foundationPiles = new CardSet[4];
    // Each foundation's slot and FoundationPile use the same id, i + 14, which ties the view to
    // the matching game state pile.
    for (int i = 0; i < 4; ++i) {
      EmptySlot slot = new EmptySlot(emptyBaseBitmap, destOverlay, i + 14);
      slot.setLocation(foundationPoints[i]);
      slot.setListener((GameListener) this);
      spriteManager.addSprite(slot);
      CardSet pile =
          new FoundationPile(slot, 13, gameState.getPile(i + 14));
      foundationPiles[i] = pile;
      foundationPiles[i].setCallback(this);
    }
  }

  /** {@inheritDoc} */
  @Override protected final void createTableauPiles() {
    int i;
    CardSet pile;
    EmptySlot slot;
    tableauPiles = new CardSet[7];
    // Spawn sets representing tableau.
    for (i = 0; i < 7; ++i) {
      slot = new EmptySlot(emptyBaseBitmap, destOverlay, i + 7);
      slot.setLocation(columnPoints[i]);
      slot.setListener((GameListener) this);
      spriteManager.addSprite(slot);
      pile = new FoundationPile(slot,
          i,
          gameState.getPile(i + 7));
      tableauPiles[i] = pile;
      tableauPiles[i].setCallback(this);
      tableauPiles[i].setSlotHidden(false);
      tableauPiles[i].setCardOffset(faceDownStep);
      tableauPiles[i].setMaxCenterY(faceDownMaxY[i]);
    }
  }

  /**
   * Creates headers.
   */
  @Override
  protected final void createTableauHeaders() {
    int i;
    CardSet pile;
    EmptySlot slot;
    tableauHeaders = new CardSet[7];
    // Spawn sets representing containers.
    for (i = 0; i < 7; ++i) {
      slot = new EmptySlot(emptyBaseBitmap, destOverlay, i + 0);
      slot.setLocation(columnPoints[i]);
      slot.setListener((GameListener) this);
      spriteManager.addSprite(slot);
      pile = new FoundationPile(slot,
          i,
          gameState.getPile(i + 0));
      tableauHeaders[i] = pile;
      tableauHeaders[i].setCallback(this);
      tableauHeaders[i].setSlotHidden(true);
      tableauHeaders[i].setCardOffset(faceUpStep);
      tableauHeaders[i].setMaxCenterY(faceUpMaxY[i]);
    }
  }

  /** {@inheritDoc} */
  @Override protected final void refreshAll() {
    super.refreshAll();
    // Replays the whole game record: for every move action of type 1 or 6, both source and target
    // are refreshed. When the source is a tableau pile (7 to 13), its header (id minus 7) moves to
    // the slot center y plus faceDownStep times the remaining count, e.g. 200 + 10 * 3 = 230.
    for (int i = 0; i < gameRecord.size(); ++i) {
      // Game actions are of type 1 or 6.
      if (gameRecord.getAction(i).getType() == 1 ||
          gameRecord.getAction(i).getType() == 6) {
        MoveAction action = (MoveAction) gameRecord.getAction(i);
        getCardSetAt(action.getFromPos()).refresh();
        if (action.getFromPos() >= 7 && action.getFromPos() <= 13) {
          getCardSetAt(action.getFromPos() - 7 + 0).setLocation(
              new Point(
                  columnPoints[action.getFromPos() - 7].getX(),
                  getCardSetAt(action.getFromPos()).getSlotCenter().getY()
                  + faceDownStep * getCardSetAt(action.getFromPos()).getSize()));
        }
        getCardSetAt(action.getToPos()).refresh();
      }
    }
    // The first stock slot view is chosen only when the game can recycle and the waste or stock
    // still holds a card; otherwise the second.
    stockPile.setSlotActive(((KlondikeGame) gameState).canRecycle() &&
        (wastePile.getSize() > 0 ||
            stockPile.getSize() > 0) ? 0 : 1);
  }

  /** {@inheritDoc} */
  @Override
  protected final Task createRootTask(ActionList actionList) {
    MoveAction moveAction;
    GameCopy copyAction;

    // Each action's task is passed to the head task through setNextTask in list order, and the
    // head is returned.
    Task actionTask = null;

    // Create a dummy task, it does nothing on its own.
    Task task = Task.createSimpleTask();

    // Create animations based on game actions.
    String temp;
    int actionCount = actionList.size();
    for (int i = 0; i < actionCount; ++i) {
      GameAction action = actionList.getAction(i);
      // Type 2 (GameCopy) becomes a SelectionTask built from the copied stock and the game's
      // dealing type value.
      if (action.getType() == 2) {
        copyAction = (GameCopy) action;
        actionTask = new SelectionTask(this, copyAction.getStock(),
            ((KlondikeGame) gameState).getDealingType().getValue());
      } else if (action.getType() == 1 ||
          action.getType() == 6) {
        moveAction = (MoveAction) action;

        if (moveAction.isFlipped()) {
          temp = "Processing game action number " + i + " WITH flip; creating task!";

          // Flips between waste and stock pass the hand setting as the direction flag:
          // !isRightHand for 19 to 18, isRightHand for 18 to 19, and true for any other flipped
          // move.
          if (moveAction.getFromPos() == 19 && moveAction.getToPos() == 18) {
            actionTask = getCardSetAt(moveAction.getToPos()).
                createFlipTask(getCardSetAt(moveAction.getFromPos()), moveAction.getCardIndex(),
                    !AppContext.getInstance().isRightHand());
          } else if (moveAction.getFromPos() == 18 && moveAction.getToPos() == 19) {
            actionTask = getCardSetAt(moveAction.getToPos()).
                createFlipTask(getCardSetAt(moveAction.getFromPos()), moveAction.getCardIndex(),
                    AppContext.getInstance().isRightHand());
          } else {
            actionTask = getCardSetAt(moveAction.getToPos()).
                createFlipTask(getCardSetAt(moveAction.getFromPos()), moveAction.getCardIndex(), true);
          }
        } else {
          temp = "Processing game action number " + i + " without flip; creating task!";
          actionTask = getCardSetAt(moveAction.getToPos()).
              createMoveTask(getCardSetAt(moveAction.getFromPos()), moveAction.getCardIndex(), 1000);
        }
      } else if (action.getType() == 3) {
        moveAction = (MoveAction) action;

        // Type 3 is dealing: a flipped deal becomes a flip task using the hand setting, any other
        // a move task.
        temp = "Processing dealing action number " + i + ". Creating task!";
        if (moveAction.isFlipped()) {
          actionTask = getCardSetAt(moveAction.getToPos()).
              createFlipTask(getCardSetAt(moveAction.getFromPos()), moveAction.getCardIndex(),
                  AppContext.getInstance().isRightHand());
        } else {
          actionTask = getCardSetAt(moveAction.getToPos()).
              createMoveTask(getCardSetAt(moveAction.getFromPos()), moveAction.getCardIndex(), 2000);
        }
      } else if (action.getType() == 4) {
        moveAction = (MoveAction) action;

        // Type 4 is a move to win; its move task is chained to a MoveToWinTask carrying the score
        // it should show.
        temp = "Processing move to win number " + i + "; creating task!";

        actionTask = getCardSetAt(moveAction.getToPos()).
            createMoveTask(getCardSetAt(moveAction.getFromPos()), moveAction.getCardIndex(), 2000);
        // Each card that lands adds 10: after the card of index 3 the score has risen by 40.
        int score = scoreValue.getText().toInt() + (i + 1) * 10;
        actionTask.setNextTask(new MoveToWinTask(this, score));
      }

      task.setNextTask(actionTask);
    }
    return task;
  }

  // -------------------------------------------------------------------------------
  // LISTENER METHODS -----------------------------------------------------------
  // -------------------------------------------------------------------------------

  /** {@inheritDoc} */
  @Override protected final boolean handleCardPress(int position, int cardIndex) {
    // A press on the stock is consumed here without the base handling; selection of the stock goes
    // through canSelectSet and selectFromSet.
    if (position == 18) {
      return true;
    }
    // Otherwise proceed as always.
    return super.handleCardPress(position, cardIndex);
  }

  /** {@inheritDoc} */
  @Override protected final boolean canSelectSet(int position) {
    // We can only click on the stock.
    return position == 18;
  }

  /** {@inheritDoc} */
  @Override protected final void selectFromSet(int cardIndex) {
    String temp = "Asking controller to play action fromPos 18 toPos 19 and index " + cardIndex;
    // The stock-to-waste deal is only requested; the listener decides whether it is played.
    MoveRequest action = new MoveRequest(18, 19, cardIndex);
    // Request controller to perform this dealing.
    getListener().onRequestedAction(action);
  }

  /**
   * Sets dealing type to a specified value.
   * @param dealingType new dealing type value.
   */
  public final void showDealingType(int dealingType) {
    // A missing dealing prefix becomes empty text so the append below always has a base.
    TextBuilder labelText = AppContext.getInstance().getString("GM Dealing Label");
    if (labelText == null) {
      labelText = new TextBuilder("");
    }
    switch (DealingType.fromValue(dealingType)) {
      case TYPE_OF_DEALING_THREE:
        // The waste offset and deal count change only when the shown type matches the game's
        // current dealing type; the label text changes in every case.
        if (dealingType == ((KlondikeGame) gameState).getDealingType().getValue()) {
          wastePile.setLocation(new Point(wastePoint.getX() - pileGap, wastePoint.getY()));
          ((FanPile) wastePile).setDealCount(3);
        }
        dealingLabel.setText(new TextBuilder(labelText).append(AppContext.getInstance().getString("GM Dealing Three")));
        break;
      // Any value other than three-card dealing is treated as one-card dealing.
      default:
        if (dealingType == ((KlondikeGame) gameState).getDealingType().getValue()) {
          wastePile.setLocation(wastePoint);
          ((FanPile) wastePile).setDealCount(1);
        }
        dealingLabel.setText(new TextBuilder(labelText).append(AppContext.getInstance().getString("GM Dealing One")));
        break;
    }
  }

  /**
   * Sets scoring type to a specified value.
   * @param scoringType new scoring type value.
   */
  public final void showScoringType(int scoringType) {
    ScoringType type = ScoringType.fromValue(scoringType);
    switch (type) {
      case TYPE_OF_SCORING_VEGAS:
        scoreLabel.setText(AppContext.getInstance().getString("GM Scoring Vegas"));
        break;
      // Any value other than Vegas shows the standard scoring name.
      default:
        scoreLabel.setText(AppContext.getInstance().getString("GM Scoring Standard"));
        break;
    }
  }

  /** {@inheritDoc} */
  @Override public final void resetSetsView() {
    // The waste gets action level 1 only when it holds exactly one card and the stock is empty;
    // otherwise 0. This runs before the base reset.
    if (getCardSetAt(19).getSize() == 1 &&
        getCardSetAt(18).getSize() == 0) {
      getCardSetAt(19).setMinActionLevel(1);
    } else {
      getCardSetAt(19).setMinActionLevel(0);
    }
    // Reset sets.
    super.resetSetsView();
  }

  /** {@inheritDoc} */
  @Override public final void reloadGame() {
    // Handle geometry and value information.
    super.layoutPiles();
    // Only the base pile layout and the labels are recomputed here, so pileGap keeps its value
    // from layoutBoard; label boxes may shrink the shared text size again.
    layoutLabels();
    stockPile.setLocation(deckPoint);
    stockPile.refresh();
    if (GameSettings.getInstance().getDealingType() == DealingType.TYPE_OF_DEALING_THREE) {
      wastePile.setLocation(new Point(wastePoint.getX() - pileGap, wastePoint.getY()));
    } else {
      wastePile.setLocation(wastePoint);
    }
    wastePile.refresh();
    // Foundations.
    for (int i = 0; i < 4; ++i) {
      foundationPiles[i].setLocation(foundationPoints[i]);
      foundationPiles[i].refresh();
    }
    // Loop to process the tableau.
    for (int i = 0; i < 7; ++i) {
      tableauPiles[i].setLocation(columnPoints[i]);
      tableauPiles[i].refresh();
      // Reset overlay.
      tableauHeaders[i].setLocation(tableauPiles[i].computeCardCenter(tableauPiles[i].getSize()));
      tableauHeaders[i].refresh();
    }
    dealingLabel.setFrame(dealingLabelBox);
    timeLabel.setFrame(timeLabelBox);
    timeValue.setFrame(timeValueBox);
    scoreLabel.setFrame(scoreLabelBox);
    scoreValue.setFrame(scoreValueBox);

    // Set labels.
    showDealingType(((KlondikeGame) gameState).getDealingTypeIndex());
  }

  /** {@inheritDoc} */
  @Override public final void restartGame() {
    // After the base restart the waste is emptied and placed again, the first stock slot view is
    // chosen, and the deal count follows GameSettings: 3 for three-card dealing, else 1.
    super.restartGame();
    wastePile.reset();
    wastePile.setLocation(
        new Point(wastePoint.getX() - (GameSettings.getInstance().getDealingType() ==
            DealingType.TYPE_OF_DEALING_THREE ? pileGap : 0),
            wastePoint.getY()));
    stockPile.setSlotActive(0);
    ((FanPile) wastePile).setDealCount(
        GameSettings.getInstance().getDealingType() == DealingType.TYPE_OF_DEALING_THREE ?
            3 : 1);
  }
}
