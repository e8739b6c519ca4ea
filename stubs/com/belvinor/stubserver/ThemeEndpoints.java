/*
 * Part of the back-end stand-in: the theme. v2/theme.php answers the restaurant's theme.json
 * (layout, tabs with their icons under files/<rid>/, account state, ids and colours);
 * v2/privateMode.php checks the posted passcode, an MD5 digest, against the one in the
 * restaurant's private_mode.json.
 */
package com.belvinor.stubserver;

import com.fasterxml.jackson.databind.ObjectMapper;

public class ThemeEndpoints {
	private static final ObjectMapper MAPPER = new ObjectMapper();

	public static void register(BackendServer server) {
		server.register("v2/theme.php", new BackendServer.Endpoint() {
			public BackendServer.Response handle(BackendServer.Request request) throws Exception {
				String theme = request.restaurantFile("theme.json");
				return theme == null ? BackendServer.Response.notFound() : BackendServer.Response.json(theme);
			}
		});
		server.register("v2/privateMode.php", new BackendServer.Endpoint() {
			public BackendServer.Response handle(BackendServer.Request request) throws Exception {
				String privateMode = request.restaurantFile("private_mode.json");
				if (privateMode == null) {
					return BackendServer.Response.notFound();
				}
				String md5 = MAPPER.readTree(privateMode).path("passcode_md5").asText();
				boolean valid = md5.equalsIgnoreCase(String.valueOf(request.param("passcode")));
				return BackendServer.Response.json("{\"valid\": " + valid + "}");
			}
		});
	}
}
