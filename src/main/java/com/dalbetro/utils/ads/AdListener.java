/*
 * Callbacks a BaseAd sends to its owner; AdController implements them.
 */
package com.dalbetro.utils.ads;

import com.dalbetro.utils.core.Node;

public interface AdListener
{
	void onAdReceived(Node ad);
	void onAdClosed();
	void onAdLoaded();
}
