/*
 * Stand-in for the AdMob SDK's ad request class (com.google.ads.c), written so the app builds
 * without the SDK. It does no ad serving and holds nothing.
 */
package com.google.ads;

/**
 * Ad request passed to {@link AdView#a(c)}.
 */
public class c
{
	public c()
	{
	}
}
