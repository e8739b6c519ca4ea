/*
 * Stand-in for the Facebook SDK's background request runner (legacy Facebook Android SDK): it asks the
 * Facebook stand-in on a new thread and reports to the listener on that thread, as the SDK does.
 */
package com.belvinor.facebook;

import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {
	public interface RequestListener {
		void onComplete(String response, Object state);
		void onIOException(IOException e, Object state);
		void onFileNotFoundException(FileNotFoundException e, Object state);
		void onMalformedURLException(MalformedURLException e, Object state);
		void onFacebookError(FacebookError e, Object state);
	}

	private final Facebook fb;

	public AsyncFacebookRunner(Facebook fb) {
		this.fb = fb;
	}

	public void request(String graphPath, Bundle parameters, RequestListener listener, Object state) {
		request(graphPath, parameters, "GET", listener, state);
	}

	/**
	 * Unlike the SDK, which sends parameters and httpMethod, this stub ignores both and never
	 * calls onIOException or onMalformedURLException.
	 */
	public void request(final String graphPath, Bundle parameters, String httpMethod,
			final RequestListener listener, final Object state) {
		new Thread() {
			@Override
			public void run() {
				try {
					listener.onComplete(fb.request(graphPath), state);
				} catch (FileNotFoundException e) {
					listener.onFileNotFoundException(e, state);
				} catch (FacebookError e) {
					listener.onFacebookError(e, state);
				}
			}
		}.start();
	}
}
