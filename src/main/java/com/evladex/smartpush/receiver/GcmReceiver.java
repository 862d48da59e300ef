package com.evladex.smartpush.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evladex.smartpush.smartpushmng.Register;
import com.evladex.smartpush.smartpushmng.SmartPushManager;

/**
 * GCM(c2dm) 브로드캐스트 수신: 등록 결과는 Register로, 푸시 메시지는 SmartPushManager로 넘긴다.
 */
public class GcmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SmartPushManager manager = SmartPushManager.getInstance();
		// Constant first: a null action matches neither branch and the broadcast is ignored.
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
			// 등록을 시작한 Register가 있을 때만 결과를 넘길 수 있다.
			Register register = manager.getRegister();
			if (register != null) {
				register.sendGcmRegistrationResult(intent);
			}
		} else if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
			// Messages go to the manager even when no Register exists.
			manager.handleMessage(context, intent);
		}
	}
}
