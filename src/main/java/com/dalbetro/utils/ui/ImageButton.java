/*
 * Button that builds its own bold 14-size text style and an overlay icon that fills the frame, and
 * can scale itself about its center while pressed. bounds keeps the unpressed frame: a press
 * resizes from it, and release or cancel restore it along with the font size. With scale at 1.0
 * the resize steps are skipped and only the overlay toggles.
 */
package com.dalbetro.utils.ui;

import android.graphics.Typeface;
import com.dalbetro.utils.core.Rect;
import com.dalbetro.utils.core.TextBuilder;
import com.dalbetro.utils.image.DrawableView;
import com.dalbetro.utils.image.ImageSprite;
import com.dalbetro.utils.image.SizeMode;
import com.dalbetro.utils.image.TextStyle;

public final class ImageButton extends Button {

	private float scale = 1.0f;
	private Rect bounds = null;

	private ImageButton(int tag, DrawableView drawable, TextBuilder text) {

		// addIcon is false because the overlay is built below with frame sizing instead.
		super(tag, drawable, text, false, (byte)0);

		setSizeMode(SizeMode.FRAME_SIZE);
		
		TextStyle textStyle = new TextStyle();
		textStyle.setTextColor(argb(0x00, 0x00, 0x00, 0xFF));
		textStyle.setShadowColor(argb(0xFF, 0xFF, 0xFF, 0xFF));
		textStyle.setFontStyle(Typeface.BOLD);
		textStyle.setTextSize(14);
		setStyle(new PanelStyle(textStyle));
		
		ImageSprite icon = new ImageSprite();
		icon.setSizeMode(SizeMode.FRAME_SIZE);
		icon.setBounds(0, 0, getWidth(), getHeight());
		icon.setBackgroundAlpha(90);
		setIcon(icon);
		
		// bounds holds the unpressed frame that restoreUnpressed restores.
		bounds = new Rect(getLeft(), getTop(), drawable.getWidth(), drawable.getHeight());
	}

	public ImageButton(int tag, DrawableView drawable, TextBuilder text, byte unused) {
		this(tag, drawable, text);
	}

	private void restoreUnpressed() {

		if(getIcon()!= null) {
			getIcon().hide();
		}

		if (scale != 1.0) {
			setFrame(bounds);
			getLabel().setFont(getLabel().getStyle().getFontStyle(), (int) (getLabel().getStyle().getTextSize() / scale));
		}
	}

	@Override
	protected boolean onPointSelected(float x, float y) {

		if(getIcon() != null) {
			getIcon().show();	
		}

		// Example: unpressed 100x40 at (10,10) with scale 1.2 gives 120x48 placed at (0,6),
		// keeping the same center, and a 14 font becomes 16 after truncating 16.8.
		if (scale != 1.0) {
			int actualWidth = (int) (bounds.getWidth() * scale);
			int actualHeight = (int) (bounds.getHeight() * scale);
			// Calls super.setBounds so the override below doesn't overwrite bounds with the
			// pressed frame, which restoreUnpressed would then be unable to undo.
			super.setBounds(bounds.getX() + (int)((bounds.getWidth() - actualWidth) / 2.0), bounds.getY() + (int)((bounds.getHeight() - actualHeight) / 2.0), actualWidth, actualHeight);
			getLabel().setFont(getLabel().getStyle().getFontStyle(), (int) (getLabel().getStyle().getTextSize() * scale));
		}

		if (listener != null)
			listener.onTapped();

		return true;
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		bounds = new Rect(getLeft(), getTop(), getWidth(), getHeight()); 
	}

	@Override
	protected boolean onPointDragged(float x, float y) {

		return true;
	}

	@Override
	protected boolean onPointReleased(float x, float y) {

		restoreUnpressed();

		if (listener != null) {
			listener.onPressed(this);
		}

		return true;
	}

	@Override
	protected boolean onPointCancelled(float x, float y) {

		restoreUnpressed();

		return true;
	}
}
