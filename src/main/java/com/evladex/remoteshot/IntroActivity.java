package com.evladex.remoteshot;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.evladex.remoteshot.camera.CameraActivity;
import com.evladex.remoteshot.smartpush.regist.SmartPushRequest;
import com.evladex.remoteshot.util.LogWrite;

/**
 * 앱 시작 화면. 로그 설정을 읽고 SmartPush 등록을 마치면 카메라 화면으로 이동한다.
 */
public class IntroActivity extends Activity {

	// 등록 결과(성공/실패 모두 1000)를 받아 카메라 화면으로 한 번만 이동
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// isFinishing stops a second 1000 from starting the camera screen twice.
			if (msg.what == 1000 && !isFinishing()) {
				startActivity(new Intent(IntroActivity.this, CameraActivity.class));
				finish();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.introact);

		LogWrite.loadConfig();

		// Nothing else leaves this screen; the move waits for registration to post 1000 to
		// mHandler.
		new SmartPushRequest(this, mHandler).exute();
	}
}
