package com.game.pop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.cmgame.billing.api.GameInterface;
import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.sdk.log.EgameAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.message.PushAgent;
import com.unicom.dcLoader.Utils;
import com.valriza.ValriZaApi;
import com.valriza.ValriZaService;
import com.valriza.payment.PaymentCallback;
import com.valriza.payment.PaymentResult;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import mm.sms.purchasesdk.SMSPurchase;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;

import paymentserver.PaymentServer;

/**
 * Plays Android's part for the app under Robolectric, and runs the payment server stand-in on
 * loopback: grants the manifest's permissions, puts a SIM in service, points the SDK's
 * test_config.xml at the server, registers ValriZaService for the app's bindService and launches
 * Bubble from the launcher.
 */
public class AppHost {
	/**
	 * mccmnc values for insertSim; only CTCC gets a CDMA phone type.
	 */
	public static final String CMCC = "46000";
	public static final String CUCC = "46001";
	public static final String CTCC = "46003";

	public final Application app = RuntimeEnvironment.getApplication();
	public final PaymentServer server;
	public final File themeDir;
	public ServiceController<ValriZaService> service;
	public ActivityController<Bubble> game;

	/** What the game's payment callback heard, in order: the method and its result. */
	public final List<String> outcomes = new ArrayList<String>();
	/**
	 * Filled alongside outcomes. pay returns the first entry added after its call.
	 */
	public final List<PaymentResult> results = new ArrayList<PaymentResult>();
	public final PaymentCallback callback = new PaymentCallback() {
		@Override
		public void paySuccess(PaymentResult result) {
			outcomes.add("paySuccess");
			results.add(result);
		}

		@Override
		public void payFailed(PaymentResult result) {
			outcomes.add("payFailed");
			results.add(result);
		}

		@Override
		public void payCanceled(PaymentResult result) {
			outcomes.add("payCanceled");
			results.add(result);
		}
	};

	public AppHost(String mccmnc) throws Exception {
		// Run with -Dapp.log=true to see log output on stdout.
		if (Boolean.getBoolean("app.log")) {
			ShadowLog.stream = System.out;
		}
		// Verbose on the "ValriZa" tag so debug lines are kept by ShadowLog.
		ShadowLog.setLoggable("ValriZa", Log.VERBOSE);
		themeDir = new File(RuntimeEnvironment.getTempDirectory().createIfNotExists("themes").toString());
		// Port 0 picks a free port. Its URL is then written into test_config.xml.
		server = PaymentServer.start(0, themeDir);
		String[] permissions = app.getPackageManager().getPackageInfo(app.getPackageName(),
				PackageManager.GET_PERMISSIONS).requestedPermissions;
		// Grants every permission the manifest requests, so runtime checks pass.
		shadowOf(app).grantPermissions(permissions);
		insertSim(mccmnc);
		// Written here so the config is in place before launch() starts the app.
		File data = new File(Environment.getExternalStorageDirectory(), "Android/data/com.valriza/data");
		data.mkdirs();
		FileWriter writer = new FileWriter(new File(data, "test_config.xml"));
		writer.write("<config><test_mode>true</test_mode><test_server>" + server.getUrl() + "</test_server></config>");
		writer.close();
	}

	/** A ready SIM of the operator, in service. */
	public void insertSim(String mccmnc) {
		ShadowTelephonyManager tm = shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class));
		tm.setSimOperator(mccmnc);
		tm.setNetworkOperator(mccmnc);
		tm.setSubscriberId(mccmnc + "0123456789");
		// substring(3) is the two-digit MNC; for example, 46001 gives "8986" + "01" +
		// "12011234567890".
		tm.setSimSerialNumber("8986" + mccmnc.substring(3) + "12011234567890");
		tm.setDeviceId("860000000000001");
		tm.setSimState(TelephonyManager.SIM_STATE_READY);
		tm.setPhoneType(CTCC.equals(mccmnc) ? TelephonyManager.PHONE_TYPE_CDMA : TelephonyManager.PHONE_TYPE_GSM);
		ServiceState state = new ServiceState();
		state.setState(ServiceState.STATE_IN_SERVICE);
		tm.setServiceState(state);
	}

	/** Starts the service as Android would for the app's bindService, then launches the game. */
	public Bubble launch() {
		// Created without onStartCommand. Its binder is handed out for any bindService on this
		// component.
		service = Robolectric.buildService(ValriZaService.class).create();
		ComponentName name = new ComponentName(app, ValriZaService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(name, service.get().onBind(new Intent()));
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setComponent(new ComponentName(app, Bubble.class));
		// setup drives create, start, postCreate, resume and visible.
		game = Robolectric.buildActivity(Bubble.class, launcher).setup();
		// Runs main-looper work posted during start-up.
		idle();
		return game.get();
	}

	/** Pays as the game does, through ValriZaApi.doPayment, and waits for the callback. */
	public PaymentResult pay(String payCode) throws InterruptedException {
		int before = results.size();
		ValriZaApi.getInstance().doPayment(game.get(), payCode, callback);
		// Waits up to 5 s for any result beyond the count taken before the call.
		if (!waitFor(() -> results.size() > before, 5000)) {
			throw new AssertionError("no payment result for " + payCode);
		}
		// The first result of this call, even if more arrived.
		return results.get(before);
	}

	public void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; the service and the network run on their own threads. */
	public boolean waitFor(BooleanSupplier condition, long timeoutMillis) throws InterruptedException {
		// Wall-clock deadline. The looper is idled each round because it does not run posted work
		// unless told to.
		long end = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(20);
		}
		return false;
	}

	public void close() {
		if (game != null) {
			game.pause().stop().destroy();
		}
		if (service != null) {
			service.destroy();
		}
		server.stop();
		// These libraries keep static state within one JVM. Resetting after each test keeps one
		// test's calls out of the next.
		GameInterface.reset();
		SMSPurchase.reset();
		Utils.reset();
		EgamePay.reset();
		EgameAgent.reset();
		UMGameAgent.reset();
		PushAgent.reset();
		Cocos2dxLuaJavaBridge.clearCalls();
	}
}
