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
	private String gotoScreen = "";
	private String orderNumber;
	private PaymentAccount paymentInfo = new PaymentAccount();

	public ServerMaintenance getServer_maintenance() {
		return server_maintenance;
	}

	public void setServer_maintenance(ServerMaintenance server_maintenance) {
		this.server_maintenance = server_maintenance;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getGoto() {
		return gotoScreen;
	}

	public void setGoto(String gotoScreen) {
		this.gotoScreen = gotoScreen;
	}

	public String getOrderNumber() {
		return orderNumber;
	}

	public void setOrderNumber(String orderNumber) {
		this.orderNumber = orderNumber;
	}

	public PaymentAccount getPaymentInfo() {
		return paymentInfo;
	}

	public void setPaymentInfo(PaymentAccount paymentInfo) {
		this.paymentInfo = paymentInfo;
	}

	/** The merchant account of a payment method: PayPal (clientId, account), Judo (id, token, secret) or DPS. */
	public static class PaymentAccount {
		private String clientId;
		private String account;
		private String id;
		private String secret;
		private String token;
		private String username;
		private String password;
		private List<String> cardtypes = new ArrayList<String>();

		public String getClientId() {
			return clientId;
		}

		public void setClientId(String clientId) {
			this.clientId = clientId;
		}

		public String getAccount() {
			return account;
		}

		public void setAccount(String account) {
			this.account = account;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getSecret() {
			return secret;
		}

		public void setSecret(String secret) {
			this.secret = secret;
		}

		public String getToken() {
			return token;
		}

		public void setToken(String token) {
			this.token = token;
		}

		public String getUsername() {
			return username;
		}

		public void setUsername(String username) {
			this.username = username;
		}

		public String getPassword() {
			return password;
		}

		public void setPassword(String password) {
			this.password = password;
		}

		public List<String> getCardtypes() {
			return cardtypes;
		}

		public void setCardtypes(List<String> cardtypes) {
			this.cardtypes = cardtypes;
		}
	}
}
