package com.dalbetro.utils.client.session;

/**
 * Codes 0 to 2. None means no failure was recorded, which RequestTask.onFinish reads as success.
 */
public enum UrlConnectionError {
	
	OOURLConnectionError_None(0), OCURLConnectionError_Generic(1), OCURLConnectionError_ConnectionUnavailable(2);
	
	private int code = -1;
	
	UrlConnectionError (int code) {
		
		this.code = code;
	}

	public final int getCode () {
		
		return this.code;
	}

}
