package com.dalbetro.utils.image;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.dalbetro.utils.OOActivity;
import com.dalbetro.utils.core.TextBuilder;

/**
 * A class extending the WidgetView class, to make it user friendlier to use them
 * as static image views.
 * The class encapsulates a DrawableView class and initializes the ImageView to
 * the drawable of the DrawableView specified in the constructor.
 * 
 *
 */
public class ImageSprite extends WidgetView {
	/**
	 * Builds the ImageView on the OOActivity.getInstance() context and starts in CONTENT_SIZE, so
	 * the scale type is CENTER until the mode changes.
	 */
	public ImageSprite() {
		/*call the parent WidgetView's constructor*/
		super();
		
		/*set the underlying widget to a new ImageView*/
		super.setView(new ImageView(OOActivity.getInstance()));
		
		/*initial size mode is CONTENT_SIZE*/
		setSizeMode(SizeMode.CONTENT_SIZE);
	}
	
	/**
	 * this() must run first so that view already holds the ImageView cast below. A null image
	 * leaves the ImageView empty and the bounds untouched.
	 */
	public ImageSprite(DrawableView image) {
		/*call the parameterless constructor*/
		this();
		
		/*if image is supplied*/
		if(image!=null) {
			/*set the content of the imageview to the drawable packaged in image*/
			((android.widget.ImageView)view).setImageDrawable((Drawable)image.getDrawable());

			/*set our native bounds to the size of the drawable*/
			setBounds(0, 0, image.getWidth(), image.getHeight());
		}
	}
	
	public ImageSprite(TextBuilder name) {
		this(new DrawableView(name));
	}

	public ImageSprite(String name) {
		this(new DrawableView(name));
	}

	/**
	 * The scale type follows the mode read back from the parent after the change, not the argument
	 * passed in.
	 */
	@Override
	public final void setSizeMode(SizeMode sizeMode) {
		super.setSizeMode(sizeMode);
		
		
		if(getSizeMode()==SizeMode.CONTENT_SIZE) {
			/*in content mode an imageview crops the image of it's imageDrawable but never scales it
			 * use this*/
			((android.widget.ImageView)view).setScaleType(ImageView.ScaleType.CENTER);
		}
		else {
			/*in windowed size mode an imageview scales it's ImageDrawable to fit the width and height
			 * of the parent view*/
			((android.widget.ImageView)view).setScaleType(ImageView.ScaleType.FIT_XY);
		}
	}
	
	/**
	 * In CONTENT_SIZE the drawable's intrinsic size wins over the bounds. Android reports -1 for a
	 * drawable without an intrinsic size.
	 */
	@Override
	public final int getWidth() {
		if(getSizeMode()==SizeMode.CONTENT_SIZE) {
			Drawable image = ((android.widget.ImageView)view).getDrawable();
			
			/*only overwrite if we have a drawable inside the imageView*/
			if(image!=null)
				return image.getIntrinsicWidth();
		}
		// Reached in windowed mode, or when the ImageView holds no drawable.
		return super.getWidth();
	}
	

	@Override
	public final int getHeight() {
		if(getSizeMode()==SizeMode.CONTENT_SIZE) {
			Drawable image = ((android.widget.ImageView)view).getDrawable();
			
			/*only overwrite if we have a drawable inside the imageView*/
			if(image!=null)
				return image.getIntrinsicHeight();
		}

		// Same fallback as getWidth: windowed mode or no drawable.
		return super.getHeight();
	}
}
