package com.dalbetro.utils;

/**
 * Default implementation of {@link Runnable} for timers.
 */
final class TimerRunnable implements Runnable
{
	/**
	 * reference to the timer
	 */
	private RepeatingTimer timer = null;

	/**
	 * Class constructor
	 * 
	 * @param owner the timer that will trigger events on this runnable
	 */
	TimerRunnable(RepeatingTimer owner)
	{
		// The byte argument is ignored.
		this(owner, (byte) 0);
	}

	/**
	 * Class constructor
	 * 
	 * @param owner the timer that will trigger events on this runnable
	 * @param unused ignored
	 */
	private TimerRunnable(RepeatingTimer owner, byte unused)
	{
		super();
		timer = owner;
	}

	/**
	 * Implements {@link Runnable#run}
	 */
	@Override
	public final void run()
	{
		if (!timer.repeating && !timer.cancelled)
		{
			// A one-shot timer drops any pending post and unregisters itself before its tick, so
			// a tick that starts the timer again keeps that post; a cancelled one skips this.
			timer.stop();

			// destroy the timer as it is no more needed
			OOActivity.getInstance().removeTimer(timer);
		}

		timer.onTick();

		if (timer.repeating)
		{
			// Repeating timers re-post this runnable after each tick, so ticks follow every
			// intervalMs after the first.
			timer.handler.postDelayed(this, timer.intervalMs);
		}
	}
}
