package com.dalbetro.solitaire.cards;

/**
 * Marker for game-specific information shared by the cards of a game.
 * 
 */
public interface GameInfo {
}
