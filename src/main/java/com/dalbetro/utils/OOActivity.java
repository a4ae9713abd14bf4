package com.dalbetro.utils;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;

import com.dalbetro.utils.core.NodeList;
import com.dalbetro.utils.image.WidgetView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Base activity for the games on Android devices.
 * 
 * <p>
 * This class keeps track of running timers and background tasks and stops them when the activity is destroyed.
 * </p>
 * 
 * <p>
 * Life-cycle and key events are forwarded to the {@link BaseActivity} stored in {@link #game}.
 * </p>
 * 
 */
public abstract class OOActivity extends Activity
{
	/**
	 * Set in onCreate and cleared in onDestroy; static helpers elsewhere dereference it directly,
	 * so they must run while an activity is alive.
	 */
	private static OOActivity instance = null;

	public static OOActivity getInstance()
	{
		return instance;
	}

	/**
	 * Must be assigned by the subclass before it calls super.onCreate, otherwise setupScene is
	 * skipped; the life-cycle and key handlers use it without a null check.
	 */
	protected BaseActivity game = null;

	private WidgetView rootView = null;

	private NodeList activeTimers = null;

	private NodeList activeTasks = null;

	/**
	 * Set the activity view to fullscreen mode
	 */
	private void enterFullscreen()
	{
		new FullscreenTimer(this).start();
	}

	/**
	 * Get a a resource identifier for the given asset
	 * 
	 * @param kind Kind of asset to load
	 * @param name name of the asset
	 * @return the asset identifier
	 */
	public final int getResourceId(ResourceType kind, String name)
	{
		Resources data = getResources();
		// The kind's folder name is the resource type, so a raw resource named x is looked up as
		// raw/x in this package.
		return data.getIdentifier(name, kind.getFolderName(), getPackageName());
	}

	public final Object loadDrawable(String name)
	{
		Resources data = getResources();
		int identifier = getResourceId(ResourceType.OO_RESOURCE_DRAWABLE, name);
		return data.getDrawable(identifier);
	}

	/**
	 * Add a running {@link RepeatingTimer} so that it can be stopped from the outside.
	 * 
	 * @param timer the timer to add.
	 */
	public final void addTimer(RepeatingTimer timer)
	{
		activeTimers.add(timer);
	}

	/**
	 * Add a running {@link BackgroundTask} so that it can be stopped from the outside.
	 * 
	 * @param task the task to add.
	 */
	public final void addTask(BackgroundTask task)
	{
		activeTasks.add(task);
	}

	public final Bitmap loadBitmap(String name)
	{
		String log = "getBitmapWithName " + name;

		Bitmap result = null;
		InputStream inputStream = openResource(ResourceType.OO_RESOURCE_DRAWABLE, name);
		if (inputStream != null)
		{
			result = BitmapFactory.decodeStream(inputStream);
			try
			{
				inputStream.close();
			}
			catch (IOException ex)
			{
			}
		}
		else
		{
			log = "getBitmapWithName " + name + " is is null";
		}

		return result;
	}

	public final WidgetView getRootView()
	{
		if (rootView == null)
		{
			// Created lazily and dropped in onCreate and onDestroy, so a new activity never reuses
			// the view of an old one.
			rootView = new ActivityWidgetView(this);
		}
		return rootView;
	}

	public final InputStream openResource(ResourceType kind, String name)
	{
		Resources data = getResources();
		int identifier = getResourceId(kind, name);
		return data.openRawResource(identifier);
	}

	/**
	 * Remove a running {@link RepeatingTimer}
	 * 
	 * @param timer the timer to remove.
	 */
	public final void removeTimer(RepeatingTimer timer)
	{
		activeTimers.remove(timer);
	}

	/**
	 * Remove a running {@link BackgroundTask}
	 * 
	 * @param task the task to remove.
	 */
	public final void removeTask(BackgroundTask task)
	{
		if (activeTasks != null)
		{
			activeTasks.remove(task);
		}
	}

	/**
	 * Stop this UI and game
	 */
	public final void exit()
	{
		finish();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		instance = this;

		// The lists exist before setupScene because the game may start timers or tasks there, and
		// addTimer and addTask need them.
		rootView = null;
		activeTimers = new NodeList(5);
		activeTasks = new NodeList(5);

		if (game != null)
		{
			game.setupScene();
		}
	}

	@Override
	protected void onDestroy()
	{
		// The game is notified before its registered timers and tasks are stopped.
		game.onDestroyGame();

		// The size is read once; stop does not remove a timer from the list, so the indexes stay
		// valid during the loop.
		int timers = activeTimers.size();
		for (int i = 0; i < timers; i++)
		{
			RepeatingTimer timer = (RepeatingTimer) activeTimers.get(i);
			if (timer != null)
			{
				timer.stop();
			}
		}

		activeTimers.clear();
		activeTimers = null;

		int tasks = activeTasks.size();
		for (int i = 0; i < tasks; i++)
		{
			BackgroundTask task = (BackgroundTask) activeTasks.get(i);
			if (task != null)
			{
				task.cancel();
			}
		}

		activeTasks.clear();

		activeTasks = null;
		game = null;
		rootView = null;
		// Cleared before super.onDestroy, so callbacks arriving later see null; Environment checks
		// for that before unregistering.
		instance = null;

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = false;
		String key = "Key Down = " + keyCode;

		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			handled = game.onBackKeyDown();
			break;
		case KeyEvent.KEYCODE_MENU:
			handled = game.onMenuKeyDown();
			break;
		}

		if (!handled)
		{
			// Unhandled keys fall back to the platform default, such as Back finishing the
			// activity.
			return super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		String key = "Key Down = " + keyCode;

		boolean handled = false;
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_BACK:
			handled = game.onBackKeyUp();
			break;
		case KeyEvent.KEYCODE_MENU:
			handled = game.onMenuKeyUp();
			break;
		}

		if (!handled)
		{
			return super.onKeyUp(keyCode, event);
		}

		return handled;
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		game.onPauseGame();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// Runs on every start and resume; each call registers a new one-shot timer that
		// unregisters itself after its tick.
		enterFullscreen();
		game.onResumeGame();
		game.onForeground();
	}

	@Override
	protected void onStart()
	{
		super.onStart(); // Always call the superclass method first

		enterFullscreen();
	}

	@Override
	protected void onStop()
	{
		super.onStop(); // Always call the superclass method first
	}
}
