/*
 * Holds spacing values and text styles for a board's layout. Each no-argument setter writes one
 * fixed constant into its field, so that value reads 0 until its setter has run, and calling the
 * setter again changes nothing. Only the top bar height and the two styles take values from the
 * caller.
 */
package com.dalbetro.solitaire.table;

import com.dalbetro.utils.image.TextStyle;

public class AnimationConfig
{
	private SolitaireBoard owner;
	/**
	 * These ints are package-private, so classes in this package read them directly; of them, only
	 * topBarHeight also has a getter.
	 */
	int topBarHeight;
	private int minPileGap;
	int maxColumnGap;
	int minRowGap;
	int minColumnGap;
	int maxRowGap;
	int bottomOffset;
	int faceDownStep;
	int minFaceDownStep;
	int faceUpStep;
	int minFaceUpStep;
	private TextStyle labelStyle;
	private TextStyle bannerStyle;
	
	
	/**
	 * Only topBarHeight starts at 0 here; other ints stay 0 until their setter runs.
	 */
	protected AnimationConfig(SolitaireBoard table)
	{
		this.owner = table;
		this.topBarHeight = 0;
	}
	
	public final void setTopBarHeight(int height)
	{
		topBarHeight = height;
	}
	
	public final int getTopBarHeight()
	{
		return topBarHeight;
	}
	
	public final int getMinPileGap()
	{
		return minPileGap;
	}
	
	/**
	 * minPileGap reads 0 until this is called.
	 */
	public final void setMinPileGap()
	{
		minPileGap = 8;
	}
	
	public final void setMaxColumnGap()
	{
		maxColumnGap = 100;
	}
	
	public final void setMinRowGap()
	{
		minRowGap = 1;
	}
	
	public final void setMinColumnGap()
	{
		minColumnGap = 8;
	}
	
	public final void setMaxRowGap()
	{
		maxRowGap = 1;
	}
	
	public final void setBottomOffset()
	{
		bottomOffset = 50;
	}
	
	public final void setFaceDownStep()
	{
		faceDownStep = 5;
	}
	
	public final void setMinFaceDownStep()
	{
		minFaceDownStep = 1;
	}
	
	public final void setFaceUpStep()
	{
		faceUpStep = 35;
	}
	
	public final void setMinFaceUpStep()
	{
		minFaceUpStep = 15;
	}
	
	/**
	 * The style reference is stored as given, and getLabelStyle returns null until this is called.
	 */
	public final void setLabelStyle(TextStyle style)
	{
		labelStyle = style;
	}
	
	public final TextStyle getLabelStyle()
	{
		return labelStyle;
	}
	
	public final void setBannerStyle(TextStyle style)
	{
		bannerStyle = style;
	}
	
	public final TextStyle getBannerStyle()
	{
		return bannerStyle;
	}
}
