package com.evbemex.utilities;

/**
 * Body and HTTP status code of a request sent through APICore.
 */
public class Response {

	private String body;
	private String statusCode;

	public Response(String body, String statusCode) {
		this.body = body;
		this.statusCode = statusCode;
	}

	public String getBody() {
		return body;
	}

	public String getStatusCode() {
		return statusCode;
	}
}
