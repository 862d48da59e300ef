/*
 * Rich-push detail screen: initialize sets a title-less layout, hands its WebView to the inherited
 * getData to fill, and closes the screen when the close button is pressed.
 */
package com.evladex.remoteshot.smartpush.regist;

import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;

import com.evladex.remoteshot.R;
import com.evladex.smartpush.view.RichPushView;

/**
 * 리치 푸시(msgTag)의 내용을 SmartPushServer에서 받아 WebView로 보여주는 화면
 */
public class RichView extends RichPushView {

	@Override
	public void initialize(Intent intent) {
		// Must come before setContentView, since Android rejects window features once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.richview);

		WebView webView = (WebView) findViewById(R.id.webview);
		getData(webView);

		findViewById(R.id.web_view_close_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
