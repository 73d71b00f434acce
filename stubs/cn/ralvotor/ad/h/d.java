/*
 * Stand-in for the ad library's request interceptor that HttpRequester registers: it asks for a
 * gzip-encoded answer unless the request already names an encoding.
 */
package cn.ralvotor.ad.h;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

public class d implements HttpRequestInterceptor {

	private final HttpRequester requester;

	public d(HttpRequester requester) {
		this.requester = requester;
	}

	public void process(HttpRequest request, HttpContext context) {
		if (!request.containsHeader("Accept-Encoding"))
			request.addHeader("Accept-Encoding", "gzip");
	}
}
