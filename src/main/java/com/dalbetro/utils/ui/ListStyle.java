package com.dalbetro.utils.ui;

/**
 * Label styles of an ItemList: one for its header and one for its items.
 */
public final class ListStyle
{
	LabelStyle headerStyle = new LabelStyle();
	LabelStyle itemStyle = new LabelStyle();
}
