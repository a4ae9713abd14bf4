/*
 * Mutable bundle of text settings that TextLabel applies and records; its fields are
 * package-visible so TextLabel reads and writes them directly. The copy constructor copies every
 * field, so getStyle callers can change their copy without touching the label.
 */
package com.dalbetro.utils.image;

public final class TextStyle {
	/**
	 * Colors are built with WidgetView.argb: transparent background, opaque black text and a black
	 * shadow at alpha 90 of 255.
	 */
	int backgroundColor = WidgetView.argb( 0, 0, 0, 0 );
	int fontStyle = 0;
	int textSize = 12;
	int textColor = WidgetView.argb( 0, 0, 0, 255 );
	Alignment alignment = Alignment.ALIGN_CENTER;
	int maxLines = 1;
	float shadowRadius = 1.0f;
	float shadowDx = 1.0f;
	float shadowDy = 1.0f;
	int shadowColor = WidgetView.argb( 0, 0, 0, 90 );

	public TextStyle() {}
	
	public TextStyle( final TextStyle other ) {
		backgroundColor = other.backgroundColor;
		fontStyle = other.fontStyle;
		textSize = other.textSize;
		textColor = other.textColor;
		alignment = other.alignment;
		maxLines = other.maxLines;
		shadowColor = other.shadowColor;
		shadowRadius = other.shadowRadius;
		shadowDx = other.shadowDx;
		shadowDy = other.shadowDy;
	}
	
	public final int getFontStyle() { return fontStyle; }
	public final void setFontStyle( int fontStyle ) { this.fontStyle = fontStyle; }
	public final void setAlignment( Alignment alignment ) { this.alignment = alignment; }
	public final int getTextSize() { return textSize; }
	public final void setTextSize( int textSize ) { this.textSize = textSize; }
	/**
	 * The value is set to 2.0 whatever it was, which doubles only the default offset of 1.0.
	 */
	public final void doubleShadowDx() { shadowDx = 2.0f; }
	public final void setTextColor( int textColor ) { this.textColor = textColor; }
	public final void doubleShadowDy() { shadowDy = 2.0f; }
	public final void setShadowColor( int shadowColor ) { this.shadowColor = shadowColor; }
}
