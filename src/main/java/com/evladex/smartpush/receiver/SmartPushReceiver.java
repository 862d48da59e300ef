/*
 * Handles three kinds of broadcast, chosen by action. A connectivity change starts the push
 * service when push is enabled and the push type is "hydro" or "mix". The service's gather command
 * is answered with the app registration broadcast. An action equal to this app's package name
 * carries either a database select request, answered with the stored rows, or an XMPP message
 * passed to SmartPushManager.
 */
package com.evladex.smartpush.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.evladex.smartpush.localmodel.DataDao;
import com.evladex.smartpush.pushservice.ServiceStarter;
import com.evladex.smartpush.smartpushmng.SmartPushManager;

import java.util.ArrayList;

public class SmartPushReceiver extends BroadcastReceiver{

	private final static String LOG_TAG = "SAMRT_PUSH_RECV";

	@Override
	public void onReceive(Context context, Intent intent) {

		SmartPushManager manager = SmartPushManager.getInstance();
		String pushType = manager.getLibraryPushType(context);
		// The push type must not be null once the first two checks pass, and the command extras
		// below must be present, since equals is called on them.
		if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION) 
				&& manager.getPushServiceEnable(context) && (pushType.equals("hydro") 
						|| pushType.equals("mix")) ){			
			ServiceStarter serviceStarter = new ServiceStarter(context);
			// This source name makes pushServiceStart skip the first-run registration broadcast.
			serviceStarter.pushServiceStart(context, "serviceStartFromConnectivityChange");
		}else if(intent.getAction().equals(ServiceStarter.BROADCAST_FROM_SERVICE)){
			String command = intent.getStringExtra(ServiceStarter.BROADCAST_COMMAND_TYPE);			
			Log.i(LOG_TAG,"command="+command);

			if(command.equals(ServiceStarter.COMMAND_GATHER_APP)){
				Log.i(LOG_TAG,"app info registration broadcast receive From service");				
				ServiceStarter serviceSender = new ServiceStarter(context);
				serviceSender.sendGatherReturnBroadcast(context);
			}			
		}else if(intent.getAction().equals(context.getPackageName())){
			String command = intent.getStringExtra(ServiceStarter.BROADCAST_COMMAND_TYPE);

			if(command.equals(ServiceStarter.COMMAND_DB_SELECT_REQUEST)){
				Log.i(LOG_TAG,"db select broadcast receive From server");
				Intent selectResponse = new Intent();
				selectResponse.setAction(ServiceStarter.BROADCAST_FROM_APP);
				DataDao dataDao = new DataDao(context);
				if(dataDao.get()!=null){
					ArrayList<DataDao.DataTo> resultList = (ArrayList) dataDao.get();					
					selectResponse.putExtra(ServiceStarter.BROADCAST_COMMAND_TYPE, ServiceStarter.COMMAND_DB_SELECT_RESPONSE);
					selectResponse.putExtra(ServiceStarter.DATA_DB_SELECT_RESULT, resultList);
					// The reply reaches only receivers holding BROADCAST_PERMISSION.
					context.sendBroadcast(selectResponse, ServiceStarter.BROADCAST_PERMISSION);					
				}
				// Stored rows are deleted even when get returned null, so rows sent in one reply
				// are not sent again.
				dataDao.deleteAll();
			}else if(command.equals(ServiceStarter.COMMAND_XMPP_MESSAGE)){
				manager.handleMessage(context, intent);	
			}
		}
	}	
}
