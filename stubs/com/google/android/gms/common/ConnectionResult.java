/*
 * Stand-in for Google Play services' ConnectionResult (outside code): the result code of a
 * connection to the services; the stand-in services always connect.
 */
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
}
