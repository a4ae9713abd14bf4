package com.dalbetro.utils;

import android.view.WindowManager;

/**
 * One-shot timer that sets the window of the activity to full screen and keeps the screen on.
 */
final class FullscreenTimer extends RepeatingTimer
{
	/**
	 * hosting activity
	 * 
	 * @see RepeatingTimer#onTick
	 */
	private OOActivity activity = null;

	/**
	 * Class constructor: create a one-shot timer
	 */
	FullscreenTimer(OOActivity xactivity)
	{
		// 1500 seconds gives intervalMs 1,500,000, but start posts with no delay and a one-shot
		// never re-posts, so the interval is never waited on.
		super(1500.0f, false);
		activity = xactivity;
	}

	/**
	 * Implements {@link RepeatingTimer#onTick}
	 */
	@Override
	public final void onTick()
	{
		// The flags go in both value and mask, so only these two bits are set and the other window
		// flags stay unchanged.
		activity.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
