/*
 * Part of the back-end stand-in: the freestyle ("Mosaic") home layout. v2/freestyle_layout.php
 * answers the restaurant's freestyle_layout.json with its HTML template (freestyle_template.html)
 * as "template"; with ver=T only the version and the swiping mode, which the app compares with its
 * cached layout. The template names the assets by id; their images are served under files/<rid>/.
 */
package com.belvinor.stubserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

public class FreestyleEndpoints {
	private static final ObjectMapper MAPPER = new ObjectMapper();

	public static void register(BackendServer server) {
		server.register("v2/freestyle_layout.php", new BackendServer.Endpoint() {
			public BackendServer.Response handle(BackendServer.Request request) throws Exception {
				return layout(request);
			}
		});
	}

	/** The layout of the request's restaurant ("rid"), or only its version with "ver=T". */
	public static BackendServer.Response layout(BackendServer.Request request) throws Exception {
		String layout = request.restaurantFile("freestyle_layout.json");
		String template = request.restaurantFile("freestyle_template.html");
		if (layout == null || template == null) {
			return BackendServer.Response.notFound();
		}
		ObjectNode answer = (ObjectNode) MAPPER.readTree(layout);
		if ("T".equals(request.param("ver"))) {
			answer.retain("version", "swiping");
		} else {
			answer.put("template", template);
		}
		return BackendServer.Response.json(answer.toString());
	}
}
