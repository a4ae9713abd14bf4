package com.dalbetro.utils;

import com.dalbetro.utils.core.Task;

/**
 * Task whose work is done in {@link #update()}.
 * 
 */
public abstract class UpdateLoop extends Task
{
	/**
	 * Work to perform on each {@link #refresh()}.
	 */
	protected abstract void update();

	/**
	 * Calls {@link Task#onStart}, {@link #update()} and {@link Task#getSize} in order.
	 */
	@Override
	public final void refresh()
	{
		// Each refresh repeats all three calls in this order; the value getSize returns is not
		// kept.
		onStart();
		update();
		getSize();
	}
}
