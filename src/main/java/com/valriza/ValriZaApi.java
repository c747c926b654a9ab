package com.valriza;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.view.Window;
import android.widget.ImageView;

import com.valriza.framework.CocosInterface;
import com.valriza.framework.CocosPlugin;
import com.valriza.framework.CocosPluginEntry;
import com.valriza.framework.CocosPluginManager;
import com.valriza.gui.SkinManager;
import com.valriza.payment.PaymentCallback;
import com.valriza.payment.PaymentManager;
import com.valriza.payment.PaymentSdkType;
import com.valriza.util.TimeSync;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * The SDK's facade for the game: loads the item mapper and the payment plugins, binds
 * ValriZaService and routes payments through PaymentManager.
 */
public class ValriZaApi implements CocosInterface {

	private static final String SDK_TYPE_PREFS = "valriza_sdk_type";

	private static final long SPLASH_MILLIS = 3000;

	private static ValriZaApi mInstance;

	private Activity mActivity;

	private ValriZaCallback mCallback;

	private ItemMapping mMapper;

	private PaymentManager mPaymentManager;

	private CocosPluginManager mPluginManager;

	private CocosPlugin mActivityResultPlugin;

	private IValriZaService mService;

	private boolean testMode;

	private final ExecutorService mThreadPool = Executors.newCachedThreadPool();

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final ICallback.Stub mServiceCallback = new ICallback.Stub() {
		@Override
		public void onInitPaymentSdk() {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mPluginManager.exec(getPaymentSdkType(), Config.ACTION_INIT_SDK, null, null);
				}
			});
		}

		@Override
		public void onPostThemeDownComplete() {
			SkinManager.getInstance().reLoadSkin(mActivity);
			SkinManager.getInstance().dyLoadSkin(mActivity);
		}

		@Override
		public void onPostAuth() throws RemoteException {
			postBody(NetConstants.COMMAND_POST_ACTIVEUSER);
		}

		@Override
		public void onPostFirstActive() throws RemoteException {
			postBody(NetConstants.COMMAND_POST_FIRST_ACTIVE);
		}
	};

	private final ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			mService = IValriZaService.Stub.asInterface(binder);
			try {
				mService.setCkSdkVersion(Config.SDK_VERSION);
				mService.registerCallback(mServiceCallback, getAppInfo(mActivity));
			} catch (RemoteException e) {
				LogTag.error("registerCallback error: ", e);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			mService = null;
		}
	};

	public static synchronized ValriZaApi getInstance() {
		if (mInstance == null) {
			mInstance = new ValriZaApi();
		}
		return mInstance;
	}

	private ValriZaApi() {
	}

	public void initialize(Context activity, ValriZaCallback callback) {
		mActivity = (Activity) activity;
		mCallback = callback;
		LogTag.info("onInitStart");
		callback.onInitStart();
		try {
			testMode = Boolean.parseBoolean(new ConfigXmlParser(activity, ConfigXmlParser.FILENAME).getTestMode());
		} catch (Exception e) {
			testMode = false;
		}
		try {
			InputStream is = activity.getAssets().open(Config.ITEM_MAPPER);
			mMapper = new ItemMapping(is);
			is.close();
			LogTag.info("item mapper: %d items", mMapper.getXMLItemObjects().getLength());
		} catch (IOException e) {
			LogTag.error("load " + Config.ITEM_MAPPER + " error: ", e);
		}
		ModuleSwitch.getInstance().loadCfg(this);
		CocosCrashHandler.getInstance().init(this);
		if (mPaymentManager == null) {
			mPaymentManager = PaymentManager.make(this);
		}
		mPluginManager = new CocosPluginManager(this);
		mPluginManager.init(false);
		SkinManager.getInstance().dyLoadSkin(activity);

		Intent intent = new Intent(IValriZaService.class.getName());
		intent.setComponent(new ComponentName(activity.getPackageName(), ValriZaService.class.getName()));
		activity.startService(intent);
		activity.getApplicationContext().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
		LogTag.info("onInitFinished");
		callback.onInitFinished();
	}

	public void doPayment(Context context, String payCode, PaymentCallback callback) {
		mPaymentManager.pay(this, payCode, callback);
	}

	public IAppInfo getAppInfo(Context context) {
		IAppInfo appInfo = new IAppInfo();
		appInfo.setAppName(mMapper.getAppName());
		appInfo.setAppId(mMapper.getAppID());
		appInfo.setAppVersion(mMapper.getAppVer());
		appInfo.setAppChannel(mMapper.getChannelID());
		appInfo.setPackage(context.getPackageName());
		appInfo.setProvince(new SimInfo(context).getProvinceCode());
		appInfo.setSdkType(getDefaultPaymentSdk(new TelephonyInfo(context).getSimOperator()));
		return appInfo;
	}

	/**
	 * The default plugin listing the operator, else any plugin listing it, else UNKNOWN.
	 */
	public int getDefaultPaymentSdk(String mccmnc) {
		int sdkType = PaymentSdkType.UNKNOWN;
		if (mccmnc == null || mccmnc.length() == 0) {
			return sdkType;
		}
		for (CocosPluginEntry entry : mPluginManager.getEntries().values()) {
			if (entry.mccmnc != null && entry.mccmnc.contains(mccmnc)) {
				if (entry.isDefault) {
					return entry.type;
				}
				sdkType = entry.type;
			}
		}
		return sdkType;
	}

	public void doPostSDKSwitchResult(String result) {
		if (mService != null) {
			try {
				mService.postSdkSwitch(result);
			} catch (RemoteException e) {
				LogTag.error("postSdkSwitch error: ", e);
			}
		}
	}

	public String getUid() {
		try {
			return mService != null ? mService.getUid() : null;
		} catch (RemoteException e) {
			return null;
		}
	}

	public String getUidGenTime() {
		try {
			return mService != null ? mService.getUidGenTime() : null;
		} catch (RemoteException e) {
			return null;
		}
	}

	private void postBody(int type) throws RemoteException {
		try {
			mService.postLog(type, new LogCollector(this).getBody().toString());
		} catch (Exception e) {
			LogTag.error("post body error: ", e);
		}
	}

	@Override
	public Activity getActivity() {
		return mActivity;
	}

	@Override
	public boolean exec(int type, String action, Object callback, JSONObject rawArgs) {
		return mPluginManager.exec(type, action, callback, rawArgs);
	}

	@Override
	public void postLog() {
		if (mService != null) {
			try {
				mService.postLog(NetConstants.COMMAND_POST_LOG, new LogCollector(this).getUpLoadInfo().toString());
			} catch (Exception e) {
				LogTag.error("postLog error: ", e);
			}
		}
	}

	@Override
	public String getFilter(Context context) {
		return ModuleSwitch.getInstance().get("filter");
	}

	@Override
	public String getOperator() {
		if (mService != null) {
			try {
				return mService.getSimOperator();
			} catch (RemoteException e) {
				LogTag.error("getSimOperator error: ", e);
			}
		}
		return new TelephonyInfo(mActivity).getSimOperator();
	}

	/**
	 * The type the service keeps for this app, else the default plugin of the SIM's operator; kept
	 * with the SIM's province for the payment manager.
	 */
	@Override
	public int getPaymentSdkType() {
		int sdkType = PaymentSdkType.UNKNOWN;
		if (mService != null) {
			try {
				sdkType = mService.getPaymentSdkType(getAppInfo(mActivity));
			} catch (RemoteException e) {
				LogTag.error("getPaymentSdkType error: ", e);
			}
		}
		if (sdkType == PaymentSdkType.UNKNOWN) {
			sdkType = getDefaultPaymentSdk(getOperator());
		}
		SharedPreferences.Editor editor = mActivity.getSharedPreferences(SDK_TYPE_PREFS, Context.MODE_PRIVATE).edit();
		editor.putInt("sdkType", sdkType);
		editor.putString("province", new SimInfo(mActivity).getProvinceCode());
		editor.commit();
		return sdkType;
	}

	@Override
	public boolean isEmuPay() {
		return "true".equals(ModuleSwitch.getInstance().get("emu_pay"));
	}

	@Override
	public boolean isSecurityServiceRunning() {
		return mService != null;
	}

	@Override
	public boolean inServiceState() {
		if (mService != null) {
			try {
				return mService.inServiceState();
			} catch (RemoteException e) {
				LogTag.error("inServiceState error: ", e);
			}
		}
		return new TelephonyInfo(mActivity).isSIMInService();
	}

	@Override
	public boolean isActiveNetwork() {
		ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && (info.getType() == ConnectivityManager.TYPE_MOBILE || info.getType() == ConnectivityManager.TYPE_WIFI);
	}

	@Override
	public boolean inTestMode() {
		return testMode;
	}

	/**
	 * Messages no plugin answered; "showsplashscreen" shows the carrier's splash bitmap.
	 */
	@Override
	public Object onMessage(String id, Object data) {
		LogTag.debug("onMessage(): id=%s, data=%s", id, data);
		if ("showsplashscreen".equals(id) && data instanceof Bitmap) {
			final Dialog splash = new Dialog(mActivity, android.R.style.Theme_NoTitleBar_Fullscreen);
			splash.requestWindowFeature(Window.FEATURE_NO_TITLE);
			ImageView image = new ImageView(mActivity);
			image.setImageBitmap((Bitmap) data);
			splash.setContentView(image);
			splash.show();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					splash.dismiss();
				}
			}, SPLASH_MILLIS);
			return splash;
		}
		return null;
	}

	@Override
	public ValriZaCallback getCallback() {
		return mCallback;
	}

	@Override
	public ItemMapping getItemMapper() {
		return mMapper;
	}

	@Override
	public PaymentManager getPaymentManager() {
		return mPaymentManager;
	}

	@Override
	public CocosPluginManager getPluginManager() {
		return mPluginManager;
	}

	@Override
	public void postMessage(String id, Object data) {
		mPluginManager.postMessage(id, data);
	}

	@Override
	public void startActivityForResult(CocosPlugin plugin, Intent intent, int requestCode) {
		mActivityResultPlugin = plugin;
		mActivity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void setActivityResultCallback(CocosPlugin plugin) {
		mActivityResultPlugin = plugin;
	}

	@Override
	public void postMessage(Runnable runnable, boolean isBlock, long delayMillis) {
		mHandler.postDelayed(runnable, delayMillis);
	}

	@Override
	public ExecutorService getThreadPool() {
		return mThreadPool;
	}

	@Override
	public long getNetworkTS() {
		if (mService != null) {
			try {
				return mService.getNetworkTS();
			} catch (RemoteException e) {
				LogTag.error("getNetworkTS error: ", e);
			}
		}
		return TimeSync.getInstance().getNetworkTime();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (mActivityResultPlugin != null) {
			mActivityResultPlugin.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	public void onDestroy() {
		mPluginManager.onDestroy();
	}

	@Override
	public void onPause() {
		mPluginManager.onPause(false);
	}

	@Override
	public void onResume() {
		mPluginManager.onResume(false);
	}
}
