/*
 * Spacing read by MenuItem.layoutParts: side padding and the gap below the buttons.
 */
package com.dalbetro.utils.ui;

public class DialogStyle
{
	protected int padding = 16;
	protected int spacing = 8;

	public DialogStyle() {}

	public DialogStyle(byte unused) {
		this();
	}
}
