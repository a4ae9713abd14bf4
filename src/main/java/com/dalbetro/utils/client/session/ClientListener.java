/*
 * Callbacks for a request's outcome: an error code, the finished request, or a cancel.
 */
package com.dalbetro.utils.client.session;

public interface ClientListener {

	public void onError (UrlConnectionError error);
	public void onSuccess (HttpRequest request);
	public void onCancelled ();
}
