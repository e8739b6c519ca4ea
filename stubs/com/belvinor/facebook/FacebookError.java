/*
 * Stand-in for the Facebook SDK's error of a request or dialog (legacy Facebook Android SDK).
 */
package com.belvinor.facebook;

public class FacebookError extends RuntimeException {
	public FacebookError(String message) {
		super(message);
	}
}
