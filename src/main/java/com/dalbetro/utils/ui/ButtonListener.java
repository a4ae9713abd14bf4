package com.dalbetro.utils.ui;

/**
 * onButtonTouched follows a press-down on a MenuItem button, and onButtonClicked follows its release.
 */
public interface ButtonListener {

	/**
	 * A button of a dialog has been pressed
	 * @param dialog reference to the MenuItem owning the button
	 * @param button reference to the button which has been pressed within the MenuItem
	 */
	public void onButtonClicked(MenuItem dialog, Button button);

	/**
	 * A button of a dialog has been touched
	 */
	public void onButtonTouched();
}
