/*
 * Horizontal text placement that TextLabel.setAlignment maps to view gravity.
 */
package com.dalbetro.utils.image;

public enum Alignment {
	ALIGN_LEFT,
	ALIGN_RIGHT,
	ALIGN_CENTER
}
