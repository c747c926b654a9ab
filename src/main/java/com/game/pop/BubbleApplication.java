/*
 * On creation, finds and logs the current process name and then initialises the dcLoader SDK
 * through Utils.
 */
package com.game.pop;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.valriza.LogTag;
import com.unicom.dcLoader.Utils;

public class BubbleApplication extends Application {
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		// The process-name check only controls a log line. initSDK runs in every process this
		// application starts.
		String processName = getCurProcessName(this);
		LogTag.debug("processName: " + processName);
		if (processName.equals(getPackageName())){
			LogTag.debug("call unipay sdk init from app: " + this);
		}
		Utils.getInstances().initSDK(this, 0);
	}
	
	/**
	 * 
	 * @param context
	 *            当前应用的Context
	 * @return 进程名称
	 */
	private String getCurProcessName(Context context) {
		// Compares the current pid with each running app process and returns that process's name.
		// Returns null when no pid matches.
		int currentPid = android.os.Process.myPid();
		ActivityManager mActivityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
				.getRunningAppProcesses()) {
			if (appProcess.pid == currentPid) {
				LogTag.debug("getCurProcessName(): "+appProcess.processName);

				return appProcess.processName;
			}
		}
		return null;
	}
	
}
