/*
 * Wraps an AdMob banner view as a BaseAd: the constructor builds an AdMobView, listens to its ad
 * events and wraps it as this ad's widget, and loadAd sends a fresh request each time.
 */
package com.dalbetro.utils.ads;

import com.dalbetro.utils.core.TextBuilder;
import com.dalbetro.utils.image.SizeMode;

final public class AdMobBanner extends BaseAd implements com.google.ads.AdListener {

	private AdMobView view = null;

	public AdMobBanner(int width, int height, TextBuilder unitId) {

		super(width, height);

		view = new AdMobView(this, unitId);
		view.setAdListener(this);
		setViewObject(view);
		getView().setSizeMode(SizeMode.CONTENT_SIZE);
	}

	@Override
	public void loadAd() {

		view.loadAd(new com.google.ads.AdRequest());
	}

	/**
	 * Called from AdMobView.onSizeChanged before the platform view's own handling; afterwards
	 * AdController.getWidth and getHeight return the laid-out size, and the owner hears
	 * onAdLoaded.
	 */
	public void onAdSizeChanged(int width, int height) {

		this.width = width;
		this.height = height;

		String out = "adDidReceiveSize: " + width + "," + height;

		if(listener != null) {
			listener.onAdLoaded();
		}
	}

	@Override
	public void stop() {
		view.stopLoading();
	}

	// Called by the ad library
	@Override
	public void onDismissScreen() {
		if(listener != null)
			listener.onAdClosed();
	}
}
