package com.dalbetro.solitaire.table;

/**
 * Receives reset notices and integer progress values.
 */
public interface GameListener
{
	public void onGameReset();
	public void onProgress(int progress); 
}
