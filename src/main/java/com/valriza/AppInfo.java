package com.valriza;

import android.content.Context;

import com.valriza.framework.CocosInterface;

/**
 * Read-only view of app identity; apart from the package name and SDK version, every value comes
 * from the item mapper.
 */
public class AppInfo {
	private final ItemMapping mMapper;
	private final Context mContext;
	
	public AppInfo(CocosInterface ccInc) {
		mContext = ccInc.getActivity();
		mMapper = ccInc.getItemMapper();
	}
	
	public String getAppID() {
		return mMapper.getAppID();
	}
	
	public String getSDKVer() {
		return Config.SDK_VERSION;
	}
	
	public String getAppName() {
		return mMapper.getAppName();
	}
	
	public String getAppVer() {
		return mMapper.getAppVer();
	}
	
	public String getPackgeName() {
		return mContext.getPackageName();
	}
	
	public String getAppChannel() {
		return mMapper.getChannelID();
	}
}
