package com.valriza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import cn.cmgame.billing.api.GameInterface;
import com.game.pop.AppHost;
import com.game.pop.Bubble;
import com.valriza.gui.SkinManager;
import com.valriza.util.MD5;
import com.valriza.util.PBAESUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import mm.sms.purchasesdk.SMSPurchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import paymentserver.PaymentServer;

/**
 * ValriZaService syncs the app with the payment server, reports SDK switches, and
 * keeps the server's custom theme.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceSyncTest {
	private final File sdkDir = new File(Environment.getExternalStorageDirectory(), "Android/data/com.valriza");
	private AppHost host;

	@After
	public void tearDown() {
		host.close();
	}

	/**
	 * Sets the SIM's service state through the telephony shadow; the service reacts to the
	 * in-service state.
	 */
	private void simState(int state) {
		ServiceState s = new ServiceState();
		s.setState(state);
		shadowOf((TelephonyManager) host.app.getSystemService(TelephonyManager.class)).setServiceState(s);
	}

	@Test
	public void serverRoutesTheOperatorAndEachPaymentReportsItsSwitch() throws Exception {
		host = new AppHost(AppHost.CMCC);
		// The route is set before launch so that the first sync answer carries it.
		host.server.setRoute(AppHost.CMCC, 1);
		host.launch();
		ValriZaApi api = ValriZaApi.getInstance();
		Map<String, String> sync = host.server.awaitRequest("/syncSdkInfo", 10000);
		assertEquals(AppHost.CMCC, sync.get("mccmnc"));
		assertTrue(sync.get("appinfo").contains("\"app_id\":\"10001\""));
		// The pay-type report is the exact string "1-256-1".
		assertEquals("1-256-1", host.server.awaitRequest("/postPayType", 10000).get("result"));
		assertTrue(host.waitFor(() -> api.getPluginManager().getEntry(1).plugin != null
				&& api.getPluginManager().getEntry(1).plugin.isDone, 10000));

		SMSPurchase.setNextResult(SMSPurchase.SUCCESS_CODE);
		Bubble.purchaseItem("crystal2");
		assertEquals(Arrays.asList("30000876543202"), SMSPurchase.getOrders());
		// The middle field of the switch result varies, so only its shape is checked:
		// 1-<digits>-1-1.
		assertTrue(host.server.awaitRequest("/switchresult", 5000).get("sr").matches("1-\\d+-1-1"));

		// the server stops routing (256): the SIM coming into service syncs, the app's own type comes back
		host.server.setRoute(AppHost.CMCC, PaymentServer.NO_ROUTE);
		// The state goes out of service and back in, so the in-service state is a fresh change.
		simState(ServiceState.STATE_OUT_OF_SERVICE);
		simState(ServiceState.STATE_IN_SERVICE);
		host.idle();
		assertNotNull(host.server.awaitRequest("/syncSdkInfo", 10000));
		assertTrue(host.waitFor(() -> api.getPaymentSdkType() == 0, 5000));
		Bubble.purchaseItem("crystal3");
		// Back on the app's own type, crystal3 goes through game billing as index "003".
		assertEquals(Arrays.asList("003"), GameInterface.getBillingIndexes());
		assertEquals("1-1-0-0", host.server.awaitRequest("/switchresult", 5000).get("sr"));
		// Returning to the app's own type posts no further pay type, so only the first report
		// exists.
		assertEquals(1, host.server.getRequests("/postPayType").size());
	}

	@Test
	public void syncAnswerForAnotherUidIsIgnored() throws Exception {
		host = new AppHost(AppHost.CMCC);
		host.server.setRoute(AppHost.CMCC, 1);
		// The uid file is written before launch so the sync sends this stale uid; the server's
		// answer is for another uid.
		File data = new File(sdkDir, "data");
		Files.write(new File(data, "uid_info.xml").toPath(),
				"<uid_info><uid>stale-uid</uid><uid_time>1</uid_time></uid_info>".getBytes("UTF-8"));
		host.launch();
		assertEquals("stale-uid", host.server.awaitRequest("/syncSdkInfo", 10000).get("uid"));
		// the theme request follows the handled sync answer
		assertNotNull(host.server.awaitRequest("/customtheme", 10000));
		// Idle so that any handling of the answer has run before the test checks that nothing
		// changed.
		host.idle();
		// Because the answer was ignored, the server's route 1 never takes effect: the type stays
		// 0 and no pay type is posted.
		assertEquals(0, ValriZaApi.getInstance().getPaymentSdkType());
		assertTrue(host.server.getRequests("/postPayType").isEmpty());
	}

	@Test
	public void themeIsDownloadedOutsidePaymentsAndDeletedWhenTheServerHasNone() throws Exception {
		host = new AppHost(AppHost.CMCC);
		host.launch();
		assertNotNull(host.server.awaitRequest("/customtheme", 10000));
		host.idle();
		// The server serves the theme as <app_id>.co: a zip holding customtheme.jar taken from the
		// app's assets.
		File served = new File(host.themeDir, "10001.co");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(served));
		zip.putNextEntry(new ZipEntry("customtheme.jar"));
		InputStream jar = host.app.getAssets().open("paylayout/customtheme.jar");
		jar.transferTo(zip);
		jar.close();
		zip.close();
		File theme = new File(sdkDir, "layout/com.game.pop/customtheme.co");

		// a payment in flight (its answer still queued on the main looper) holds the download back
		simState(ServiceState.STATE_IN_SERVICE);
		Bubble.purchaseItem("crystal1");
		// The lock file exists while the payment is in flight.
		assertTrue(new File(sdkDir, "cache/.lock").exists());
		// Only one main-looper task is run; the test expects the payment's answer to remain
		// queued.
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertNotNull(host.server.awaitRequest("/customtheme", 10000).get("md5"));
		// The theme request is answered with an md5, but the download must not start while the
		// lock is held.
		Thread.sleep(500);
		assertTrue(host.server.getRequests("/theme/10001.co").isEmpty());
		host.idle();
		// Once the looper drains, the billing finishes and the lock file is removed.
		assertTrue(host.waitFor(() -> GameInterface.getBillingIndexes().size() == 1
				&& !new File(sdkDir, "cache/.lock").exists(), 5000));

		// With no payment running, the next in-service state downloads the theme.
		simState(ServiceState.STATE_IN_SERVICE);
		assertTrue(host.waitFor(() -> SkinManager.getInstance().getZipFile() != null
				&& theme.getPath().equals(SkinManager.getInstance().getZipFile().getName()), 10000));
		// The theme is downloaded exactly once.
		assertEquals(1, host.server.getRequests("/theme/10001.co").size());
		String md5 = MD5.getFileMD5(served);
		assertEquals(md5, MD5.getFileMD5(theme));
		// The stored md5 is kept encrypted in the theme xml and must match both the served and the
		// saved file.
		assertEquals(md5, PBAESUtils.decrypt("YOUR_AES_KEY",
				new ThemeXmlParser(host.app, ThemeXmlParser.FILENAME).getMd5()));

		// Once the server has no theme, the next sync deletes the local copy.
		served.delete();
		simState(ServiceState.STATE_IN_SERVICE);
		assertTrue(host.waitFor(() -> !theme.exists(), 10000));
	}
}
