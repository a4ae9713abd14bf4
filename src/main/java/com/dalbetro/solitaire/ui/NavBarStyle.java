package com.dalbetro.solitaire.ui;

import com.dalbetro.utils.image.DrawableView;

/**
 * Navigation bar images and the percentages of the screen width that
 * {@link GameMenuScreen#updateLayout()} turns into pixel margins.
 */
final class NavBarStyle {
	DrawableView navBarImage = null;
	DrawableView navBarTitleImage = null;
	DrawableView navBarButtonImage = null;
	DrawableView undoButtonImage = null;
	DrawableView menuItemImage = null;

	int titleMarginPercent = 2;
	int buttonMarginPercent = 1;
	int buttonSpacingPercent = 2;

	NavBarStyle(GameMenuScreen screen) {
	}
}
