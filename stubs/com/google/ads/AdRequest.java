/*
 * Stand-in for the AdMob SDK's ad request class (com.google.ads.AdRequest), written so the app builds
 * without the SDK. It does no ad serving and holds nothing.
 */
package com.google.ads;

/**
 * Ad request passed to {@link AdView#loadAd(AdRequest)}.
 */
public class AdRequest
{
	public AdRequest()
	{
	}
}
