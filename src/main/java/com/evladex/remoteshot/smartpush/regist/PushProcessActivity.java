/*
 * Takes the "msgTag" extra, starts a background read request for that push, then opens
 * IntroActivity and finishes itself.
 */
package com.evladex.remoteshot.smartpush.regist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evladex.remoteshot.IntroActivity;
import com.evladex.remoteshot.smartpush.pushlist.PushItemReadRequestRunnable;

/**
 * 
 * 상태바의 푸시 클릭시 해당 푸시를 읽음 처리하고 IntroActivity로 이동하는 클래스. 
 * 
 * 
 */
public class PushProcessActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String msgTag = getIntent().getStringExtra("msgTag");
		Thread t = new Thread(new PushItemReadRequestRunnable(PushProcessActivity.this, msgTag));
		t.start();

		Intent i = new Intent(PushProcessActivity.this, IntroActivity.class);
		startActivity(i);
		// Zero for both animations suppresses the transition, so this pass-through screen is never
		// seen.
		overridePendingTransition(0, 0);
		
		finish();
	}

}
