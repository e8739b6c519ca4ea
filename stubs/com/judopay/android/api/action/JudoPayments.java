/*
 * Stand-in for the JudoPay card payments library (billing): init keeps the merchant's credentials, and a
 * card payment is declined (no receipt) unless a test's own call to approveNextPayment() has set the next
 * one to be approved. No network.
 */
package com.judopay.android.api.action;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class JudoPayments {
	private static String judoId;
	private static boolean approveNext = false;
	private static int receipts = 0;

	public static void init(Context ctx, String apiToken, String apiSecret, String judoId, int server) {
		JudoPayments.judoId = judoId;
	}

	/** For tests only: the next payment is approved. */
	public static void approveNextPayment() {
		approveNext = true;
	}

	/** The receipt of a card payment to the merchant set by init, as JSON; null when declined. */
	public static String payWithCard(String amount, String paymentReference, String consumerReference, String cardNumber) {
		if (!approveNext || judoId == null) {
			return null;
		}
		approveNext = false;
		try {
			String lastFour = cardNumber.length() > 4 ? cardNumber.substring(cardNumber.length() - 4) : cardNumber;
			return new JSONObject().put("receiptId", String.valueOf(++receipts)).put("judoId", judoId)
					.put("result", "Success").put("amount", amount)
					.put("yourPaymentReference", paymentReference).put("yourConsumerReference", consumerReference)
					.put("cardDetails", new JSONObject().put("cardLastfour", lastFour)).toString();
		} catch (JSONException e) {
			return null;
		}
	}
}
