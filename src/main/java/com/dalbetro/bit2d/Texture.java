package com.dalbetro.bit2d;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.dalbetro.utils.OOActivity;

public class Texture {

	private Bitmap bitmap;
	protected int width;
	protected int height;
	
	public Texture(Bitmap paramBitmap) {
		this(paramBitmap, 0, 0);
	}

	/**
	 * Scales only when both sizes are positive; otherwise the bitmap keeps its own size.
	 */
	public Texture(Bitmap bitmap, int paramInt1, int paramInt2) {
		if ((paramInt1 > 0) && (paramInt2 > 0)) {
			bitmap = Bitmap.createScaledBitmap(bitmap, paramInt1, paramInt2, true);
		}
		// width and height always match the stored bitmap.
		this.width = bitmap.getWidth();
		this.height = bitmap.getHeight();
		this.bitmap = bitmap;
	}

	/**
	 * Decodes the drawable resource; scaled as in {@link #Texture(Bitmap, int, int)}.
	 */
	public Texture(int drawableResId, int w, int h) {
		this(BitmapFactory.decodeResource(OOActivity.getInstance().getResources(), drawableResId), w, h);
	}

	public final int getWidth() {
		return this.width;
	}
	
	/**
	 * Draws with the top-left corner at x, y and no paint.
	 */
	public final void draw(DrawTarget paramDrawTarget, int paramInt1, int paramInt2) {
	    paramDrawTarget.canvas.drawBitmap(this.bitmap, paramInt1, paramInt2, null);
	}

	public final void draw(DrawTarget paramDrawTarget, Matrix paramMatrix) {
	    paramDrawTarget.canvas.drawBitmap(this.bitmap, paramMatrix, null);
	}

	public final int getHeight() {
		return this.height;
	}
}
