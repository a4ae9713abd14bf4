package com.dalbetro.utils.ui;

import com.dalbetro.utils.core.TextBuilder;
import com.dalbetro.utils.image.DrawableView;
import com.dalbetro.utils.image.ImageSprite;

/**
 * Entry of an ItemList: a background with an optional icon at its left and a label. Releasing
 * the header (tag 0) reports onClose, releasing any other entry reports onItemSelected.
 */
public final class ListItem extends Button {

	private ListItemListener listener = null;

	/**
	 * iconName is the drawable name of the icon; null gives an entry without icon.
	 */
	public ListItem(int tag, DrawableView background, TextBuilder iconName, TextBuilder text, LabelStyle style) {

		super(tag, background, text, true, (byte) 0);

		setStyle(new PanelStyle(style.style));

		if (iconName != null) {
			// The icon is centred vertically at the left end, and the label starts after it.
			ImageSprite image = new ImageSprite(iconName);
			image.setBounds(0, (getHeight() - image.getHeight()) / 2, image.getWidth(), image.getHeight());
			addChild(image);
			if (getLabel() != null) {
				getLabel().setBounds(image.getWidth(), 0, getWidth() - image.getWidth(), getHeight());
			}
		}
	}

	public final void setListener(ListItemListener listener) {
		this.listener = listener;
	}

	@Override
	protected boolean onPointReleased(float x, float y) {

		super.onPointReleased(x, y);

		if (listener != null) {
			if (getTag() == 0) {
				listener.onClose();
			} else {
				listener.onItemSelected(this);
			}
		}

		return true;
	}
}
