// Stand-in for the Umeng game analytics agent: not the real SDK; it sends nothing and records what it is told.
package com.umeng.analytics.game;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Records debug mode, start with channel, resume/pause counts and reported errors. */
public class UMGameAgent {

	private static boolean debugMode;
	private static boolean started;
	private static String channel;
	private static int resumeCount;
	private static int pauseCount;
	private static final List<String> errors = new ArrayList<String>();

	public static synchronized void setDebugMode(boolean debug) {
		debugMode = debug;
	}

	public static synchronized void init(Context context, String ch) {
		channel = ch;
		started = true;
	}

	public static synchronized void onResume(Context context) {
		resumeCount++;
	}

	public static synchronized void onPause(Context context) {
		pauseCount++;
	}

	public static synchronized void reportError(Context context, String error) {
		errors.add(error);
	}

	public static synchronized boolean isDebugMode() {
		return debugMode;
	}

	public static synchronized boolean isStarted() {
		return started;
	}

	public static synchronized String getChannel() {
		return channel;
	}

	public static synchronized int getResumeCount() {
		return resumeCount;
	}

	public static synchronized int getPauseCount() {
		return pauseCount;
	}

	/** For tests: a copy of the reported errors, in order. */
	public static synchronized List<String> getReportedErrors() {
		return new ArrayList<String>(errors);
	}

	/** For tests: forgets everything recorded. */
	public static synchronized void reset() {
		debugMode = false;
		started = false;
		channel = null;
		resumeCount = 0;
		pauseCount = 0;
		errors.clear();
	}
}
