/*
 * Exercises BPHttpRequest's GET, file upload, custom body, multi-file upload and download against
 * a local HttpServer that is started before each test and stopped after it. The server records
 * each request's method, URI, Content-Type, charset header and UTF-8 body in received. It answers
 * "answer to <path>", with 404 for paths starting /missing and 200 otherwise. Each request built
 * here parses the answer into a string, queues response messages in responses and logs progress
 * events as "what:obj" in progress. Tests then check what went over the wire, what came back and
 * the progress sequence.
 */
package com.evladex.mobile.datamanager.http.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evladex.mobile.datamanager.http.common.HttpException;
import com.evladex.mobile.datamanager.http.manager.BPConnector;
import com.evladex.mobile.datamanager.http.manager.BPMessage;
import com.evladex.mobile.datamanager.http.manager.IBPHandler;
import com.evladex.mobile.datamanager.http.parser.Parser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The transfers BPHttpRequest offers besides POST, against a small local server. */
@RunWith(RobolectricTestRunner.class)
public class BPHttpRequestTest {

	private HttpServer server;
	private String url;
	/** What the server received: method, path, Content-Type, charset header, body. */
	private final LinkedBlockingQueue<String[]> received = new LinkedBlockingQueue<String[]>();
	private final LinkedBlockingQueue<BPMessage> responses = new LinkedBlockingQueue<BPMessage>();
	/**
	 * Entries look like "0:10": the event's what, then its obj.
	 */
	private final List<String> progress = new ArrayList<String>();

	/**
	 * Reads until read returns 0 or -1 and gives back every byte read.
	 */
	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	@Before
	public void startServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", (HttpExchange exchange) -> {
			// The body is read and recorded before the answer is sent, so a test that already has
			// a response finds the request recorded.
			String body = new String(readAll(exchange.getRequestBody()), "UTF-8");
			received.add(new String[] { exchange.getRequestMethod(), exchange.getRequestURI().toString(),
					exchange.getRequestHeaders().getFirst("Content-Type"), exchange.getRequestHeaders().getFirst("charset"), body });
			byte[] answer = ("answer to " + exchange.getRequestURI().getPath()).getBytes("UTF-8");
			exchange.sendResponseHeaders(exchange.getRequestURI().getPath().startsWith("/missing") ? 404 : 200, answer.length);
			OutputStream out = exchange.getResponseBody();
			out.write(answer);
			out.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/**
	 * A fresh request per call, wired to the shared queues.
	 */
	private BPHttpRequest request() {
		BPHttpRequest request = new BPHttpRequest();
		request.injectParser(new Parser() {
			@Override
			public Object dataParser(InputStream responseData) {
				try {
					return new String(readAll(responseData), "UTF-8");
				} catch (IOException e) {
					// A read failure becomes a string so the test sees it as the answer rather
					// than an exception.
					return "unreadable: " + e;
				}
			}
		});
		request.setOnResponseListener(new IBPHandler() {
			@Override
			public void handleMessage(BPMessage msg) {
				responses.add(msg);
			}
		});
		request.setOnEventLinstener(new IBPHandler() {
			@Override
			public void handleMessage(BPMessage msg) {
				progress.add(msg.what + ":" + msg.obj);
			}
		});
		return request;
	}

	/**
	 * Waits up to 10 s and fails with "no response" on timeout.
	 */
	private BPMessage response() throws InterruptedException {
		BPMessage msg = responses.poll(10, TimeUnit.SECONDS);
		assertTrue("no response", msg != null);
		return msg;
	}

	/**
	 * Returns null on timeout, so indexing the result then throws.
	 */
	private String[] request(long seconds) throws InterruptedException {
		return received.poll(seconds, TimeUnit.SECONDS);
	}

	/**
	 * A temp file holding the UTF-8 bytes of content.
	 */
	private static File file(String content) throws IOException {
		File file = File.createTempFile("bphttp", ".txt");
		FileOutputStream out = new FileOutputStream(file);
		out.write(content.getBytes("UTF-8"));
		out.close();
		return file;
	}

	/**
	 * The charset set here is what the server records as the charset header.
	 */
	private static HeaderInfo header() {
		HeaderInfo header = new HeaderInfo();
		header.setAccept("text/plain");
		header.setCharSet("UTF-8");
		return header;
	}

	@Test
	public void getFetchesThePage() throws Exception {
		// The query reaches the server as "/page?x=1", while the answer uses only the path.
		request().send(url + "/page?x=1", BPConnector.TYPE.GET, null);
		BPMessage msg = response();
		assertEquals(1, msg.what);
		assertEquals("answer to /page", msg.obj);
		// One second is enough because the request was recorded before the response already
		// received.
		assertEquals("/page?x=1", request(1)[1]);
	}

	@Test
	public void fileUploadSendsTheFileAsAFormPart() throws Exception {
		HashMap<String, String> data = new HashMap<String, String>();
		// The form field name and the file path are passed as entries of data.
		data.put(BPConnector.BPCONNECTOR_TYPE_FILE_KEY, "upfile");
		data.put(BPConnector.BPCONNECTOR_TYPE_FILE_PATH, file("file content 1").getPath());
		request().send(url + "/upload", BPConnector.TYPE.FILE_UPLOAD, data, header());
		String[] got = request(10);
		assertEquals("POST", got[0]);
		// got[2] is the Content-Type the server saw.
		assertTrue(got[2].startsWith("multipart/form-data"));
		assertTrue(got[4].contains("name=\"upfile\""));
		assertTrue(got[4].contains("file content 1"));
		assertEquals("answer to /upload", response().obj);

		// an upload the server refuses is an HTTP status error, not an answer
		request().send(url + "/missing", BPConnector.TYPE.FILE_UPLOAD, data, header());
		BPMessage refused = response();
		// A refusal arrives as what ERROR_HTTPSTATUS with the status code as text in errorMsg.
		assertEquals(HttpException.ERROR_HTTPSTATUS, refused.what);
		assertEquals("404", refused.errorMsg);
	}

	@Test
	public void customBodyIsSentAsIsWithTheHeaders() throws Exception {
		HashMap<String, Object> data = new HashMap<String, Object>();
		// Korean text in the body checks that the bytes go out in UTF-8, since the server decodes
		// them as UTF-8.
		data.put(BPConnector.BPCONNECTOR_TYPE_BODY, new StringBuilder("<req>한글</req>"));
		request().send(url + "/body", BPConnector.TYPE.CUSTOM_BODY, data, header());
		String[] got = request(10);
		assertEquals("<req>한글</req>", got[4]);
		// The charset value travels as its own request header.
		assertEquals("UTF-8", got[3]);
		assertEquals("answer to /body", response().obj);
	}

	@Test
	public void multiUploadSendsEveryFileAndFieldWithProgress() throws Exception {
		// A file name with a space and Korean characters; it must appear unchanged in filename=.
		File first = new File(Files.createTempDirectory("bphttp").toFile(), "첫 사진.txt");
		FileOutputStream firstOut = new FileOutputStream(first);
		firstOut.write("first file".getBytes("UTF-8"));
		firstOut.close();
		HashMap<String, String> data = new HashMap<String, String>();
		// Form fields are URL-encoded: "a b&c" becomes "a+b%26c", as checked below.
		data.put("comment", "a b&c");
		request().send(url + "/multi", BPConnector.TYPE.MULTI_UPLOAD, data, header(),
				new ArrayList<String>(Arrays.asList("doc1", "doc2")),
				new ArrayList<String>(Arrays.asList(first.getPath(), file("second").getPath())));
		String[] got = request(10);
		assertTrue(got[2].startsWith("multipart/form-data;boundary="));
		// Part layout: name, filename, blank line, content, then CRLF.
		assertTrue(got[4].contains("name=\"doc1\";filename=\"" + first.getName() + "\"\r\n\r\nfirst file\r\n"));
		assertTrue(got[4].contains("name=\"doc2\""));
		assertTrue(got[4].contains("name=\"comment\"\r\n\r\na+b%26c\r\n"));
		// The body closes with the literal boundary ***** between -- markers.
		assertTrue(got[4].endsWith("--*****--\r\n"));
		assertEquals("answer to /multi", response().obj);
		// Each file reports events 0, 1 and 2 with its byte count: "first file" is 10 bytes and
		// "second" is 6, in file order.
		assertEquals(Arrays.asList("0:10", "1:10", "2:10", "0:6", "1:6", "2:6"), progress);
	}

	@Test
	public void fileDownloadSavesTheBody() throws Exception {
		File target = File.createTempFile("bphttp", ".download");
		HashMap<String, String> data = new HashMap<String, String>();
		data.put(BPConnector.BPCONNECTOR_TYPE_FILEDOWNLOAD_FILE_PATH, target.getPath());
		request().send(url + "/file.bin", BPConnector.TYPE.FILE_DOWNLOAD, data, null);
		assertEquals(1, response().what);
		// Download is sent as GET.
		assertEquals("GET", request(1)[0]);
		assertEquals("answer to /file.bin", new String(Files.readAllBytes(target.toPath()), "UTF-8"));
		// Only events 0 and 2 occur, each carrying the 19 bytes of "answer to /file.bin".
		assertEquals(Arrays.asList("0:19", "2:19"), progress);
	}
}
