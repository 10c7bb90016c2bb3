/*
 * Stand-in for the MantisConnect client (not served by Maven Central): a session that talks to
 * MantisBT's SOAP API (api/soap/mantisconnect.php) over HTTP, sending the user and password in
 * each call. The XML is built and read with the JDK. See stubs/README.md.
 */
package org.mantisbt.connect;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.xml.parsers.DocumentBuilderFactory;

import org.mantisbt.connect.model.IProject;
import org.mantisbt.connect.model.Issue;
import org.mantisbt.connect.model.MCAttribute;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Only these five issue fields go into mc_issue_add; the client's Issue sends its other fields
 * too, such as priority and severity, which this session never passes to the server.
 */
public class MCSession implements IMCSession {

	private final URL url;
	private final String user;
	private final String password;

	public MCSession(URL url, String user, String password) {
		this.url = url;
		this.user = user;
		this.password = password;
	}

	public IProject getProject(String projectName) throws MCException {
		long id = Long.parseLong(call("mc_project_get_id_from_name", element("project_name", projectName)));
		if (id == 0) {
			throw new MCException("Project " + projectName + " not found");
		}
		return new MCAttribute(id, projectName);
	}

	public long addIssue(Issue issue) throws MCException {
		String project = element("id", String.valueOf(issue.getProject().getId()))
				+ element("name", issue.getProject().getName());
		String data = "<project>" + project + "</project>" + element("summary", issue.getSummary())
				+ element("description", issue.getDescription()) + element("category", issue.getCategory())
				+ element("additional_information", issue.getAdditionalInformation());
		return Long.parseLong(call("mc_issue_add", "<issue>" + data + "</issue>"));
	}

	public void addIssueAttachment(long issueId, String name, String fileType, byte[] content) throws MCException {
		call("mc_issue_attachment_add", element("issue_id", String.valueOf(issueId)) + element("name", name)
				+ element("file_type", fileType) + element("content", Base64.getEncoder().encodeToString(content)));
	}

	/** Sends one operation and returns the text of its "return" element. */
	private String call(String operation, String arguments) throws MCException {
		String envelope = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+ " xmlns:man=\"http://futureware.biz/mantisconnect\"><soapenv:Body><man:" + operation + ">"
				+ element("username", user) + element("password", password) + arguments + "</man:" + operation
				+ "></soapenv:Body></soapenv:Envelope>";
		try {
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			connection.setRequestProperty("SOAPAction", "http://futureware.biz/mantisconnect/" + operation);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(envelope.getBytes(StandardCharsets.UTF_8));
			}
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
					: connection.getErrorStream();
			byte[] reply = in == null ? new byte[0] : in.readAllBytes();
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder()
					.parse(new ByteArrayInputStream(reply));
			NodeList fault = document.getElementsByTagName("faultstring");
			if (fault.getLength() > 0) {
				throw new MCException(fault.item(0).getTextContent());
			}
			NodeList result = document.getElementsByTagName("return");
			if (result.getLength() == 0) {
				throw new MCException(operation + ": no return in the reply");
			}
			return result.item(0).getTextContent().trim();
		} catch (MCException e) {
			throw e;
		} catch (Exception e) {
			throw new MCException(operation + ": " + e);
		}
	}

	private static String element(String name, String value) {
		String text = value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + name + ">" + text + "</" + name + ">";
	}
}
