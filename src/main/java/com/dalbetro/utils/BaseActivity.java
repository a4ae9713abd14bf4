package com.dalbetro.utils;

import com.dalbetro.solitaire.cards.AppContext;
import com.dalbetro.utils.server.ServerSession;
import com.dalbetro.utils.server.ServiceListener;

/**
 * Game callbacks for the life-cycle and key events of {@link OOActivity}.
 */
public abstract class BaseActivity implements ServiceListener
{
	/**
	 * server session of this game
	 */
	protected ServerSession session = null;

	/**
	 * Static reference to the current game global information
	 */
	protected static StringCatalog currentGame = null;

	/**
	 * Order matters: assets, board, menus, then the server session. currentGame must be set first,
	 * and the session takes the client id present at this point.
	 */
	public void setupScene()
	{
		loadAssets();

		createBoard();

		createMenus();

		// create the server session with the codes of the current game
		session = new ServerSession(currentGame.getBaseUrl(), currentGame.getAppId(),
				currentGame.getAppVersion(), currentGame.getScrambleKey(), currentGame.getClientId());
		session.setListener(this);
	}

	/**
	 * First step of {@link #setupScene()}.
	 */
	protected abstract void loadAssets();

	/**
	 * Second step of {@link #setupScene()}.
	 */
	protected abstract void createBoard();

	/**
	 * Third step of {@link #setupScene()}.
	 */
	protected abstract void createMenus();

	public void onPauseGame()
	{
		// Called from OOActivity.onPause; currentGame must still be set then.
		currentGame.save();
	}

	public void onResumeGame()
	{}

	/**
	 * Called by {@link OOActivity} when the activity comes to the foreground.
	 */
	public void onForeground()
	{}

	public void onDestroyGame()
	{
		AppContext.clearInstance();
	}

	public boolean onBackKeyDown()
	{
		// Returning false lets OOActivity pass the key on to the default handler.
		return false;
	}

	public boolean onMenuKeyDown()
	{
		return false;
	}

	public boolean onBackKeyUp()
	{
		return false;
	}

	public boolean onMenuKeyUp()
	{
		return false;
	}
}
