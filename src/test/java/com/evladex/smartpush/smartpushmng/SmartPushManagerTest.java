/*
 * Tests the manager's server calls for auth key, push type, user id and message delete, plus their
 * error codes. They run against a PushStandIn server whose only app key, YOUR_SMARTPUSH_APP_KEY,
 * has push type hydro. Results turns listener callbacks into a blocking queue of code/object
 * pairs, so a test can wait for a reply made on another thread. Each test gets a new server in
 * @Before, and the manager is pointed at its URL.
 */
package com.evladex.smartpush.smartpushmng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import com.evladex.remoteshot.HostSteps;
import com.evladex.smartpush.PushStandIn;
import com.evladex.smartpush.servermodel.callback.IPushServerInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The library's server calls besides registration and the inbox, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SmartPushManagerTest {

	/** Collects what the library reports, from whichever thread. */
	static class Results implements IPushServerInterface {
		/**
		 * Thread-safe, because callbacks may add from another thread while the test blocks in
		 * next().
		 */
		final LinkedBlockingQueue<Object[]> queue = new LinkedBlockingQueue<Object[]>();

		@Override
		public void sendResult(String resultCode, Object obj) {
			// Each report becomes a two-element array: the code at index 0 and the object at index
			// 1.
			queue.add(new Object[] { resultCode, obj });
		}

		@Override
		public String getResponseResult() {
			return null;
		}

		@Override
		public Object getResponseObject() {
			return null;
		}

		Object[] next() throws InterruptedException {
			// Waits up to 10 seconds, then fails with "no result" rather than returning null or
			// blocking for good.
			Object[] result = queue.poll(10, TimeUnit.SECONDS);
			if (result == null) {
				throw new AssertionError("no result");
			}
			return result;
		}
	}

	private PushStandIn server;
	private final Application app = RuntimeEnvironment.getApplication();
	private final SmartPushManager manager = SmartPushManager.getInstance();
	private final Results results = new Results();

	@Before
	public void startServer() throws Exception {
		// No --xmpp option is given here, so only the plain HTTP calls are exercised.
		server = new PushStandIn("YOUR_SMARTPUSH_APP_KEY=hydro");
		manager.setSmartPushServerURL(server.url, app);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void authKeyAndPushTypeComeFromTheServer() throws Exception {
		manager.getAuthkey(results, app);
		Object[] auth = results.next();
		assertEquals("200", auth[0]);
		// The auth key comes back as the result object of getAuthkey and is passed on here.
		manager.getPushType(results, (String) auth[1], app);
		assertEquals(Arrays.asList("200", "hydro"), Arrays.asList(results.next()));

		manager.getPushType(results, "not-issued", app);
		// An auth key the server never issued gives 501, with an empty string rather than null as
		// the push type.
		assertEquals(Arrays.asList("501", ""), Arrays.asList(results.next()));
	}

	@Test
	public void userIdIsLinkedAndMessagesDeleted() throws Exception {
		// startApp with the server URL runs first, so a device is registered for setUserId to
		// update.
		HostSteps.startApp(server.url);
		manager.setUserId(results, "user-7", "hydro", app);
		assertEquals("200", results.next()[0]);
		assertEquals("user-7", server.state().getJSONArray("devices").getJSONObject(0).getString("userId"));

		server.publish("YOUR_SMARTPUSH_APP_KEY", "normal", "one", null);
		server.publish("YOUR_SMARTPUSH_APP_KEY", "normal", "two", null);
		JSONArray notifications = server.state().getJSONArray("notifications");
		// Only the first notification's idx is deleted, so "two" must be the one left.
		ArrayList<String> idxs = new ArrayList<String>(Arrays.asList(notifications.getJSONObject(0).getString("idx")));
		manager.deletePushMessage(results, idxs, app);
		Object[] deleted = results.next();
		assertEquals("200", deleted[0]);
		// The listener gets back the same list object that was passed in, checked by identity.
		assertSame(idxs, deleted[1]);
		notifications = server.state().getJSONArray("notifications");
		assertEquals(1, notifications.length());
		assertEquals("two", notifications.getJSONObject(0).getString("message"));
	}

	@Test
	public void missingParameterHttpErrorAndUnreachableServerHaveTheirCodes() throws Exception {
		manager.setUserId(results, null, "hydro", app);
		// A null user id is rejected with 00004 before any request. The result is already queued,
		// so poll() succeeds without waiting.
		assertEquals(Arrays.asList("00004", null), Arrays.asList(results.queue.poll()));

		manager.setSmartPushServerURL(server.url + "/missing", app);
		manager.getAuthkey(results, app);
		// A path the server does not serve gives 00002, with the HTTP status "404" as the object.
		assertEquals(Arrays.asList("00002", "404"), Arrays.asList(results.next()));

		manager.setSmartPushServerURL("http://127.0.0.1:1", app);
		manager.getAuthkey(results, app);
		assertEquals("00003", results.next()[0]);
		// Waiting 200 ms checks that the failure is reported only once.
		assertNull(results.queue.poll(200, TimeUnit.MILLISECONDS));
	}
}
