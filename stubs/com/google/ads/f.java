/*
 * Stand-in for the AdMob SDK's ad size class (com.google.ads.f), written so the app builds without
 * the SDK. It does no ad serving.
 */
package com.google.ads;

/**
 * Banner size in dp.
 */
public class f
{
	/**
	 * The standard banner, 320 x 50 dp.
	 */
	public static final f a = new f(320, 50);

	private final int width;

	private final int height;

	private f(int width, int height)
	{
		this.width = width;
		this.height = height;
	}

	/**
	 * @return the width in dp
	 */
	public int a()
	{
		return width;
	}

	/**
	 * @return the height in dp
	 */
	public int b()
	{
		return height;
	}
}
