/*
 * Tests APICore against a JDK HttpServer on a free local port. The server echoes the request
 * method, the X-Token header and the JSON body back inside a fixed JSON reply. The first test
 * checks that method names work in any letter case, that non-ASCII bodies survive the round trip,
 * and that getInResponse follows dotted paths and returns JSON text. The second checks the errors
 * for an unsupported method and for a missing path. The third uses a raw socket to check that the
 * client closes its connection once it has read a reply.
 */
package com.evbemex.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.evbemex.utilities.Response;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.openqa.selenium.InvalidArgumentException;

class APICoreTest {

	static HttpServer server;
	static String url;

	/** Answers with the method, the token header and the body it got; a DELETE with no content. */
	@BeforeAll
	static void startServer() throws Exception {
		// Port 0 lets the OS pick a free port; url is built from the address the server actually
		// bound.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/users", exchange -> {
			if ("DELETE".equals(exchange.getRequestMethod())) {
				// A length of -1 sends no body at all, which is why the DELETE response body is
				// asserted empty below.
				exchange.sendResponseHeaders(204, -1);
				exchange.close();
				return;
			}
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			// An empty request body is echoed as {} so the reply stays valid JSON; for example, a
			// GET yields "sent":{}.
			String reply = "{\"method\":\"" + exchange.getRequestMethod() + "\",\"token\":\""
					+ exchange.getRequestHeaders().getFirst("X-Token") + "\",\"sent\":" + (body.isEmpty() ? "{}" : body)
					+ ",\"data\":{\"user\":{\"id\":7}},\"items\":[1,2]}";
			byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
			// POST gets 201 and every other method gets 200, so the status code shows which method
			// reached the server.
			exchange.sendResponseHeaders("POST".equals(exchange.getRequestMethod()) ? 201 : 200, bytes.length);
			exchange.getResponseBody().write(bytes);
			exchange.close();
		});
		server.start();
		url = "http://localhost:" + server.getAddress().getPort() + "/users";
	}

	@AfterAll
	static void stopServer() {
		server.stop(0);
	}

	@Test
	void sendsRequestsAndReadsTheirBodies() throws Exception {
		APICore api = new APICore();
		Map<String, String> headers = Map.of("X-Token", "abc", "Content-Type", "application/json");

		Response get = api.sendRequest(url, "get", headers);
		assertEquals("200", get.getStatusCode());
		// getInResponse returns the element's JSON text, so string values keep their quotes.
		assertEquals("\"GET\"", api.getInResponse(get, "method"));
		assertEquals("\"abc\"", api.getInResponse(get, "token"));
		assertEquals("7", api.getInResponse(get, "data.user.id"));
		assertEquals("[1,2]", api.getInResponse(get, "items.0"));

		// The non-ASCII text checks that the body is sent and read back in UTF-8.
		Response post = api.sendRequest(url, "POST", headers, "{\"name\":\"São Paulo\"}");
		assertEquals("201", post.getStatusCode());
		assertEquals("\"São Paulo\"", api.getInResponse(post, "sent.name"));

		// Mixed-case "Put" is accepted, and the server sees PUT.
		Response put = api.sendRequest(url, "Put", headers, "{\"name\":\"Conceição\"}");
		assertEquals("\"PUT\"", api.getInResponse(put, "method"));
		assertEquals("\"Conceição\"", api.getInResponse(put, "sent.name"));

		Response delete = api.sendRequest(url, "DELETE", headers);
		assertEquals("204", delete.getStatusCode());
		assertEquals("", delete.getBody());
	}

	@Test
	void refusesUnknownMethodsAndMissingElements() throws Exception {
		APICore api = new APICore();

		// PATCH is outside the methods sendRequest handles and is refused with Selenium's
		// InvalidArgumentException.
		assertThrows(InvalidArgumentException.class, () -> api.sendRequest(url, "PATCH", Map.of()));
		Response get = api.sendRequest(url, "GET", Map.of());
		// A path that leads nowhere raises a NullPointerException whose message names the path.
		NullPointerException missing = assertThrows(NullPointerException.class,
				() -> api.getInResponse(get, "data.user.email"));
		assertEquals("Could not find element data.user.email in Json Response Body", missing.getMessage());
	}

	@Test
	void closesItsConnectionOnceTheReplyIsRead() throws Exception {
		// Listens on loopback with a backlog of 1, since the test makes only one connection.
		try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			// Answers one request on a connection it keeps open, then reads what the client does next
			CompletableFuture<Integer> afterReply = CompletableFuture.supplyAsync(() -> {
				try (Socket connection = listener.accept()) {
					InputStream in = connection.getInputStream();
					String request = "";
					// Reads one byte at a time until the blank line that ends the headers; a GET
					// sends no body after it.
					while (!request.endsWith("\r\n\r\n")) {
						request += (char) in.read();
					}
					// The reply carries Content-Length 2 and no Connection: close header, so
					// keeping the socket open would be up to the client.
					connection.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\n{}".getBytes());
					// If the client keeps the connection open, the next read times out after 3 s,
					// and the catch turns that into -2.
					connection.setSoTimeout(3000);
					// -1 means end of stream, which is what a client closing its side produces.
					return in.read();
				} catch (Exception e) {
					return -2;
				}
			});

			Response reply = new APICore().sendRequest("http://localhost:" + listener.getLocalPort() + "/", "GET", Map.of());

			assertEquals("{}", reply.getBody());
			// get() waits for the server thread, which takes at most about 3 s because of the
			// socket timeout.
			assertEquals(-1, afterReply.get(), "the client closed the connection");
		}
	}
}
