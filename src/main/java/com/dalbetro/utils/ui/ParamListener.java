/*
 * Gets the text field's current text from MainScreen whenever one of its buttons is pressed.
 */
package com.dalbetro.utils.ui;

import com.dalbetro.utils.core.TextBuilder;

public interface ParamListener
{
	void onTextEntered(TextBuilder text);
}
