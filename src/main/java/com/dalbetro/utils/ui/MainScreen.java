package com.dalbetro.utils.ui;

import com.dalbetro.utils.core.Rect;
import com.dalbetro.utils.core.TextBuilder;
import com.dalbetro.utils.image.DrawableView;
import com.dalbetro.utils.image.EditTextField;
import com.dalbetro.utils.image.TextChangeListener;

/**
 * Dialog with an editable params field. The right button is swapped for a panel while the text
 * differs from the starting params.
 */
final public class MainScreen extends TitledMenuItem implements TextChangeListener {

	private ParamListener listener = null;
	private EditTextField layout = null;
	private TextBuilder adParams = null;
	private boolean showBackdrop = false;

	private Button panel = null;
	private int marginX, marginY;

	public MainScreen(Rect frame, DrawableView background, DrawableView drawable, Button leftDynamicButton, Button rightDynamicButton, TextBuilder title, TextBuilder adParams) {

		super(frame, background, drawable, leftDynamicButton, rightDynamicButton, title, (byte) 0);

		// The cast relies on setStyle having supplied an InputStyle. Margins are percentages of
		// the frame, e.g. width 320 at 5 percent gives marginX 16.
		marginX = (this.frame.getWidth() * ((InputStyle)super.getStyle()).sideMarginPercent) / 100;
		marginY = (this.frame.getHeight() * ((InputStyle)super.getStyle()).topMarginPercent) / 100;

		// The field spans the frame width minus both margins, and its height is heightPercent of
		// the frame height.
		layout = new EditTextField(marginX, marginY, this.frame.getWidth() - 2 * marginX, (this.frame.getHeight() * ((InputStyle)super.getStyle()).heightPercent) / 100);
		layout.setText(adParams);

		layout.setDefaultStyle();
		layout.setListener(this);
		this.frame.addChild(layout);

		// Kept for layoutParts to compare against the field's current text.
		if (adParams != null) {
			this.adParams = new TextBuilder(adParams);
		}

		showBackdrop = false;
	}

	/**
	 * Every edit re-runs layout, so the panel and right-button swap follows the text.
	 */
	@Override
	public void onChanged() {

		layoutParts();
	}

	public void setPanel(Button panel)  {

		this.panel = panel;

		if(this.panel != null) {
			frame.addChild(this.panel);
			this.panel.setListener(this);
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

	public void setBackdrop(boolean show) {
		showBackdrop = show;
	}

	@Override
	public final void layoutParts() {

		super.layoutParts();

		layout.setBounds(marginX, marginY, layout.getWidth(), layout.getHeight());
		// The overlay fills the gap between the bottom of the field and the top of the left
		// button.
		overlay.setBounds(0, marginY + layout.getHeight(), frame.getWidth(), leftPart.getTop() - layout.getTop() - layout.getHeight());

		if(rightPart != null && panel != null) {

			panel.center(rightPart.getCenter().getX(), rightPart.getCenter().getY());
			TextBuilder params = layout.getText();

			// Matching text, or both null, shows the right button. A difference, or exactly one
			// null, shows the panel instead.
			if(params != null || adParams != null) {

				if(params == null || adParams == null) {
					panel.show();
					rightPart.hide();
				} else if(params.sameText(adParams, true)) {
					panel.hide();
					rightPart.show();
				} else {
					panel.show();
					rightPart.hide();
				}
			} else {
				panel.hide();
				rightPart.show();
			}
		}

		if(showBackdrop) {
			overlay.setShade(0xFF, 100);
		} else {
			overlay.setShade(0, 0);
		}
	}

	/**
	 * Any button press, the panel included, first hands the current text to the listener and then
	 * runs the usual MenuItem handling.
	 */
	@Override
	public final void onPressed(Button b) {
		if (listener != null) {
			listener.onParamsChanged(layout.getText());
		}
		super.onPressed(b);
	}
}
