/*
 * Widget around a centered TextView whose display settings are mirrored into a private TextStyle.
 * Each setter updates both the view and the recorded style, so getStyle returns a copy matching
 * what the view shows. applyStyle copies another style by routing each attribute through these
 * setters, shadow values excepted, which it writes directly.
 */
package com.dalbetro.utils.image;

import android.view.Gravity;
import android.widget.TextView;

import com.dalbetro.utils.OOActivity;
import com.dalbetro.utils.core.Rect;
import com.dalbetro.utils.core.TextBuilder;

public final class TextLabel extends WidgetView {
	
	/**
	 * Field initializers run before the constructor body, so this style exists when applyStyle
	 * writes into it from the private constructor.
	 */
	private TextStyle style = new TextStyle();
	
	public TextLabel() {
		// Default style: size 12, style code 0, opaque black text, transparent background,
		// centered, one line and a faint black shadow.
		this( new TextStyle() );
	}
	
	private TextLabel( TextStyle style ) {
		super.setView( new TextView(OOActivity.getInstance()) );
		( (TextView) view ).setGravity( Gravity.CENTER );
		applyStyle( style );
	}
	
	public TextLabel( int x, int y, int width, int height ) {
		this();
		this.setBounds(x, y, width, height);
	}
	
	public TextLabel(Rect position) {
		this( position.getX(), position.getY(), position.getWidth(), position.getHeight() );
	}
	
	public final void setMaxLines( int maxLines ) {
		style.maxLines = maxLines;
		( (TextView) view ).setMaxLines( maxLines );
	}
	
	public final void setText( final TextBuilder str ) {
		// A null value leaves the current text in place, unlike EditTextField.setText, which
		// clears it.
		if ( str != null ) {
			( (TextView) view ).setText( str.toString() );
		}
	}

	public final TextBuilder getText() {
		return new TextBuilder( ( (TextView) view ).getText() );
	}
	
	public final void setFont( int fontStyle, int size ) {
		style.fontStyle = fontStyle;
		style.textSize = size;
		( (TextView) view ).setTypeface( Fonts.getTypeface( fontStyle ) );
		( (TextView) view ).setTextSize( size );
	}
	
	public final void setAlignment( Alignment alignment ) {
		style.alignment = alignment;
		// Alignment must be non-null, since switching on a null enum throws NullPointerException.
		switch ( alignment ) {
		case ALIGN_LEFT:
			( (TextView) view ).setGravity( Gravity.CENTER_VERTICAL | Gravity.LEFT );
			break;
		case ALIGN_RIGHT:
			( (TextView) view ).setGravity( Gravity.CENTER_VERTICAL | Gravity.RIGHT );
			break;
		case ALIGN_CENTER:
			( (TextView) view ).setGravity( Gravity.CENTER );
			break;
		}
	}
	
	private void applyTextColor( int color ) {
		style.textColor = color;
		( (TextView) view ).setTextColor( color );
	}
	
	public final void applyStyle( TextStyle other ) {
		// background
		setBackgroundColor( other.backgroundColor );
		// text
		setFont( other.getFontStyle(), other.textSize );
		applyTextColor( other.textColor );
		// shadow
		final float shadowRadius = other.shadowRadius;
		final float shadowDx = other.shadowDx;
		final float shadowDy = other.shadowDy;
		final int shadowColor = other.shadowColor;
		style.shadowColor = shadowColor;
		style.shadowDx = shadowDx;
		style.shadowDy = shadowDy;
		style.shadowRadius = shadowRadius; 
		( (TextView) view ).setShadowLayer( shadowRadius, shadowDx, shadowDy, shadowColor );
		// alignment
		setAlignment( other.alignment );
		// maxlines
		setMaxLines( other.maxLines );
	}
	
	public final TextStyle getStyle() {
		return new TextStyle( style );
	}
	
	@Override
	public final void setBackgroundColor( int color ) {
		// Also recording the color keeps getStyle in step with backgrounds set directly, not only
		// through applyStyle.
		super.setBackgroundColor( color );
		style.backgroundColor = color;
	}

	public final void setShade( int red, int green ) {
		// Builds an opaque color with blue fixed at 0, for example setShade(255, 0) gives
		// 0xFFFF0000, opaque red.
		applyTextColor( WidgetView.argb( red, green, 0, 255 ) );
	}
}
