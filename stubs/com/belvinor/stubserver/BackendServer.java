/*
 * Stand-in for the app's web back end: a small HTTP server (JDK com.sun.net.httpserver) answering
 * the endpoints that the app calls, from a data folder that holds one folder of JSON files per
 * restaurant id. What the app posts is kept in memory for the server's life and given back.
 * Run: java com.belvinor.stubserver.BackendServer [port] [data folder]
 */
package com.belvinor.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BackendServer {
	public static final int DEFAULT_PORT = 8089;

	/** One endpoint of the back end. */
	public interface Endpoint {
		Response handle(Request request) throws Exception;
	}

	/** What the app sent: the path, and the query and form fields together. */
	public static class Request {
		public final String method;
		public final String path;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		/** Files of a multipart form, by field name. */
		public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		public final String contentType;
		public final byte[] body;
		public final BackendServer server;

		Request(BackendServer server, String method, String path, String contentType, byte[] body) {
			this.server = server;
			this.method = method;
			this.path = path;
			this.contentType = contentType;
			this.body = body;
		}

		public String param(String name) {
			return params.get(name);
		}

		/** The sample data file of the request's restaurant ("rid"), or null when it has none. */
		public String restaurantFile(String name) throws IOException {
			return server.readData(param("rid"), name);
		}
	}

	public static class Response {
		public final int status;
		public final String contentType;
		public final byte[] body;

		public Response(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}

		public static Response json(String text) {
			return new Response(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}

		public static Response notFound() {
			return new Response(404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<String, Endpoint>();
	private final File dataDir;
	/** What the app stored, by key, for the server's life. */
	public final Map<String, Object> store = new ConcurrentHashMap<String, Object>();
	private HttpServer httpServer;

	public BackendServer(File dataDir) {
		this.dataDir = dataDir;
		endpoints.put("files", new FileEndpoint());
	}

	/** Adds an endpoint for a path such as "v2/theme.php". */
	public void register(String path, Endpoint endpoint) {
		endpoints.put(path, endpoint);
	}

	public String readData(String restaurantId, String name) throws IOException {
		if (restaurantId == null || restaurantId.contains("..") || name.contains("..")) {
			return null;
		}
		File file = new File(new File(dataDir, restaurantId), name);
		return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
	}

	public File getDataDir() {
		return dataDir;
	}

	public BackendServer start(int port) throws IOException {
		httpServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		httpServer.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		httpServer.start();
		return this;
	}

	/** The port the server was started on. */
	public int getPort() {
		return httpServer.getAddress().getPort();
	}

	public void stop() {
		if (httpServer != null) {
			httpServer.stop(0);
		}
	}

	private void serve(HttpExchange exchange) throws IOException {
		Response response;
		try {
			String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
			byte[] body = readAll(exchange.getRequestBody());
			String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			Request request = new Request(this, exchange.getRequestMethod(), path, contentType, body);
			parseParams(exchange.getRequestURI().getRawQuery(), request.params);
			if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
				parseParams(new String(body, StandardCharsets.UTF_8), request.params);
			} else if (contentType != null && contentType.startsWith("multipart/form-data")) {
				Multipart.parse(contentType, body, request.params, request.files);
			}
			Endpoint endpoint = endpoints.get(path.startsWith("files/") ? "files" : path);
			response = endpoint == null ? Response.notFound() : endpoint.handle(request);
		} catch (Exception e) {
			response = new Response(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		exchange.getResponseHeaders().set("Content-Type", response.contentType);
		exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(response.body);
		out.close();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		return bytes.toByteArray();
	}

	static void parseParams(String text, Map<String, String> params) throws IOException {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			params.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	/** Serves files/<rid>/<name> from the data folder: images and other assets. */
	private class FileEndpoint implements Endpoint {
		public Response handle(Request request) throws Exception {
			File file = new File(dataDir, request.path.substring("files/".length()));
			if (request.path.contains("..") || !file.isFile()) {
				Object stored = store.get(request.path);
				return stored instanceof byte[] ? new Response(200, "image/jpeg", (byte[]) stored) : Response.notFound();
			}
			String type = file.getName().endsWith(".png") ? "image/png"
					: file.getName().endsWith(".html") ? "text/html" : "application/octet-stream";
			return new Response(200, type, Files.readAllBytes(file.toPath()));
		}
	}

	/** A server with every endpoint of the app. */
	public static BackendServer create(File dataDir) {
		BackendServer server = new BackendServer(dataDir);
		ThemeEndpoints.register(server);
		GuestbookEndpoints.register(server);
		OrderEndpoints.register(server);
		FreestyleEndpoints.register(server);
		MenuEndpoints.register(server);
		WebEndpoints.register(server);
		EcommerceEndpoints.register(server);
		return server;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		File data = new File(args.length > 1 ? args[1] : "stubs/data");
		create(data).start(port);
		System.out.println("Back end stand-in on http://localhost:" + port + "/ with data from " + data);
	}
}
