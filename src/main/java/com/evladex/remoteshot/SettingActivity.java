/*
 * Shows a title-less settings screen with the app version and three rows that share the store link
 * by SMS or email or open it directly. A back button closes the screen.
 */
package com.evladex.remoteshot;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evladex.remoteshot.camera.CameraActUtil;

public class SettingActivity extends Activity{

	private TextView tv_VersioInfo;
	private RelativeLayout rl_sms;
	private RelativeLayout rl_email;
	private RelativeLayout rl_review;
	private ImageButton btn_goCamera;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settingact);

		// initLayout must run before initApp, which uses the views that initLayout looks up.
		this.initLayout();
		this.initApp();	

	}
	
	private void initApp() {
		tv_VersioInfo.setText(CameraActUtil.getVersionInfo(this));		
		rl_email.setOnClickListener(mNotiClick);
		rl_sms.setOnClickListener(mNotiClick);
		rl_review.setOnClickListener(mNotiClick);
		btn_goCamera.setOnClickListener(mGoCameraClick);
	}
	
	private void initLayout() {
		tv_VersioInfo = (TextView)findViewById(R.id.tv_setting_appinfo_value);
		rl_sms = (RelativeLayout)findViewById(R.id.rl_settingact_sms);
		rl_email = (RelativeLayout)findViewById(R.id.rl_settingact_email);
		rl_review = (RelativeLayout)findViewById(R.id.rl_settingact_review_to_market);
		
		btn_goCamera = (ImageButton)findViewById(R.id.btn_settingact_back_camera);
	}
	
	private View.OnClickListener mNotiClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			Intent targetIntent = null;
			// The same link goes into both the SMS and the email body as a format argument of each
			// string resource.
			String marketURL = "http://goo.gl/V6iLQ";
			switch(v.getId())
			{
			case R.id.rl_settingact_sms:
				targetIntent = new Intent(Intent.ACTION_VIEW);
				targetIntent.putExtra("sms_body", getString(R.string.sms_body, marketURL));
				// The SMS row sets a MIME type and no data URI, so the intent resolves to apps
				// that handle that type.
				targetIntent.setType("vnd.android-dir/mms-sms");
				break;
			case R.id.rl_settingact_email:
				// A mailto URI with no address leaves the recipient for the user to fill in.
				targetIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
				targetIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.email_body, marketURL));
				break;
			case R.id.rl_settingact_review_to_market:
				targetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketURL));
				break;
			}	
			
			
			// When no installed app handles the intent, a short toast says the feature is not
			// supported instead of the activity crashing.
			try {
				startActivity(targetIntent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				//not support this function
				Toast.makeText(SettingActivity.this, "지원 되지 않는 기능입니다.", Toast.LENGTH_SHORT).show();
			}
			
		}
	};
	
	private View.OnClickListener mGoCameraClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// finish returns to the previous activity on the back stack.
			finish();
		}
	};
	
	
}
