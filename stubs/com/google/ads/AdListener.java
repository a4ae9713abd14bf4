/*
 * Stand-in for the AdMob SDK's ad listener interface (com.google.ads.AdListener), written so the app builds
 * without the SDK. It does no ad serving.
 */
package com.google.ads;

/**
 * Ad events; only the one the app implements.
 */
public interface AdListener
{
	/**
	 * The ad's full-screen view was closed.
	 */
	void onDismissScreen();
}
