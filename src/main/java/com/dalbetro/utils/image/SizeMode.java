/*
 * Whether a widget's size wraps its content or uses its set frame.
 */
package com.dalbetro.utils.image;

public enum SizeMode {
	CONTENT_SIZE,
	FRAME_SIZE
}
