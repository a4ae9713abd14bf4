/*
 * Stand-in for the AdMob SDK's com.google.ads.AdView, written so the app builds without the SDK.
 * It does no ad serving: it is an empty RelativeLayout of the requested banner size.
 */
package com.google.ads;

import android.app.Activity;
import android.widget.RelativeLayout;

/**
 * Banner view: a plain RelativeLayout that asks for the banner size (in dp, scaled by the density)
 * when its size follows its content.
 */
public class AdView extends RelativeLayout
{
	public AdView(Activity activity, AdSize size, String unitId)
	{
		super(activity);

		float density = activity.getResources().getDisplayMetrics().density;
		setMinimumWidth((int) (size.getWidth() * density));
		setMinimumHeight((int) (size.getHeight() * density));
	}

	/**
	 * Sets the listener; the stand-in never calls it, as it serves no ads.
	 */
	public void setAdListener(AdListener listener)
	{
	}

	/**
	 * Loads an ad: the stand-in only asks for a new layout.
	 */
	public void loadAd(AdRequest request)
	{
		requestLayout();
	}

	/**
	 * Stops loading: nothing to stop in the stand-in.
	 */
	public void stopLoading()
	{
	}
}
