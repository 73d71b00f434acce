/*
 * Starts a local JDK HttpServer on a free port before each test and stops it after. The server's
 * single handler takes its status and content type from the request path, echoes the query string
 * back as the body, and records what it received. The tests call the HttpRequester singleton's
 * getStream and post against it. They check how each call decodes charsets and gzip, what it
 * returns on error statuses, and that connections are released. The last test checks that a
 * refused connection is logged and rethrown.
 */
package cn.ralvotor.ad.h;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HttpRequesterTest {

	/**
	 * Rebuilt for every test, so no context or state carries over between tests.
	 */
	HttpServer server;

	/**
	 * Scheme, loopback host and the port the system picked; each test appends a route to it.
	 */
	String base;

	// What the server last received: the method, the request's Accept-Encoding and its body.
	volatile String received;

	@Before
	public void startServer() throws IOException {
		// Port 0 lets the system choose a free port, so parallel or repeated runs don't clash; a
		// backlog of 0 means the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// /<status>/<content type>?<answer>; /gzip answers gzip-encoded.
		server.createContext("/", exchange -> {
			// A limit of 3 keeps the content type's own slash: "/200/text/plain" gives ["", "200",
			// "text/plain"], while "/404" gives ["", "404"], so no type is set.
			String[] path = exchange.getRequestURI().getPath().split("/", 3);
			byte[] body = readAll(exchange.getRequestBody());
			// getFirst gives null when the header is absent, which would show here as "null"
			// between the method and the body.
			received = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Accept-Encoding") + " " + new String(body, "UTF-8");
			String answer = exchange.getRequestURI().getQuery();
			// GBK bytes are sent only when the content type names GBK, so the client gets the text
			// back only if it decodes with the answer's charset.
			byte[] out = answer.getBytes(path.length > 2 && path[2].contains("GBK") ? "GBK" : "UTF-8");
			// A path[1] of "gzip" stands for status 200 plus a compressed body; out.length is then
			// the compressed size.
			if ("gzip".equals(path[1])) {
				ByteArrayOutputStream zipped = new ByteArrayOutputStream();
				GZIPOutputStream gzip = new GZIPOutputStream(zipped);
				gzip.write(out);
				gzip.close();
				out = zipped.toByteArray();
				exchange.getResponseHeaders().set("Content-Encoding", "gzip");
			}
			if (path.length > 2)
				exchange.getResponseHeaders().set("Content-Type", path[2].replace('_', ';'));
			exchange.sendResponseHeaders("gzip".equals(path[1]) ? 200 : Integer.parseInt(path[1]), out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// read gives -1 at the end of the stream; 0 cannot come back for a 4096-byte buffer, so
		// the test ends the loop only at the end.
		for (int n; (n = in.read(buffer)) > 0;)
			out.write(buffer, 0, n);
		in.close();
		return out.toByteArray();
	}

	// Each route has two pooled connections; an answer left unread would hold one for good.
	@Test(timeout = 30000)
	public void getStreamGivesTheBodyOn200AndNullOtherwise() throws IOException {
		assertEquals("你好", new String(readAll(HttpRequester.getInstance().getStream(base + "/200/text/plain?你好")), "UTF-8"));
		// Three failures are one more than the pool's two connections for this route, so a leaked
		// connection makes a later call hang until the timeout fails the test.
		for (int i = 0; i < 3; i++)
			assertNull(HttpRequester.getInstance().getStream(base + "/404?gone"));
		assertEquals("ok", new String(readAll(HttpRequester.getInstance().getStream(base + "/200?ok")), "UTF-8"));
	}

	@Test(timeout = 30000)
	public void postSendsTheBodyAndDecodesTheAnswerWithItsCharset() throws IOException {
		// The first answer is GBK and the next is UTF-8, and both must yield 中文, so the charset is
		// read from each answer.
		assertEquals("中文", HttpRequester.getInstance().post(base + "/200/text/plain_charset=GBK?中文", "a=1"));
		// The server saw a POST with "gzip" in Accept-Encoding and the form body, even though the
		// test never set that header.
		assertEquals("POST gzip a=1", received);
		assertEquals("中文", HttpRequester.getInstance().post(base + "/200/text/plain?中文", "a=2"));
		for (int i = 0; i < 3; i++)
			assertEquals("fail", HttpRequester.getInstance().post(base + "/500/text/plain?boom", "a=3"));
		// The server decodes the body as UTF-8, so matching 名字 shows that a non-ASCII body was
		// sent in UTF-8.
		assertEquals("ok", HttpRequester.getInstance().post(base + "/200/text/plain?ok", "名字"));
		assertEquals("POST gzip 名字", received);
	}

	@Test
	public void postWithoutBodySendsNoEntity() throws IOException {
		assertEquals("ok", HttpRequester.getInstance().post(base + "/200/text/plain?ok", ""));
		// The trailing space with nothing after it means the server read an empty body.
		assertEquals("POST gzip ", received);
		// A null body must not throw; the server again reads nothing.
		HttpRequester.getInstance().post(base + "/200/text/plain?ok", null);
		assertEquals("POST gzip ", received);
	}

	@Test
	public void gzipAnswersComeBackPlain() throws IOException {
		assertEquals("压缩", new String(readAll(HttpRequester.getInstance().getStream(base + "/gzip/text/plain?压缩")), "UTF-8"));
		assertEquals("压缩", HttpRequester.getInstance().post(base + "/gzip/text/plain?压缩", "x"));
	}

	@Test
	public void unreachableAddressIsLoggedAndThrown() throws IOException {
		// Binding and then closing a loopback port leaves a port nobody listens on, so the
		// connection is refused.
		ServerSocket closed = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		int port = closed.getLocalPort();
		closed.close();
		PrintStream err = System.err;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Standard error is captured because the log helper writes its error line there, prefixed
		// "E/ad: ".
		System.setErr(new PrintStream(log, true));
		try {
			HttpRequester.getInstance().post("http://127.0.0.1:" + port + "/", "x");
			fail("no IOException");
		} catch (IOException expected) {
			// The log must hold exactly one line, carrying the same message as the thrown
			// exception.
			assertEquals("E/ad: " + expected.getMessage(), log.toString().trim());
		} finally {
			System.setErr(err);
		}
	}
}
