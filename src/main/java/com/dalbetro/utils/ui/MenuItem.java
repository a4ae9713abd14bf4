/*
 * Dialog widget: an optional full-size background, a centered frame image, a required left button
 * and an optional right one, both inside the frame. The dialog is the PressListener of its buttons
 * and turns press-down into onButtonTouched and release into onButtonClicked with itself and the
 * button. show runs layoutParts each time, which subclasses extend to place more parts.
 */
package com.dalbetro.utils.ui;

import com.dalbetro.utils.core.Point;
import com.dalbetro.utils.core.Rect;
import com.dalbetro.utils.image.DrawableView;
import com.dalbetro.utils.image.ImageSprite;
import com.dalbetro.utils.image.SizeMode;
import com.dalbetro.utils.image.WidgetView;

public class MenuItem extends WidgetView implements PressListener {

	protected int offset = 0;
	protected ImageSprite frame = null;
	protected Button leftButton = null, rightButton = null;
	private ButtonListener listener = null;
	private DialogStyle style = null;

	private MenuItem(Rect frame, DrawableView background, DrawableView drawable, Button left, Button right) {

		super(frame.getX(), frame.getY(), frame.getWidth(), frame.getHeight());

		// setStyle is overridable and runs here before any subclass field initializers; null gives
		// the default DialogStyle.
		setStyle((DialogStyle)null);

		if(background != null) {
			ImageSprite bg = new ImageSprite(background);
			bg.setSizeMode(SizeMode.FRAME_SIZE);
			bg.setBounds(0, 0, getWidth(), getHeight());
			addChild(bg);
		}

		this.frame = new ImageSprite(drawable);
		this.frame.moveCenterTo(new Point(getWidth() / 2, getHeight() / 2));
		addChild(this.frame);

		// left must be non-null; it is used without a check here and in layoutParts.
		leftButton = left;
		leftButton.setListener(this);
		this.frame.addChild(leftButton);

		if(right != null) {
			rightButton = right;
			rightButton.setListener(this);
			this.frame.addChild(rightButton);
		}
	}

	public MenuItem(Rect frame, DrawableView background, DrawableView drawable, Button left, Button right, byte unused) {
		this(frame, background, drawable, left, right);
	}

	public final void setListener(ButtonListener listener) {
		this.listener = listener;
	}

	protected void setStyle(DialogStyle _style) {

		if(_style != null) {
			style = _style;
		} else {
			style = new DialogStyle((byte) 0);
		}
	}

	@Override
	final protected boolean onPointSelected(float x, float y) {
		return true;
	}

	@Override
	final public void show() {

		layoutParts();
		super.show();
	}

	public void layoutParts() {

		offset = leftButton.getHeight() - style.spacing;

		// Positions are in frame coordinates. Example: frame 300x200, 80x40 buttons, padding 16
		// and spacing 8 put the left button at (16,152) and the right at (204,152); a lone left
		// button is centered at (150,172).
		if(rightButton != null) {
			leftButton.setBounds(style.padding, frame.getHeight() - leftButton.getHeight() - style.spacing, leftButton.getWidth(), leftButton.getHeight()); 
			rightButton.setBounds(frame.getWidth() - rightButton.getWidth() - style.padding, frame.getHeight() - rightButton.getHeight() - style.spacing, rightButton.getWidth(), rightButton.getHeight());
		} else {
			leftButton.center(frame.getWidth() / 2, frame.getHeight() - style.spacing - leftButton.getHeight() / 2);
		}
	}

	@Override
	public void onPressed(Button b) {
		if(listener != null) {
			listener.onButtonClicked(this, b);
		}
	}

	protected final DialogStyle getStyle() {
		return style;
	}

	@Override
	public final void onTapped() {
		if(listener != null) {
			listener.onButtonTouched();
		}
	}
}
