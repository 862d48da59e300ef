/*
 * Counts recording time on its own thread. While the run flag is set it posts WHAT_RECORDING_TIMER
 * with the elapsed seconds in arg1 after each one-second sleep. After setThreadRun(false) it
 * leaves the loop and posts WHAT_RECORDING_FINISH once.
 */
package com.evladex.remoteshot.remotecontrol.feature;

import android.os.Handler;
import android.os.Message;

import com.evladex.remoteshot.value.ConstValues;

public class MovieTimerThread extends Thread {
	
	/**
	 * Marked volatile so that a stop request made from another thread is seen by the loop.
	 */
	private volatile boolean isThreadRun;
	private Handler mActionHandler;
	
	private int recordingTime;
	
	public MovieTimerThread(Handler mActionHandler)
	{
		this.mActionHandler = mActionHandler;
		recordingTime = 0;
		isThreadRun = true;
	}
	
	public void run()
	{
		// The flag is checked only after a full sleep and post, so one more tick can follow a stop
		// request before the finish message.
		while(isThreadRun)
		{
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			Message msg = mActionHandler.obtainMessage();
			msg.what = ConstValues.WHAT_RECORDING_TIMER;
			// The pre-increment means the first message carries 1, the second carries 2, and so
			// on.
			msg.arg1 = ++recordingTime;
			mActionHandler.sendMessage(msg);
		}
		
		Message msg = mActionHandler.obtainMessage();
		msg.what = ConstValues.WHAT_RECORDING_FINISH;
		mActionHandler.sendMessage(msg);
		
	}
	
	public void setThreadRun(boolean mIsThreadRun)
	{
		isThreadRun = mIsThreadRun;
	}
	
}
