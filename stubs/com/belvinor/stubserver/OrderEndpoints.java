/*
 * Part of the back-end stand-in: menu orders. pay_now.php checks the posted shopping bag ("JSON")
 * against the prices and the order settings ("order_settings") of stubs/data/<rid>/menu.json,
 * totals it, numbers the order and answers the account of the chosen payment method (from
 * menu_order_accounts.json), or a message and the step to go back to ("bag" or "delivery").
 * order_complete.php ("on", and the "rawData" of a paid method) and order_cancel.php close the
 * order. Orders are kept in the server's store under "order/<number>".
 */
package com.belvinor.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class OrderEndpoints {
	private static final ObjectMapper MAPPER = new ObjectMapper();

	public static void register(BackendServer server) {
		server.register("v2/menu_order/pay_now.php", new BackendServer.Endpoint() {
			public BackendServer.Response handle(BackendServer.Request request) throws Exception {
				return payNow(request);
			}
		});
		server.register("v2/menu_order/order_complete.php", new BackendServer.Endpoint() {
			public BackendServer.Response handle(BackendServer.Request request) throws Exception {
				return closeOrder(request, "complete");
			}
		});
		server.register("v2/menu_order/order_cancel.php", new BackendServer.Endpoint() {
			public BackendServer.Response handle(BackendServer.Request request) throws Exception {
				return closeOrder(request, "cancelled");
			}
		});
	}

	static BackendServer.Response payNow(BackendServer.Request request) throws Exception {
		String menuText = request.restaurantFile("menu.json");
		JsonNode menu = menuText == null ? null : MAPPER.readTree(menuText);
		JsonNode settings = menu == null ? null : menu.get("order_settings");
		if (settings == null) {
			return BackendServer.Response.notFound();
		}
		JsonNode bag = MAPPER.readTree(request.param("JSON"));
		double total = 0;
		for (JsonNode item : bag.path("items")) {
			JsonNode menuItem = findMenuItem(menu, item.path("productId").asText());
			String price = menuItem == null ? "" : menuItem.path("special_price").asText();
			price = price.isEmpty() && menuItem != null ? menuItem.path("price").asText() : price;
			if (price.isEmpty() || Math.abs(Double.parseDouble(price) - item.path("price").asDouble()) > 0.005) {
				return refusal("The menu has changed since you filled your bag. Please check your bag.", "bag");
			}
			total += item.path("price").asDouble() * item.path("quantity").asInt();
		}
		if (total <= 0) {
			return refusal("Your bag is empty.", "bag");
		}
		if (bag.path("deliveryType").asText().equalsIgnoreCase("shipping")) {
			double fee = bag.path("shippingInfo").path("shippingFee").path("fee").asDouble();
			if (!settings.hasNonNull("shipping_fee") || Math.abs(fee - settings.get("shipping_fee").asDouble()) > 0.005) {
				return refusal("The delivery charge has changed. Please choose the delivery again.", "delivery");
			}
			total += fee;
		}
		if (Math.abs(total - bag.path("totalPrice").asDouble()) > 0.005) {
			return refusal("The prices in your bag have changed. Please check your bag.", "bag");
		}
		String method = bag.path("selectedPaymentMethod").asText();
		boolean offered = false;
		for (JsonNode paymentMethod : settings.path("payment_method_list")) {
			offered |= paymentMethod.path("type").asText().equalsIgnoreCase(method);
		}
		if (!offered) {
			return refusal("This payment method is not available.", "");
		}
		String orderNumber;
		synchronized (request.server.store) {
			Integer count = (Integer) request.server.store.get("order.count");
			count = count == null ? 1 : count + 1;
			request.server.store.put("order.count", count);
			orderNumber = String.format("%s-%05d", request.param("rid"), count);
		}
		ObjectNode order = MAPPER.createObjectNode();
		order.put("rid", request.param("rid")).put("method", method.toLowerCase()).put("total", total)
				.put("currency", settings.path("currency_code").asText()).put("status", "pending").set("bag", bag);
		request.server.store.put("order/" + orderNumber, order);
		String accounts = request.restaurantFile("menu_order_accounts.json");
		JsonNode account = accounts == null ? null : MAPPER.readTree(accounts).get(method.toLowerCase());
		ObjectNode answer = answer(true, "");
		answer.put("orderNumber", orderNumber);
		answer.set("paymentInfo", account == null ? MAPPER.createObjectNode() : account);
		return BackendServer.Response.json(answer.toString());
	}

	/** Completes or cancels a pending order; a paid method must send its payment ("rawData") to complete. */
	static BackendServer.Response closeOrder(BackendServer.Request request, String status) {
		ObjectNode order = (ObjectNode) request.server.store.get("order/" + request.param("on"));
		if (order == null || !order.get("rid").asText().equals(request.param("rid"))) {
			return BackendServer.Response.json(answer(false, "Unknown order.").toString());
		}
		if (!order.get("status").asText().equals("pending")) {
			return BackendServer.Response.json(answer(false, "This order is already " + order.get("status").asText() + ".").toString());
		}
		String rawData = request.param("rawData");
		if (status.equals("complete") && !order.get("method").asText().equals("cash") && (rawData == null || rawData.isEmpty())) {
			return BackendServer.Response.json(answer(false, "The payment was not received.").toString());
		}
		order.put("status", status);
		if (rawData != null) {
			order.put("payment", rawData);
		}
		ObjectNode answer = answer(true, status.equals("complete")
				? "Thank you! Your order " + request.param("on") + " has been placed." : "Your order has been cancelled.");
		answer.put("orderNumber", request.param("on"));
		return BackendServer.Response.json(answer.toString());
	}

	/** The menu's item of that id, at any depth of categories, or null. */
	static JsonNode findMenuItem(JsonNode menu, String menuId) {
		for (JsonNode entry : menu.path("items")) {
			JsonNode found = entry.path("menu_id").asText().equals(menuId) ? entry : findMenuItem(entry, menuId);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	static BackendServer.Response refusal(String message, String gotoScreen) {
		return BackendServer.Response.json(answer(false, message).put("goto", gotoScreen).toString());
	}

	static ObjectNode answer(boolean success, String message) {
		ObjectNode answer = MAPPER.createObjectNode();
		answer.putObject("server_maintenance").put("status", false).put("message", "");
		return answer.put("success", success).put("message", message);
	}
}
