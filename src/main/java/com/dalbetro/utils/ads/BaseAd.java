/*
 * Base for an ad: keeps the requested size, the listener to notify and the widget that shows it.
 * Subclasses provide loadAd and should set a view in their constructor, since AdController
 * detaches and attaches getView() without a null check.
 */
package com.dalbetro.utils.ads;

import com.dalbetro.utils.core.Item;
import com.dalbetro.utils.image.WidgetView;

public abstract class BaseAd extends Item {

	protected AdListener listener = null;
	/**
	 * Start as the requested size; subclasses may overwrite them, as AdMobBanner does once the
	 * real size is known.
	 */
	protected int width = 0, height = 0;
	private WidgetView adView = null;

	public BaseAd(int width, int height) {

		this.width = width;
		this.height = height;
	}

	/**
	 * adView must be non-null here; only setViewObject has a null case.
	 */
	public final void setView(WidgetView adView) {
		this.adView = adView;
		this.adView.setBackgroundAlpha(0);
	}

	public final void setListener(AdListener listener) {
		this.listener = listener;
	}

	public final void setViewObject(Object adViewObject) {
		if(adViewObject != null) {
			this.adView = new WidgetView(adViewObject);
			this.adView.setBackgroundAlpha(0);
		} else {
			this.adView = null;
		}
	}

	public abstract void loadAd();

	public void stop() {
		;
	}

	public final WidgetView getView() {
		return adView;
	}

	public final int getWidth() {
		return width;
	}

	public final int getHeight() {
		return height;
	}
}
