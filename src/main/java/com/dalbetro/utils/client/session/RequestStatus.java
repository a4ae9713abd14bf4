package com.dalbetro.utils.client.session;

/**
 * Outcome of one request. error stays None and responseText stays null until performRequest sets
 * them.
 */
final class RequestStatus {
	
	private HttpRequest r;
	protected UrlConnectionError error;
	protected String responseText;
	
	RequestStatus (HttpRequest r) {
		
		this.r = r;
		
		this.error = UrlConnectionError.OOURLConnectionError_None;
		
		this.responseText = null;		
	}

}
