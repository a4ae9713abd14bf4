package com.dalbetro.utils.ui;

import com.dalbetro.utils.core.Rect;
import com.dalbetro.utils.core.TextBuilder;
import com.dalbetro.utils.image.DrawableView;
import com.dalbetro.utils.image.EditTextField;
import com.dalbetro.utils.image.TextChangeListener;

/**
 * Dialog with an editable text field. The right button is swapped for the change button while the
 * text differs from the initial text.
 */
final public class MainScreen extends TitledMenuItem implements TextChangeListener {

	private ParamListener listener = null;
	private EditTextField textField = null;
	private TextBuilder initialText = null;
	private boolean highlightMessage = false;

	private Button changeButton = null;
	private int marginX, marginY;

	public MainScreen(Rect frame, DrawableView background, DrawableView drawable, Button leftDynamicButton, Button rightDynamicButton, TextBuilder message, TextBuilder initialText) {

		super(frame, background, drawable, leftDynamicButton, rightDynamicButton, message, (byte) 0);

		// The cast relies on setStyle having supplied an InputStyle. Margins are percentages of
		// the frame, e.g. width 320 at 5 percent gives marginX 16.
		marginX = (this.frame.getWidth() * ((InputStyle)super.getStyle()).sideMarginPercent) / 100;
		marginY = (this.frame.getHeight() * ((InputStyle)super.getStyle()).topMarginPercent) / 100;

		// The field spans the frame width minus both margins, and its height is heightPercent of
		// the frame height.
		textField = new EditTextField(marginX, marginY, this.frame.getWidth() - 2 * marginX, (this.frame.getHeight() * ((InputStyle)super.getStyle()).heightPercent) / 100);
		textField.setText(initialText);

		textField.setDefaultStyle();
		textField.setListener(this);
		this.frame.addChild(textField);

		// Kept for layoutParts to compare against the field's current text.
		if (initialText != null) {
			this.initialText = new TextBuilder(initialText);
		}

		highlightMessage = false;
	}

	/**
	 * Every edit re-runs layout, so the change button and right-button swap follows the text.
	 */
	@Override
	public void onChanged() {

		layoutParts();
	}

	public void setChangeButton(Button changeButton)  {

		this.changeButton = changeButton;

		if(this.changeButton != null) {
			frame.addChild(this.changeButton);
			this.changeButton.setListener(this);
		}
	}

	@Override
	protected final void setStyle(DialogStyle style) {
		if (style == null) {
			super.setStyle(new InputStyle((byte) 0));
		} else {
			super.setStyle(style);
		}
	}

	public void setListener(ParamListener l) {
		listener = l;
	}

	public void setMessageHighlighted(boolean highlighted) {
		highlightMessage = highlighted;
	}

	@Override
	public final void layoutParts() {

		super.layoutParts();

		textField.setBounds(marginX, marginY, textField.getWidth(), textField.getHeight());
		// The message label fills the gap between the bottom of the field and the top of the left
		// button.
		messageLabel.setBounds(0, marginY + textField.getHeight(), frame.getWidth(), leftButton.getTop() - textField.getTop() - textField.getHeight());

		if(rightButton != null && changeButton != null) {

			changeButton.center(rightButton.getCenter().getX(), rightButton.getCenter().getY());
			TextBuilder text = textField.getText();

			// Matching text, or both null, shows the right button. A difference, or exactly one
			// null, shows the change button instead.
			if(text != null || initialText != null) {

				if(text == null || initialText == null) {
					changeButton.show();
					rightButton.hide();
				} else if(text.sameText(initialText, true)) {
					changeButton.hide();
					rightButton.show();
				} else {
					changeButton.show();
					rightButton.hide();
				}
			} else {
				changeButton.hide();
				rightButton.show();
			}
		}

		if(highlightMessage) {
			messageLabel.setShade(0xFF, 100);
		} else {
			messageLabel.setShade(0, 0);
		}
	}

	/**
	 * Any button press, the change button included, first hands the current text to the listener and then
	 * runs the usual MenuItem handling.
	 */
	@Override
	public final void onPressed(Button b) {
		if (listener != null) {
			listener.onTextEntered(textField.getText());
		}
		super.onPressed(b);
	}
}
