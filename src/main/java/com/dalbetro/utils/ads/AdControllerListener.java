/*
 * Receives AdController's outward events: forwarded ad callbacks, a closed ad as onAdRequested,
 * and refresh ticks as onAdFinished.
 */
package com.dalbetro.utils.ads;

import com.dalbetro.utils.core.Node;

public interface AdControllerListener
{
	void onAdRequested(AdController adController);
	void onAdReceived(Node ad);
	void onAdFinished(AdController adController);
	void onAdLoaded();
}
