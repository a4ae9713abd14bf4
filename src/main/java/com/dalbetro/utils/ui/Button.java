/*
 * Image sprite that acts as a push button with an optional text label and a press-highlight
 * overlay. A press-down shows the overlay and sends onTapped; a release hides it and sends
 * onPressed with this button; a cancel only hides it. The label is styled from a PanelStyle that
 * the button keeps as its own copy.
 */
package com.dalbetro.utils.ui;

import com.dalbetro.utils.core.TextBuilder;
import com.dalbetro.utils.image.DrawableView;
import com.dalbetro.utils.image.ImageSprite;
import com.dalbetro.utils.image.TextLabel;
import com.dalbetro.utils.image.TextStyle;

public class Button extends ImageSprite {

	private TextLabel label = null;
	private ImageSprite icon = null;
	private TextBuilder params = null;
	protected PressListener listener = null;

	private PanelStyle style = null;

	public Button(int tag, DrawableView normalView, TextBuilder text) {
		this(tag, normalView, text, true, (byte) 0);
	}

	private Button(int tag, DrawableView normalView, TextBuilder text, boolean addIcon) {

		super(normalView);

		setTag(tag);

		// Runs while label is still null, so it only sets style; the label built below then reads
		// style.style.
		setStyle((PanelStyle)null);

		if (text != null) {
			label = new TextLabel(0, 0, getWidth(), getHeight());
			label.setText(text);
			label.applyStyle(style.style);
			addChild(label);
		}

		// The overlay covers the whole button with alpha 90 and starts hidden; the touch handlers
		// toggle it.
		if(addIcon) {
			icon = new ImageSprite();
			icon.setBounds(0, 0, getWidth(), getHeight());
			icon.setBackgroundAlpha(90);
			icon.hide();
			addChild(icon);
		}
	}

	public Button(int tag, DrawableView normalView, TextBuilder text, boolean addIcon, byte unused) {
		this(tag, normalView, text, addIcon);
	}

	public final TextBuilder getParams() {
		return params;
	}

	public final void setParams(TextBuilder params) {
		this.params = params;
	}

	/**
	 * Needs a label, so it only works on buttons built with non-null text.
	 */
	public final void setTextColor(int color) {

		style.style.setTextColor(color);
		label.applyStyle(style.style);
	}

	public final void setListener(PressListener listener) {
		this.listener = listener;
	}

	/**
	 * Replaces the overlay: the old one is detached, and the new one is attached hidden until the
	 * next press.
	 */
	protected final void setIcon(ImageSprite _icon) {

		if(icon != null) {
			icon.detach();
		}

		icon = _icon;
		addChild(icon);
		icon.hide();
	}

	/**
	 * Null gives the default bold style. Otherwise a new TextStyle is built from the given one, so
	 * setTextColor changes this button's style object, not the caller's.
	 */
	public final void setStyle(PanelStyle _style) {

		if(_style == null) {
			style = new PanelStyle();
		} else {
			TextStyle textStyle = new TextStyle(_style.style);
			style = new PanelStyle(textStyle);
		}

		if(label != null) {
			label.applyStyle(style.style);
		}
	}

	@Override
	protected boolean onPointSelected(float x, float y) {

		if (icon != null) {
			icon.show();
		}

		if (listener != null) {
			listener.onTapped();
		}

		return true;
	}

	protected final TextLabel getLabel() {
		return label;
	}

	/**
	 * Drags are reported as handled with no effect, so they neither send events nor clear the
	 * overlay.
	 */
	@Override
	protected boolean onPointDragged(float x, float y) {
		return true;
	}

	@Override
	protected boolean onPointReleased(float x, float y) {

		if (icon != null) {
			icon.hide();
		}

		if (listener != null) {
			listener.onPressed(this);
		}

		return true;
	}

	@Override
	protected boolean onPointCancelled(float x, float y) {

		if (icon != null) {
			icon.hide();
		}

		return true;
	}

	protected final ImageSprite getIcon() {
		return icon;
	}
}
