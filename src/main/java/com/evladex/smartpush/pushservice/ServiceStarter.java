/*
 * Starts the push message service when it is not already running and, on the first run, registers
 * the app with that service by broadcasting its app key and package name. A server request reports
 * its result code through the callback from getServerInterface, which calls manageXmppService.
 * That method gates the start on the first run and calls pushServiceStart, which sends the
 * registration broadcast while the first-run flag is still set. The string constants are the
 * actions, command names and extra keys shared with the receiver side.
 */
package com.evladex.smartpush.pushservice;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.evladex.smartpush.servermodel.PushErrorCode;
import com.evladex.smartpush.servermodel.callback.IPushServerInterface;
import com.evladex.smartpush.smartpushmng.SmartPushManager;
import com.evladex.smartpush.util.Preferences;

import java.util.List;

/**
 * Service 기동을 위한 Manager class<br>
 * 일반 기동, 망전환시 기동<br>
 * 등 다양한 방식의 기동을 지정함.
 */
public class ServiceStarter {

	/**
	 * Context given at construction; only manageXmppService uses it, while the other methods take
	 * their own context argument.
	 */
	private Context mContext;
	public static final String BROADCAST_FROM_SERVICE = 
			"com.smartpush.BROADCAST_FROM_SERVICE";
	public static final String BROADCAST_FROM_APP = 
			"com.smartpush.BROADCAST_FROM_APP";
	//앱과 서비스 사이의 브로드캐스트는 이 권한(signature)을 가진 쪽만 주고받는다.
	public static final String BROADCAST_PERMISSION = 
			"com.smartpush.permission.BROADCAST";

	//Command 정보
	public static final String BROADCAST_COMMAND_TYPE = "broadcastCommandType";
	public static final String COMMAND_GATHER_APP ="commandGatherApp";
	public static final String COMMAND_GATHER_APP_RETURN ="commandGatherApp";
	public static final String COMMAND_XMPP_MESSAGE ="commandXmppMessage";	

	//DB select 정보
	public static final String COMMAND_DB_SELECT_REQUEST = "commandDBSelectRequest";
	public static final String COMMAND_DB_SELECT_RESPONSE = "commandDBSelectResponse";

	//Request 시 필요한 정보	
	public static final String DATA_APP_KEY ="dataAppKey";
	public static final String DATA_PACKAGE_NAME ="dataPackageName";

	//응답 정보
	public static final String DATA_DB_SELECT_RESULT ="dataDBSelectResult";

	public ServiceStarter(Context context){	
		mContext = context;
	}		

	//최초 실행시에는 200/201 응답을 받은 경우에만 서비스를 기동한다.
	public void manageXmppService(String resultCode){
		SmartPushManager manager = SmartPushManager.getInstance();
		if(manager.getIsFirstRun(mContext)){
			// resultCode must not be null on the first run, since equals is called on it. On the
			// first run the service starts only for 200 or 201; any other code, such as 500,
			// leaves the flag set, so a later call takes this branch again.
			if (resultCode.equals(PushErrorCode.RESULT_CODE_200)|| resultCode.equals(PushErrorCode.RESULT_CODE_201)) {
				pushServiceStart(mContext, "serviceStartFromNormal");
				// Cleared only after pushServiceStart returns, so that call still sees the
				// first-run flag and sends the registration broadcast; clearing it first would
				// skip registration.
				manager.setIsFirstRun(false, mContext);
			}
		}else{
			pushServiceStart(mContext, "serviceStartFromNormal");
		}
	}	

	public void pushServiceStart(Context context, String from) {
		boolean pushService = false;
		// Scans every running service for PushMessageService by class name, so startService is
		// only called when none is found.
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningServiceInfo> runningServices = activityManager.getRunningServices(Integer.MAX_VALUE);
		for (RunningServiceInfo service : runningServices) {
			if("com.evladex.smartpush.pushservice.PushMessageService".equals(service.service
					.getClassName())){
				pushService = true;
				Log.i("SERVICE_STARTER", "service already running.");
			}
		}		
		if (!pushService) {	
			Log.i("SERVICE_STARTER", "push service start!");
			context.startService(new Intent(context, PushMessageService.class));					
		}		
		Log.i("SERVICE_STARTER", "from="+from);
		// Only the normal start path registers app info, and only while the first-run flag is set;
		// starts after a connectivity change never do. from must not be null.
		if (from.equals("serviceStartFromNormal")) {		
			SmartPushManager manager = SmartPushManager.getInstance();	
			boolean isFirstRun = manager.getIsFirstRun(context);
			if(isFirstRun){
				Log.i("SERVICE_STARTER", "app info registaration to service");
				sendGatherReturnBroadcast(context);
			}
		} 
	}	
	/**
	 * 앱 키와 패키지명을 서비스로 브로드캐스트하여 앱 정보를 등록한다.
	 */

	public void sendGatherReturnBroadcast(Context context){		
		Preferences pref = new Preferences(context);
		String appKey = pref.getAppKey();		
		// Nothing is sent when no app key is stored or the package name is null or empty.
		if(appKey!=null && context!=null && context.getPackageName()!=null && !context.getPackageName().equals("")){
			Intent gatherSender = new Intent(BROADCAST_FROM_APP);		
			gatherSender.putExtra(BROADCAST_COMMAND_TYPE, COMMAND_GATHER_APP);		
			gatherSender.putExtra(DATA_APP_KEY, appKey);			 	
			gatherSender.putExtra(DATA_PACKAGE_NAME, context.getPackageName());			 	
			context.sendBroadcast(gatherSender);			
			Log.i("SERVICE_STARTER", "app info regisrtraton broadcast send from app to service");
		}		
	}		

	/**
	 * Callback handed to server requests: sendResult forwards the result code to
	 * manageXmppService, and both getters return null since no response is kept here.
	 */
	private IPushServerInterface mIpushServerInterface=new IPushServerInterface() {

		@Override
		public void sendResult(String resultCode,Object obj) {
			manageXmppService(resultCode);			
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

	public IPushServerInterface getServerInterface() {
		return mIpushServerInterface;
	}
}
