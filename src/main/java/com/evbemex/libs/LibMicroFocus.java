/*
 * Creates defects and attaches files to them in an ALM project over REST. Each public call first
 * gets its client from signIn, which authenticates and then opens a site session on that client,
 * so the defect request sent next goes out with whatever cookies those two replies set. The caller
 * closes the client when its call ends. Defect fields travel in the shape addField builds: a
 * Fields array whose entries each hold a Name and a one-element values list.
 */
package com.evbemex.libs;

import com.evbemex.utilities.IConstantes;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * Micro Focus ALM REST on MICROFOCUS_URL: each call signs in with MICROFOCUS_USERNAME and
 * MICROFOCUS_KEY and opens a site session, whose cookies the client keeps, then works on the
 * defects of MICROFOCUS_DOMAIN / MICROFOCUS_PROJECT.
 */
public class LibMicroFocus implements IConstantes {

	/**
	 * @return the id of the new defect
	 */
	public static String createDefect(String name, String description) throws IOException {
		JsonArray fields = new JsonArray();
		addField(fields, "name", name);
		addField(fields, "description", description);
		addField(fields, "detected-by", MICROFOCUS_USERNAME);
		addField(fields, "owner", MICROFOCUS_OWNER);
		addField(fields, "severity", MICROFOCUS_SEVERITY);
		// Date only, formatted in the JVM's default time zone with the pattern yyyy-MM-dd and no
		// time part.
		addField(fields, "creation-time", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		JsonObject defect = new JsonObject();
		defect.add("Fields", fields);

		HttpPost post = new HttpPost(defectsUrl());
		// Asks for a JSON reply, because RestCall.send parses whatever body comes back as JSON.
		post.addHeader("Accept", "application/json");
		post.setEntity(new StringEntity(defect.toString(), ContentType.APPLICATION_JSON));
		try (CloseableHttpClient client = signIn()) {
			JsonElement created = RestCall.send(client, post);
			// The reply describes the new defect in the same Fields shape, and the id is the first
			// entry of the values list of the field named id.
			for (JsonElement field : created.getAsJsonObject().getAsJsonArray("Fields")) {
				if ("id".equals(field.getAsJsonObject().get("Name").getAsString())) {
					return field.getAsJsonObject().getAsJsonArray("values").get(0).getAsJsonObject().get("value")
							.getAsString();
				}
			}
		}
		// Reached when the reply holds no field named id; the try-with-resources has already
		// closed the client by then.
		throw new IOException("ALM did not return the id of the defect " + name);
	}

	public static void attachFile(String defectId, File file) throws IOException {
		HttpPost post = new HttpPost(defectsUrl() + "/" + defectId + "/attachments");
		post.addHeader("Accept", "application/json");
		// Sends the file name as a text part of its own, next to the binary part that carries the
		// file's bytes.
		post.setEntity(MultipartEntityBuilder.create().addTextBody("filename", file.getName())
				.addBinaryBody("file", file).build());
		try (CloseableHttpClient client = signIn()) {
			RestCall.send(client, post);
		}
	}

	/**
	 * Collection URL for the project's defects; attachFile appends /{defectId}/attachments to it.
	 */
	private static String defectsUrl() {
		return MICROFOCUS_URL + "/rest/domains/" + MICROFOCUS_DOMAIN + "/projects/" + MICROFOCUS_PROJECT + "/defects";
	}

	/**
	 * For example, addField(fields, "severity", "2") appends
	 * {"Name":"severity","values":[{"value":"2"}]} to fields.
	 */
	private static void addField(JsonArray fields, String name, String value) {
		JsonObject entry = new JsonObject();
		entry.addProperty("value", value);
		JsonArray values = new JsonArray();
		values.add(entry);
		JsonObject field = new JsonObject();
		field.addProperty("Name", name);
		field.add("values", values);
		fields.add(field);
	}

	/**
	 * Returns an open client that the caller must close. If either step fails, the client is
	 * closed here and the IOException is rethrown, so the caller never gets a client it would have
	 * to clean up.
	 */
	private static CloseableHttpClient signIn() throws IOException {
		CloseableHttpClient client = HttpClients.createDefault();
		try {
			HttpGet authenticate = new HttpGet(MICROFOCUS_URL + "/authentication-point/authenticate");
			authenticate.addHeader("Authorization", RestCall.basic(MICROFOCUS_USERNAME, MICROFOCUS_KEY));
			RestCall.send(client, authenticate);
			// Runs after authenticate and on the same client, so any cookie the authentication
			// reply set is sent with this request.
			RestCall.send(client, new HttpPost(MICROFOCUS_URL + "/rest/site-session"));
			return client;
		} catch (IOException e) {
			client.close();
			throw e;
		}
	}
}
