/*
 * Serializable so that OrderComplete, which holds one, can itself be serialized. The fields
 * default to false and null.
 */
package com.belvinor.parse;

import java.io.Serializable;

/** The "server_maintenance" part of a back end answer: while status is true, message says why. */
public class ServerMaintenance implements Serializable {
	private boolean status;
	private String message;

	public boolean isStatus() {
		return status;
	}

	public String getMessage() {
		return message;
	}
}
