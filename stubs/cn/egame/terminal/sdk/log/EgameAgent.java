// Stand-in for the Telecom game statistics agent: not the real SDK; it sends nothing and counts calls.
package cn.egame.terminal.sdk.log;

import android.content.Context;

/** Counts pause and resume calls. */
public class EgameAgent {

	private static int pauseCount;
	private static int resumeCount;

	public static synchronized void onPause(Context context) {
		pauseCount++;
	}

	public static synchronized void onResume(Context context) {
		resumeCount++;
	}

	public static synchronized int getPauseCount() {
		return pauseCount;
	}

	public static synchronized int getResumeCount() {
		return resumeCount;
	}

	/** For tests: resets the counts. */
	public static synchronized void reset() {
		pauseCount = 0;
		resumeCount = 0;
	}
}
