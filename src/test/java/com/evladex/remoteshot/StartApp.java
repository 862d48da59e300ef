package com.evladex.remoteshot;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evladex.remoteshot.camera.CameraActivity;
import com.evladex.remoteshot.camera.CameraView;
import com.evladex.smartpush.smartpushmng.SmartPushManager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app in its host, Robolectric: the launcher activity, the push registration, then the
 * camera screen, which it prints and saves as target/camera-screen.png. Not a test (its name keeps
 * surefire from running it); the README's start command runs it. -Dpush.server=URL points the push
 * library at a server through its own setting.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		String server = System.getProperty("push.server");
		if (server != null) {
			SmartPushManager.getInstance().setSmartPushServerURL(server, RuntimeEnvironment.getApplication());
		}
		System.out.println("push server: " + SmartPushManager.getInstance().getSmartPushServerURL(RuntimeEnvironment.getApplication()));

		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		android.content.Intent next = HostSteps.waitForStartedActivity(intro);
		System.out.println("IntroActivity started: " + (next == null ? "nothing" : next.getComponent().getClassName()));
		if (next == null) {
			return;
		}

		HostSteps.addCameras(1);
		CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, next).setup().get();
		View root = camera.getWindow().getDecorView();
		HostSteps.showSurface((CameraView) camera.findViewById(R.id.cameraview_control), root.getWidth(), root.getHeight());
		HostSteps.idleFor(200);

		System.out.println("On the camera screen:");
		print(camera.findViewById(R.id.rl_control_parent), "  ");

		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/camera-screen.png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("saved " + png.getAbsolutePath() + " (" + root.getWidth() + "x" + root.getHeight() + ")");
	}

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
