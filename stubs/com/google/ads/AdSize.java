/*
 * Stand-in for the AdMob SDK's ad size class (com.google.ads.AdSize), written so the app builds without
 * the SDK. It does no ad serving.
 */
package com.google.ads;

/**
 * Banner size in dp.
 */
public class AdSize
{
	/**
	 * The standard banner, 320 x 50 dp.
	 */
	public static final AdSize BANNER = new AdSize(320, 50);

	private final int width;

	private final int height;

	private AdSize(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	/**
	 * @return the width in dp
	 */
	public int getWidth()
	{
		return width;
	}

	/**
	 * @return the height in dp
	 */
	public int getHeight()
	{
		return height;
	}
}
