/*
 * Stand-in for Google Play services' GooglePlayServicesNotAvailableException (outside code):
 * thrown when the services are missing, which the stand-in services never are.
 */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
	private static final long serialVersionUID = 1L;
}
