/*
 * Wraps a Bitmap that may be scaled to a requested size and draws it onto the canvas held by a
 * DrawTarget, either at an integer position or through a Matrix. width and height always report
 * the stored bitmap's size, after any scaling.
 */
package com.dalbetro.bit2d;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.dalbetro.utils.OOActivity;

public class Texture {

	private Bitmap bitmap;
	protected int width;
	protected int height;
	
	public Texture(Bitmap bitmap) {
		this(bitmap, 0, 0);
	}

	public Texture(Bitmap bitmap, int width, int height) {
		// Scaling happens only when both sizes are positive. Passing 0 for either, as the
		// one-argument constructor does, keeps the source size.
		if ((width > 0) && (height > 0)) {
			bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
		}
		this.width = bitmap.getWidth();
		this.height = bitmap.getHeight();
		this.bitmap = bitmap;
	}

	/**
	 * Decodes the drawable resource; scaled as in {@link #Texture(Bitmap, int, int)}.
	 */
	public Texture(int drawableResId, int width, int height) {
		// Takes its resources from the OOActivity singleton, so that instance must already exist.
		this(BitmapFactory.decodeResource(OOActivity.getInstance().getResources(), drawableResId), width, height);
	}

	public final int getWidth() {
		return this.width;
	}
	
	public final void draw(DrawTarget target, int x, int y) {
	    // target.canvas is set by GameView just before drawFrame, so calls belong inside
	    // drawFrame.
	    target.canvas.drawBitmap(this.bitmap, x, y, null);
	}

	public final void draw(DrawTarget target, Matrix matrix) {
	    target.canvas.drawBitmap(this.bitmap, matrix, null);
	}

	public final int getHeight() {
		return this.height;
	}
}
