/*
 * Stand-in support: a small HTTP server on localhost for the stand-ins of outside services
 * (see stubs/README.md). Not a product; it answers from the state its subclass keeps.
 */
package standins;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

public abstract class HttpStandIn {

	private final HttpServer server;

	protected HttpStandIn(String url) throws IOException {
		server = HttpServer.create(new InetSocketAddress("localhost", URI.create(url).getPort()), 0);
		server.createContext("/", exchange -> {
			try {
				handle(exchange, exchange.getRequestMethod(), exchange.getRequestURI().getPath());
			} catch (Exception e) {
				reply(exchange, 500, "text/plain", String.valueOf(e));
			} finally {
				exchange.close();
			}
		});
		server.start();
	}

	/** Answers one request; an exception becomes a 500. */
	protected abstract void handle(HttpExchange exchange, String method, String path) throws Exception;

	public void stop() {
		server.stop(0);
	}

	protected static byte[] body(HttpExchange exchange) throws IOException {
		return exchange.getRequestBody().readAllBytes();
	}

	protected static JsonElement json(HttpExchange exchange) throws IOException {
		return new JsonParser().parse(new String(body(exchange), StandardCharsets.UTF_8));
	}

	protected static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> values = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] parts = pair.split("=", 2);
			values.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
					parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
		}
		return values;
	}

	/** True when the request carries Basic auth with this user and password. */
	protected static boolean basic(HttpExchange exchange, String user, String password) {
		String header = exchange.getRequestHeaders().getFirst("Authorization");
		return header != null && header.equals("Basic "
				+ Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
	}

	protected static void reply(HttpExchange exchange, int status, String contentType, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		if (bytes.length > 0) {
			exchange.getResponseBody().write(bytes);
		}
	}

	protected static void json(HttpExchange exchange, int status, JsonElement body) throws IOException {
		reply(exchange, status, "application/json", body.toString());
	}

	/**
	 * Every server built on this class answers errors in this one errorMessages shape, which is
	 * Jira's. ServiceNow and ALM put their error text in other structures.
	 */
	protected static void error(HttpExchange exchange, int status, String message) throws IOException {
		reply(exchange, status, "application/json", "{\"errorMessages\":[\"" + message.replace("\"", "'") + "\"]}");
	}
}
