/*
 * Relays WebView navigation events to its WebPage: page starts and link loads both pass through
 * handleUrl, and completion and errors go to the page's notify methods.
 */
package com.dalbetro.utils.image;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalbetro.utils.core.TextBuilder;

final class PageWebViewClient extends WebViewClient {

	private WebPage page = null;

	PageWebViewClient( WebPage page ) {
		this.page = page;
	}
	
	@Override
	public final void onPageStarted( WebView view, String url, Bitmap favicon ) {
		// The decision handleUrl returns is discarded here, so this call cannot stop the load,
		// though an as_am redirect is still delivered and reloads the page.
		page.handleUrl( new TextBuilder( url ) );
	}
	
	@Override
	public final void onPageFinished( WebView view, String url ) {
		page.notifyFinished();
	}
	
	@Override
	public final boolean shouldOverrideUrlLoading( WebView view, String url ) {
		return page.handleUrl( new TextBuilder( url ) );
	}

	@Override
	public final void onReceivedError( WebView view, int errorCode, String description, String failingUrl )
	{
		page.notifyError();
	}
}
