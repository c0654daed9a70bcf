/*
 * Builds a GET URL from a base address and encoded parameters, sends it with HttpURLConnection,
 * and keeps the decoded body only for 2xx replies.
 */
package com.app.weatherclock;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A GET with URL-encoded query parameters; the UTF-8 body of a 2xx answer is the response.
 */
public class HttpRequest {
	public enum HttpMethod { GET }

	public String url;
	public StringBuilder query = new StringBuilder();
	public String response;

	public HttpRequest(String url) {
		this.url = url;
	}

	public void addParam(String key, String value) {
		// Example: adding city=tehran and then ids=a,b gives city=tehran&ids=a%2Cb, because
		// Uri.encode escapes the comma.
		query.append(query.length() == 0 ? "" : "&").append(Uri.encode(key)).append('=').append(Uri.encode(value));
	}

	public void send(HttpMethod method) throws Exception {
		// The response is cleared first so that a failing send never leaves an earlier body
		// behind. Timeouts and I/O errors propagate to the caller.
		response = null;
		String u = query.length() == 0 ? url : url + (url.contains("?") ? "&" : "?") + query;
		HttpURLConnection con = (HttpURLConnection) new URL(u).openConnection();
		con.setConnectTimeout(15000);
		con.setReadTimeout(15000);
		con.setRequestMethod(method.name());
		try {
			// Any non-2xx status, such as 404, returns with response still null.
			if (con.getResponseCode() / 100 != 2) return;
			InputStream in = con.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
			response = out.toString("UTF-8");
		} finally {
			con.disconnect();
		}
	}

	/** The body of the last send, null when it failed. */
	public String getResponse() {
		return response;
	}
}
