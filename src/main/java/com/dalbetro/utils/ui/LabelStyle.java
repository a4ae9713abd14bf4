/*
 * Text style for list rows, bold 14-size left-aligned by default. The TextStyle constructor keeps
 * the given object; the LabelStyle constructor copies its TextStyle.
 */
package com.dalbetro.utils.ui;

import android.graphics.Typeface;
import com.dalbetro.utils.image.Alignment;
import com.dalbetro.utils.image.TextStyle;

public final class LabelStyle
{
	TextStyle style;

	public LabelStyle() {

		TextStyle textStyle = new TextStyle();
		textStyle.setFontStyle(Typeface.BOLD);
		textStyle.setTextSize(14);
		textStyle.setAlignment(Alignment.ALIGN_LEFT);
		style = textStyle;			
	}
	
	public LabelStyle(TextStyle _style) {
		style = _style;
	}

	public LabelStyle(LabelStyle _style) {
		style = new TextStyle(_style.style);		
	}
}
