package com.dalbetro.utils;

import com.dalbetro.utils.core.Task;

/**
 * Task whose work is done in {@link #run()}.
 * 
 */
public abstract class RunnableTask extends Task
{
	/**
	 * Work to perform on each {@link #refresh()}.
	 */
	protected abstract void run();

	/**
	 * Calls {@link Task#onStart}, {@link #run()} and {@link Task#onFinish} in order.
	 */
	@Override
	public final void refresh()
	{
		// Each refresh repeats all three calls in this order.
		onStart();
		run();
		onFinish();
	}
}
