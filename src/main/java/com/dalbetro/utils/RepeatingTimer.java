package com.dalbetro.utils;

import android.os.Handler;

import com.dalbetro.utils.core.Item;

/**
 * Base class for timed events
 * 
 * <p>
 * This class wraps a {@link Runnable} and calls {@link RepeatingTimer#onTick()} once or at a fixed interval.
 * </p>
 */
public abstract class RepeatingTimer extends Item
{
	/**
	 * Delay to wait before calling {@link #onTick}
	 */
	int intervalMs = 1000;

	/**
	 * {@link true} if subsequent event are scheduled, {@link false} if only once
	 */
	boolean repeating = false;

	/**
	 * set to {@link true} when {@link #cancel} is called.
	 */
	boolean cancelled = false;

	/**
	 * {@link Handler} to enqueue and wait for event deadlines
	 */
	Handler handler = null;

	/**
	 * {@link Runnable} to call every {@link #intervalMs} milliseconds
	 * 
	 * @see TimerRunnable
	 */
	private TimerRunnable tickRunnable = null;

	/**
	 * Class constructor
	 * 
	 * @param seconds delay to wait between events, in seconds
	 * @param repeat {@link true} for repeating events, {@link false} for notify only once
	 */
	public RepeatingTimer(float seconds, boolean repeat)
	{
		super();

		// register the timer in its parent
		OOActivity parent = OOActivity.getInstance();
		// Needs a live OOActivity; the timer is registered before it is started so that onDestroy
		// can stop it.
		parent.addTimer(this);

		// Handler() binds to the Looper of the constructing thread, so timers must be created on a
		// thread with a Looper, normally the UI thread.
		handler = new Handler();
		tickRunnable = new TimerRunnable(this);

		// Seconds to milliseconds, truncated: 0.25 gives 250, 1.5 gives 1500.
		intervalMs = (int) (1000 * seconds);
		repeating = repeat;
	}

	/**
	 * Event handler called when the timer delay has expired.
	 */
	public abstract void onTick();

	/**
	 * Start this timer.
	 */
	public final void start()
	{
		// The first tick runs without delay; only later repeats wait intervalMs.
		handler.postDelayed(tickRunnable, 0);
	}

	/**
	 * Schedule a repeating event.
	 */
	public final void schedule()
	{
		handler.postDelayed(tickRunnable, intervalMs);
	}

	/**
	 * Remove pending events from the handler queue.
	 */
	public final void stop()
	{
		handler.removeCallbacks(tickRunnable);
	}

	/**
	 * Mark this timer as cancelled.
	 */
	public final void cancel()
	{
		// Only sets the flag; pending ticks still run until stop is called.
		cancelled = true;
	}
}
