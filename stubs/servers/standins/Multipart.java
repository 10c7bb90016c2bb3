/*
 * Stand-in support: reads a multipart/form-data body into its parts (see stubs/README.md).
 */
package standins;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Multipart {

	public final String name;
	public final String fileName;
	public final byte[] content;

	private Multipart(String name, String fileName, byte[] content) {
		this.name = name;
		this.fileName = fileName;
		this.content = content;
	}

	public static List<Multipart> parse(String contentType, byte[] body) {
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType == null ? "" : contentType);
		if (!boundary.find()) {
			throw new IllegalArgumentException("not multipart: " + contentType);
		}
		// ISO-8859-1 keeps every byte as one char, so binary parts come back unchanged.
		String text = new String(body, StandardCharsets.ISO_8859_1);
		List<Multipart> parts = new ArrayList<>();
		for (String part : text.split("--" + Pattern.quote(boundary.group(1)))) {
			int headersEnd = part.indexOf("\r\n\r\n");
			if (headersEnd < 0) {
				continue;
			}
			String headers = part.substring(0, headersEnd);
			Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(headers);
			Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			String content = part.substring(headersEnd + 4, part.length() - 2);
			parts.add(new Multipart(name.find() ? name.group(1) : null, file.find() ? file.group(1) : null,
					content.getBytes(StandardCharsets.ISO_8859_1)));
		}
		return parts;
	}

	public String text() {
		return new String(content, StandardCharsets.UTF_8);
	}
}
