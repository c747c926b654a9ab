package com.valriza;

import com.valriza.IAppInfo;
import com.valriza.ICallback;

/**
 * Binder interface of ValriZaService.
 */
interface IValriZaService {
	void setCkSdkVersion(String ckVersion);

	String getCkSdkVersion();

	void registerCallback(ICallback cb, in IAppInfo appInfo);

	void unregisterCallback(ICallback cb);

	int getPaymentSdkType(in IAppInfo appInfo);

	void lock(boolean locked);

	long getNetworkTS();

	void postLog(int type, String log);

	String getSimOperator();

	void postSdkSwitch(String result);

	boolean inServiceState();

	String getUid();

	String getUidGenTime();

	void sendMessage(int what, String extra, long delayMillis);

	void setAppInfo(in IAppInfo appInfo);
}
