package com.dalbetro.utils.ui;

import android.graphics.Typeface;
import com.dalbetro.utils.image.TextStyle;
import com.dalbetro.utils.image.WidgetView;

public final class PanelStyle
{
	TextStyle style;

	/**
	 * Default button text style: bold, size 12, with fixed text and shadow colours.
	 */
	public PanelStyle() {

		TextStyle r = new TextStyle();
		r.setTextColor(WidgetView.argb(0xFF, 0xFF, 0xFF, 0xFF));
		r.setShadowColor(WidgetView.argb(0, 0, 0, 0xFF));
		r.setFontStyle(Typeface.BOLD);
		r.setTextSize(12);
		style = r;			
	}
	
	/**
	 * Keeps the given TextStyle itself, so later changes to it show here.
	 */
	public PanelStyle(TextStyle _style) {
		style = _style;
	}
}
