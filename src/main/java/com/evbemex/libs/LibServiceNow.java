/*
 * Sets the status and comments of a test case instance and uploads attachments to it through the
 * ServiceNow Table and Attachment APIs. Both public methods first turn the test number into the
 * record's sys_id with a table query, so each call makes two requests. send adds Basic auth and a
 * JSON Accept header and uses a fresh client each time. An unknown number ends in an IOException
 * from getSysId before any record is changed.
 */
package com.evbemex.libs;

import com.evbemex.utilities.IConstantes;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.tika.Tika;

/**
 * ServiceNow Table and Attachment APIs on SERVICENOW_URL, with Basic auth
 * SERVICENOW_USER:SERVICENOW_PASSWORD. Results go to the test case instance whose number is
 * testNumber.
 */
public class LibServiceNow implements IConstantes {

	/**
	 * Every query, update and attachment in this class targets this one table.
	 */
	private static final String TABLE = "tm_test_instance";

	public static void setStatus(String status, String comment, String testNumber) throws IOException {
		JsonObject fields = new JsonObject();
		fields.addProperty("status", status);
		fields.addProperty("comments", comment);
		// A PATCH to the record's sys_id changes only the status and comments fields sent in the
		// body.
		HttpPatch patch = new HttpPatch(SERVICENOW_URL + "/api/now/table/" + TABLE + "/" + getSysId(testNumber));
		patch.setEntity(new StringEntity(fields.toString(), ContentType.APPLICATION_JSON));
		send(patch);
	}

	public static void attachFile(String filePath, String testNumber) throws IOException {
		File file = new File(filePath);
		// Only the file name is URL-encoded here; TABLE is a constant and the sys_id comes back
		// from the server.
		HttpPost post = new HttpPost(SERVICENOW_URL + "/api/now/attachment/file?table_name=" + TABLE
				+ "&table_sys_id=" + getSysId(testNumber) + "&file_name=" + encode(file.getName()));
		// Tika picks the content type from the file's name and leading bytes; for example, a PNG
		// screenshot is sent as image/png.
		post.setEntity(new FileEntity(file, ContentType.create(new Tika().detect(file))));
		send(post);
	}

	private static String getSysId(String testNumber) throws IOException {
		// sysparm_limit=1 means that if several records share the number, the first one the server
		// returns is used.
		JsonArray found = send(new HttpGet(SERVICENOW_URL + "/api/now/table/" + TABLE + "?sysparm_limit=1&sysparm_query="
				+ encode("number=" + testNumber))).getAsJsonObject().getAsJsonArray("result");
		if (found.size() == 0) {
			throw new IOException("Test case instance " + testNumber + " not found");
		}
		return found.get(0).getAsJsonObject().get("sys_id").getAsString();
	}

	/**
	 * Form-encodes in UTF-8: a space becomes + and = becomes %3D, so number=TI001 goes out as
	 * number%3DTI001.
	 */
	private static String encode(String value) {
		return URLEncoder.encode(value, StandardCharsets.UTF_8);
	}

	private static JsonElement send(HttpUriRequest request) throws IOException {
		request.addHeader("Authorization", RestCall.basic(SERVICENOW_USER, SERVICENOW_PASSWORD));
		request.addHeader("Accept", "application/json");
		try (CloseableHttpClient client = HttpClients.createDefault()) {
			return RestCall.send(client, request);
		}
	}
}
