/*
 * Callback receiving an ad's size, type, parameters and refresh time.
 */
package com.dalbetro.utils.server;

import com.dalbetro.utils.core.TextBuilder;

public interface AdListener
{
	public void onAdTypeReceived(float width, float height, int adType, TextBuilder params, float refreshTime);
}
