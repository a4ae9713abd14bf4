/*
 * Outcome record for a request's task: the error starts as None and the response text as null
 * until doWork sets them.
 */
package com.dalbetro.utils.client.session;

final class RequestStatus {
	
	private HttpRequest request;
	protected UrlConnectionError error;
	protected String responseText;
	
	RequestStatus (HttpRequest request) {
		
		this.request = request;
		
		this.error = UrlConnectionError.OOURLConnectionError_None;
		
		this.responseText = null;		
	}

}
