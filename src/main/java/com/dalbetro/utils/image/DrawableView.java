/*
 * Wraps a drawable fetched by resource name through StringCatalog and reports its intrinsic size,
 * falling back to zero when none was loaded.
 */
package com.dalbetro.utils.image;

import android.graphics.drawable.Drawable;

import com.dalbetro.utils.StringCatalog;
import com.dalbetro.utils.core.Item;
import com.dalbetro.utils.core.TextBuilder;

/**
 * Holds a drawable looked up by resource name through StringCatalog.
 */
public final class DrawableView extends Item {

	private Drawable drawable = null;
	
	public DrawableView( String name ) {
			drawable = (Drawable) StringCatalog.loadDrawable( name );
	}
	
	public DrawableView( TextBuilder name ) {
		this( name.toString() );
	}
	
	public final Object getDrawable() {
		return drawable;
	}
	
	public final int getWidth() {
		// Android reports -1 for a drawable with no intrinsic width, so the result can be negative
		// as well as zero.
		return drawable != null ? drawable.getIntrinsicWidth() : 0;
	}

	public final int getHeight() {
		return drawable != null ? drawable.getIntrinsicHeight() : 0;
	}
}
