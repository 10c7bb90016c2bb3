package com.evbemex.core;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.evbemex.utilities.Response;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpRequest;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.openqa.selenium.InvalidArgumentException;

public class APICore {

	/**
	 * APICore send a request without body
	 * @param uri
	 * @param method
	 * @param requestHeaders
	 * @return Response
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public Response sendRequest(String uri, String method, 
			Map<String,String> requestHeaders) throws ClientProtocolException, IOException{
		return makeRequest(uri, method, requestHeaders, null, null);
	}

	/**
	 * APICore send a request with a JSON body (used by Post and Put)
	 * @param uri
	 * @param method
	 * @param requestHeaders
	 * @param jsonBody
	 * @return Response
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	public Response sendRequest(String uri, String method, 
			Map<String,String> requestHeaders, String jsonBody) throws ClientProtocolException, IOException{
		return makeRequest(uri, method, requestHeaders, "JSON", jsonBody);
	}
	
	
	/**
	 * Make the Request with the given parameters
	 * @param uri
	 * @param method
	 * @param requestHeaders
	 * @param bodyDataType
	 * @param body
	 * @return Response
	 * @throws ClientProtocolException
	 * @throws IOException
	 */
	private Response makeRequest(String uri, String method, 
			Map<String,String> requestHeaders, String bodyDataType, String body) throws ClientProtocolException, IOException{
		// The client is closed on the way out, which releases its connections and the response.
		try (CloseableHttpClient httpClient = HttpClientBuilder.create().build()) { // client HTTP
		
		
			// Upper-cased so "get" and "Get" both match. Any other verb throws
			// InvalidArgumentException.
			switch (method.toUpperCase()) {
			case "POST":
				HttpPost post = new HttpPost(uri);
				fillHeaders(requestHeaders, post);
			
				// True only for the "JSON" literal passed by the body overload. The overload without a
				// body never attaches an entity, even for POST.
				if(bodyDataType == "JSON"){
					// The entity is text/plain in UTF-8, so a JSON Content-Type has to come from
					// requestHeaders.
					StringEntity params = new StringEntity(body, StandardCharsets.UTF_8);
					post.setEntity(params);
				}
				CloseableHttpResponse response = httpClient.execute(post);
				response.getAllHeaders();

				HttpEntity entity = response.getEntity();
				// UTF-8 is used only when the response declares no charset.
				String jsonS = entity == null ? "" : EntityUtils.toString(entity,StandardCharsets.UTF_8);
				Integer responseCode = response.getStatusLine().getStatusCode();
				return new Response(jsonS,responseCode.toString());
			case "GET":
				HttpGet get = new HttpGet(uri);
				fillHeaders(requestHeaders, get);
				response = httpClient.execute(get);
				response.getAllHeaders();
				entity = response.getEntity();
				jsonS = entity == null ? "" : EntityUtils.toString(entity,StandardCharsets.UTF_8);
				responseCode = response.getStatusLine().getStatusCode();
				return new Response(jsonS,responseCode.toString());
			case "PUT":
				HttpPut put = new HttpPut(uri);
				fillHeaders(requestHeaders, put);
				if(bodyDataType == "JSON"){
					StringEntity params = new StringEntity(body, StandardCharsets.UTF_8);
					put.setEntity(params);
				}
				response = httpClient.execute(put);
				response.getAllHeaders();
				entity = response.getEntity();
				jsonS = entity == null ? "" : EntityUtils.toString(entity,StandardCharsets.UTF_8);
				responseCode = response.getStatusLine().getStatusCode();
				return new Response(jsonS,responseCode.toString());

			case "DELETE":
				HttpDelete delete = new HttpDelete(uri);
				fillHeaders(requestHeaders, delete);
				response = httpClient.execute(delete);
				response.getAllHeaders();
				entity = response.getEntity();
				jsonS = entity == null ? "" : EntityUtils.toString(entity,StandardCharsets.UTF_8);
				responseCode = response.getStatusLine().getStatusCode();
				return new Response(jsonS,responseCode.toString());
			default:
				throw new InvalidArgumentException("Invalid Request method");
			}
		
		}
	}
	
	/**
	 * Add the headers to the request of the Client
	 * @param requestHeaders
	 * @param request
	 */
	private void fillHeaders(Map<String,String>  requestHeaders,HttpRequest request){
		// requestHeaders must not be null. Pass an empty map to send no headers.
		for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
			request.addHeader(entry.getKey(), entry.getValue());
		}
	}
	
	/**
	 * Get the inner element that the user is looking in the Json Response Body
	 * @param response
	 * @param element
	 * @return String
	 */
	public String getInResponse(Response response,String element){
		String jsonS = response.getBody();
		try{
			if(!element.contains(".")){
				// The leaf comes back through toString, so a JSON string keeps its quote
				// characters: {"a":"x"} with "a" gives "x" with the quotes. A missing key makes
				// get return null, and toString then throws NullPointerException.
				return new JsonParser().parse(jsonS).getAsJsonObject().get(element).toString();
			}else{
				// Splits at the first dot and recurses on the remainder. For "data.user.id" it
				// looks up "data", then resolves "user.id" inside that value.
				String res = element.substring(0, element.indexOf('.'));
				String end = element.substring(element.indexOf('.')+1);
				try{
				JsonElement last = new JsonParser().
						parse(jsonS)
						.getAsJsonObject()
						.get(res);
				// The "200" only fills the Response constructor. This method reads nothing but the
				// body while walking the path.
				return getInResponse(new Response(last.toString(), "200"), end);
				}catch(IllegalStateException e) {
					// Reached when the value under res is not a JSON object, such as an array. The
					// rest of the path is then dropped and the whole array text is returned: for
					// {"items":[1,2]} and "items.0" the result is [1,2].
					JsonElement last = new JsonParser().
							parse(jsonS)
							.getAsJsonObject()
							.get(res)
							.getAsJsonArray();
					return last.toString();
				}
			}
		}catch(NullPointerException n){
			// Nested levels rethrow this same type, so the outermost call's message names the full
			// path.
			throw new NullPointerException("Could not find element " + element + " in Json Response Body");
		}
	}
}
