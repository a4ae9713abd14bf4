/*
 * Hosts one ad at a time inside a widget that sizes to its content. requestAd tears down the
 * previous ad, builds a new BaseAd for the requested type, registers itself as that ad's
 * AdListener, attaches the ad's view and starts loading; it also replaces any refresh timer. Ad
 * events come back through the AdListener methods and are passed to the single
 * AdControllerListener, while timer ticks reach it as onAdFinished.
 */
package com.dalbetro.utils.ads;

import com.dalbetro.utils.SolitaireTable;
import com.dalbetro.utils.core.Node;
import com.dalbetro.utils.core.TextBuilder;
import com.dalbetro.utils.image.SizeMode;
import com.dalbetro.utils.image.WidgetView;

public final class AdController extends WidgetView implements AdListener {

	private AdControllerListener listener = null;
	private BaseAd currentAd = null;
	/**
	 * Own copy of the constructor parameters, so later changes to the caller's TextBuilder don't
	 * show here; stays null when null is passed.
	 */
	private TextBuilder params;  
	private RefreshTimer refreshTimer = null;

	public AdController(TextBuilder params) {

		// Starts at zero size; once an ad exists, getWidth and getHeight report that ad's size
		// instead.
		super(0, 0, 0, 0);

		setSizeMode(SizeMode.CONTENT_SIZE);
		setBackgroundAlpha(0);

		if (params != null) {
			this.params = new TextBuilder(params);
		}
	}

	public TextBuilder getParams() {
		return params;
	}

	public void requestAd(OOAdType adType, int width, int height, TextBuilder params, float refreshTime) {
		
		String out = "requestAd with adType: " + adType + " with size: " + width + ", " + height + " and parameter: " + params;
		
		// The old ad is detached and unhooked before a new one is built, so its late callbacks no
		// longer reach this controller.
		if (currentAd != null) {
			currentAd.getView().detach();
			currentAd.setListener(null);
			currentAd = null;
		}

		switch (adType) {
			case OOAdType_AdMob:
				// For this case the params text becomes the banner's ad unit id inside AdMobView.
				currentAd = new AdMobBanner(width, height, params);
				break;

			case OOAdType_DalbeTro:
				currentAd = new SolitaireTable(width, height, params);
				break;

			// Any other type leaves currentAd null: no view is added and no load starts, though
			// the refresh timer below is still set up.
			default:
				break;
		}

		if (currentAd != null) {
			currentAd.setListener(this);
			addChild(currentAd.getView());
			currentAd.loadAd();
		}

		// The previous ad's pending refresh is dropped. A positive refreshTime starts a timer whose
		// tick calls notifyListener. Zero or negative means no refresh.
		if (refreshTimer != null) {
			refreshTimer.stop();
		}
		if (refreshTime > 0.0f) {
			refreshTimer = new RefreshTimer(this, refreshTime);
			refreshTimer.schedule();
		}
	}

	public void setListener(AdControllerListener listener) {
		this.listener = listener;
	}

	public void notifyListener() {
		if (listener != null) {
			listener.onAdFinished(this);
		}
	}

	@Override
	public int getWidth() {
		return (currentAd != null) ? currentAd.getWidth() : super.getWidth();
	}

	@Override
	public int getHeight() {
		return (currentAd != null) ? currentAd.getHeight() : super.getHeight();
	}

	/**
	 * Only asks the current ad to stop; with the base BaseAd.stop this does nothing.
	 */
	public void refresh() {
		if (currentAd != null) {
			currentAd.stop();
		}
	}

	@Override
	public void onAdReceived(Node ad) {
		if (listener != null) {
			listener.onAdReceived(ad);
		}
	}

	/**
	 * A closed ad is reported to the listener as onAdRequested, with this controller as argument.
	 */
	@Override
	public void onAdClosed() {
		if (listener != null) {
			listener.onAdRequested(this);
		}
	}

	@Override
	public void onAdLoaded() {
		if(listener != null) {
			listener.onAdLoaded();
		}
	}
}
