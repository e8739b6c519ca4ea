/*
 * A read-only answer model; the property "goto" is mapped through getGoto and setGoto. The nested
 * objects start non-null, so a reply that omits server_maintenance or paymentInfo still gives
 * empty objects whose fields are null.
 */
package com.belvinor.parse;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer of pay_now.php: the order number and the account of the chosen payment method, or a
 * message and the step ("bag" or "delivery") to go back to.
 */
public class PayNowResponse {
	private ServerMaintenance server_maintenance = new ServerMaintenance();
	private boolean success;
	private String message;
	/**
	 * Defaults to "" rather than null, so callers can compare it without a null check; it stays ""
	 * when the reply has no goto.
	 */
	private String gotoScreen = "";
	private String orderNumber;
	private PaymentAccount paymentInfo = new PaymentAccount();

	public ServerMaintenance getServer_maintenance() {
		return server_maintenance;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}

	public String getGoto() {
		return gotoScreen;
	}

	/** Jackson's way in for "goto", a Java keyword that the field can't be named. */
	public void setGoto(String gotoScreen) {
		this.gotoScreen = gotoScreen;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public PaymentAccount getPaymentInfo() {
		return paymentInfo;
	}

	/** The merchant account of a payment method: PayPal (clientId, account), Judo (id, token, secret) or DPS. */
	public static class PaymentAccount {
		/**
		 * Fields that the reply doesn't carry stay null.
		 */
		private String clientId;
		private String account;
		private String id;
		private String secret;
		private String token;
		private String username;
		private String password;
		/**
		 * Empty rather than null when the reply lists no card types.
		 */
		private List<String> cardtypes = new ArrayList<String>();

		public String getClientId() {
			return clientId;
		}

		public String getAccount() {
			return account;
		}

		public String getId() {
			return id;
		}

		public String getSecret() {
			return secret;
		}

		public String getToken() {
			return token;
		}

		public String getUsername() {
			return username;
		}

		public String getPassword() {
			return password;
		}

		public List<String> getCardtypes() {
			return cardtypes;
		}
	}
}
