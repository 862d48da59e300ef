package com.evladex.smartpush.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebView;

import com.evladex.smartpush.util.Utils;

import org.apache.http.util.EncodingUtils;

/**
 * RichPushView
 */
public abstract class RichPushView extends Activity {

	private String mMsgTag;

	/*
	 * initialize : 하위 클래스에서 intent로 화면을 구성
	 */
	public abstract void initialize(Intent intent);

	/* ===================== */
	/* protected & public */
	/* ===================== */

	/*
	 * Activity onCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// The tag is read before initialize so a subclass can call postData or getData from inside
		// initialize and still send it.
		mMsgTag = intent.getStringExtra("msgTag");
		initialize(intent);
		// Runs after initialize, so the window flags apply to whatever view the subclass has set
		// up.
		awakeScreen();
	}

	/*
	 * method public : postData & getData 
	 * parameter : WebView
	 */
	public void postData(WebView webView) {
		try {
			// Builds the rich-view endpoint from the configured server URL; the tag goes in the
			// POST body, not the query string.
			String url = Utils.getSmartPushServerUrl(RichPushView.this) + "/push/rich";
			String postData = "msgTag=" + Uri.encode(mMsgTag); //post data 설정
			
			/*
			 * SmartPush 리치뷰 서버단으로 POST 요청하는 부분
			 * postUrl은 byte[] 데이터를 받으므로 postData를 byte[]로 변환
			 */
			webView.postUrl(url, EncodingUtils.getBytes(postData, "UTF-8"));
		} catch (Exception e) {
			// Any failure is only logged; the WebView is left as it was and the activity stays
			// open.
			e.printStackTrace();
			Log.e("INFO", e.getMessage());
		}
	}

	public void getData(WebView webView) {
		// GET variant of postData: the same endpoint, with the tag sent as an encoded query parameter.
		String url = Utils.getSmartPushServerUrl(RichPushView.this) + "/push/rich?msgTag=" + Uri.encode(mMsgTag);
		webView.loadUrl(url);
	}

	/* ===================== */
	/* private */
	/* ===================== */

	/**
	 *  화면 켜짐
	 *  */
	@SuppressWarnings("deprecation")
	private void awakeScreen() {
		/*
		 * 플래그
		 * FLAG_SHOW_WHEN_LOCKED 	: 잠금 화면 위에 표시합니다.
		 * FLAG_TURN_SCREEN_ON 		: 화면이 켜집니다.
		 * FLAG_DISMISS_KEYGUARD 	: 잠금해제합니다.
		 */
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				);
	}
}
