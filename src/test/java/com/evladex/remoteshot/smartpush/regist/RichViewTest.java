package com.evladex.remoteshot.smartpush.regist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.evladex.remoteshot.HostSteps;
import com.evladex.remoteshot.R;
import com.evladex.smartpush.PushStandIn;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RichViewTest {

	@Test
	public void loadsTheRichMessageFromTheServerAndCloses() throws Exception {
		PushStandIn server = new PushStandIn("YOUR_SMARTPUSH_APP_KEY=hydro");
		try {
			HostSteps.startApp(server.url);
			String msgTag = server.publish("YOUR_SMARTPUSH_APP_KEY", "rich", "Big <b>sale</b> today", null);
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), RichView.class).putExtra("msgTag", msgTag);
			// setup() takes the activity through create, start and resume, and by then the URL has
			// been loaded.
			RichView activity = Robolectric.buildActivity(RichView.class, intent).setup().get();

			String url = shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
			assertEquals(server.url + "/push/rich?msgTag=" + msgTag, url);
			// what the web view then shows
			InputStream page = new URL(url).openStream();
			// The test web view does not fetch pages, so the URL is read directly, and the \A
			// delimiter returns the whole body as one token. The message's "<" characters arrive
			// escaped as "&lt;", so its markup shows as text.
			assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("Big &lt;b>sale&lt;/b> today"));
			page.close();

			// The close button finishes the activity.
			activity.findViewById(R.id.web_view_close_button).performClick();
			assertTrue(activity.isFinishing());
		} finally {
			server.stop();
		}
	}
}
