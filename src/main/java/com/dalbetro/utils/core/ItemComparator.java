/*
 * Adapts Item.compareTo to a Comparator so NodeList.sort can order its items; non-Item arguments
 * fail the cast.
 */
package com.dalbetro.utils.core;

import java.util.Comparator;

final class ItemComparator implements Comparator {
	private NodeList list;
	
	ItemComparator(NodeList _list) {
		list = _list;
	}

	@Override
	public final int compare(Object O1, Object O2) {
		Item i1 = (Item)O1;
		Item i2 = (Item)O2;
		
		return i1.compareTo(i2);	
	}
}
