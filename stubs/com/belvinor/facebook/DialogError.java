/*
 * Stand-in for the Facebook SDK's error of a dialog that could not be shown (legacy Facebook Android SDK).
 */
package com.belvinor.facebook;

public class DialogError extends Throwable {
	public DialogError(String message) {
		super(message);
	}
}
