/*
 * Part of the back-end stand-in: the payments of the shop's web cart. payment_start.php ("method",
 * "oid", "rid") answers the restaurant's account of that method (the "judo" or "paypal" entry of
 * stubs/data/<rid>/menu_order_accounts.json) and the page that confirms the payment;
 * payment_confirm.php takes the payment's "verification"; payment_cancel.php cancels. Payments are
 * kept in the server's store under "webcart/<rid>/<oid>".
 */
package com.belvinor.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;

public class WebEndpoints {
	private static final ObjectMapper MAPPER = new ObjectMapper();

	public static void register(BackendServer server) {
		server.register("v2/payment_start.php", new BackendServer.Endpoint() {
			public BackendServer.Response handle(BackendServer.Request request) throws Exception {
				return start(request);
			}
		});
		server.register("v2/payment_confirm.php", new BackendServer.Endpoint() {
			public BackendServer.Response handle(BackendServer.Request request) throws Exception {
				boolean paid = close(request, "paid");
				String page = paid ? "<html><body><h2>Thank you!</h2><p>Your payment for order " + request.param("oid")
						+ " is confirmed.</p><a href=\"alc://continue_shopping\">Continue shopping</a></body></html>"
						: "<html><body><p>The payment could not be confirmed.</p></body></html>";
				return new BackendServer.Response(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
			}
		});
		server.register("v2/payment_cancel.php", new BackendServer.Endpoint() {
			public BackendServer.Response handle(BackendServer.Request request) throws Exception {
				boolean cancelled = close(request, "cancelled");
				return BackendServer.Response.json(MAPPER.createObjectNode().put("success", cancelled)
						.put("message", cancelled ? "The payment has been cancelled." : "Unknown payment.").toString());
			}
		});
	}

	static BackendServer.Response start(BackendServer.Request request) throws Exception {
		String method = String.valueOf(request.param("method")).toLowerCase();
		String accounts = request.restaurantFile("menu_order_accounts.json");
		JsonNode account = accounts == null ? null : MAPPER.readTree(accounts).get(method);
		ObjectNode answer = MAPPER.createObjectNode();
		if (account == null || request.param("oid") == null) {
			return BackendServer.Response.json(answer.put("success", false).put("message", "This payment method is not available.").toString());
		}
		String key = "webcart/" + request.param("rid") + "/" + request.param("oid");
		ObjectNode payment = MAPPER.createObjectNode().put("method", method).put("status", "started");
		request.server.store.put(key, payment);
		answer.put("success", true);
		if (method.equals("judo")) {
			answer.put("judo_id", account.path("id").asText()).put("judo_token", account.path("token").asText())
					.put("judo_secret", account.path("secret").asText());
		} else {
			answer.put("paypal_client_id", account.path("clientId").asText());
		}
		answer.put("confirm_url", "v2/payment_confirm.php?oid=" + request.param("oid") + "&rid=" + request.param("rid"));
		return BackendServer.Response.json(answer.toString());
	}

	/** Closes a started payment; a confirmation must carry the payment's verification. */
	static boolean close(BackendServer.Request request, String status) {
		ObjectNode payment = (ObjectNode) request.server.store.get("webcart/" + request.param("rid") + "/" + request.param("oid"));
		String verification = request.param("verification");
		if (payment == null || !payment.get("status").asText().equals("started")
				|| (status.equals("paid") && (verification == null || verification.isEmpty()))) {
			return false;
		}
		payment.put("status", status);
		if (verification != null) {
			payment.put("verification", verification);
		}
		return true;
	}
}
