package com.game.pop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;

import com.umeng.analytics.game.UMGameAgent;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

/**
 * The game's info, settings, more games and quit as Lua calls them; the
 * engine's crash dumps reported on start; Umeng seeing the activity's resume and pause.
 */
@RunWith(RobolectricTestRunner.class)
public class GameInfoTest {
	private AppHost host;

	@Before
	public void setUp() throws Exception {
		host = new AppHost(AppHost.CMCC);
	}

	@After
	public void tearDown() {
		host.close();
	}

	@Test
	public void infoStringsChannelAndMoreGames() throws Exception {
		host.launch();
		// The order of the expected strings matches the getters in the second array.
		assertArrayEquals(new String[] { "泡泡龙", "1.0.0", "休闲益智", "泡泡游戏工作室", "400-000-0000",
				"400-000-0001", "工作日 9:00-18:00", "service@games.example.com", "http://games.example.com/more",
				"default", "default_channel" },
				new String[] { Bubble.getAppName(), Bubble.getAppVersion(), Bubble.getAppType(),
						Bubble.getAboutCompanyName(), Bubble.getAboutCompanyPhone(), Bubble.getCustomerServicePhone(),
						Bubble.getCustomerServiceTime(), Bubble.getCustomerServiceMail(), Bubble.getMoreUrl(),
						Bubble.getDeployPlatform(), Bubble.getDeployChannel() });
		assertTrue(Bubble.getAboutCompanyDisclaimer().startsWith("本游戏版权归泡泡游戏工作室所有"));

		Bubble.showMoreGames();
		Intent browser = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://games.example.com/more", browser.getDataString());
	}

	@Test
	public void musicAndSoundStoredUntilLuaHandlesThem() throws Exception {
		host.launch();
		SharedPreferences prefs = host.app.getSharedPreferences(PreferencesHelper.PREFS_NAME, Context.MODE_PRIVATE);
		// With no Lua handlers set, the values go only to preferences and no Lua call is made.
		Bubble.setBackgroudMusic(false);
		Bubble.setSoundEffect(false);
		// The preferences are written off the test thread, hence the wait.
		assertTrue(host.waitFor(() -> prefs.contains("music") && prefs.contains("sound"), 5000));
		assertFalse(prefs.getBoolean("music", true) || prefs.getBoolean("sound", true));
		assertTrue(audioCalls().isEmpty());

		try {
			// Non-zero handlers make the setters call Lua. They are static, so the finally block
			// resets them.
			Bubble.setLuaMusicHandler(1);
			Bubble.setLuaSoundHandler(2);
			Bubble.setBackgroudMusic(true);
			Bubble.setSoundEffect(false);
			assertTrue(host.waitFor(() -> audioCalls().size() == 2, 5000));
			// Each entry is the function, its argument and the thread name joined by spaces; music
			// true gives 1.
			assertEquals("AudioUtil_Java_Lua_Helper_enableMusic 1 GLThread", audioCalls().get(0));
			assertEquals("AudioUtil_Java_Lua_Helper_enableSound 0 GLThread", audioCalls().get(1));
			// With a handler set, music true is not stored, so the earlier false remains.
			assertFalse(prefs.getBoolean("music", false));
		} finally {
			Bubble.setLuaMusicHandler(0);
			Bubble.setLuaSoundHandler(0);
		}
	}

	private List<String> audioCalls() {
		List<String> calls = new ArrayList<String>();
		for (String[] call : Cocos2dxLuaJavaBridge.getCalls()) {
			// Other bridge calls recorded during launch are skipped.
			if (call[0].startsWith("AudioUtil_")) {
				calls.add(String.join(" ", call));
			}
		}
		return calls;
	}

	@Test
	public void crashDumpsReportedOnStartThenRemoved() throws Exception {
		// Dumps are placed before launch so the start-up report finds them.
		File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), CrashDumpUploader.DUMP_DIR);
		dir.mkdirs();
		for (String name : new String[] { "a.dmp", "b.dmp" }) {
			FileWriter writer = new FileWriter(new File(dir, name));
			writer.write("dump " + name);
			writer.close();
		}
		host.launch();
		List<String> errors = UMGameAgent.getReportedErrors();
		// Sorted because the report order is not fixed.
		errors.sort(null);
		assertEquals(2, errors.size());
		assertTrue(errors.get(0).startsWith("a.dmp") && errors.get(0).contains("dump a.dmp"));
		assertTrue(errors.get(1).startsWith("b.dmp") && errors.get(1).contains("dump b.dmp"));
		// Each dump is deleted once reported.
		assertEquals(0, dir.list().length);

		// A restart and resume must not report again, so the count stays 2.
		host.game.pause().stop().restart().resume();
		assertEquals(2, UMGameAgent.getReportedErrors().size());
	}

	@Test
	public void umengSeesResumeAndPauseAndQuitKillsOwnProcess() throws Exception {
		host.launch();
		// setup resumes the activity once.
		assertEquals(1, UMGameAgent.getResumeCount());
		host.game.pause();
		assertEquals(1, UMGameAgent.getPauseCount());
		host.game.resume();
		assertEquals(2, UMGameAgent.getResumeCount());

		Bubble.quitGame();
		// ShadowProcess records the kill instead of ending the test JVM.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
