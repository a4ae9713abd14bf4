package com.dalbetro.utils.ui;

import com.dalbetro.utils.image.DrawableView;
import com.dalbetro.utils.image.ImageSprite;

/**
 * Backdrop shown while a web page is loading.
 */
public final class WebDialog extends ImageSprite {

	public WebDialog(DrawableView background) {
		super(background);
	}
}
