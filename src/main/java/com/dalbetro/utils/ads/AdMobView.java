/*
 * Platform banner view of the standard banner size for a given ad unit id, built on the activity
 * from OOActivity.getInstance(). It reports each size change to its owning AdMobBanner before
 * letting the base view handle it.
 */
package com.dalbetro.utils.ads;

import com.google.ads.AdView;
import com.dalbetro.utils.OOActivity;
import com.dalbetro.utils.core.TextBuilder;

final class AdMobView extends AdView
{
	private AdMobBanner owner;

	public AdMobView(AdMobBanner owner, TextBuilder unitId)
	{
		super(OOActivity.getInstance(), com.google.ads.AdSize.BANNER, unitId.toString());

		this.owner = owner;

		String out = "built native AdView with unitId: " + unitId + " and size: " + com.google.ads.AdSize.BANNER.getWidth() + ", " + com.google.ads.AdSize.BANNER.getHeight();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		String out = "onSizeChanged! New size = " + w + ", " + h;

		owner.onAdSizeChanged(w, h);
		super.onSizeChanged(w, h, oldw, oldh);
	}
}
