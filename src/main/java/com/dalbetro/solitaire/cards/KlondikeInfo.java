package com.dalbetro.solitaire.cards;

import com.dalbetro.utils.core.Item;

/**
 * Game information for a Klondike game.
 * 
 */

public final class KlondikeInfo extends Item implements GameInfo {
}
