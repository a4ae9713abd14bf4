/*
 * Holds the URL, the optional body and, once it has run, the response text of one HTTP call.
 * execute starts the RequestTask built in the constructor, and that task reports to the listener.
 */
package com.dalbetro.utils.client.session;

import com.dalbetro.utils.core.Item;
import com.dalbetro.utils.core.TextBuilder;

public final class HttpRequest extends Item {
	
	// MEMBERS
	
	TextBuilder	body = null; 
	/**
	 * RequestTask.onFinish fills this only on success, so it is null before then and after a
	 * failure.
	 */
	TextBuilder	response = null; 
	TextBuilder	url = null;
	
	private RequestTask task = null;
	ClientListener listener = null;
	
	// CONSTRUCTION AND DISPOSAL
	
	public HttpRequest (TextBuilder url, TextBuilder body) {
		this.body = body;
		this.url = url;
		this.task = new RequestTask (this);
	}
	
	// METHODS
	
	public final void execute() {

		this.task.start();
	}
	
	public final void setListener (ClientListener listener) {
		
		this.listener = listener;
	}
	
	public final TextBuilder getResponse () {
		
		return this.response;
	}
}
