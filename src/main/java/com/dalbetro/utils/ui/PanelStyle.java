/*
 * Text style holder for Button labels; the default is bold 12-size with set text and shadow
 * colors. The TextStyle constructor keeps the given object rather than copying it.
 */
package com.dalbetro.utils.ui;

import android.graphics.Typeface;
import com.dalbetro.utils.image.TextStyle;
import com.dalbetro.utils.image.WidgetView;

public final class PanelStyle
{
	TextStyle style;

	public PanelStyle() {

		TextStyle textStyle = new TextStyle();
		textStyle.setTextColor(WidgetView.argb(0xFF, 0xFF, 0xFF, 0xFF));
		textStyle.setShadowColor(WidgetView.argb(0, 0, 0, 0xFF));
		textStyle.setFontStyle(Typeface.BOLD);
		textStyle.setTextSize(12);
		style = textStyle;			
	}
	
	public PanelStyle(TextStyle _style) {
		style = _style;
	}
}
