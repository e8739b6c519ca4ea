/*
 * Part of the back-end stand-in: the shop (e_commerce) tab. For each shop module of the sample
 * data (stubs/data/<rid>/e_commerce/<module>.json) it answers v2/e_commerce/<module>/list.php (one
 * page "pg" of the products that match "search" and the "JSON" refine filter, with the refine
 * categories, the cart and the page count) and detail.php (the product "pid").
 */
package com.belvinor.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EcommerceEndpoints {
	private static final ObjectMapper MAPPER = new ObjectMapper();

	public static void register(BackendServer server) {
		BackendServer.Endpoint endpoint = new BackendServer.Endpoint() {
			public BackendServer.Response handle(BackendServer.Request request) throws Exception {
				String[] path = request.path.split("/");
				String text = request.restaurantFile("e_commerce/" + path[2] + ".json");
				if (text == null) {
					return BackendServer.Response.notFound();
				}
				JsonNode shop = MAPPER.readTree(text);
				return path[3].equals("detail.php") ? detail(shop, request.param("pid")) : list(shop, request);
			}
		};
		File[] restaurants = server.getDataDir().listFiles();
		for (File restaurant : restaurants == null ? new File[0] : restaurants) {
			File[] modules = new File(restaurant, "e_commerce").listFiles();
			for (File module : modules == null ? new File[0] : modules) {
				String name = module.getName().replaceFirst("\\.json$", "");
				server.register("v2/e_commerce/" + name + "/list.php", endpoint);
				server.register("v2/e_commerce/" + name + "/detail.php", endpoint);
			}
		}
	}

	/** A page of the matching products, without their detail parts. */
	static BackendServer.Response list(JsonNode shop, BackendServer.Request request) throws Exception {
		String search = request.param("search");
		JsonNode refine = request.param("JSON") == null ? null : MAPPER.readTree(request.param("JSON")).get("Refine");
		List<JsonNode> found = new ArrayList<JsonNode>();
		for (JsonNode product : shop.get("products")) {
			String name = product.get("productName").asText().toLowerCase();
			if ((search == null || name.contains(search.toLowerCase())) && matches(product, refine)) {
				found.add(product);
			}
		}
		int pageSize = shop.get("pageSize").asInt();
		int page = Integer.parseInt(request.param("pg"));
		ObjectNode answer = MAPPER.createObjectNode();
		ArrayNode productList = answer.putArray("productList");
		for (int i = (page - 1) * pageSize; i >= 0 && i < Math.min(found.size(), page * pageSize); i++) {
			ObjectNode item = productList.addObject().setAll((ObjectNode) found.get(i));
			item.remove("images");
			item.remove("details");
		}
		answer.set("refineSettings", shop.get("refineSettings"));
		answer.set("shoppingCart", shop.get("shoppingCart"));
		answer.put("currentPage", String.valueOf(page));
		answer.put("totalPageCount", String.valueOf((found.size() + pageSize - 1) / pageSize));
		return BackendServer.Response.json(answer.toString());
	}

	/**
	 * Whether the product passes every {"key", "values"} group: a price ("amount") lies within the
	 * last two values ("0.0" = no bound); another field, or one of its values, is among the values.
	 */
	static boolean matches(JsonNode product, JsonNode refine) {
		for (JsonNode group : refine == null ? MAPPER.createArrayNode() : refine) {
			JsonNode field = product.path(group.get("key").asText());
			JsonNode values = group.get("values");
			if (field.isNumber()) {
				double min = values.get(values.size() - 2).asDouble();
				double max = values.get(values.size() - 1).asDouble();
				if (field.asDouble() < min || max > 0 && field.asDouble() > max) {
					return false;
				}
			} else {
				boolean found = false;
				for (JsonNode value : values) {
					for (JsonNode item : field.isArray() ? field : MAPPER.createArrayNode().add(field)) {
						found |= item.asText().equals(value.asText());
					}
				}
				if (!found) {
					return false;
				}
			}
		}
		return true;
	}

	/** The product's detail: name, shop page, images and detail rows. */
	static BackendServer.Response detail(JsonNode shop, String productId) {
		for (JsonNode product : shop.get("products")) {
			if (product.get("productId").asText().equals(productId)) {
				ObjectNode answer = MAPPER.createObjectNode();
				answer.putObject("server_maintenance").put("status", false).put("message", "");
				answer.set("productName", product.get("productName"));
				answer.set("detailURL", product.get("productDetailUrl"));
				answer.set("images", product.get("images"));
				answer.set("details", product.get("details"));
				return BackendServer.Response.json(answer.toString());
			}
		}
		return BackendServer.Response.notFound();
	}
}
