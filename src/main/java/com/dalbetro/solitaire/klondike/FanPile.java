package com.dalbetro.solitaire.klondike;

import com.dalbetro.solitaire.cards.Card;
import com.dalbetro.solitaire.table.EmptySlot;
import com.dalbetro.utils.core.Point;

/**
 * Waste pile that fans its top dealCount cards horizontally by fanSpacing.
 */
public final class FanPile extends FoundationPile {
  private int dealCount = 1;
  private int fanSpacing = 0;

  /**
   * Constructor using parent and deck with initial card.
   * @param parent parent slot.
   * @param deck deck with cards.
   * @param dealCount amount of fanned cards on the pile.
   */
  public FanPile(EmptySlot parent, Card deck, int dealCount) {
    super(parent, 24, deck);
    this.dealCount = dealCount;
  }

  /**
   * Computes the center of the card at the given index, fanning the top cards.
   */
  @Override
  public final Point computeCardCenter(int cardId) {
    // With a deal count of 1 every card sits on the slot center.
    Point origin = getSlotCenter();
    if (dealCount > 1) {
      if (cardId >= getSize()) {
        if (getSize() > dealCount) {
          origin.setX(origin.getX() + fanSpacing * (dealCount + cardId - getSize() - 1));
        }
      } else if (cardId >= (getSize() - dealCount)) {
        if (getSize() < dealCount) {
          origin.setX(origin.getX() + fanSpacing * cardId);
        } else {
          origin.setX(origin.getX() + fanSpacing * (dealCount - getSize() + cardId));
        }
      }
    }
    return origin;
  }

  /** {@inheritDoc} */
  @Override protected final void reorderCard(int fromDepth, int toDepth) {
    placeCards(fromDepth, toDepth, true);
  }

  /**
   * Reorders cards in the pile.
   * @param fromDepth depth to set.
   * @param toDepth depth to set to.
   * @param full should the set be arranged after addition.
   */
  public final void placeCards(int fromDepth, int toDepth, boolean full) {
    // Reorder the card itself.
    super.reorderCard(fromDepth, toDepth);
    // Reveal cards on top.
    updateDepthShading();
    // Place the fanned top cards.
    if (full) {
      // Only index 1 and up is placed here, so card 0 is never repositioned by this loop.
      for (int i = 1; i <= dealCount; ++i) {
        if (getSize() > i) {
          getCard(getSize() - i).setCenter(computeCardCenter(getSize() - i));
        }
      }
    }
  }

  /** {@inheritDoc} */
  @Override public final void addCard(com.dalbetro.solitaire.table.Card card) {
    super.addCard(card);
    for (int i = 1; i < dealCount; ++i) {
      if (getSize() > i) {
        getCard(card.getAbsoluteRotation() - i).setCenter(
            computeCardCenter(card.getAbsoluteRotation() - i));
      }
    }
  }

  /**
   * Refreshes view.
   */
  @Override
  public final void refresh() {
    super.refresh();
    // With more than one card, the bottom card's drag, hover and press states are cleared.
    if (getSize() > 1) {
      getCard(0).setDragging(false);
      getCard(0).setHovered(false);
      getCard(0).setPressed(false);
    }
  }
  /**
   * Updates view for all cards.
   */
  @Override
  public final void updateSelectability() {
    super.updateSelectability();
    if (getSize() > 1) {
      getCard(0).setDragging(false);
      getCard(0).setHovered(false);
      getCard(0).setPressed(false);
    }
  }

  /**
   * Updates depth shading of all revealed and concealed cards.
   */
  @Override
  public final void updateDepthShading() {
    // Nothing changes while the pile holds dealCount cards or fewer. Otherwise the top dealCount +
    // 1 cards are revealed and the rest concealed. With dealCount 3 and 10 cards, cards 6 to 9 are
    // revealed.
    if (getSize() > dealCount && gap <= 0) {
      for (int i = 1; i <= dealCount + 1; ++i) {
        getCard(getSize() - i).resume();
      }
      for (int i = dealCount + 2; i <= getSize(); ++i) {
        getCard(getSize() - i).pause();
      }
    }
  }

  /**
   * Sets deal count on the pile.
   * @param dealCount amount of fanned cards.
   */
  public final void setDealCount(int dealCount) {
    this.dealCount = dealCount;
  }

  /**
   * Returns the deal count of the pile.
   */
  public final int getDealCount() {
    return dealCount;
  }

  /**
   * Sets fan spacing value.
   * @param fanSpacing value.
   */
  public final void setFanSpacing(int fanSpacing) {
    this.fanSpacing = fanSpacing;
  }
}
