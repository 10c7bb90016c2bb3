/*
 * Stand-in for a Jira server: the REST v2 calls of LibJira (project, issue, attachments) with
 * Basic auth. Projects and their issue types come from stubs/standins.json; issues and attachments
 * are kept in memory. See stubs/README.md.
 */
package standins;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JiraStandIn extends HttpStandIn {

	/** Each issue as created: "id", "key" and "fields". */
	public final List<JsonObject> issues = new ArrayList<>();
	/** Each attachment: "issueId", "filename", "size". */
	public final List<Map<String, String>> attachments = new ArrayList<>();

	private final Map<String, JsonArray> issueTypes = new HashMap<>();
	private final String user;
	private final String key;

	public JiraStandIn(String url, String user, String key, JsonObject data) throws Exception {
		super(url);
		this.user = user;
		this.key = key;
		int typeId = 10001;
		for (JsonElement project : data.getAsJsonArray("projects")) {
			JsonArray types = new JsonArray();
			for (JsonElement name : project.getAsJsonObject().getAsJsonArray("issueTypes")) {
				JsonObject type = new JsonObject();
				type.addProperty("id", String.valueOf(typeId++));
				type.add("name", name);
				types.add(type);
			}
			issueTypes.put(project.getAsJsonObject().get("key").getAsString(), types);
		}
	}

	@Override
	protected void handle(HttpExchange exchange, String method, String path) throws Exception {
		if (!basic(exchange, user, key)) {
			error(exchange, 401, "You are not authenticated");
		} else if (method.equals("GET") && path.startsWith("/rest/api/2/project/")) {
			String projectKey = path.substring("/rest/api/2/project/".length());
			if (!issueTypes.containsKey(projectKey)) {
				error(exchange, 404, "No project could be found with key '" + projectKey + "'.");
				return;
			}
			JsonObject project = new JsonObject();
			project.addProperty("key", projectKey);
			project.add("issueTypes", issueTypes.get(projectKey));
			json(exchange, 200, project);
		} else if (method.equals("POST") && path.equals("/rest/api/2/issue")) {
			JsonObject fields = json(exchange).getAsJsonObject().getAsJsonObject("fields");
			JsonObject project = fields.getAsJsonObject("project");
			JsonObject type = fields.getAsJsonObject("issuetype");
			if (project == null || !issueTypes.containsKey(project.get("key").getAsString())) {
				error(exchange, 400, "project is required");
			} else if (type == null || !issueTypes.get(project.get("key").getAsString()).toString()
					.contains("\"id\":\"" + type.get("id").getAsString() + "\"")) {
				error(exchange, 400, "valid issue type is required");
			} else if (!fields.has("summary") || fields.get("summary").getAsString().isEmpty()) {
				error(exchange, 400, "You must specify a summary of the issue.");
			} else {
				JsonObject issue = new JsonObject();
				// Ids count up from 10000, and the key number counts the issues of every project
				// together, so a project's first issue ends in -2 if one issue already exists in
				// another project. Real Jira numbers keys per project.
				issue.addProperty("id", String.valueOf(10000 + issues.size()));
				issue.addProperty("key", project.get("key").getAsString() + "-" + (issues.size() + 1));
				issue.add("fields", fields);
				issues.add(issue);
				JsonObject created = new JsonObject();
				created.add("id", issue.get("id"));
				created.add("key", issue.get("key"));
				json(exchange, 201, created);
			}
		} else if (method.equals("POST") && path.matches("/rest/api/2/issue/[^/]+/attachments")) {
			String issueId = path.split("/")[5];
			if (!"no-check".equals(exchange.getRequestHeaders().getFirst("X-Atlassian-Token"))) {
				error(exchange, 403, "XSRF check failed");
			} else if (issues.stream().noneMatch(issue -> issue.get("id").getAsString().equals(issueId))) {
				error(exchange, 404, "Issue does not exist");
			} else {
				JsonArray added = new JsonArray();
				for (Multipart part : Multipart.parse(exchange.getRequestHeaders().getFirst("Content-Type"), body(exchange))) {
					if ("file".equals(part.name)) {
						attachments.add(Map.of("issueId", issueId, "filename", part.fileName, "size",
								String.valueOf(part.content.length)));
						JsonObject attachment = new JsonObject();
						attachment.addProperty("filename", part.fileName);
						attachment.addProperty("size", part.content.length);
						added.add(attachment);
					}
				}
				json(exchange, 200, added);
			}
		} else {
			error(exchange, 404, "No resource " + method + " " + path);
		}
	}
}
