package com.dalbetro.utils.ui;

/**
 * onTapped follows a press-down on a Button, and onPressed follows its release.
 */
public interface PressListener {

	/**
	 * The button has been touched
	 */
	public void onTapped();

	/**
	 * The button has been released
	 * @param b reference to the released button
	 */
	public void onPressed(Button b);
}
