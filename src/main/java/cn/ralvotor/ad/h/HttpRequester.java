/*
 * Sends HTTP requests through one shared, lazily built client that holds a thread-safe connection
 * pool and speaks HTTP/1.1 with UTF-8 defaults. getStream runs a GET and hands back the raw body
 * stream on status 200. post sends an optional UTF-8 string body and returns the whole response as
 * text, or "fail" for any other status. Both methods log an I/O failure through d.c and rethrow it
 * to the caller.
 */
package cn.ralvotor.ad.h;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpRequester {
	
	/**
	 * Built on the first getInstance call and reused by every later call.
	 */
	private static HttpRequester instance;
	
	private HttpClient client;
	
	private HttpRequester(){
		// The client is built once here, so getStream and post share one pool and one set of
		// interceptors.
		client=createClient();
	}
	
	public static HttpRequester getInstance(){
		if(instance==null)
			instance=new HttpRequester();
		return instance;
	}
	
	/**
	 * Takes the charset parameter of the first Content-Type element: "text/html; charset=GBK"
	 * gives "GBK", and "application/json" gives UTF-8. The result is null only when the header is
	 * missing altogether.
	 */
	private String getCharset(HttpEntity entity){
		
		String charset=null;
		
		Header contentType = entity.getContentType();
        if (contentType != null)
        {
        	HeaderElement values[] = contentType.getElements();
        	if (values.length > 0)
        	{
        		NameValuePair param = values[0].getParameterByName("charset");
        		if (param != null)
        		{
        			charset = param.getValue();
        		}
        	}
        	
        	if (charset == null)
        	{
        		charset = HTTP.UTF_8;  
        	}
        }
        
        return charset;
	}
	
	private HttpClient createClient() {
        
		HttpParams params = new BasicHttpParams();  
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);  
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);  
        // With expect-continue on, a request with a body first sends an Expect: 100-continue
        // header and waits for the server's interim reply.
        HttpProtocolParams.setUseExpectContinue(params, true);  
        HttpConnectionParams.setConnectionTimeout(params, 30000);
          
        SchemeRegistry schReg = new SchemeRegistry();  
        schReg.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));  
        schReg.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));  
       
        // A thread-safe manager lets the one shared client run requests from several threads at
        // once.
        ClientConnectionManager conMgr = new ThreadSafeClientConnManager(params, schReg);  
        DefaultHttpClient httpClient = new DefaultHttpClient(conMgr, params);
        
        // Both interceptors are handed this instance, and every request and response from the
        // client passes through them.
        httpClient.addRequestInterceptor(new d(this));
        httpClient.addResponseInterceptor(new c(this));

        return httpClient;
	}
	
	/**
	 * Returns the live entity stream only for status 200 and null for any other status. On 200 the
	 * pooled connection stays held until the caller reads the stream to the end or closes it.
	 */
	public InputStream getStream(String url) throws ConnectTimeoutException, IOException{
		InputStream inputStream=null;
		try {
			HttpGet get=new HttpGet(url);
			HttpResponse response = client.execute(get);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){ 
				HttpEntity entity = response.getEntity();

				inputStream=entity.getContent();
			}else{
				// Reading the unwanted body to its end returns the pooled connection. Without
				// this, each non-200 reply would keep a connection checked out.
				EntityUtils.consume(response.getEntity());
				inputStream=null;
			}
		}catch (ConnectTimeoutException ce) {
			cn.ralvotor.ad.a.d.c(ce.getMessage());
			throw ce;
		}catch (IOException e) {
			cn.ralvotor.ad.a.d.c(e.getMessage());
			throw e;
		}
		
		return inputStream;
	}
	
	public String post(String url,String post) throws ConnectTimeoutException, IOException{
		
		cn.ralvotor.ad.a.d.b("post url:" + url);
		cn.ralvotor.ad.a.d.b("post request:" + post);
		
		String postRsp=null;
		
		try {
			HttpPost httpPost = new HttpPost(url);
			
			// A null or empty string sends the POST with no body at all.
			if(post!=null&&!post.equalsIgnoreCase(""))
				httpPost.setEntity(new StringEntity(post, HTTP.UTF_8));
			
			HttpResponse httpResponse=client.execute(httpPost);
			
			cn.ralvotor.ad.a.d.b("post response status:"+httpResponse.getStatusLine().getStatusCode());
			
			if(httpResponse.getStatusLine().getStatusCode()==HttpStatus.SC_OK){

				HttpEntity entity = httpResponse.getEntity();
				if (entity != null) {
					// The body is decoded with getCharset's result. A 200 reply with no entity
					// leaves postRsp null.
					postRsp = EntityUtils.toString(entity, getCharset(entity));
				}
				
			}else{
				EntityUtils.consume(httpResponse.getEntity());
				// A non-200 status yields the literal "fail", which is distinct from the null of a
				// 200 reply that has no body.
				postRsp="fail";
			}
		
		} catch (ConnectTimeoutException ce) {
			cn.ralvotor.ad.a.d.c(ce.getMessage());
			throw ce;
		} catch (IOException e) {
			cn.ralvotor.ad.a.d.c(e.getMessage());
			throw e;
		}

		cn.ralvotor.ad.a.d.b("post resp:" + postRsp);

		return postRsp;
	}
	
}
