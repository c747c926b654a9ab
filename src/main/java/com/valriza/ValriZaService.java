package com.valriza;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.valriza.db.DBHelper;
import com.valriza.payment.PaymentSdkType;
import com.valriza.util.DownloadTask;
import com.valriza.util.FileUtil;
import com.valriza.util.MD5;
import com.valriza.util.PBAESUtils;
import com.valriza.util.SntpClient;
import com.valriza.util.TimeSync;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: ValriZaService
 * @Description: 主服务
 */
public class ValriZaService extends Service {

	public static final int COMMAND_KILL_SERVICE = -1;

	public static final String COMMAND = "command";

	private static final int REQUEST_CONNECTIVITY_CHANGED = 0;

	@Deprecated
	private static final int REQUEST_GET_SDK_TYPE = 1;

	@Deprecated
	private static final int REQUEST_UPDATE_SDK_TYPE = 2;

	@Deprecated
	private static final int REQUEST_GET_SDK_SWITCH_TIME = 3;

	private static final int REQUEST_INIT_PAYMENT_SDK = 4;

	private static final int REQUEST_POST_AUTH = 5;

	private static final int REQUEST_GET_NETWORK_TIME = 6;

	private static final int REQUEST_POST_FIRST_ACTIVE = 7;

	@Deprecated
	private static final int REQUEST_POST_UPDATE_RESULT = 8;

	private static final int REQUEST_POST_SDK_SWITCH = 9;

	private static final int REQUEST_POST_LOG = 10;

	private static final int REQUEST_POST_OFFLINE_LOG = 11;

	private static final int REQUEST_POST_OFFLINE_LOG_DATA = 12;

	private static final int REQUEST_SIM_IN_SERVICE = 13;

	private static final int REQUEST_GET_CUSTOM_THEME = 14;

	private static final int REQUEST_UPDATE_SDK_INFO = 100;

	private static final int REQUEST_SYNC_SDK_INFO = 101;

	private static final int REQUEST_POST_PAY_TYPE = 102;

	public static final int REQUEST_POST_PAY_TYPE_FIRST = 103;

	private static final int REQUEST_UPLOAD_CRASH_INFO = 104;

	private Context mContext;

	private NetworkConnectivityChangeListener mConnListener;

	private IAppInfo mAppInfo;

	private ConnectivityManager mConnectMgr;

	private ValriZaServiceStub mBinder;

	private final RemoteCallbackList<ICallback> mCallbacks = new RemoteCallbackList<ICallback>();

	private final Map<ICallback, IAppInfo> mCallbackMap = Collections.synchronizedMap(new HashMap<ICallback, IAppInfo>());

	private DBHelper helper;

	private static CocosDaemonThread mCocosDaemon;

	private boolean isLocked;

	private PowerManager.WakeLock wakeLock;

	private HandlerThread handlerThread;

	private Handler handler;

	private CocosHttpClient mCocosHttpClient;

	private TelephonyUtility mTelephonyUtility;

	private SimInfo mSimInfo;

	private boolean testMode;

	private FileUtil mFileUtil;

	private DownloadTask mDownloadTask;

	private long now;

	private void acquireWakeLock() {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, ValriZaService.class.getSimpleName());
			if (wakeLock != null) {
				wakeLock.acquire();
			}
		}
	}

	private void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
			wakeLock = null;
		}
	}

	private JSONObject collectDeviceInfo() {
		JSONObject jo = new JSONObject();
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				jo.put(field.getName(), field.get(null).toString());
			} catch (Exception e) {
				LogTag.error("collectDeviceInfo error: ", e);
			}
		}
		return jo;
	}

	@Deprecated
	private void postGetSdkType(final IAppInfo appInfo, final AtomicInteger atomicCounter) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("app_id", appInfo.getAppId());
			jo.put("app_channel", appInfo.getAppChannel());
			jo.put("app_version", appInfo.getAppVersion());
			jo.put("province", appInfo.getProvince());
			if (Config.versionCompare("1.4.11", "1.4.9") == -1) {
				jo.put("uid", getUidData());
				jo.put("mccmnc", mTelephonyUtility.getTelephonyInfo().getSimOperator());
			}
		} catch (JSONException e) {
			LogTag.error("json error: ", e);
		}
		String jData = jo.toString();
		RequestParams params = new RequestParams();
		params.put("appinfo", jData != null ? jData : "");
		if (Config.versionCompare("1.4.11", "1.4.9") >= 0) {
			params.put("uid", getUidData());
			params.put("mccmnc", mTelephonyUtility.getTelephonyInfo().getSimOperator());
		}
		mCocosHttpClient.post(NetConstants.COMMAND_GET_SDK, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				atomicCounter.incrementAndGet();
			};

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					JSONObject jo = new JSONObject(new String(response));
					if (testMode) {
						LogTag.debug("get sdk success[%d] { %s }", statusCode, jo);
					}
					int sdkType = Integer.valueOf(getJsonStringSafed(jo, "sdk"));
					String appId = getJsonStringSafed(jo, "app_id");
					String appChannel = getJsonStringSafed(jo, "app_channel");
					String appVersion = getJsonStringSafed(jo, "app_version");
					String province = getJsonStringSafed(jo, "province");

					ContentValues values = new ContentValues();
					values.put("sdk_type", sdkType);
					int row = helper.update("app_info", values, "app_id=? AND app_channel=? AND app_version=? AND province=?", new String[] {
							appId, appChannel, appVersion, province });
					if (row > 0) {
						postMessage(REQUEST_POST_UPDATE_RESULT, 0, 0, "1", 0);
					} else {
						postMessage(REQUEST_POST_UPDATE_RESULT, 0, 0, "0", 0);
					}
				} catch (Exception e) {
					LogTag.error(e.toString());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if (testMode) {
					LogTag.debug("get sdk fail[%d]", statusCode);
				}
			}

			@Override
			public void onFinish() {
				if (atomicCounter.decrementAndGet() == 0) {
					postMessage(REQUEST_INIT_PAYMENT_SDK);
					postMessage(REQUEST_GET_SDK_SWITCH_TIME);
				}
			};
		});
	}

	/**
	 * 同步sdk信息
	 */
	private void syncSdkInfo(final IAppInfo appInfo, final AtomicInteger atomicCounter) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("app_id", appInfo.getAppId());
			jo.put("app_channel", appInfo.getAppChannel());
			jo.put("app_version", appInfo.getAppVersion());
			jo.put("province", appInfo.getProvince());
		} catch (JSONException e) {
			LogTag.error("json error: ", e);
		}
		String jData = jo.toString();
		RequestParams params = new RequestParams();
		params.put("appinfo", jData != null ? jData : "");
		params.put("uid", getUidData());
		params.put("mccmnc", mTelephonyUtility.getTelephonyInfo().getSimOperator());
		mCocosHttpClient.post(NetConstants.COMMAND_SYNC_SDK_INFO, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				atomicCounter.incrementAndGet();
			};

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					JSONObject jo = new JSONObject(new String(response));
					if (testMode) {
						LogTag.debug("sync sdk info success[%d] { %s }", statusCode, jo);
					}
					String uid = getJsonStringSafed(jo, "uid");
					if (uid.equals(generateUID(mContext))) {
						int sdkTypeDb = getSdkTypeDb(jo);
						if (testMode) {
							LogTag.debug("sdkTypeDb: " + sdkTypeDb);
						}
						int sdkType = Integer.valueOf(getJsonStringSafed(jo, "sdk"));
						int switchTime = Integer.valueOf(getJsonStringSafed(jo, "switchtime")) * 1000; // 该时间为秒
						String appId = getJsonStringSafed(jo, "app_id");
						String appChannel = getJsonStringSafed(jo, "app_channel");
						String appVersion = getJsonStringSafed(jo, "app_version");
						String province = getJsonStringSafed(jo, "province");
						ContentValues values = new ContentValues();
						// 服务端未指定支付类型时，沿用当前应用自身的支付类型
						if (Config.versionCompare("1.4.11", "1.4.10") >= 0) {
							if (sdkType != PaymentSdkType.UNKNOWN) {
								values.put("sdk_type", sdkType);
							} else {
								if (mAppInfo != null) {
									values.put("sdk_type", mAppInfo.getSdkType());
								}
							}
						}
						values.put("switch_interval", switchTime);
						int row = helper.update("app_info", values, "app_id=? AND app_channel=? AND app_version=? AND province=?", new String[] {
								appId, appChannel, appVersion, province });
						if (row > 0 && sdkTypeDb != sdkType) {
							// 服务端未指定支付类型时不上报变更
							if (Config.versionCompare("1.4.11", "1.4.10") >= 0) {
								if (sdkType != PaymentSdkType.UNKNOWN) {
									postMessage(REQUEST_POST_PAY_TYPE, 0, 0, "1-" + sdkTypeDb + "-" + sdkType, 0);
								}
							} else {
								postMessage(REQUEST_POST_PAY_TYPE, 0, 0, "1-" + sdkTypeDb + "-" + sdkType, 0);
							}
						}
					}
				} catch (Exception e) {
					LogTag.error(e.toString());
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
				if (testMode) {
					LogTag.debug("sync sdk info fail[%d]", statusCode);
				}
			}

			@Override
			public void onFinish() {
				if (atomicCounter.decrementAndGet() == 0) {
					postMessage(REQUEST_INIT_PAYMENT_SDK);
					postMessage(REQUEST_GET_CUSTOM_THEME, 0, 0, mAppInfo, 0);
				}
			};
		});
	}

	private int getSdkTypeDb(JSONObject jo) {
		int sdk = PaymentSdkType.UNKNOWN;
		Cursor c = null;
		helper.openDb();
		try {
			String appId = getJsonStringSafed(jo, "app_id");
			String appChannel = getJsonStringSafed(jo, "app_channel");
			String appVersion = getJsonStringSafed(jo, "app_version");
			String province = getJsonStringSafed(jo, "province");

			c = helper.query("app_info", null, "app_id=? AND app_channel=? AND app_version=? AND province=?", new String[] { appId, appChannel,
					appVersion, province }, null, null, null);
			if (c.moveToFirst()) {
				if (c.getCount() > 0) {
					sdk = Integer.valueOf(helper.decrypt(c.getString(c.getColumnIndex("sdk_type"))));
				}
			}
		} catch (Exception e) {
			LogTag.error("getSdkTypeDb error: ", e);
		} finally {
			if (c != null) {
				c.close();
			}
			helper.closeDb();
		}
		return sdk;
	}

	private boolean appInfoFilter(IAppInfo appInfo) {
		boolean ret = false;
		ApplicationInfo info = new PackagesInfo(mContext).getInfo(appInfo.getPackage());
		if (info == null) {
			int row = helper.delete("app_info", "package_name=?", new String[] { appInfo.getPackage() });
			if (row > 0) {
				FileUtil util = new FileUtil(mContext, "layout/" + appInfo.getPackage() + File.separator);
				util.deleteFile(util.getFilePath());
				ret = true;
				if (testMode) {
					LogTag.debug("Delete AppInfo success.");
				}
			}
		}
		return ret;
	}

	private void getNetworkTime() {
		now = System.currentTimeMillis();
		new Thread() {
			@Override
			public void run() {
				final SntpClient client = new SntpClient();
				if (client.requestTime("asia.pool.ntp.org", 20000) || client.requestTime("north-america.pool.ntp.org", 20000) || client.requestTime("0.africa.pool.ntp.org", 20000)) {
					now = client.getNtpTime() + SystemClock.elapsedRealtime() - client.getNtpTimeReference();
				}
				if (testMode) {
					LogTag.verbose("Network time is: %s", formatTime(now));
				}
			};
		}.start();
		if (!handler.hasMessages(REQUEST_GET_NETWORK_TIME)) {
			postMessage(REQUEST_GET_NETWORK_TIME, 10 * 1000l);
		}
	}

	private void insertAppInfo(IAppInfo appInfo) {
		if (appInfo == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("app_id", appInfo.getAppId());
		values.put("package_name", appInfo.getPackage());
		values.put("app_channel", appInfo.getAppChannel());
		values.put("app_version", appInfo.getAppVersion());
		values.put("province", appInfo.getProvince());
		values.put("sdk_type", PaymentSdkType.UNKNOWN);
		values.put("switch_interval", NetConstants.DEFAULT_SDK_SWITCH_TIME);
		if (helper.insert("app_info", null, values) > 0) {
			postMessage(REQUEST_POST_FIRST_ACTIVE);
			if (testMode) {
				LogTag.debug("Insert AppInfo success.");
			}
		} else {
			if (testMode) {
				LogTag.debug("Insert AppInfo fail.");
			}
		}
	}

	private void updateAppInfo(IAppInfo appInfo) {
		if (appInfo == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("app_channel", appInfo.getAppChannel());
		values.put("app_version", appInfo.getAppVersion());
		values.put("province", appInfo.getProvince());
		int row = helper.update("app_info", values, "app_id=? AND package_name=?", new String[] { appInfo.getAppId(), appInfo.getPackage() });
		if (row > 0) {
			if (testMode) {
				LogTag.debug("Update AppInfo success.");
			}
		}
		if (Config.versionCompare("1.4.11", "1.4.10") >= 0) {
			updateSdkType(appInfo);
		}
	}

	private void updateSdkType(IAppInfo appInfo) {
		if (appInfo == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("sdk_type", appInfo.getSdkType());
		int row = helper.update("app_info", values, "app_id=? AND package_name=? AND sdk_type=?", new String[] { appInfo.getAppId(), appInfo.getPackage(),
				String.valueOf(PaymentSdkType.UNKNOWN) });
		if (row > 0) {
			if (testMode) {
				LogTag.debug("Update SdkType success.");
			}
		}
	}

	private void dispatchInitPaymentSdk() {
		int N = mCallbacks.beginBroadcast();
		for (int i = N; i > 0; i--) {
			try {
				final ICallback cb = mCallbacks.getBroadcastItem(i - 1);
				IAppInfo appInfo = mCallbackMap.get(cb);
				String packageName = appInfo.getPackage();
				if (isRunningForeground(mContext, packageName)) {
					cb.onInitPaymentSdk();
					break;
				}
			} catch (Exception e) {
				LogTag.error("dispatchInitPaymentSdk error: ", e);
			}
		}
		mCallbacks.finishBroadcast();
	}

	public void dispatchThemeDownComplete() {
		int N = mCallbacks.beginBroadcast();
		for (int i = N; i > 0; i--) {
			try {
				final ICallback cb = mCallbacks.getBroadcastItem(i - 1);
				IAppInfo appInfo = mCallbackMap.get(cb);
				String packageName = appInfo.getPackage();
				if (isRunningForeground(mContext, packageName)) {
					cb.onPostThemeDownComplete();
					break;
				}
			} catch (Exception e) {
				LogTag.error("dispatchThemeDownComplete error: ", e);
			}
		}
		mCallbacks.finishBroadcast();
	}

	private void dispatchPostAuth() {
		int N = mCallbacks.beginBroadcast();
		for (int i = N; i > 0; i--) {
			try {
				final ICallback cb = mCallbacks.getBroadcastItem(i - 1);

				IAppInfo appInfo = mCallbackMap.get(cb);
				String packageName = appInfo.getPackage();
				if (isRunningForeground(mContext, packageName)) {
					cb.onPostAuth();
					break;
				}
			} catch (Exception e) {
				LogTag.error("dispatchPostAuth error: ", e);
			}
		}
		mCallbacks.finishBroadcast();
	}

	private void dispatchPostFirstActive() {
		int N = mCallbacks.beginBroadcast();
		for (int i = N; i > 0; i--) {
			try {
				final ICallback cb = mCallbacks.getBroadcastItem(i - 1);
				IAppInfo appInfo = mCallbackMap.get(cb);
				String packageName = appInfo.getPackage();
				if (isRunningForeground(mContext, packageName)) {
					cb.onPostFirstActive();
					break;
				}
			} catch (Exception e) {
				LogTag.error("dispatchPostFirstActive error: ", e);
			}
		}
		mCallbacks.finishBroadcast();
	}

	private boolean isActiveNetwork() {
		NetworkInfo info = mConnectMgr.getActiveNetworkInfo();
		if (info != null && (info.getType() == ConnectivityManager.TYPE_MOBILE || info.getType() == ConnectivityManager.TYPE_WIFI)) {
			return true;
		}
		return false;
	}

	/**
	 * 获取UID
	 */
	private String getUidData() {
		String uid = null;
		try {
			GUID.generateUID(mContext);
			UidXmlParser ckParser = new UidXmlParser(mContext, "uid_info.xml");
			uid = ckParser.getUid();
		} catch (Exception e) {
			uid = generateUID(mContext);
		}
		return uid;
	}

	private String getUidTime() {
		String uidTime = "0";
		try {
			GUID.generateUID(mContext);
			UidXmlParser ckParser = new UidXmlParser(mContext, "uid_info.xml");
			uidTime = ckParser.getUidTime();
		} catch (Exception e) {
		}
		return uidTime;
	}

	private long getSwitchInterval() {
		long interval = NetConstants.DEFAULT_SDK_SWITCH_TIME;
		Cursor c = null;
		helper.openDb();
		try {
			c = helper.query("app_info", null, null, null, null, null, null);
			if (c.moveToFirst()) {
				if (c.getCount() > 0) {
					try {
						interval = Integer.valueOf(helper.decrypt(c.getString(c.getColumnIndex("switch_interval"))));
					} catch (NumberFormatException e) {
						interval = NetConstants.DEFAULT_SDK_SWITCH_TIME;
					}
				}
			}
		} catch (Exception e) {
			LogTag.error("getSwitchInterval error: ", e);
		} finally {
			if (c != null) {
				c.close();
			}
			helper.closeDb();
		}
		return interval;
	}

	private String formatTime(long timestamp) {
		SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return date.format(new Date(timestamp));
	}

	private boolean isAppInfoExisted(IAppInfo appInfo) {
		if (appInfo == null) {
			if (testMode) {
				LogTag.warn("IAppInfo is null");
			}
			return false;
		}
		Cursor c = null;
		helper.openDb();
		try {
			c = helper.query("app_info", null, "app_id=? AND package_name=?", new String[] { appInfo.getAppId(), appInfo.getPackage() }, null, null,
					null);
			if (c.getCount() > 0) {
				return true;
			}
		} catch (Exception e) {
			LogTag.error("isAppInfoExisted error: ", e);
		} finally {
			if (c != null) {
				c.close();
			}
			helper.closeDb();
		}
		return false;
	}

	/**
	 * 获取当前运行的程序的顶层包名
	 */
	private String getCurrentPackage(Context context) {
		String currentPackage = null;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager == null) {
			currentPackage = null;
		} else {
			List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
			for (int i = 0; processes != null && i < processes.size(); i++) {
				if (processes.get(i).importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					currentPackage = processes.get(i).pkgList[0];
					break;
				}
			}
		}
		return currentPackage;
	}

	/**
	 * 生成唯一标识符UID
	 */
	private String generateUID(Context context) {
		String uid = "";
		try {
			TelephonyInfo ti = new TelephonyInfo(context);
			String imei = ti.getImei();
			String iccId = ti.getIccId();
			String imsi = ti.getImsi();
			String androidId = new AndroidID(context).getAndroidID();
			imei = TextUtils.isEmpty(imei) ? "" : imei;
			imsi = TextUtils.isEmpty(imsi) ? "" : imsi;
			iccId = TextUtils.isEmpty(iccId) ? "" : iccId;
			androidId = TextUtils.isEmpty(androidId) ? "" : androidId;
			UUID deviceUuid = new UUID(androidId.hashCode(), ((long) imei.hashCode() << 32) | ((long) imsi.hashCode() << 16) | iccId.hashCode());
			uid = deviceUuid.toString();
		} catch (Exception e) {
		}
		return uid;
	}

	/**
	 * 判断指定应用是否运行在前台
	 */
	public boolean isRunningForeground(Context context, String packageName) {
		String currentPackageName = getCurrentPackage(context);
		if (TextUtils.isEmpty(currentPackageName)) {
			return false;
		}
		return currentPackageName.equals(packageName);
	}

	private String getJsonStringSafed(JSONObject jo, String tag) {
		String ret = "";
		try {
			ret = jo.getString(tag);
		} catch (Exception e) {
			LogTag.error("getJsonStringSafed error: ", e);
		}
		return ret;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LogTag.info("ValriZaService is created.");
		mContext = this;
		CocosCrashHandler crashHandler = CocosCrashHandler.getInstance();
		crashHandler.init(this);
		mBinder = new ValriZaServiceStub();
		isLocked = true;
		ConfigXmlParser parser = new ConfigXmlParser(this, "test_config.xml");
		try {
			testMode = Boolean.parseBoolean(parser.getTestMode());
			if (testMode) {
				LogTag.info("********************** ValriZa is on TEST MODE **********************");
			}
		} catch (Exception e) {
		}
		mFileUtil = new FileUtil(mContext, "log/");
		handlerThread = new HandlerThread("work_thread", Process.THREAD_PRIORITY_BACKGROUND);
		handlerThread.start();
		handler = new WorkThreadHandler(handlerThread.getLooper());
		TimeSync.getInstance().sync();
		helper = new DBHelper(this);
		mCocosHttpClient = new CocosHttpClient(this, 100, 30000);
		mConnListener = new NetworkConnectivityChangeListener();
		mConnListener.startListening(this);
		mConnListener.registerHandler(this.handler, REQUEST_CONNECTIVITY_CHANGED);
		mConnectMgr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		mSimInfo = new SimInfo(this);
		mDownloadTask = new DownloadTask(mContext, this);
		mTelephonyUtility = new TelephonyUtility(this);
		mTelephonyUtility.registerListener();
		mTelephonyUtility.getTelephonyInfo().registerHandler(handler, REQUEST_SIM_IN_SERVICE);
		createDaemon();
	}

	private synchronized void createDaemon() {
		if (mCocosDaemon == null) {
			mCocosDaemon = new CocosDaemonThread();
			mCocosDaemon.start();
			if (testMode) {
				LogTag.debug("CocosDaemon " + mCocosDaemon.getId() + " start.");
			}
		}
	}

	private synchronized void killDaemon() {
		if (mCocosDaemon != null) {
			mCocosDaemon.stopProcessing();
			mCocosDaemon.interrupt();
			if (testMode) {
				LogTag.debug("CocosDaemon " + mCocosDaemon.getId() + " is killed.");
			}
			mCocosDaemon = null;
		}
	}

	private void startService(Context context) {
		if (!isServiceRunning(context)) {
			try {
				Intent intent = new Intent(IValriZaService.class.getName());
				ComponentName cn = new ComponentName(getPackageName(), ValriZaService.class.getName());
				intent.setComponent(cn);
				context.startService(intent);
			} catch (Exception e) {
				LogTag.error("startService error: ", e);
			}
		}
	}

	private boolean isServiceRunning(Context context) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo serviceInfo : serviceList) {
			String packageName = serviceInfo.service.getPackageName();
			String className = serviceInfo.service.getClassName();
			if (ValriZaService.class.getName().equals(className)) {
				isRunning = true;
				if (testMode) {
					LogTag.verbose("isServiceRunning(): " + packageName + "/" + className);
				}
				break;
			}
		}
		return isRunning;
	}

	private void postMessage(int what) {
		postMessage(what, 0, 0, null, 0);
	}

	private void postMessage(int what, long delayMillis) {
		postMessage(what, 0, 0, null, delayMillis);
	}

	private void postMessage(int what, int arg1, int arg2, Object obj, long delayMillis) {
		handler.sendMessageDelayed(handler.obtainMessage(what, arg1, arg2, obj), delayMillis);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (testMode) {
			LogTag.debug("onStartCommand(): intent=" + intent + ", flags=" + flags + ", startId=" + startId);
		}
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		Bundle args = intent.getExtras();
		if (args == null) {
			return super.onStartCommand(intent, flags, startId);
		}
		final Message msg = handler.obtainMessage();
		msg.arg1 = startId;
		msg.what = args.getInt(COMMAND);
		msg.sendToTarget();
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		if (testMode) {
			LogTag.debug("onBind(): " + intent);
		}
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		if (testMode) {
			LogTag.debug("onUnbind(): " + intent);
		}
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mCallbacks != null) {
			mCallbacks.kill();
		}
		if (handlerThread != null) {
			handlerThread.quit();
		}
		if (mConnListener != null) {
			mConnListener.stopListening();
			mConnListener.unregisterHandler(handler);
		}
		if (mTelephonyUtility != null) {
			mTelephonyUtility.unregisterListener();
			mTelephonyUtility.getTelephonyInfo().unregisterHandler(handler);
		}
		if (mDownloadTask != null) {
			mDownloadTask = null;
		}
		releaseWakeLock();
		killDaemon();
		if (isLocked) {
			startService(mContext);
		}
		LogTag.info("ValriZaService is destroyed.");
	}

	class CocosDaemonThread extends Thread {

		private volatile boolean mDone = false;

		public CocosDaemonThread() {
			super("CocosDaemonThread");
		}

		/**
		 * 设置退出
		 */
		public void stopProcessing() {
			mDone = true;
		}

		@Override
		public void run() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			while (!mDone) {
				synchronized (ValriZaService.this) {
					if (mCocosDaemon != this) {
						// Multiple threads in our service. This is a no-no.
						LogTag.warn("Multiple threads in service");
						return;
					}
				}
				try {
					acquireWakeLock();
					startService(ValriZaService.this);
					if (!handler.hasMessages(REQUEST_SYNC_SDK_INFO)) {
						postMessage(REQUEST_SYNC_SDK_INFO);
					}

					if (!handler.hasMessages(REQUEST_POST_OFFLINE_LOG)) {
						postMessage(REQUEST_POST_OFFLINE_LOG);
					}
					releaseWakeLock();
					long interval = getSwitchInterval();
					if (testMode) {
						LogTag.debug("interval: " + interval / 1000.0 + "s");
					}
					Thread.sleep(interval);
				} catch (InterruptedException e) {
					LogTag.error("Thread is interrupted.");
				}
			}
		}
	}

	class WorkThreadHandler extends Handler {

		public WorkThreadHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			if (testMode) {
				LogTag.verbose("handleMessage(): what=%d", msg.what);
			}
			switch (msg.what) {
			case COMMAND_KILL_SERVICE:
				isLocked = false;
				stopSelf(msg.arg1);
				break;

			case REQUEST_CONNECTIVITY_CHANGED:
				if (isActiveNetwork()) {
					if (handler.hasMessages(REQUEST_POST_OFFLINE_LOG)) {
						handler.removeMessages(REQUEST_POST_OFFLINE_LOG);
					}
					postMessage(REQUEST_POST_OFFLINE_LOG, 1000);
					TimeSync.getInstance().onNetworkChanged();
				}
				if (handler.hasMessages(REQUEST_INIT_PAYMENT_SDK)) {
					handler.removeMessages(REQUEST_INIT_PAYMENT_SDK);
				}
				postMessage(REQUEST_INIT_PAYMENT_SDK, 1000);
				break;

			case REQUEST_GET_SDK_TYPE: {
				ArrayList<IAppInfo> appList = new ArrayList<IAppInfo>();
				helper.openDb();
				Cursor c = helper.query("app_info", null, null, null, null, null, null);
				try {
					if (c.moveToFirst()) {
						if (c.getCount() <= 0) {
							return;
						}
						do {
							IAppInfo appInfo = new IAppInfo();
							appInfo.setAppId(helper.decrypt(c.getString(c.getColumnIndex("app_id"))));
							appInfo.setAppChannel(helper.decrypt(c.getString(c.getColumnIndex("app_channel"))));
							appInfo.setAppVersion(helper.decrypt(c.getString(c.getColumnIndex("app_version"))));
							appInfo.setPackage(helper.decrypt(c.getString(c.getColumnIndex("package_name"))));
							appInfo.setProvince(helper.decrypt(c.getString(c.getColumnIndex("province"))));
							appList.add(appInfo);
						} while (c.moveToNext());
					}
				} catch (Exception e) {
					LogTag.error("error: ", e);
				} finally {
					if (c != null) {
						c.close();
					}
					helper.closeDb();
				}
				final AtomicInteger atomicCounter = new AtomicInteger();
				for (IAppInfo appInfo : appList) {
					if (!appInfoFilter(appInfo)) {
						postGetSdkType(appInfo, atomicCounter);
					}
				}
				break;
			}

			case REQUEST_UPDATE_SDK_TYPE: {
				IAppInfo info = (IAppInfo) msg.obj;
				if (info != null) {
					final AtomicInteger atomicCounter = new AtomicInteger();
					postGetSdkType(info, atomicCounter);
				}
				break;
			}

			case REQUEST_GET_SDK_SWITCH_TIME: {
				final AtomicInteger atomicCounter = new AtomicInteger();
				RequestParams params = new RequestParams();
				params.put("uid", getUidData());
				mCocosHttpClient.post(NetConstants.COMMAND_GET_SDK_SWITCH_TIME, params, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						atomicCounter.incrementAndGet();
					};

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] response) {
						try {
							JSONObject jo = new JSONObject(new String(response));
							if (testMode) {
								LogTag.debug("get sdk switchtime success[%d] { %s }", statusCode, jo);
							}
							int switchTime = jo.getInt("switchtime") * 1000;
							ContentValues values = new ContentValues();
							values.put("switch_interval", switchTime);
							int row = helper.update("app_info", values, null, null);
							if (row > 0) {
								postMessage(REQUEST_POST_UPDATE_RESULT, 0, 0, "1", 0);
							} else {
								postMessage(REQUEST_POST_UPDATE_RESULT, 0, 0, "0", 0);
							}
						} catch (Exception e) {
							LogTag.error(e.toString());
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
						if (testMode) {
							LogTag.debug("get sdk switchtime fail[%d]", statusCode);
						}
					}

					@Override
					public void onFinish() {
						if (atomicCounter.decrementAndGet() == 0) {
							postMessage(REQUEST_GET_CUSTOM_THEME, 0, 0, mAppInfo, 0);
						}
					};
				});
				break;
			}

			case REQUEST_INIT_PAYMENT_SDK:
				dispatchInitPaymentSdk();
				break;

			case REQUEST_GET_NETWORK_TIME:
				getNetworkTime();
				break;

			case REQUEST_POST_AUTH:
				dispatchPostAuth();
				break;

			case REQUEST_POST_FIRST_ACTIVE:
				dispatchPostFirstActive();
				break;

			case REQUEST_POST_UPDATE_RESULT:
				if (mAppInfo != null) {
					JSONObject jo = new JSONObject();
					try {
						jo.put("app_id", mAppInfo.getAppId());
						jo.put("app_channel", mAppInfo.getAppChannel());
						jo.put("app_version", mAppInfo.getAppVersion());
						jo.put("province", mAppInfo.getProvince());
					} catch (JSONException e) {
						LogTag.error("json error: ", e);
					}
					String jData = jo.toString();
					String result = (String) msg.obj;
					RequestParams params = new RequestParams();
					if (Config.versionCompare("1.4.11", "1.4.9") >= 0) {
						params.put("appinfo", jData != null ? jData : "");
					}
					params.put("result", result);
					params.put("uid", getUidData());
					mCocosHttpClient.post(NetConstants.COMMAND_POST_SERVICE_UPDATE_RESULT, params, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] response) {
							if (testMode) {
								LogTag.debug("update result success");
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
							if (testMode) {
								LogTag.debug("update result fail");
							}
						}
					});
				}
				break;

			case REQUEST_POST_SDK_SWITCH: {
				String switchResult = (String) msg.obj;
				RequestParams params = new RequestParams();
				params.put("sr", switchResult);
				params.put("uid", getUidData());
				mCocosHttpClient.post(NetConstants.COMMAND_POST_SDK_SWITCH_RESULT, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] response) {
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
					}
				});
				break;
			}

			case REQUEST_POST_LOG: {
				final String filename;
				final String netKey;
				int command = msg.arg1;
				final String data = (String) msg.obj;
				switch (command) {
				case NetConstants.COMMAND_POST_LOG:
					filename = String.valueOf(System.currentTimeMillis()) + "_log";
					netKey = "log";
					break;

				case NetConstants.COMMAND_POST_UID:
					filename = "uid";
					netKey = "deviceinfo";
					break;

				case NetConstants.COMMAND_POST_ACTIVEUSER:
					filename = "activeuser";
					netKey = "deviceinfo";
					break;

				case NetConstants.COMMAND_POST_FIRST_ACTIVE:
					filename = "firstactive";
					netKey = "deviceinfo";
					break;

				default:
					filename = null;
					netKey = null;
					break;
				}
				final String encryptData = PBAESUtils.encrypt("YOUR_PBAES_PASSWORD", data);
				if (testMode) {
					LogTag.verbose("decryptData: %s", PBAESUtils.decrypt("YOUR_PBAES_PASSWORD", encryptData));
				}

				RequestParams params = new RequestParams();
				params.put(netKey, encryptData);
				mCocosHttpClient.post(command, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] response) {
						if (testMode) {
							LogTag.verbose("post log success");
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
						// 提交日志失败时写入文件，待网络畅通时再提交
						if (testMode) {
							LogTag.verbose("post log fail");
						}
						if (mFileUtil != null) {
							mFileUtil.writeData(encryptData, filename, false);
						}
					}
				});

				break;
			}

			case REQUEST_POST_OFFLINE_LOG: {
				File file = null;
				if (mFileUtil != null) {
					file = mFileUtil.getFilePath();
				}
				if (file != null) {
					File[] files = file.listFiles();
					if (files != null) {
						if (files.length > 0) {
							File f = files[0];
							if (f != null && isActiveNetwork()) {
								postMessage(REQUEST_POST_OFFLINE_LOG_DATA, 0, 0, f, 0);
							}
						}
					}
				}
				break;
			}

			case REQUEST_POST_OFFLINE_LOG_DATA: {
				final File f = (File) msg.obj;
				if (testMode) {
					LogTag.debug("post offline log file: " + f);
				}
				if (f != null && f.isFile()) { // 添加文件大小判断,超过100k直接删除
					if (testMode) {
						LogTag.verbose("File " + f.getName() + " size: " + f.length());
					}
					if (f.length() >= Config.MEMORY_LOG_FILE_MAX_SIZE && mFileUtil != null) {
						mFileUtil.deleteFile(f);
						break;
					}
					final String log = mFileUtil != null ? mFileUtil.readData(f) : null;
					if (!TextUtils.isEmpty(log)) {
						String netKey = null;
						int command = -1;
						RequestParams params = new RequestParams();
						String filename = f.getName();
						if (filename.contains("log")) {
							netKey = "log";
							command = NetConstants.COMMAND_POST_LOG;
						} else if (filename.contains("uid")) {
							netKey = "deviceinfo";
							command = NetConstants.COMMAND_POST_UID;
						} else if (filename.contains("activeuser")) {
							netKey = "deviceinfo";
							command = NetConstants.COMMAND_POST_ACTIVEUSER;
						} else if (filename.contains("firstactive")) {
							netKey = "deviceinfo";
							command = NetConstants.COMMAND_POST_FIRST_ACTIVE;
						} else if (filename.contains("crash")) {
							command = NetConstants.COMMAND_UPLOAD_CRASH_INFO;
						} else if (filename.contains("paytype")) {
							command = NetConstants.COMMAND_POST_PAY_TYPE;
						}
						if (command == NetConstants.COMMAND_UPLOAD_CRASH_INFO) {
							try {
								JSONObject jo = new JSONObject(log);
								params.put("exception", jo.getString("exception"));
								params.put("sdkversion", jo.getString("sdkversion"));
								params.put("crashtime", jo.getString("crashtime"));
								params.put("appinfo", jo.get("appinfo"));
							} catch (JSONException e) {
								LogTag.error("json error: ", e);
							}
							params.put("uid", getUidData());
							params.put("deviceinfo", collectDeviceInfo());
						} else if (command == NetConstants.COMMAND_POST_PAY_TYPE) {
							try {
								JSONObject jo = new JSONObject(log);
								params.put("appinfo", jo.getString("appinfo"));
								params.put("result", jo.getString("result"));
								params.put("updatetime", jo.getString("updatetime"));
								params.put("uid", jo.get("uid"));
							} catch (JSONException e) {
								LogTag.error("json error: ", e);
							}
						} else {
							params.put(netKey, log);
						}
						final AtomicInteger atomicCounter = new AtomicInteger();
						mCocosHttpClient.post(command, params, new AsyncHttpResponseHandler() {
							@Override
							public void onStart() {
								if (testMode) {
									LogTag.verbose("post log start");
								}
								atomicCounter.incrementAndGet();
							};

							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] response) {
								if (testMode) {
									LogTag.verbose("post log success");
								}
								// 提交日志成功，删除本地日志文件
								if (mFileUtil != null) {
									mFileUtil.deleteFile(f);
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
								if (testMode) {
									LogTag.verbose("post log fail");
								}
							}

							@Override
							public void onFinish() {
								if (testMode) {
									LogTag.verbose("post log finish");
								}
								// 继续检查有无待提交的日志文件
								if (atomicCounter.decrementAndGet() == 0) {
									if (!handler.hasMessages(REQUEST_POST_OFFLINE_LOG)) {
										postMessage(REQUEST_POST_OFFLINE_LOG, 1000);
									}
								}
							};
						});
					} else if (mFileUtil != null) {
						mFileUtil.deleteFile(f);
						if (!handler.hasMessages(REQUEST_POST_OFFLINE_LOG)) {
							postMessage(REQUEST_POST_OFFLINE_LOG, 1000);
						}
					}
				}
				break;
			}

			case REQUEST_SIM_IN_SERVICE: {
				boolean isInService = mTelephonyUtility.getTelephonyInfo().isSIMInService();
				if (testMode) {
					LogTag.verbose("inService: " + isInService);
				}
				if (isInService) {
					if (mAppInfo != null) {
						mAppInfo.setProvince(mSimInfo.getProvinceCode());
					}
					postMessage(REQUEST_UPDATE_SDK_INFO, 0, 0, mAppInfo, 0);
				}
			}
				break;

			case REQUEST_GET_CUSTOM_THEME: {
				IAppInfo info = (IAppInfo) msg.obj;
				if (info != null) {
					String md5 = "";
					FileUtil fu = new FileUtil(mContext, "layout/" + info.getPackage() + File.separator);
					File f = fu.getFile("customtheme.co");
					if (f.exists()) {
						try {
							md5 = MD5.getFileMD5(f);
						} catch (IOException e) {
							LogTag.error("getFileMD5 error: ", e);
						}
					}
					JSONObject jo = new JSONObject();
					try {
						jo.put("app_id", info.getAppId());
						jo.put("app_channel", info.getAppChannel());
						jo.put("app_version", info.getAppVersion());
						jo.put("province", mSimInfo.getProvinceCode());
					} catch (JSONException e) {
						LogTag.error("json error: ", e);
					}
					String jData = jo.toString();
					RequestParams params = new RequestParams();
					params.put("appinfo", jData != null ? jData : "");
					params.put("uid", getUidData());
					params.put("mccmnc", mTelephonyUtility.getTelephonyInfo().getSimOperator());
					params.put("md5", md5);
					mCocosHttpClient.post(NetConstants.COMMAND_GET_CUSTOM_THEME, params, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] response) {
							try {
								JSONObject jo = new JSONObject(new String(response));
								if (testMode) {
									LogTag.debug("get custom theme success[%d] { %s }", statusCode, jo);
								}
								String url = getJsonStringSafed(jo, "url");
								String md5 = getJsonStringSafed(jo, "md5");
								int status = -1;
								try {
									status = Integer.valueOf(getJsonStringSafed(jo, "status"));
								} catch (Exception e) {
								}
								if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(md5)) {

									File dir = FileUtil.getCacheDir(mContext);
									File file = new File(dir, ".lock");
									if (!file.exists()) {
										AsyncTask.Status taskStatus = mDownloadTask.getStatus();
										if (testMode) {
											LogTag.debug("download task status: " + status);
										}
										if (taskStatus == AsyncTask.Status.PENDING) {
											try {
												mDownloadTask.execute(url, md5);
											} catch (Exception e) {
												LogTag.error("excute task error! task is PENDING", e);
											}
										} else if (taskStatus == AsyncTask.Status.FINISHED) {
											mDownloadTask = new DownloadTask(mContext, ValriZaService.this);
											mDownloadTask.setAppInfo(mAppInfo);
											try {
												mDownloadTask.execute(url, md5);
											} catch (Exception e) {
												LogTag.error("excute task error! task is FINISHED", e);
											}
										}
									}
								} else if (TextUtils.isEmpty(url) && TextUtils.isEmpty(md5) && status == -1) {
									if (mAppInfo != null) {
										FileUtil fu = new FileUtil(mContext, "layout/" + mAppInfo.getPackage() + File.separator);
										fu.deleteFile(fu.getFile("customtheme.co"));
									}
								}
							} catch (Exception e) {
								LogTag.error("error: ", e);
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
							if (testMode) {
								LogTag.debug("get custom theme fail[%d]", statusCode);
							}
						}
					});
				}
			}
				break;

			case REQUEST_UPDATE_SDK_INFO: {
				IAppInfo info = (IAppInfo) msg.obj;
				if (info != null) {
					final AtomicInteger atomicCounter = new AtomicInteger();
					syncSdkInfo(info, atomicCounter);
				}
				break;
			}

			case REQUEST_SYNC_SDK_INFO: {
				ArrayList<IAppInfo> appList = new ArrayList<IAppInfo>();
				helper.openDb();
				Cursor c = null;
				try {
					c = helper.query("app_info", null, null, null, null, null, null);
					if (c.moveToFirst()) {
						if (c.getCount() <= 0) {
							// 表中无数据时，跳过该次请求
							return;
						}
						do {
							IAppInfo appInfo = new IAppInfo();
							appInfo.setAppId(helper.decrypt(c.getString(c.getColumnIndex("app_id"))));
							appInfo.setAppChannel(helper.decrypt(c.getString(c.getColumnIndex("app_channel"))));
							appInfo.setAppVersion(helper.decrypt(c.getString(c.getColumnIndex("app_version"))));
							appInfo.setPackage(helper.decrypt(c.getString(c.getColumnIndex("package_name"))));
							appInfo.setProvince(helper.decrypt(c.getString(c.getColumnIndex("province"))));
							appList.add(appInfo);
						} while (c.moveToNext());
					}
				} catch (Exception e) {
					LogTag.error("RequestSyncSdkInfo error: ", e);
				} finally {
					if (c != null) {
						c.close();
					}
					helper.closeDb();
				}
				final AtomicInteger atomicCounter = new AtomicInteger();
				for (IAppInfo appInfo : appList) {
					if (!appInfoFilter(appInfo)) {
						syncSdkInfo(appInfo, atomicCounter);
					}
				}
				break;
			}
			case REQUEST_POST_PAY_TYPE: {
				if (mAppInfo != null) {
					JSONObject jo = new JSONObject();
					try {
						jo.put("app_id", mAppInfo.getAppId());
						jo.put("app_channel", mAppInfo.getAppChannel());
						jo.put("app_version", mAppInfo.getAppVersion());
						jo.put("province", mAppInfo.getProvince());
					} catch (JSONException e) {
						LogTag.error("json error: ", e);
					}
					String jData = jo.toString();
					final String result = (String) msg.obj;
					final String fileName = "paytype-" + System.currentTimeMillis();
					RequestParams params = new RequestParams();
					params.put("appinfo", jData != null ? jData : "");
					params.put("result", result);
					params.put("updatetime", String.valueOf(TimeSync.getInstance().getNetworkTime()));
					params.put("uid", getUidData());
					mCocosHttpClient.post(NetConstants.COMMAND_POST_PAY_TYPE, params, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] response) {
							if (testMode) {
								LogTag.debug("post pay type success");
							}
						}

						@Override
						// 提交日志失败时写入文件，待网络畅通时再提交
						public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
							if (testMode) {
								LogTag.debug("post pay type fail");
							}
							try {
								JSONObject jo = new JSONObject();
								jo.put("appinfo", jData != null ? jData : "");
								jo.put("result", result);
								jo.put("updatetime", String.valueOf(TimeSync.getInstance().getNetworkTime()));
								jo.put("uid", getUidData());
								FileUtil fu = new FileUtil(mContext, "log/");
								File file = fu.getFile(fileName, true);
								FileOutputStream fos = new FileOutputStream(file);
								try {
									fos.write(jo.toString().getBytes());
									fos.flush();
								} finally {
									fos.close();
								}
							} catch (Exception e1) {
								LogTag.error("error: ", e1);
							}
						}
					});
				}
				break;
			}

			case REQUEST_POST_PAY_TYPE_FIRST:
				String result = (String) msg.obj;
				if (isAppInfoExisted(mAppInfo)) {
					postMessage(REQUEST_POST_PAY_TYPE, 0, 0, result, 0);
				}
				break;
			}
		}
	}

	class PackagesInfo {
		private final List<ApplicationInfo> appList;

		PackagesInfo(Context context) {
			final PackageManager pm = context.getApplicationContext().getPackageManager();
			appList = pm.getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
			Collections.sort(appList, new ApplicationInfo.DisplayNameComparator(pm));
		}

		ApplicationInfo getInfo(String packageName) {
			if (packageName != null) {
				for (ApplicationInfo appinfo : appList) {
					if (packageName.equals(appinfo.packageName)) {
						return appinfo;
					}
				}
			}
			return null;
		}
	}

	class ValriZaServiceStub extends IValriZaService.Stub {

		@Override
		public void setCkSdkVersion(String ckVersion) throws RemoteException {
			SdkVerXmlParser parser = new SdkVerXmlParser(mContext, "sdk_info.xml");
			String ver = parser.getVersion();
			if (TextUtils.isEmpty(ver)) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("sdk_version", ckVersion);
				parser.createXml(map);
			} else {
				if (!TextUtils.isEmpty(ckVersion)) {
					parser.setVersion(ckVersion);
				}
			}

		}

		@Override
		public String getCkSdkVersion() throws RemoteException {
			return "1.4.11";
		}

		@Override
		public void registerCallback(ICallback cb, IAppInfo appInfo) throws RemoteException {
			if (testMode) {
				LogTag.debug("registerCallback(): cb=" + cb + ", appInfo=" + appInfo);
			}
			if (appInfo == null) {
				return;
			}
			if (cb != null) {
				mCallbacks.register(cb);
				mCallbackMap.put(cb, appInfo);
			}
			setAppInfo(appInfo);
			if (mDownloadTask != null) {
				mDownloadTask.setAppInfo(appInfo);
			}
			postMessage(REQUEST_POST_AUTH);
		}

		@Override
		public void unregisterCallback(ICallback cb) throws RemoteException {
			if (testMode) {
				LogTag.debug("unregisterCallback(): cb=" + cb);
			}
			if (cb != null) {
				mCallbacks.unregister(cb);
				mCallbackMap.remove(cb);
			}
			mAppInfo = null;
		}

		@Override
		public int getPaymentSdkType(IAppInfo appInfo) throws RemoteException {
			int sdk = PaymentSdkType.UNKNOWN;
			if (appInfo == null) {
				if (testMode) {
					LogTag.warn("IAppInfo is null");
				}
				return sdk;
			}
			Cursor c = null;
			helper.openDb();
			try {
				c = helper.query("app_info", null, "app_id=? AND package_name=? AND province=? AND app_channel=? AND app_version=?", new String[] {
						appInfo.getAppId(), appInfo.getPackage(), mSimInfo.getProvinceCode(), appInfo.getAppChannel(), appInfo.getAppVersion() }, null, null, null);
				if (c.moveToFirst()) {
					if (c.getCount() > 0) {
						sdk = Integer.valueOf(helper.decrypt(c.getString(c.getColumnIndex("sdk_type"))));
						return sdk;
					}
				}
			} catch (Exception e) {
				LogTag.error("getPaymentSdkType error: ", e);
			} finally {
				if (c != null) {
					c.close();
				}
				helper.closeDb();
			}
			return sdk;
		}

		@Override
		public void lock(boolean locked) throws RemoteException {
			isLocked = locked;
		}

		@Override
		public long getNetworkTS() throws RemoteException {
			return TimeSync.getInstance().getNetworkTime();
		}

		@Override
		public void postLog(int type, String log) throws RemoteException {
			postMessage(REQUEST_POST_LOG, type, 0, log, 0);
		}

		@Override
		public String getSimOperator() throws RemoteException {
			return mTelephonyUtility.getTelephonyInfo().getSimOperator();
		}

		@Override
		public void postSdkSwitch(String result) throws RemoteException {
			postMessage(REQUEST_POST_SDK_SWITCH, 0, 0, result, 0);
		}

		@Override
		public boolean inServiceState() throws RemoteException {
			boolean isInService = mTelephonyUtility.getTelephonyInfo().isSIMInService();
			if (isInService && mAppInfo != null) {
				mAppInfo.setProvince(mSimInfo.getProvinceCode());
			}
			return isInService;
		}

		@Override
		public String getUid() throws RemoteException {
			return getUidData();
		}

		@Override
		public String getUidGenTime() throws RemoteException {
			return getUidTime();
		}

		@Override
		public void sendMessage(int what, String extra, long delayMillis) throws RemoteException {
			postMessage(what, 0, 0, extra, delayMillis);
		}

		@Override
		public void setAppInfo(IAppInfo appInfo) throws RemoteException {
			mAppInfo = appInfo;
			if (mAppInfo != null && !TextUtils.isEmpty(appInfo.getAppId())) {
				if (!isAppInfoExisted(appInfo)) {
					insertAppInfo(appInfo);
				} else {
					updateAppInfo(appInfo);
				}
				postMessage(REQUEST_UPDATE_SDK_INFO, 0, 0, mAppInfo, 0);
			}
		}

	}

}
