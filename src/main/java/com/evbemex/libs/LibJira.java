/*
 * Static helpers that look up an issue type id, create an issue and attach a file through the Jira
 * REST API. Every request goes through send, which adds the Basic auth header, opens a fresh HTTP
 * client and closes it once RestCall.send has read and parsed the reply, so nothing is kept
 * between calls. A reply status of 300 or more reaches the caller as an IOException. createIssue
 * has JsonDataProvider write writeIssue.json to the working directory first and then posts that
 * file as the request body.
 */
package com.evbemex.libs;

import com.evbemex.dataprovider.JsonDataProvider;
import com.evbemex.utilities.IConstantes;
import com.google.gson.JsonElement;

import java.io.File;
import java.io.IOException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * Jira REST v2 on JIRA_URL, with Basic auth JIRA_USERNAME:JIRA_KEY.
 */
public class LibJira implements IConstantes {

	/**
	 * Id of the issue type named issueTypeName in the project projectKey.
	 */
	public static String getProjectIssueId(String projectKey, String issueTypeName) throws IOException {
		JsonElement project = send(new HttpGet(JIRA_URL + "/rest/api/2/project/" + projectKey));
		// Walks the project's issueTypes array and returns the id of the first type whose name
		// equals issueTypeName exactly, with letter case counted.
		for (JsonElement type : project.getAsJsonObject().getAsJsonArray("issueTypes")) {
			if (issueTypeName.equals(type.getAsJsonObject().get("name").getAsString())) {
				return type.getAsJsonObject().get("id").getAsString();
			}
		}
		// Only reached when no issue type in the project has that name.
		throw new IOException("Issue type " + issueTypeName + " not found in project " + projectKey);
	}

	/**
	 * Creates the issue from the file that JsonDataProvider.writeIssueJson writes and returns its
	 * numeric id.
	 */
	public static String createIssue(String projectKey, String issueTypeId, String summary, String description)
			throws IOException {
		new JsonDataProvider().writeIssueJson(projectKey, issueTypeId, summary, description);
		HttpPost post = new HttpPost(JIRA_URL + "/rest/api/2/issue");
		// The relative path resolves against the working directory, which is where writeIssueJson
		// has just written the file.
		post.setEntity(new FileEntity(new File("writeIssue.json"), ContentType.APPLICATION_JSON));
		return send(post).getAsJsonObject().get("id").getAsString();
	}

	public static void attachFile(String issueId, File file) throws IOException {
		HttpPost post = new HttpPost(JIRA_URL + "/rest/api/2/issue/" + issueId + "/attachments");
		// Jira's XSRF check rejects multipart attachment uploads that lack this header.
		post.addHeader("X-Atlassian-Token", "no-check");
		post.setEntity(MultipartEntityBuilder.create().addBinaryBody("file", file).build());
		send(post);
	}

	private static JsonElement send(HttpUriRequest request) throws IOException {
		request.addHeader("Authorization", RestCall.basic(JIRA_USERNAME, JIRA_KEY));
		try (CloseableHttpClient client = HttpClients.createDefault()) {
			return RestCall.send(client, request);
		}
	}
}
