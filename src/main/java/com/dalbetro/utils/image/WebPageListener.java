package com.dalbetro.utils.image;

import com.dalbetro.utils.core.Node;
import com.dalbetro.utils.core.TextBuilder;

/**
 * Receives decisions and events from WebPage; returning true from shouldOverrideUrl stops that
 * navigation.
 */
public interface WebPageListener {
	boolean shouldOverrideUrl( final TextBuilder url );
	void onPageLoaded();
	void onPageError();
	void onRedirect( Node response );
}
