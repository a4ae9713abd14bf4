/*
 * Server error kinds; ServerSession picks one by using a client error code as its index.
 */
package com.dalbetro.utils.server;

public enum ServerError
{
	APServerError_None,
	APServerError_Generic,
	APServerError_ConnectionUnavailable
}
