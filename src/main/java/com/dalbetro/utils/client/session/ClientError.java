/*
 * Numbered client error kinds. fromCode turns a code back into its constant, and any code other
 * than 1 or 2 becomes None.
 */
package com.dalbetro.utils.client.session;

public enum ClientError {
	
	// CONSTANTS
	
	OOClientError_None (0), OOClientError_Generic (1), OOClientError_ConnectionUnavailable (2);
	
	// MEMBERS
	
	private int code;		// private member
	
	// CONSTRUCTION
	
	ClientError (int c) {
		
		this.code = c;
	}
	
	// METHODS 

	public static ClientError fromCode (int code) {

		// For example, fromCode(2) gives ConnectionUnavailable, while fromCode(7) falls through to
		// None.
		return (code == OOClientError_Generic.getCode ()) ? OOClientError_Generic : ((code == OOClientError_ConnectionUnavailable.getCode()) ? OOClientError_ConnectionUnavailable : OOClientError_None);
	}
	
	public final int getCode () { // public method
		
		return this.code;
	}
}
