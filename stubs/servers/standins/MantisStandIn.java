/*
 * Stand-in for a MantisBT server: the SOAP calls of api/soap/mantisconnect.php that the
 * MantisConnect client in stubs/client sends. Projects come from stubs/standins.json; issues and
 * attachments are kept in memory. A wrong user or password, or an unknown project or issue, is a
 * SOAP fault. See stubs/README.md.
 */
package standins;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MantisStandIn extends HttpStandIn {

	/** Each issue holds its fields by SOAP name, "id" and "project_id". */
	public final List<Map<String, String>> issues = new ArrayList<>();
	/** Each attachment holds "issue_id", "name", "file_type" and "size"; its bytes are in contents. */
	public final List<Map<String, String>> attachments = new ArrayList<>();
	public final List<byte[]> contents = new ArrayList<>();

	private final Map<String, Integer> projects = new HashMap<>();
	private final String user;
	private final String password;

	public MantisStandIn(String url, String user, String password, JsonObject data) throws Exception {
		super(url);
		this.user = user;
		this.password = password;
		for (JsonElement project : data.getAsJsonArray("projects")) {
			projects.put(project.getAsString(), projects.size() + 1);
		}
	}

	@Override
	protected void handle(HttpExchange exchange, String method, String path) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		// A body that is not XML throws here and is answered by the base class as a plain-text
		// 500, not as a SOAP fault.
		Element envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body(exchange)))
				.getDocumentElement();
		Element call = firstChild(firstChild(envelope, "Body"), null);
		String operation = call.getLocalName();
		if (!user.equals(text(call, "username")) || !password.equals(text(call, "password"))) {
			fault(exchange, "Access denied");
			return;
		}
		String result;
		switch (operation) {
		case "mc_project_get_id_from_name":
			result = String.valueOf(projects.getOrDefault(text(call, "project_name"), 0));
			break;
		case "mc_issue_add":
			Element issue = firstChild(call, "issue");
			String projectId = text(firstChild(issue, "project"), "id");
			if (!projects.containsValue(Integer.valueOf(projectId))) {
				fault(exchange, "Project '" + projectId + "' does not exist.");
				return;
			}
			Map<String, String> record = new HashMap<>();
			for (Node field = issue.getFirstChild(); field != null; field = field.getNextSibling()) {
				if (field instanceof Element && !"project".equals(field.getLocalName())) {
					// Each field is kept as its flat text content, so a nested field such as one
					// with an id and a name collapses into one string. MantisBT keeps such fields
					// as structured data.
					record.put(field.getLocalName(), field.getTextContent());
				}
			}
			record.put("project_id", projectId);
			record.put("id", String.valueOf(issues.size() + 1));
			issues.add(record);
			result = record.get("id");
			break;
		case "mc_issue_attachment_add":
			String issueId = text(call, "issue_id");
			if (Integer.parseInt(issueId) < 1 || Integer.parseInt(issueId) > issues.size()) {
				fault(exchange, "Issue '" + issueId + "' does not exist.");
				return;
			}
			byte[] content = Base64.getMimeDecoder().decode(text(call, "content"));
			attachments.add(new HashMap<>(Map.of("issue_id", issueId, "name", text(call, "name"), "file_type",
					text(call, "file_type"), "size", String.valueOf(content.length))));
			contents.add(content);
			result = String.valueOf(attachments.size());
			break;
		default:
			// Only these three operations are served, and every other MantisConnect operation is
			// answered with a fault here.
			fault(exchange, "Operation " + operation + " is not available");
			return;
		}
		reply(exchange, 200, "text/xml; charset=utf-8", envelope("<ns1:" + operation
				+ "Response xmlns:ns1=\"http://futureware.biz/mantisconnect\"><return>" + result + "</return></ns1:"
				+ operation + "Response>"));
	}

	private static Element firstChild(Element parent, String localName) {
		for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
			if (node instanceof Element && (localName == null || localName.equals(node.getLocalName()))) {
				return (Element) node;
			}
		}
		throw new IllegalArgumentException("no " + localName + " in " + parent.getLocalName());
	}

	private static String text(Element parent, String localName) {
		return firstChild(parent, localName).getTextContent();
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><SOAP-ENV:Envelope"
				+ " xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>" + body
				+ "</SOAP-ENV:Body></SOAP-ENV:Envelope>";
	}

	private static void fault(HttpExchange exchange, String message) throws Exception {
		reply(exchange, 500, "text/xml; charset=utf-8", envelope("<SOAP-ENV:Fault><faultcode>SOAP-ENV:Client</faultcode>"
				+ "<faultstring>" + message + "</faultstring></SOAP-ENV:Fault>"));
	}
}
