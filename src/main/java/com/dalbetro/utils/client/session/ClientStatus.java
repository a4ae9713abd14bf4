/*
 * Authentication states of a client, each paired with an integer code from 0 to 2.
 */
package com.dalbetro.utils.client.session;

public enum ClientStatus {
	
	OOClientStatus_Unauthenticated (0),
	OOClientStatus_Authenticating (1),
	OOClientStatus_Authenticated (2);
	
	// MEMBERS
	
	private int code;
			
	// CONSTRUCTION
	
	ClientStatus (int c) {
		
		this.code = c;
	}
}
