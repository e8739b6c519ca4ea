/*
 * Part of the back-end stand-in: the Menu and Directory tabs. v2/menus.php answers from the
 * restaurant's menu.json or directory.json ("type" menu or directory). A category menu (type "M")
 * holds its categories with their items: cid=0 lists the categories, cid=<id> gives that
 * category's items as a list (type "S"). A list (type "S") holds its items. "search" gives the
 * items whose title or description holds the words, "mid" the one item of that id, and ver=T
 * only the version.
 */
package com.belvinor.stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Locale;

public class MenuEndpoints {
	private static final ObjectMapper MAPPER = new ObjectMapper();

	public static void register(BackendServer server) {
		server.register("v2/menus.php", new BackendServer.Endpoint() {
			public BackendServer.Response handle(BackendServer.Request request) throws Exception {
				String data = request.restaurantFile("directory".equals(request.param("type")) ? "directory.json" : "menu.json");
				if (data == null) {
					return BackendServer.Response.notFound();
				}
				ObjectNode menu = (ObjectNode) MAPPER.readTree(data);
				ObjectNode answer = MAPPER.createObjectNode().put("version", menu.get("version").asText());
				if ("T".equals(request.param("ver"))) {
					return BackendServer.Response.json(answer.toString());
				}
				answer.put("using_cart", menu.get("using_cart").asBoolean());
				answer.set("order_settings", menu.get("order_settings"));
				boolean isCategoryMenu = "M".equals(menu.get("category_type").asText());
				String cid = request.param("cid") == null ? "0" : request.param("cid");
				String search = request.param("search");
				String mid = request.param("mid");
				ArrayNode items = MAPPER.createArrayNode();
				for (JsonNode entry : menu.get("items")) {
					if (!isCategoryMenu) {
						add(items, entry, search, mid);
					} else if (search == null && mid == null && cid.equals("0")) {
						items.addObject().put("id", entry.get("id").asText()).put("title", entry.get("title").asText());
					} else if (cid.equals("0") || cid.equals(entry.get("id").asText())) {
						for (JsonNode item : entry.get("items")) {
							add(items, ((ObjectNode) item).deepCopy().put("category", entry.get("title").asText()), search, mid);
						}
					}
				}
				answer.put("category_type", isCategoryMenu && search == null && mid == null && cid.equals("0") ? "M" : "S");
				answer.set("items", items);
				return BackendServer.Response.json(answer.toString());
			}
		});
	}

	/** Adds the item when it matches the search words and the id asked for, if any. */
	private static void add(ArrayNode items, JsonNode item, String search, String mid) {
		String text = (item.path("title").asText() + " " + item.path("description").asText()).toLowerCase(Locale.ENGLISH);
		if ((search == null || text.contains(search.toLowerCase(Locale.ENGLISH)))
				&& (mid == null || mid.equals(item.get("menu_id").asText()))) {
			items.add(item);
		}
	}
}
