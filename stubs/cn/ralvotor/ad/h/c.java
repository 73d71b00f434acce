/*
 * Stand-in for the ad library's response interceptor that HttpRequester registers: it hands on a
 * gzip-encoded entity decompressed.
 */
package cn.ralvotor.ad.h;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.entity.GzipDecompressingEntity;
import org.apache.http.protocol.HttpContext;

public class c implements HttpResponseInterceptor {

	private final HttpRequester requester;

	public c(HttpRequester requester) {
		this.requester = requester;
	}

	public void process(HttpResponse response, HttpContext context) {
		HttpEntity entity = response.getEntity();
		Header encoding = entity == null ? null : entity.getContentEncoding();
		if (encoding == null)
			return;
		for (HeaderElement element : encoding.getElements()) {
			if ("gzip".equalsIgnoreCase(element.getName())) {
				response.setEntity(new GzipDecompressingEntity(entity));
				return;
			}
		}
	}
}
