/*
 * Performs one HTTP exchange with HttpURLConnection. It parses the URL, opens the connection,
 * writes the body as UTF-8 text with a fixed length if there is one, then reads the whole reply
 * into memory and decodes it as UTF-8. Each failing stage writes an error kind into the shared
 * RequestStatus before rethrowing, and an outer catch maps any IOException still unclassified to
 * ConnectionUnavailable. Cancellation is polled between stages and inside the read loop. A
 * cancelled task leaves early, and onFinish then reports nothing.
 */
package com.dalbetro.utils.client.session;

import com.dalbetro.utils.BackgroundTask;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import com.dalbetro.utils.core.TextBuilder;

/**
 * Runs one HttpRequest as a background task. doWork records the outcome in state, and
 * onFinish passes it to the request's listener.
 */
final class RequestTask extends BackgroundTask {
	
	// INSTANCE MEMBERS
	
	private HttpRequest	request;
	/**
	 * Written by doWork and read by onFinish.
	 */
	private RequestStatus state;
	
	// CONSTRUCTION AND DISPOSAL
	
	RequestTask (HttpRequest request) {
		
		super();
		
		this.request = request;
		
		// State starts with error None and a null responseText. onFinish treats None as
		// success.
		this.state = new RequestStatus (request);
	}
	
	// OVERRIDDEN METHODS
	
	@Override protected final void onStart () {
	}
	
	/**
	 * Forwards a cancel to the listener if one is set; with no listener the cancel is silent.
	 */
	protected final void onCancelled () {
		
		if (this.request.listener != null) {
			
			this.request.listener.onCancelled ();
		}
	}
	
	/**
	 * Returns nothing and puts its result into state instead. On success, responseText is set and
	 * error stays None; on failure, error names the failing stage.
	 */
	@Override protected final void doWork () {
		
		HttpURLConnection urlConnection = null;
		
		URL url = null;
			
		// This is a process-wide system property, not a setting of this connection, so all code in
		// the same JVM sees it.
		System.setProperty ("http.keepAlive", "false");
		
		try {
			
			url = new URL (this.request.url.toString ());
		
		} catch (MalformedURLException me) {
			
			String msg = "Malformed URL: " + String.valueOf (this.request.url);
			
			this.state.error = UrlConnectionError.OCURLConnectionError_Generic;
		}
		
		// A URL that did not parse is left as the Generic error set above.
		if (url != null && !this.isCancelled ()) {
			
			// Declared outside the try so the read stage and its finally can close it.
			BufferedInputStream	in = null;
			
			try {
				try {
					
					// openConnection only creates the connection object; no network traffic
					// happens until connect or getOutputStream.
					urlConnection = (HttpURLConnection) url.openConnection ();
					
				} catch (IOException e) {
					
					String msg = "Unable to open connection to URL: " + url;
					
					// Rethrown so the outer catch skips the rest; its None check then keeps this
					// ConnectionUnavailable.
					this.state.error = UrlConnectionError.OCURLConnectionError_ConnectionUnavailable;
					
					throw e;
				}
	         	
				// Caching is off, the server is asked to close after the reply, and identity
				// encoding asks for an uncompressed body that can be decoded directly as UTF-8.
				urlConnection.setUseCaches (false);
				
				urlConnection.setRequestProperty ("connection", "close");
				urlConnection.setRequestProperty ("Accept-Encoding", "identity");
				
				urlConnection.setDoInput (true);
				
				if (this.request.body != null) {	// Add specified data if any
					
					BufferedOutputStream out = null;
					
					try {
						
						byte [] bodyText = null;
						
						try {
							// The body is encoded once, so the length declared for content-length
							// and fixed-length streaming matches the bytes written; for example,
							// "héllo" is 5 characters but 6 bytes.
							bodyText = this.request.body.toString ().getBytes ("UTF-8");
							
							// Turning output on makes HttpURLConnection send a GET request as
							// POST.
							urlConnection.setDoOutput (true);
							
							urlConnection.setRequestProperty ("content-type", "text/plain; charset=\"utf-8\"");
							urlConnection.setRequestProperty ("content-length", "" + bodyText.length);
							
							// In fixed-length mode the body is streamed without being buffered,
							// and writing a different byte count than declared fails.
							urlConnection.setFixedLengthStreamingMode (bodyText.length);
							
							// getOutputStream opens the connection, so network failures here end
							// in the IOException branch below as ConnectionUnavailable.
							out = new BufferedOutputStream (urlConnection.getOutputStream ());
							
							out.write (bodyText);
							
							out.flush ();
							
						} catch (UnsupportedEncodingException ee) {
							
							// This catch comes before the IOException one because
							// UnsupportedEncodingException, like ProtocolException, is a subclass
							// of IOException.
							String msg = "Unable encode UTF8 string for body:\"" + String.valueOf (this.request.body) + "\"";
							
							this.state.error = UrlConnectionError.OCURLConnectionError_Generic;
							
							throw ee;					
							
						} catch (ProtocolException pe) {
							
							String msg = "Unable to post request body:\"" + String.valueOf (this.request.body) + "\" to URL: " + url + " due to Protocol Exception";
							
							this.state.error = UrlConnectionError.OCURLConnectionError_ConnectionUnavailable;
							
							throw pe;					
							
						} catch (IOException ioe) {
							
							String msg = "Unable to post request body:\"" + String.valueOf (this.request.body) + "\" to URL: " + url + " due to IOException";
							
							this.state.error = UrlConnectionError.OCURLConnectionError_ConnectionUnavailable;
							
							throw ioe;					
						}
						
					} finally {	// close anyway
						
						// out is still null if encoding or getOutputStream failed, so there is
						// nothing to close.
						if (out != null) {
							
							out.close ();
						}
					}
					
				}
				
				// Each cancel check comes before a costlier step; a cancel leaves error at None,
				// but onFinish reports nothing for a cancelled task.
				if (!this.isCancelled ()) {
					
					// If a body was written, the connection is already open and connect does
					// nothing more.
					urlConnection.connect ();
					
					if (!this.isCancelled ()) {
						
						try {
							
							in = new BufferedInputStream (urlConnection.getInputStream ());
							
							if (this.isCancelled ()) {
								
								in.close ();
								
								return; // exit requested, the connection is closed below
							}
							
						} catch (IOException e) {
							
							String msg = "Unable to open response stream from URL: " + url;
							
							// getInputStream throws for HTTP error statuses such as 404 or 500, so
							// those replies end as Generic with no response text.
							this.state.error = UrlConnectionError.OCURLConnectionError_Generic;
							
							throw e;
						}				
						
						Map<String, List<String>> headers = urlConnection.getHeaderFields ();
						
						for (Iterator<String> it = headers.keySet ().iterator (); it.hasNext () && (!this.isCancelled ());) {
							
							String key = it.next ();
							
							List<String> headerList = headers.get (key);
							
							String headerString = "Field: " + key + " val: ";
							
							for (Iterator<String> itVal = headerList.iterator (); itVal.hasNext ();) {
								
								String value = "" + itVal.next ();
							}
						}
						
						// A 1024-byte read buffer; the output buffer starts at 512 and grows, so a
						// 3000-byte reply takes at least three reads.
						byte [] data = new byte [1024];
						
						ByteArrayOutputStream sb = new ByteArrayOutputStream (512);
						
						try {
							int count = -1;
							
							// The read happens before the cancel check, so at most one more
							// 1024-byte chunk is read after cancellation. The bytes are decoded
							// once at the end, so a character split between chunks stays whole.
							while (((count = in.read (data)) != -1) && (!this.isCancelled ())) {	// collect data
								
								sb.write (data, 0, count);
							}
							
							// A cancel during reading returns with responseText still null; the
							// finally below closes the stream and the outer finally disconnects.
							if (this.isCancelled ()) {
								
								return; // exit requested
							}
						} catch (IOException e) {
							
							String msg = "Error while reading response from  URL: " + url;
							
							this.state.error = UrlConnectionError.OCURLConnectionError_Generic;
							
							throw e;
						} finally {
							
							// Closes the stream on every exit from the read, including the cancel
							// return and a failed read.
							in.close ();
						}
						
						String msg = "read response: " + sb;
						
						// This is the only place responseText is set, so every error path leaves
						// it null.
						this.state.responseText = sb.toString ("UTF-8");
						
					} else {
					
						// Cancelled after connect but before the reply stream was opened.
						urlConnection.disconnect ();
					}
				}
				
			} catch (IOException e) {
				
				// failures that were not classified above still must not be reported as success
				if (this.state.error == UrlConnectionError.OOURLConnectionError_None) {
					
					this.state.error = UrlConnectionError.OCURLConnectionError_ConnectionUnavailable;
				}
			} finally {
				
				// Disconnects on success, on failure and on the early cancel returns inside the
				// try.
				if (urlConnection != null) {
					
					urlConnection.disconnect ();
				}
			}
		}
	}
	
	/**
	 * Reports only when not cancelled: None means success, so the text is wrapped and onSuccess is
	 * called, while any other code goes to onError. Without a listener, a success still stores the
	 * response.
	 */
	@Override protected final void onFinish () {
		
		if (!this.isCancelled ()) {
			
			if (this.state.error == UrlConnectionError.OOURLConnectionError_None) {
				
				this.request.response = new TextBuilder (this.state.responseText);
				
				if (this.request.listener != null) {
					
					this.request.listener.onSuccess (this.request);
				}
				
			} else {
				
				if (this.request.listener != null) {
					
					this.request.listener.onError (this.state.error);
				}
			}
		}
	}
}
