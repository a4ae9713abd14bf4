package com.dalbetro.utils;

import android.os.AsyncTask;

import com.dalbetro.utils.core.Item;

/**
 * Active task that runs outside the event-loop of the main module.
 */
public abstract class BackgroundTask extends Item
{
	private AsyncTask task;

	public BackgroundTask()
	{
		super();

		// Without a live activity no AsyncTask is made: start does nothing and isCancelled reports
		// true.
		if (OOActivity.getInstance() == null)
		{
			task = null;
		}
		else
		{
			// register the task in its parent
			OOActivity.getInstance().addTask(this);

			// create a new task
			task = new Environment(this);
		}
	}

	/**
	 * Event handler for the start of the async task
	 */
	protected abstract void onStart();

	/**
	 * Handler for the work done in the background
	 */
	protected abstract void doWork();

	/**
	 * Handler for the completion of the async task
	 */
	protected abstract void onFinish();

	/**
	 * Start the async task
	 */
	public final void start()
	{
		if (task != null)
		{
			// An AsyncTask runs only once; calling start again on the same task throws
			// IllegalStateException.
			task.execute((Object[]) null/* params */);
		}
	}

	/**
	 * Check if this task was canceled
	 * 
	 * @return {@link true} if the task was canceled or could not be created
	 */
	public final boolean isCancelled()
	{
		return (task != null) ? task.isCancelled() : true;
	}

	/**
	 * Request the task to be canceled
	 */
	public final void cancel()
	{
		if (task != null)
		{
			// true interrupts work in progress; after cancellation AsyncTask skips onPostExecute,
			// so onFinish does not run.
			task.cancel(true);
		}
	}
}
