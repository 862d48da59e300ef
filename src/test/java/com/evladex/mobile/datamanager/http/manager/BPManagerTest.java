/*
 * Tests BPHttpRequest.send against a local HttpServer. The first test holds every server handler
 * open and shows that only 100 of 103 requests reach the server until they are released, after
 * which all 103 are answered. The second test sends two requests made back to back and checks that
 * each listener receives the path of its own request.
 */
package com.evladex.mobile.datamanager.http.manager;

import static org.junit.Assert.assertEquals;

import com.evladex.mobile.datamanager.http.parser.Parser;
import com.evladex.mobile.datamanager.http.request.BPHttpRequest;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BPManagerTest {

	@Test
	public void requestsBeyondTheHundredSlotsWaitForAFreeOne() throws Exception {
		final CountDownLatch release = new CountDownLatch(1);
		final AtomicInteger arrived = new AtomicInteger();
		// Backlog 200 and a cached pool let the server hold all 103 handlers blocked at once, so
		// any limit seen comes from the client side.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 200);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", exchange -> {
			arrived.incrementAndGet();
			try {
				// Each handler keeps its request open until release, at most 30 s.
				release.await(30, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("ok".getBytes());
			exchange.close();
		});
		server.start();
		try {
			// Counts answers with what == 1; the parser returns null, so only the arrival of each
			// answer matters.
			final CountDownLatch answered = new CountDownLatch(103);
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("msg", "{}");
			for (int i = 0; i < 103; i++) {
				BPHttpRequest request = new BPHttpRequest();
				request.injectParser(new Parser() {
					@Override
					public Object dataParser(InputStream responseData) {
						return null;
					}
				});
				request.setOnResponseListener(new IBPHandler() {
					@Override
					public void handleMessage(BPMessage msg) {
						// what == 1 is the value a successful answer carries, as BPHttpRequestTest
						// also checks.
						if (msg.what == 1) {
							answered.countDown();
						}
					}
				});
				// Each request goes to its own path, /0 to /102, with no header info.
				request.send("http://127.0.0.1:" + server.getAddress().getPort() + "/" + i, BPConnector.TYPE.POST, data, null);
			}
			long end = System.currentTimeMillis() + 20000;
			// Waits up to 20 s for 100 arrivals, then 300 ms more so that a 101st request would
			// have had time to show up before the check.
			while (arrived.get() < 100 && System.currentTimeMillis() < end) {
				Thread.sleep(20);
			}
			Thread.sleep(300);
			assertEquals(100, arrived.get());

			// Freeing the held 100 lets the three waiting requests through, bringing arrivals to
			// 103.
			release.countDown();
			answered.await(30, TimeUnit.SECONDS);
			assertEquals(0, answered.getCount());
			assertEquals(103, arrived.get());
		} finally {
			server.stop(0);
		}
	}

	/**
	 * The parser reads the whole body as one string, since the delimiter \A matches only at the
	 * start of input; the listener queues msg.obj.
	 */
	private static BPHttpRequest echoRequest(final LinkedBlockingQueue<Object> answers) {
		BPHttpRequest request = new BPHttpRequest();
		request.injectParser(in -> new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		request.setOnResponseListener(msg -> answers.add(msg.obj));
		return request;
	}

	@Test
	public void eachRequestGetsItsOwnAnswer() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Answers with the request path, e.g. "/first".
			byte[] answer = exchange.getRequestURI().getPath().getBytes("UTF-8");
			exchange.sendResponseHeaders(200, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort();
			HashMap<String, String> data = new HashMap<String, String>();
			data.put("msg", "{}");
			// both made before either is sent, as two threads can do
			LinkedBlockingQueue<Object> firstAnswers = new LinkedBlockingQueue<Object>();
			LinkedBlockingQueue<Object> secondAnswers = new LinkedBlockingQueue<Object>();
			BPHttpRequest first = echoRequest(firstAnswers);
			BPHttpRequest second = echoRequest(secondAnswers);
			first.send(url + "/first", BPConnector.TYPE.POST, data, null);
			second.send(url + "/second", BPConnector.TYPE.POST, data, null);
			// Each queue must hold its own path; an answer routed to the wrong listener would show
			// "/second" here.
			assertEquals("/first", firstAnswers.poll(10, TimeUnit.SECONDS));
			assertEquals("/second", secondAnswers.poll(10, TimeUnit.SECONDS));
		} finally {
			server.stop(0);
		}
	}
}
