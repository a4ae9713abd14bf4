package com.dalbetro.solitaire.table;

import com.dalbetro.utils.image.TextStyle;

public class AnimationConfig
{
	private SolitaireBoard owner;
	int mode;
	private int limit;
	int moveDelay;
	int dealCount;
	int flipCount;
	int slideDistance;
	int returnDelay;
	int bounceCount;
	int fastMode;
	int fadeDuration;
	int shakeDuration;
	private TextStyle startListener;
	private TextStyle endListener;
	
	
	/**
	 * Only mode starts at 0 here; other ints stay 0 until their setter runs.
	 */
	protected AnimationConfig(SolitaireBoard table)
	{
		this.owner = table;
		this.mode = 0;
	}
	
	/**
	 * Any int is stored without a check.
	 */
	public final void setMode(int type)
	{
		mode = type;
	}
	
	public final int getMode()
	{
		return mode;
	}
	
	public final int getLimit()
	{
		return limit;
	}
	
	/**
	 * limit reads 0 until this is called.
	 */
	public final void setDefaultLimit()
	{
		limit = 8;
	}
	
	/**
	 * Each no-argument setter writes one fixed value; repeated calls change nothing further.
	 */
	public final void setMoveDelay()
	{
		moveDelay = 100;
	}
	
	public final void setDealCount()
	{
		dealCount = 1;
	}
	
	public final void setFlipCount()
	{
		flipCount = 8;
	}
	
	public final void setSlideDistance()
	{
		slideDistance = 1;
	}
	
	public final void setReturnDelay()
	{
		returnDelay = 50;
	}
	
	public final void setBounceCount()
	{
		bounceCount = 5;
	}
	
	public final void setFastMode()
	{
		fastMode = 1;
	}
	
	public final void setFadeDuration()
	{
		fadeDuration = 35;
	}
	
	public final void setShakeDuration()
	{
		shakeDuration = 15;
	}
	
	/**
	 * Stores the given style as is, null included.
	 */
	public final void setStartListener(TextStyle listener)
	{
		startListener = listener;
	}
	
	public final TextStyle getStartListener()
	{
		return startListener;
	}
	
	public final void setEndListener(TextStyle listener)
	{
		endListener = listener;
	}
	
	public final TextStyle getEndListener()
	{
		return endListener;
	}
}
