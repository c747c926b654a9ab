package com.valriza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import cn.cmgame.billing.api.GameInterface;
import com.game.pop.AppHost;
import com.game.pop.Bubble;

import java.io.File;
import java.time.Duration;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import paymentserver.PaymentServer;

/**
 * ValriZaService uploads payment logs (kept in the log folder while the server is
 * unreachable), runs its daemon round at the server's switch interval and uploads crash files.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceUploadTest {
	private final File logDir = new File(Environment.getExternalStorageDirectory(), "Android/data/com.valriza/log");
	private AppHost host;

	@After
	public void tearDown() {
		host.close();
	}

	/**
	 * A missing log folder and an empty one both count as no kept logs.
	 */
	private boolean noLogFiles() {
		String[] files = logDir.list();
		return files == null || files.length == 0;
	}

	@Test
	public void paymentLogIsUploadedOrKeptUntilTheNetworkComesBack() throws Exception {
		host = new AppHost(AppHost.CMCC);
		host.launch();
		assertNotNull(host.server.awaitRequest("/customtheme", 10000));
		GameInterface.setNextResult(GameInterface.RESULT_SUCCESS, "ok");
		Bubble.purchaseItem("crystal1");
		assertTrue(host.waitFor(() -> host.server.getUploads("0").size() == 1, 5000));
		JSONObject record = new JSONObject(host.server.getUploads("0").get(0));
		// A record has global, app, device and sim sections plus a log array; field keys are
		// numbers.
		assertEquals(ValriZaApi.getInstance().getUid(), record.getJSONObject("global").getString("2"));
		assertEquals("10001", record.getJSONObject("app").getString("20"));
		assertEquals("860000000000001", record.getJSONObject("device").getString("43"));
		assertEquals("460000123456789", record.getJSONObject("sim").getString("63"));
		JSONObject pay = record.getJSONArray("log").getJSONObject(0);
		assertEquals("0001", pay.getString("84"));
		assertEquals("0", pay.getString("86"));
		assertEquals("0", pay.getString("94"));
		assertEquals("0", pay.getString("95"));

		// The port is kept so the replacement server listens where the service already sends its
		// requests.
		int port = host.server.getPort();
		host.server.stop();
		Bubble.purchaseItem("crystal2");
		// While the server is down, the upload fails and the record is written to the log folder.
		assertTrue(host.waitFor(() -> !noLogFiles(), 20000));
		// an empty kept file is dropped and does not hold back the kept log
		assertTrue(new File(logDir, "log-empty").createNewFile());
		PaymentServer back = PaymentServer.start(port, null);
		try {
			host.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			// the service sends the kept logs a second after the change: let the clock run
			assertTrue(host.waitFor(() -> {
				// Each poll advances the main-looper clock by 100 ms, so the one-second delay can
				// pass.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				return back.getUploads("0").size() == 1 && noLogFiles();
			}, 10000));
			pay = new JSONObject(back.getUploads("0").get(0)).getJSONArray("log").getJSONObject(0);
			// The kept record is the second payment, 0002, with field 86 set to "1" instead of the
			// "0" seen above.
			assertEquals("0002", pay.getString("84"));
			assertEquals("1", pay.getString("86"));
		} finally {
			back.stop();
		}
	}

	@Test
	public void daemonRoundRunsAtTheServersIntervalAndUploadsCrashes() throws Exception {
		host = new AppHost(AppHost.CMCC);
		// A switch time of 1 makes the daemon round frequent enough for at least 3 syncs within 4
		// seconds.
		host.server.setSwitchTime(1);
		host.launch();
		assertNotNull(host.server.awaitRequest("/customtheme", 10000));
		// the service asks to be started again when it is destroyed; Android creates it anew
		shadowOf(host.app).clearStartedServices();
		host.service.destroy();
		Intent restart = shadowOf(host.app).getNextStartedService();
		assertNotNull(restart);
		// Clearing the server means the sync count covers only the new service's requests.
		host.server.clear();
		host.service = Robolectric.buildService(ValriZaService.class, restart).create().startCommand(0, 1);
		assertTrue(host.waitFor(() -> host.server.getRequests("/syncSdkInfo").size() >= 3, 4000));

		// the new service made itself the crash handler's context (with the Bubble activity as context the
		// handler would kill the process and call System.exit)
		Thread crashing = new Thread(() -> {
			// The exception goes uncaught on its own thread, so it reaches the default handler,
			// the CocosCrashHandler.
			throw new IllegalStateException("boom");
		});
		crashing.start();
		crashing.join();
		Map<String, String> crash = host.server.awaitRequest("/uploadCrashInfo", 5000);
		assertNotNull(crash);
		assertTrue(crash.get("exception").startsWith("java.lang.IllegalStateException: boom"));
		assertEquals("10001", new JSONObject(crash.get("appinfo")).getString("app_id"));
		assertEquals(ValriZaApi.getInstance().getUid(), crash.get("uid"));
		// After the upload, the crash file is removed from the log folder.
		assertTrue(host.waitFor(this::noLogFiles, 3000));
	}
}
