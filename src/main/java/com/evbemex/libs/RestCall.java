package com.evbemex.libs;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Sends one REST request for LibJira, LibServiceNow and LibMicroFocus and reads the JSON reply.
 * A status of 300 or more becomes an IOException with the reply in its message.
 */
final class RestCall {

	private RestCall() {
	}

	static JsonElement send(CloseableHttpClient client, HttpUriRequest request) throws IOException {
		try (CloseableHttpResponse response = client.execute(request)) {
			String body = response.getEntity() == null ? ""
					: EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
			int status = response.getStatusLine().getStatusCode();
			if (status >= 300) {
				throw new IOException(request.getMethod() + " " + request.getURI() + ": " + status + " " + body);
			}
			return body.trim().isEmpty() ? JsonNull.INSTANCE : new JsonParser().parse(body);
		}
	}

	static String basic(String user, String password) {
		return "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
	}
}
