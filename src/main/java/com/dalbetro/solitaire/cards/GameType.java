package com.dalbetro.solitaire.cards;

/**
 * Supported game variants.
 * 
 */

public enum GameType {
	/**
	 * Klondike and Scorpion; each engine reports one through getGameType.
	 */
	SPGAMETYPE_KLONDIKE, SPGAMETYPE_SCORPION
}
