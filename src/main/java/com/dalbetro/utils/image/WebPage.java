/*
 * Widget wrapping a WebView with JavaScript enabled. PageWebViewClient routes navigations into
 * handleUrl and load outcomes into notifyFinished and notifyError, which forward to the optional
 * WebPageListener. handleUrl watches for an as_am query value and delivers it decoded as a Node;
 * other URLs are left to the listener's decision.
 */
package com.dalbetro.utils.image;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dalbetro.utils.OOActivity;
import com.dalbetro.utils.core.Node;
import com.dalbetro.utils.core.TextBuilder;

import java.net.URLDecoder;

public final class WebPage extends WidgetView {

	private WebPageListener listener = null;
	
	public WebPage() {
		super.setView( new WebView( OOActivity.getInstance() ) );
		( (WebView) view ).getSettings().setJavaScriptEnabled(true);
		( (WebView) view ).setWebViewClient( new PageWebViewClient( this ) );
		( (WebView) view ).setWebChromeClient(  new  WebChromeClient() );
	}
	
	/**
	 * The left edge is fixed at 0, so only the vertical position and size are chosen.
	 */
	public WebPage( int y, int width, int height ) {
		this();
		this.setBounds(0, y, width, height);
	}

	public final void setListener( WebPageListener listener ) {
		this.listener = listener;
	}

	public final void loadUrl( final TextBuilder url ) {
		( (WebView) view ).loadUrl( url.toString() );
	}
	
	public final boolean canGoBack() {
		return ( (WebView) view ).canGoBack();
	}
	
	public final void goBack() {
		( (WebView) view ).goBack();
	}

	/**
	 * The result is returned to shouldOverrideUrlLoading, where true cancels the load. With no
	 * listener every link navigation is cancelled; otherwise true from shouldOverrideUrl blocks it.
	 */
	public final boolean handleUrl( final TextBuilder url ) {
		boolean decision = true;
		String log = "webViewShouldStartLoadWithURL: " + url;
		if ( listener != null ) {
			// A URL carrying "as_am=" hands its decoded value to the listener and reloads the page
			int idx = url.indexOf( "as_am=" );
			if ( idx >= 0 ) {
				// Takes everything after the 6-character marker up to the end, for example
				// "p?as_am=a%20b" has the marker at 2, so 5 characters from 8 give "a%20b".
				final TextBuilder encoded = new TextBuilder( url, idx + 6, url.length() - idx - 6 );
				// The one-argument decode uses the platform default charset and turns '+' into a
				// space, so "a%20b" becomes "a b".
				final TextBuilder decoded = new TextBuilder( URLDecoder.decode( encoded.toString() ) );
				final Node node = new Node( decoded );
				listener.onRedirect( node );
				( (WebView) this.view ).reload();
			} else {
				decision = listener.shouldOverrideUrl( url );
			}
		}
		return decision;
	}

	public final void notifyError()
	{
		if ( listener != null ) {
			listener.onPageError();
		}
	}
	
	public final void notifyFinished()
	{
		if ( listener != null ) {
			listener.onPageLoaded();
		}
	}

	public final void hideScrollBars() {
		( (WebView) view ).setVerticalScrollBarEnabled( false );
		( (WebView) view ).setHorizontalScrollBarEnabled( false );
	}
}
