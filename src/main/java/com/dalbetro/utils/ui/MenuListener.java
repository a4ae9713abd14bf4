/*
 * Events ItemList passes on: row selection, close, and list press and release.
 */
package com.dalbetro.utils.ui;

public interface MenuListener
{
	void onItemSelected(ListItem item);
	void onClose();
	void onListReleased();
	void onListPressed();
}
