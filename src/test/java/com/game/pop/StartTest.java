package com.game.pop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.umeng.analytics.game.UMGameAgent;
import com.umeng.message.PushAgent;
import com.unicom.dcLoader.Utils;
import com.valriza.CocosCrashHandler;
import com.valriza.ValriZaApi;
import com.valriza.util.PBAESUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The app starts in its host. Run with -Dapp.log=true it is also the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost(AppHost.CMCC);
	}

	@After
	public void tearDown() {
		host.close();
	}

	/** A column of the app's app_info row, decrypted. */
	private static String appInfo(String column) {
		File db = new File(Environment.getExternalStorageDirectory(), "Android/data/com.valriza/db/punchbox.db");
		SQLiteDatabase database = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
		// Only the first row is read; with no row the value is null.
		try (Cursor c = database.rawQuery("SELECT " + column + " FROM app_info", null)) {
			// Columns are stored encrypted, so each one is decrypted with the seed.
			return c.moveToFirst() ? PBAESUtils.decrypt("YOUR_DB_SEED", c.getString(0)) : null;
		} finally {
			database.close();
		}
	}

	@Test
	public void startsAndRegistersWithTheService() throws Exception {
		Bubble game = host.launch();
		ValriZaApi api = ValriZaApi.getInstance();

		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ValriZa")) {
			// Two leading bracketed tags are stripped, e.g. "[a][b] onInitStart" becomes
			// "onInitStart".
			messages.add(item.msg.replaceAll("^\\[.*?\\]\\[.*?\\] ", ""));
		}
		assertTrue(messages.indexOf("onInitStart") >= 0);
		// onInitStart must be logged, and logged before onInitFinished.
		assertTrue(messages.indexOf("onInitStart") < messages.indexOf("onInitFinished"));
		// The mapper holds 13 items, and the plugin manager has 4 entries.
		assertEquals(13, api.getItemMapper().getXMLItemObjects().getLength());
		assertEquals(4, api.getPluginManager().getEntries().size());
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CocosCrashHandler);
		// The security service starts asynchronously, so the test polls for it.
		assertTrue(host.waitFor(() -> api.isSecurityServiceRunning(), 5000));

		assertNotNull(host.server.awaitRequest("/syncSdkInfo", 10000));
		// the server's answer (no sdk of its own: 256) is stored as the app's own type
		assertTrue(host.waitFor(() -> "0".equals(appInfo("sdk_type")), 10000));
		assertEquals("10001", appInfo("app_id"));
		assertEquals(game.getPackageName(), appInfo("package_name"));

		// The operator SDK's init modes include 0.
		assertTrue(Utils.getInstances().getInitModes().contains(0));
		assertEquals("default_channel", UMGameAgent.getChannel());
		assertTrue(PushAgent.isAppStarted() && PushAgent.isEnabled());
	}
}
