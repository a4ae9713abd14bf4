package com.dalbetro.utils;

import android.os.AsyncTask;

/**
 * Default implementation of {@link AsyncTask} for {@link BackgroundTask}
 */
final class Environment extends AsyncTask
{
	private BackgroundTask owner = null;

	Environment(BackgroundTask parent)
	{
		super();
		owner = parent;
	}

	@Override
	protected final Object doInBackground(Object... params)
	{
		// Each callback checks cancellation because cancel may be requested between any two of
		// them.
		if (!owner.isCancelled())
		{
			owner.doWork();
		}

		return null;
	}

	@Override
	protected final void onPostExecute(Object xresult)
	{
		if (!owner.isCancelled())
		{
			owner.onFinish();

			// unregister the task from the activity
			// A cancelled task is not removed here and stays listed until onDestroy; the activity
			// may also be gone already.
			if (OOActivity.getInstance() != null)
			{
				OOActivity.getInstance().removeTask(owner);
			}
		}
	}

	@Override
	protected final void onPreExecute()
	{
		if (!owner.isCancelled())
		{
			owner.onStart();
		}
	}
}
