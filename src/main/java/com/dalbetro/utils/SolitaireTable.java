package com.dalbetro.utils;

import com.dalbetro.utils.ads.BaseAd;
import com.dalbetro.utils.core.DeviceInfo;
import com.dalbetro.utils.core.Node;
import com.dalbetro.utils.core.TextBuilder;
import com.dalbetro.utils.image.WebPage;
import com.dalbetro.utils.image.WebPageListener;

/**
 * Ad that shows a web page, sized by the device density, and forwards its events to the listener.
 * 
 */
public final class SolitaireTable extends BaseAd implements WebPageListener
{
	private WebPage page = null;

	private TextBuilder pageUrl = null;

	public SolitaireTable(int width, int height, TextBuilder url)
	{
		// Sizes are scaled by density and truncated to pixels: 320 at density 1.5 gives 480. The
		// page below gets the same scaled size.
		super((int) (width * DeviceInfo.getInstance().getDensity()), (int) (height * DeviceInfo.getInstance()
				.getDensity()));

		pageUrl = new TextBuilder(url);

		// create the web page with the scaled size
		page = new WebPage(0, (int) (width * DeviceInfo.getInstance().getDensity()), (int) (height * DeviceInfo
				.getInstance().getDensity()));
		page.hideScrollBars();

		// subscribe to page events
		page.setListener(this);

		// place the page in the frame
		setView(page);
	}

	/**
	 * @see BaseAd#loadAd()
	 * @see WebPage#loadUrl
	 */
	@Override
	public final void loadAd()
	{
		// Only starts loading; the listener learns of completion through onPageLoaded.
		page.loadUrl(pageUrl);
	}

	/**
	 * Implements {@link WebPageListener#onPageError}
	 */
	@Override
	public final void onPageError()
	{
	}

	/**
	 * Implements {@link WebPageListener#onPageLoaded}
	 */
	@Override
	public final void onPageLoaded()
	{
		// With no listener set, page events are dropped.
		if (listener != null)
		{
			listener.onAdLoaded();
		}
	}

	/**
	 * Implements {@link BaseAd#onRedirect}
	 */
	@Override
	public final void onRedirect(Node url)
	{
		if (listener != null)
		{
			listener.onAdReceived(url);
		}
	}

	/**
	 * Implements {@link WebPageListener#shouldOverrideUrl}; every link navigation is stopped.
	 */
	@Override
	public final boolean shouldOverrideUrl(TextBuilder url)
	{
		// Always true, so every link navigation is stopped.
		return true;
	}
}
