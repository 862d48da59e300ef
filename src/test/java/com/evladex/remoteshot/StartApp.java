package com.evladex.remoteshot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evladex.remoteshot.camera.CameraActivity;
import com.evladex.remoteshot.camera.CameraView;
import com.evladex.smartpush.pushservice.PushMessageService;
import com.evladex.smartpush.smartpushmng.SmartPushManager;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app in its host, Robolectric: the launcher activity, the push registration, then the
 * camera screen, which it prints and saves as target/camera-screen.png; with -Dpush.server it then
 * opens the inbox from its launcher entry and prints it. Not a test (its name keeps
 * surefire from running it); the README's start command runs it. -Dpush.server=URL points the push
 * library at a server, -Dxmpp.host=HOST and -Dxmpp.port=PORT at an XMPP server, through its own
 * settings; with both, the push service the app asked for runs, and -Dpush.publish=TEXT has the
 * push server stand-in publish TEXT, which arrives as a notification.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// without -Dpush.server: a local port nothing listens on, so the registration fails at once
		String server = System.getProperty("push.server", "http://127.0.0.1:1");
		android.app.Application app = RuntimeEnvironment.getApplication();
		SmartPushManager.getInstance().setSmartPushServerURL(server, app);
		if (System.getProperty("xmpp.host") != null) {
			SmartPushManager.getInstance().setXmppServerHost(System.getProperty("xmpp.host"), app);
			// Only a host given: the port falls back to 5222, the standard XMPP client port.
			SmartPushManager.getInstance().setXmppServerPort(System.getProperty("xmpp.port", "5222"), app);
		}
		System.out.println("push server: " + SmartPushManager.getInstance().getSmartPushServerURL(RuntimeEnvironment.getApplication()));

		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		android.content.Intent next = HostSteps.waitForStartedActivity(intro);
		System.out.println("IntroActivity started: " + (next == null ? "nothing" : next.getComponent().getClassName()));
		// Without a started intent there is nothing to build the camera screen from.
		if (next == null) {
			return;
		}

		// Cameras are added before the activity is built, since CameraActivity opens one during
		// setup.
		HostSteps.addCameras(1);
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, next).setup().get();
		View root = camera.getWindow().getDecorView();
		// The surface gets the window's own size, so the preview fills the screen that is printed
		// and saved.
		HostSteps.showSurface((CameraView) camera.findViewById(R.id.cameraview_control), root.getWidth(), root.getHeight());
		// Lets layout and any posted work settle after the surface appears, before printing and
		// drawing.
		HostSteps.idleFor(200);

		System.out.println("On the camera screen:");
		print(camera.findViewById(R.id.rl_control_parent), "  ");

		// Full-window ARGB_8888 bitmap; root.draw only yields real pixels because the class runs
		// in NATIVE graphics mode.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/camera-screen.png");
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality argument of 100 is ignored.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("saved " + png.getAbsolutePath() + " (" + root.getWidth() + "x" + root.getHeight() + ")");

		// Only a real server has an inbox worth showing.
		if (System.getProperty("push.server") != null) {
			showInbox(app);
		}

		android.content.Intent service = shadowOf(app).getNextStartedService();
		// The push service runs only when a service start was recorded and an XMPP host was given.
		if (service == null || System.getProperty("xmpp.host") == null) {
			return;
		}
		// the host runs the push service that ServiceStarter asked for
		PushMessageService push = Robolectric.buildService(PushMessageService.class, service).create().startCommand(0, 1).get();
		// Polls mXmppConnected by reflection for up to 200 × 50 ms = 10 s.
		for (int i = 0; i < 200 && !(Boolean) ReflectionHelpers.getField(push, "mXmppConnected"); i++) {
			HostSteps.idleFor(50);
		}
		System.out.println("push service logged in to XMPP: " + ReflectionHelpers.getField(push, "mXmppConnected"));
		String text = System.getProperty("push.publish");
		if (text != null) {
			HostSteps.idleFor(500);
			HttpURLConnection publish = (HttpURLConnection) new URL(server + "/admin/publish").openConnection();
			publish.setDoOutput(true);
			// Form-encoded body; the text is URL-encoded, so any & or = inside it cannot split
			// fields.
			publish.getOutputStream().write(("appkey=YOUR_SMARTPUSH_APP_KEY&type=normal&msg=" + URLEncoder.encode(text, "UTF-8")).getBytes("UTF-8"));
			System.out.println("stand-in published: " + new java.util.Scanner(publish.getInputStream(), "UTF-8").nextLine());
		}
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits up to 10 s for the published message to arrive as a notification.
		for (int i = 0; i < 200 && shadowOf(notifications).size() == 0; i++) {
			HostSteps.idleFor(50);
		}
		for (Notification notification : shadowOf(notifications).getAllNotifications()) {
			// The RemoteViews are inflated into a throwaway parent only to read their text views.
			View view = notification.contentView.apply(app, new android.widget.FrameLayout(app));
			System.out.println("notification: [" + ((TextView) view.findViewById(R.id.status_text)).getText() + "] "
					+ ((TextView) view.findViewById(R.id.content_text)).getText() + " -> opens "
					+ shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		}
	}

	/** Opens the inbox from its own launcher entry, as the home screen would, and prints its rows. */
	private static void showInbox(android.app.Application app) throws Exception {
		android.app.Activity inbox = HostSteps.startFromLauncher(app.getString(R.string.title_pushlist), true);
		// Waits up to 10 s for the loading dialog to close, so the rows are printed after they
		// have loaded.
		for (int i = 0; i < 200 && ShadowAlertDialog.getLatestDialog().isShowing(); i++) {
			HostSteps.idleFor(50);
		}
		System.out.println("In the inbox:");
		print(inbox.findViewById(R.id.lv_pushlist), "  ");
		print(inbox.findViewById(R.id.tv_pushlist_no_item), "  ");
	}

	/**
	 * Recursive dump of a view tree. An invisible view is skipped together with its whole subtree,
	 * and a view without an id prints an empty id. The position is relative to the parent, the
	 * size in pixels.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String id = view.getId() == View.NO_ID ? "" : view.getResources().getResourceEntryName(view.getId());
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + " " + id + text
				+ (view.isEnabled() ? "" : " (disabled)") + " @" + view.getLeft() + "," + view.getTop()
				+ " " + view.getWidth() + "x" + view.getHeight());
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
