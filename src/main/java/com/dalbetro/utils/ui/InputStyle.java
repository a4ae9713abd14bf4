package com.dalbetro.utils.ui;

/**
 * Dialog style of MainScreen. Its field is placed by percentages of the frame: sideMarginPercent
 * of the width on each side, topMarginPercent of the height above it, and heightPercent of the
 * height as its own height.
 */
public class InputStyle extends TitleStyle {

	protected int sideMarginPercent = 5;
	protected int topMarginPercent = 5;
	protected int heightPercent = 30;

	public InputStyle() {}

	public InputStyle(byte unused) {
		this();
	}
}
