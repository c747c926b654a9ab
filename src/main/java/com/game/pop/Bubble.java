/*
 * Hosts the Cocos2d-x game activity and acts as the Java side of the native/Lua bridge: static
 * methods read app strings, toggle audio, quit the game and run in-app purchases. onCreate must
 * run first, because it stores the activity in the static field that every static helper
 * dereferences, and it fills the thirteen-entry prop table. A purchase looks up the prop by item
 * id and starts payment through the ValriZa SDK on the UI thread. On success it moves to the GL
 * thread to report the item id to native code. The audio toggles also run on the GL thread, and
 * each either saves a preference or calls into Lua.
 */
package com.game.pop;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.valriza.ValriZaApi;
import com.valriza.ValriZaCallback;
import com.valriza.payment.PaymentCallback;
import com.valriza.payment.PaymentResult;
import com.game.util.LogUtil;
import com.game.util.URLHelper;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.message.PushAgent;
import com.utils.secure.SecureString;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.utils.PSNative;
import org.cocos2dx.utils.PSNetwork;

public class Bubble extends Cocos2dxActivity {
	
	public static final String DEPLOY_PLATFORM_360 = "360";
	public static final String DEPLOY_PLATFORM_CMCC_JIDI = "cmcc_jidi";
	public static final String DEPLOY_PLATFORM_CMCC_MM = "cmcc_mm";
	public static final String DEPLOY_PLATFORM_DEFAULT = "default";
	public static final String DEPLOY_PLATFORM_TELECOM_AIYOUXI = "telecom_aiyouxi";
	public static final String DEPLOY_PLATFORM_YINGYONGHUI = "yingyonghui";
	
	static {
		// Loads the native game library when the class is first loaded, before any instance
		// exists, so the native method nativeBuyItemFinished can be bound.
		System.loadLibrary("game");
	}
	
	/**
	 * Returns the default platform constant whatever the device or manifest channel.
	 */
	public static String getDeployPlatform() {
		return DEPLOY_PLATFORM_DEFAULT;
	}
	
	/**
	 * This getter and the ones below read a string resource through the stored activity, so they
	 * throw if called before onCreate has set activity_instance.
	 */
	public static String getAppVersion() {
		return activity_instance.getString(R.string.about_app_version);
	}
	
	public static String getAppName() {
		return activity_instance.getString(R.string.app_name);
	}
	
	public static String getMoreUrl() {
		return activity_instance.getString(R.string.more_game_url);
	}
	
	public static void showMoreGames() {
		URLHelper.openURL(getMoreUrl());
	}
	
	public static String getAppType() {
		return activity_instance.getString(R.string.about_app_type);
	}
	
	public static String getAboutCompanyName() {
		return activity_instance.getString(R.string.about_company_name);
	}
	
	public static String getAboutCompanyPhone() {
		return activity_instance.getString(R.string.about_company_phone);
	}
	
	public static String getAboutCompanyDisclaimer()
	{
		return activity_instance.getString(R.string.about_company_disclaimer);
	}
	
	public static String getCustomerServicePhone() {
		return activity_instance.getString(R.string.customer_service_phone);
	}
	
	public static String getCustomerServiceTime() {
		return activity_instance.getString(R.string.customer_service_time);
	}
	
	public static String getCustomerServiceMail() {
		return activity_instance.getString(R.string.customer_service_mail);
	}
	
	/**
	 * Kills the process at once, so activity callbacks such as onPause never run and the analytics
	 * pause call is skipped.
	 */
	public static void quitGame() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	public static void loginDeployPlatform() {
		System.out.println("loginDeployPlatform");
	}
	
	/**
	 * Handler ids registered from Lua. Zero or a negative value means no Lua handler is registered
	 * yet, and the audio setters then take the preference branch.
	 */
	private static int luaMusicHandler = 0;
	private static int luaSoundHandler = 0;
	public static void setLuaMusicHandler(int handler) {
		luaMusicHandler = handler;
	}
	
	public static void setLuaSoundHandler(int handler) {
		luaSoundHandler = handler;
	}
	
	/**
	 * Posted to the GL thread, where the Lua bridge is called. With no registered handler, the
	 * on/off state is saved under the music key. Otherwise the Lua global receives "1" for on or
	 * "0" for off.
	 */
	public static void setBackgroudMusic(final boolean on) {
		
		activity_instance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				if(luaMusicHandler <=0) {
					PreferencesHelper.setBoolForKey(MUSIC_STATUS_KEY, on);
				} else {
					String param = on ? "1" : "0";
					LogUtil.i("Bubble","setBackgroudMusic=" + param);
					Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("AudioUtil_Java_Lua_Helper_enableMusic", param);
				}
			}
		});
	}
	
	/**
	 * Same flow as setBackgroudMusic, but it uses the sound handler, the sound key and the
	 * enableSound Lua global.
	 */
	public static void setSoundEffect(final boolean on) {
		
		activity_instance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				if (luaSoundHandler <= 0) {
					PreferencesHelper.setBoolForKey(SOUND_STATUS_KEY, on);
				} else {
					String param = on ? "1" : "0";
					LogUtil.i("Bubble","setSoundEffect=" + param);
					Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString("AudioUtil_Java_Lua_Helper_enableSound", param);
				}
			}
		});
	}
	
	/**
	 * Reads the UMENG_CHANNEL entry from the manifest meta-data. Returns an empty string when the
	 * entry is absent or the package lookup fails.
	 */
	static String getDeployChannel(){
		String channelName = "";
		
		try {
			ApplicationInfo appInfo = activity_instance.getPackageManager()
			.getApplicationInfo(activity_instance.getPackageName(),
			PackageManager.GET_META_DATA);
			Object value=appInfo.metaData.get("UMENG_CHANNEL");
			if (value != null) {
				channelName = (String) value;
				}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Log.e("devuser", "go here the channel is "+channelName);
		return  channelName;
	}

	private static final String MUSIC_STATUS_KEY = "music";
	private static final String SOUND_STATUS_KEY = "sound";
	
	private static final int RC_REQUEST = 10002;
	
	/**
	 * Fixed prop table filled in onCreate. Each entry pairs an item id with a pay code and a
	 * number.
	 */
	public static PropItem[] propItems = new PropItem[13];
	
	private static Bubble activity_instance = null;
	private static Context mContext;
	
	/**
	 * Last requested item id and its prop. purchaseItem writes them and its UI-thread runnable
	 * reads them.
	 */
	public static String itemId;
	public static PropItem curPropItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		//valriza
		mContext = this;
		// Starts the payment SDK before activity_instance is assigned. Its start, finish and exit
		// callbacks do nothing.
		ValriZaApi.getInstance().initialize(mContext, new ValriZaCallback()
		{
			@Override
			public void onInitStart() {
			}
			
			@Override
			public void onInitFinished() {
				
			}
			
			@Override
			public void onExit() {
				
			}
			
		});
		
		ContextHelper.init(this);
		activity_instance = this;
		
		Log.v("UM", "init");
		
		// Empties the sdk_load_info preferences on every launch. commit writes synchronously,
		// before the helpers below are initialised.
		SharedPreferences.Editor  editor = getSharedPreferences("sdk_load_info", Context.MODE_PRIVATE).edit();
		editor.clear();

		editor.commit();
		
		// Pay codes come from this table, not from the array index: crystal11 maps to 0012 and
		// crystal12 maps to 0011.
		propItems[0] =new PropItem("crystal1","0001",200);
		propItems[1] =new PropItem("crystal2","0002",400);
		propItems[2] =new PropItem("crystal3","0003",800);
		propItems[3] =new PropItem("crystal4","0004",1200);
		propItems[4] =new PropItem("crystal5","0005",400);
		propItems[5] =new PropItem("crystal6","0006",500);
		propItems[6] =new PropItem("crystal7","0007",1900);
		propItems[7] =new PropItem("crystal8","0008",1500);
		propItems[8] =new PropItem("crystal9","0009",800);
		propItems[9] =new PropItem("crystal10","0010",200);
		propItems[10] =new PropItem("crystal11","0012",2900);
		propItems[11] =new PropItem("crystal12","0011",2400);
		propItems[12] =new PropItem("crystal13","0013",10);
		
		PSNetwork.init(this);
		PSNative.init(this);
		DeviceHelper.init(this);
		SecureString.init(this);
		PreferencesHelper.init(this);
		URLHelper.init(this);
		
		UMGameAgent.setDebugMode(false);
		
		UMHelper.init(this);
		
		PushAgent pushAgent = PushAgent.getInstance(this);

		pushAgent.onAppStart();
		pushAgent.enable();
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		
		//分析收集报错文件并上传
		CrashDumpUploader.getInstance().checkAndUpload(getApplicationContext());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// 友盟数据收集
		UMGameAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		// 友盟数据收集
		UMGameAgent.onPause(this);
		
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	//---------------------------------【功能】---------------------------------
	public static void purchaseItem(String itemId) {
		
		// Records the request in static fields. An unknown id leaves curPropItem null, and the
		// method then returns with no payment and no callback.
		Bubble.itemId = itemId;
		
		curPropItem = getItemById(itemId);
		
		if (curPropItem != null) {
			
			// Payment starts on the UI thread. The callbacks capture the itemId parameter, which
			// shadows the static field of the same name.
			activity_instance.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(curPropItem.getPayCode().equals("0013")) {
						// For pay code 0013 the subscriber id picks the path. A null id becomes
						// empty and goes on to doPayment. An id starting with 46003 or 46005
						// completes the purchase at once, without doPayment.
						String imsi = ((TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
						String imsi2 = imsi;
						if(imsi2==null) {
							imsi2 = "";
						}
						boolean isMobile3 = imsi2.startsWith("46003");//CDMA
						boolean isMobile4 = imsi2.startsWith("46005");//CDMA
						
						if(isMobile3||isMobile4) {
							CallBackBuyEnd(itemId);
						} else {
							// Only paySuccess reports to native code. A failed or cancelled
							// payment sends nothing back to the game.
							ValriZaApi.getInstance().doPayment(mContext, curPropItem.getPayCode(), new PaymentCallback(){
								
								@Override
								public void paySuccess(PaymentResult arg0) {
									CallBackBuyEnd(itemId);
								}

								@Override
								public void payFailed(PaymentResult arg0) {
									
								}

								@Override
								public void payCanceled(PaymentResult arg0) {
									
								}
							});
						}
					}
					else {
						ValriZaApi.getInstance().doPayment(mContext, curPropItem.getPayCode(), new PaymentCallback(){
							@Override
							public void paySuccess(PaymentResult arg0) {
								CallBackBuyEnd(itemId);
							}

							@Override
							public void payFailed(PaymentResult arg0) {
								
							}

							@Override
							public void payCanceled(PaymentResult arg0) {
								
							}
						});
					}
				}
			});
		}
	}


	/**
	 * Linear search by item id. It needs onCreate to have filled every slot, because a null entry
	 * would throw. It returns null when nothing matches, for example for "crystal14".
	 */
	private static PropItem getItemById(String itemId) {
		for (PropItem item : propItems) {
			if(item.getItemId().equals(itemId)) {
				return item;
			}
		}
		
		return null;
	}
	
	/**
	 * Posts the native completion call to the GL thread, so the game receives the item id on its
	 * render thread.
	 */
	private static void CallBackBuyEnd(final String callbackItemId) {

		activity_instance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				activity_instance.nativeBuyItemFinished(callbackItemId);
			}
		});
	}
	
	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView =  new Cocos2dxGLSurfaceView(this);
		// RGB565, 16-bit depth buffer, 8-bit stencil buffer
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}
	
	private native void nativeBuyItemFinished(String itemId);

}
