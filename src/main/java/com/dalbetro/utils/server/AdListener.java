package com.dalbetro.utils.server;

import com.dalbetro.utils.core.TextBuilder;

/**
 * Receives the fields parsed from an ad-type response by AdRequest.
 */
public interface AdListener
{
	public void onAdLoaded(float widthParam, float heightParam, int timeParam, TextBuilder typeParam, float titleParam);
}
