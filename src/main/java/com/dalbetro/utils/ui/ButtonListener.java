package com.dalbetro.utils.ui;

/**
 * onDismissed follows a press-down on a MenuItem button, and onItemClicked follows its release.
 */
public interface ButtonListener {

	/**
	 * A button of a menu item has been pressed
	 * @param menuItem reference to the MenuItem owning the button
	 * @param item reference to the button which has been pressed within the MenuItem
	 */
	public void onItemClicked(MenuItem menuItem, Button item);

	/**
	 * A button of a menu item has been touched
	 */
	public void onDismissed();
}
