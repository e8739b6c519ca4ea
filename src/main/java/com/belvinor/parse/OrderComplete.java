/*
 * A read-only answer model. Because it is Serializable, every field type, ServerMaintenance
 * included, must be Serializable too.
 */
package com.belvinor.parse;

import java.io.Serializable;

/** The answer of order_complete.php: whether the order went through, and its message. */
public class OrderComplete implements Serializable {
	/**
	 * Starts as an empty ServerMaintenance with status false, so a reply without that key still
	 * gives a non-null object.
	 */
	private ServerMaintenance server_maintenance = new ServerMaintenance();
	private boolean success;
	private String message;
	private String orderNumber;

	public ServerMaintenance getServer_maintenance() {
		return server_maintenance;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	public String getOrderNumber() {
		return orderNumber;
	}
}
