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
   * Constructor using slot and deck with initial card.
   * @param slot the pile's slot.
   * @param model deck with cards.
   * @param dealCount amount of fanned cards on the pile.
   */
  public FanPile(EmptySlot slot, Card model, int dealCount) {
    super(slot, 24, model);
    this.dealCount = dealCount;
  }

  /**
   * Computes the center of the card at the given index, fanning the top cards.
   */
  @Override
  public final Point computeCardCenter(int index) {
    // With a deal count of 1 every card sits on the slot center.
    Point origin = getSlotCenter();
    if (dealCount > 1) {
      if (index >= getSize()) {
        if (getSize() > dealCount) {
          origin.setX(origin.getX() + fanSpacing * (dealCount + index - getSize() - 1));
        }
      } else if (index >= (getSize() - dealCount)) {
        if (getSize() < dealCount) {
          origin.setX(origin.getX() + fanSpacing * index);
        } else {
          origin.setX(origin.getX() + fanSpacing * (dealCount - getSize() + index));
        }
      }
    }
    return origin;
  }

  /** {@inheritDoc} */
  @Override protected final void removeCards(int index, int length) {
    removeCards(index, length, true);
  }

  /**
   * Removes cards from the pile.
   * @param index index of the first card removed.
   * @param length count of cards removed.
   * @param placeFanned whether the fanned top cards are placed again after removal.
   */
  public final void removeCards(int index, int length, boolean placeFanned) {
    // Remove the cards themselves.
    super.removeCards(index, length);
    // Reveal cards on top.
    updateDepthShading();
    // Place the fanned top cards.
    if (placeFanned) {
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
        getCard(card.getSlot() - i).setCenter(
            computeCardCenter(card.getSlot() - i));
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
