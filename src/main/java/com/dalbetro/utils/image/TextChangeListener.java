/*
 * Callback that EditTextField fires after its text changes while focused.
 */
package com.dalbetro.utils.image;

public interface TextChangeListener {
	void onChanged();
}
