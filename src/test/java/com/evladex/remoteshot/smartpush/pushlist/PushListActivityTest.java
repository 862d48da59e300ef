package com.evladex.remoteshot.smartpush.pushlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evladex.remoteshot.HostSteps;
import com.evladex.remoteshot.R;
import com.evladex.remoteshot.smartpush.regist.RichView;
import com.evladex.remoteshot.smartpush.regist.SmartPushUtil;
import com.evladex.smartpush.PushStandIn;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PushListActivityTest {

	private static final String APP = "YOUR_SMARTPUSH_APP_KEY";
	private PushStandIn server;

	@Before
	public void registerDevice() throws Exception {
		server = new PushStandIn(APP + "=hydro");
		HostSteps.startApp(server.url);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Opens the inbox from its own launcher entry, as the home screen would. */
	private static PushListActivity openInbox() throws Exception {
		// The activity is looked up by its launcher label, so each call creates a new activity
		// that requests the list again.
		PushListActivity activity = (PushListActivity) HostSteps.startFromLauncher(
				RuntimeEnvironment.getApplication().getString(R.string.title_pushlist), false);
		waitForList(activity);
		return activity;
	}

	private static void waitForList(PushListActivity activity) throws Exception {
		// Idles the main looper in 30 ms steps while the latest dialog is still showing, and gives
		// up after 10 s so a stuck request ends in a failed assertion.
		long end = System.currentTimeMillis() + 10000;
		do {
			HostSteps.idleFor(30);
		} while (ShadowAlertDialog.getLatestDialog().isShowing() && System.currentTimeMillis() < end);
	}

	private static String status(JSONArray notifications, String msgTag) throws Exception {
		for (int i = 0; i < notifications.length(); i++) {
			if (notifications.getJSONObject(i).getString("msgTag").equals(msgTag)) {
				return notifications.getJSONObject(i).getString("status");
			}
		}
		return null;
	}

	private static void assertListed(PushListActivity activity, String[] messages, String[] dates) {
		ListView list = (ListView) activity.findViewById(R.id.lv_pushlist);
		// Checks the row count first, then each row built fresh through the adapter: the content
		// text, the date cut to minutes, a thumbnail drawable that is set, and the no-item text
		// hidden.
		assertEquals(messages.length, list.getAdapter().getCount());
		for (int i = 0; i < messages.length; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(messages[i], ((TextView) row.findViewById(R.id.tv_row_pushlist_content)).getText().toString());
			assertEquals(dates[i], ((TextView) row.findViewById(R.id.tv_row_pushlist_date)).getText().toString());
			assertTrue(((android.widget.ImageView) row.findViewById(R.id.iv_row_pushlist_thumb)).getDrawable() != null);
		}
		assertEquals(View.GONE, activity.findViewById(R.id.tv_pushlist_no_item).getVisibility());
	}

	@Test
	public void listsNormalAndRichPushesOldestFirst() throws Exception {
		// The pushes are published out of time order so the sort is exercised: the inbox must show
		// them oldest first. Dates lose their seconds, so 13:20:00.0 is shown as 13:20.
		server.publish(APP, "normal", "second", "2014-01-05 13:20:00.0");
		server.publish(APP, "normal", "third", "2014-01-06 10:00:00.0");
		server.publish(APP, "normal", "first", "2014-01-05 09:05:00.0");
		// normal pushes only: the rich list answers 201
		assertListed(openInbox(), new String[] { "first", "second", "third" },
				new String[] { "2014-01-05 09:05", "2014-01-05 13:20", "2014-01-06 10:00" });

		// Reopening after a rich publish shows both kinds merged: 11:00 falls between 09:05 and
		// 13:20, so the rich row takes index 1.
		server.publish(APP, "rich", "rich one", "2014-01-05 11:00:00.0");
		assertListed(openInbox(), new String[] { "first", "rich one", "second", "third" },
				new String[] { "2014-01-05 09:05", "2014-01-05 11:00", "2014-01-05 13:20", "2014-01-06 10:00" });
	}

	@Test
	public void emptyInboxSaysSoAndRefusalSaysItFailed() throws Exception {
		// Nothing has been published, so the list comes back empty and the no-item text says so.
		PushListActivity empty = openInbox();
		TextView text = (TextView) empty.findViewById(R.id.tv_pushlist_no_item);
		assertEquals(View.VISIBLE, text.getVisibility());
		assertEquals(empty.getString(R.string.no_pushlist), text.getText().toString());

		SmartPushUtil.setAuthKey("not-issued", RuntimeEnvironment.getApplication());
		PushListActivity refused = openInbox();
		text = (TextView) refused.findViewById(R.id.tv_pushlist_no_item);
		assertEquals(View.VISIBLE, text.getVisibility());
		assertEquals(refused.getString(R.string.request_list_fail), text.getText().toString());
	}

	@Test
	public void pullingTheListDownFromTheTopReloadsIt() throws Exception {
		PushListActivity activity = openInbox();
		ListView list = (ListView) activity.findViewById(R.id.lv_pushlist);
		assertEquals(0, list.getAdapter().getCount());
		// Published with no time, so it is created now; the open inbox shows it only after a
		// reload.
		server.publish(APP, "normal", "new one", null);

		// a short pull does nothing
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 20, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 200, 0));
		// The pull ends 280 px below the touch-down at y 20, which is not far enough to reload.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, 300, 0));
		waitForList(activity);
		assertEquals(0, list.getAdapter().getCount());

		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 20, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, 200, 0));
		// The same gesture ending at y 400, 380 px down, does reload and the new item appears, so
		// the trigger lies between 280 and 380 px.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, 400, 0));
		waitForList(activity);
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void tappingAnItemShowsItAndMarksItRead() throws Exception {
		String normalTag = server.publish(APP, "normal", "hello there", "2014-01-05 09:00:00.0");
		String richTag = server.publish(APP, "rich", "rich news", "2014-01-05 10:00:00.0");
		PushListActivity activity = openInbox();
		ListView list = (ListView) activity.findViewById(R.id.lv_pushlist);

		// Row 0 is the normal push because it is older (09:00 against 10:00). Tapping it shows its
		// text in a dialog and sets its local status to "c".
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("hello there", shadowOf(dialog).getMessage().toString());
		assertEquals("c", ((PushItem) list.getAdapter().getItem(0)).mItem.getStatus());

		// Tapping the rich row opens RichView instead and hands over its msgTag.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent rich = shadowOf(activity).getNextStartedActivity();
		assertEquals(RichView.class.getName(), rich.getComponent().getClassName());
		assertEquals(richTag, rich.getStringExtra("msgTag"));

		long end = System.currentTimeMillis() + 10000;
		JSONArray notifications;
		do {
			Thread.sleep(50);
			notifications = server.state().getJSONArray("notifications");
		} while (!("c".equals(status(notifications, normalTag)) && "c".equals(status(notifications, richTag)))
				&& System.currentTimeMillis() < end);
		// Asserted again after the loop so that a timeout reports which tag stayed unread.
		assertEquals("c", status(notifications, normalTag));
		assertEquals("c", status(notifications, richTag));
	}
}
