/*
 * A plain holder that parsePaymentInfoResponse fills. Each judo_* key and paypal_client_id becomes
 * "" when missing, and confirmUrl is the one value that parser requires, so a PaymentInfo it
 * returns always has one. Nothing here checks the values.
 */
package com.belvinor.parse;

/**
 * The answer of payment_start.php for a web-cart order: the merchant account of the chosen payment
 * method (JudoPay or PayPal) and the page, on the menu order server, that confirms the payment.
 */
public class PaymentInfo {
	private String judoID;
	private String judoTOKEN;
	private String judoSECRET;
	private String paypalClientId;
	/**
	 * Read from the reply's confirm_url key.
	 */
	private String confirmUrl;

	public String getJudoID() {
		return judoID;
	}

	public void setJudoID(String judoID) {
		this.judoID = judoID;
	}

	public String getJudoTOKEN() {
		return judoTOKEN;
	}

	public void setJudoTOKEN(String judoTOKEN) {
		this.judoTOKEN = judoTOKEN;
	}

	public String getJudoSECRET() {
		return judoSECRET;
	}

	public void setJudoSECRET(String judoSECRET) {
		this.judoSECRET = judoSECRET;
	}

	public String getPaypalClientId() {
		return paypalClientId;
	}

	public void setPaypalClientId(String paypalClientId) {
		this.paypalClientId = paypalClientId;
	}

	public String getConfirmUrl() {
		return confirmUrl;
	}

	public void setConfirmUrl(String confirmUrl) {
		this.confirmUrl = confirmUrl;
	}
}
