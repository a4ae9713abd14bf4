/*
 * DialogStyle with an added text size, 24 by default.
 */
package com.dalbetro.utils.ui;

public class TitleStyle extends DialogStyle {

	protected int textSize = 24;
	
	public TitleStyle() {}

	public TitleStyle(byte unused) {
		this();
	}
}
