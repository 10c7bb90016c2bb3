package com.evbemex.libs;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evbemex.utilities.IConstantes;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

/**
 * Posts to the TM4J REST API using the URL, token, project and cycle from IConstantes. Each call
 * creates its own HTTP client and closes it.
 */
public class LibTm4j implements IConstantes {

	/**
	 * Update Status no TM4J
	 * 
	 * @param testCaseKey
	 * @param status
	 * @param description
	 * @return id retornado pelo TM4J, ou null em caso de erro
	 * @throws IOException
	 */
	public String editTestCaseStatus(String testCaseKey, String status, String description) throws IOException {

		CloseableHttpClient httpClient = HttpClientBuilder.create().build();

		// Uses a literal Z with a UTC zone, so 14:30:05 UTC is written as ...T14:30:05Z. The
		// formatter is created per call.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		df.setTimeZone(TimeZone.getTimeZone("UTC"));

		JsonObject body = new JsonObject();
		body.addProperty("projectKey", TM4J_PROJECT);
		body.addProperty("testCaseKey", testCaseKey);
		body.addProperty("testCycleKey", TM4J_CYCLE);
		body.addProperty("statusName", status);
		body.addProperty("actualEndDate", df.format(new Date()));
		body.addProperty("comment", description);
		// The entity is UTF-8 text. The content-type header below declares JSON.
		StringEntity params = new StringEntity(body.toString(), StandardCharsets.UTF_8);

		String id = null;

		try {
			HttpPost request = new HttpPost(TM4J_URL + "/testexecutions");
			request.addHeader("Authorization", "Bearer " + TM4J_TOKEN);
			request.addHeader("content-type", "application/json");
			request.setEntity(params);
			CloseableHttpResponse response = httpClient.execute(request);

			response.getAllHeaders();
			HttpEntity entity = response.getEntity();
			String jsonS = EntityUtils.toString(entity, StandardCharsets.UTF_8);
			// Any failure, including a network error, a non-JSON body or a missing "id", is
			// swallowed, and null is returned.
			id = new JsonParser().parse(jsonS).getAsJsonObject().get("id").getAsString();

		} catch (Exception e) {

		} finally {
			// Runs on both success and failure. The IOException declared by the method can only
			// come from here or from building the entity.
			httpClient.close();
		}
		return id;

	}

	/**
	 * Guarda um id de um ticket no campo test execution do tm4j
	 * 
	 * @param executionId
	 * @param issueId
	 * @return id retornado pelo TM4J, ou null em caso de erro
	 * @throws IOException
	 */
	public String attachIssueToTestCase(String executionId, String issueId) throws IOException {

		CloseableHttpClient httpClient = HttpClientBuilder.create().build();

		// issueId is inserted unquoted, so it must be numeric text. For example, "10001" gives
		// {"issueId":10001, "type": "BLOCKS"}.
		StringEntity params = new StringEntity("{\"issueId\":" + issueId + ", \"type\": \"BLOCKS\"}");

		String id = null;

		try {
			// executionId is inserted into the path as is.
			HttpPost request = new HttpPost(TM4J_URL + "/testexecutions/" + executionId + "/links/issues");
			request.addHeader("Authorization", "Bearer " + TM4J_TOKEN);
			request.addHeader("content-type", "application/json");
			request.setEntity(params);
			CloseableHttpResponse response = httpClient.execute(request);

			response.getAllHeaders();
			HttpEntity entity = response.getEntity();
			String jsonS = EntityUtils.toString(entity, StandardCharsets.UTF_8);
			id = new JsonParser().parse(jsonS).getAsJsonObject().get("id").getAsString();

		} catch (Exception e) {

		} finally {
			httpClient.close();
		}
		return id;

	}

}
