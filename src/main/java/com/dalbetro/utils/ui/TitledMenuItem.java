package com.dalbetro.utils.ui;

import com.dalbetro.utils.core.Rect;
import com.dalbetro.utils.core.TextBuilder;
import com.dalbetro.utils.image.DrawableView;
import com.dalbetro.utils.image.TextLabel;

/**
 * MenuItem with a message shown in its frame above the buttons.
 */
public class TitledMenuItem extends MenuItem {

	protected TextLabel messageLabel = null;

	public TitledMenuItem(Rect frame, DrawableView background, DrawableView drawable, Button left, Button right, TextBuilder message, byte unused) {

		super(frame, background, drawable, left, right, unused);

		// The message wraps over as many lines as it needs, in the style's text size.
		messageLabel = new TextLabel();
		messageLabel.setFont(0, ((TitleStyle) getStyle()).textSize);
		messageLabel.setMaxLines(Integer.MAX_VALUE);
		messageLabel.setText(message);
		this.frame.addChild(messageLabel);
	}

	/**
	 * Null gives the default TitleStyle.
	 */
	@Override
	protected void setStyle(DialogStyle style) {
		if (style == null) {
			super.setStyle(new TitleStyle((byte) 0));
		} else {
			super.setStyle(style);
		}
	}

	@Override
	public void layoutParts() {

		super.layoutParts();

		// The message fills the frame above the left button.
		messageLabel.setBounds(0, 0, frame.getWidth(), leftButton.getTop());
	}
}
