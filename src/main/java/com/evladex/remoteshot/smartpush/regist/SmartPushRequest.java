package com.evladex.remoteshot.smartpush.regist;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.evladex.smartpush.servermodel.PushErrorCode;
import com.evladex.smartpush.servermodel.callback.IPushServerInterface;
import com.evladex.smartpush.smartpushmng.SmartPushManager;

/**
 * 
 * SmartPushServer로 등록 및 최신 정보를 받아오기 위한 기능 수행 클래스
 * 
 * 
 */
public class SmartPushRequest {

	// 값 세팅을 위한 Activity
	private Activity mActivity;

	// 로딩을 위해 사용하는 Handler
	private Handler mHandler;
	
	// 등록을 위해 사용하는 Interface
	private IPushServerInterface mIregistraionServerInterface = new IPushServerInterface() {

		@Override
		public void sendResult(String result, Object context) {
			Log.d("INFO", "Regist : " + result);
		
			// Only "200" and "201" count as success; any other result ends the chain with message
			// 1000.
			if (!PushErrorCode.RESULT_CODE_200.equals(result) && !PushErrorCode.RESULT_CODE_201.equals(result)) {
				
				// 실패 시 1000 전달
				mHandler.sendEmptyMessage(1000);
			} else {
				// AuthKey 발급
				mSmartPushManager.getAuthkey(mIgetAuthKeyServerInterface, mActivity);
			}
		}

		@Override
		public String getResponseResult() {
			return null;
		}

		@Override
		public Object getResponseObject() {
			return null;
		}
	};

	// 등록 후 AuthKey를 받기 위해 사용하는 Interface
	private IPushServerInterface mIgetAuthKeyServerInterface = new IPushServerInterface() {

		@Override
		public void sendResult(String result, Object context) {
			Log.d("INFO", "Get Auth Key : " + result);
		
			if (!PushErrorCode.RESULT_CODE_200.equals(result) && !PushErrorCode.RESULT_CODE_201.equals(result)) {
				
				// 실패 시 1000 전달
				mHandler.sendEmptyMessage(1000);
			} else {
				// On success the context argument carries the auth key as its string form.
				Log.d("INFO", "Success to Get Auth : " + context.toString());
				
				// SharedPref에 AuthKey등록
				SmartPushUtil.setAuthKey(context.toString(), mActivity);
				
				// 성공시 PushType(Local Push/Cloud Push) 받기
				mSmartPushManager.getPushType(mIgetPushTypeServerInterface, SmartPushUtil.getAuthKey(mActivity), mActivity);
			}
		}

		@Override
		public String getResponseResult() {
			return null;
		}

		@Override
		public Object getResponseObject() {
			return null;
		}
	};
	
	// PushType을 받기 위해 사용하는 Interface
	private IPushServerInterface mIgetPushTypeServerInterface = new IPushServerInterface() {

		@Override
		public void sendResult(String result, Object context) {
			Log.d("INFO", "Get Auth : " + result);
		
			// result.equals throws if result is null, unlike the "200".equals checks in the other
			// callbacks.
			if (result.equals(PushErrorCode.RESULT_CODE_200) && context !=null) {
				Log.d("INFO", "Success to Get Auth : " + context.toString());
				// SharedPref에 PushType등록
				SmartPushUtil.setPushType(context.toString(), mActivity);
			} 
			
			// PushType 등록 성공 여부와 상관없이 1000 전달
			mHandler.sendEmptyMessage(1000);
		}

		@Override
		public String getResponseResult() {
			return null;
		}

		@Override
		public Object getResponseObject() {
			return null;
		}
	};

	// Push 처리를 위한 SmartPushManager
	private SmartPushManager mSmartPushManager;

	/**
	 * 생성자
	 * 
	 * @param mActivity
	 * @param mHandler
	 */
	public SmartPushRequest(Activity mActivity, Handler mHandler) {
		// The activity is held for the whole registration chain because each step needs it as a
		// context.
		this.mActivity = mActivity;
		this.mHandler = mHandler;
	}

	/**
	 * SmartPush등록 기능을 시작하는 함수
	 */
	public void exute() {
		// SmartPushManager 생성 (singleton 객체)
		mSmartPushManager = SmartPushManager.getInstance();
		// 서버 통신 결과에 대한 Listener 등록
		mSmartPushManager.setOnRegistrationListener(mIregistraionServerInterface, this.mActivity);
		// 등록 및 구성에 필요한 정보를 위해 SmartPushServer와 통신 시작
		mSmartPushManager.start(mActivity);
	}
}
