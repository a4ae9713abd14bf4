package com.dalbetro.utils.ui;

/**
 * Hears the releases on the entries of an ItemList: onClose for its header, onItemSelected for
 * the other entries.
 */
public interface ListItemListener
{
	void onItemSelected(ListItem item);
	void onClose();
}
