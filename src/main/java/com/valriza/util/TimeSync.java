package com.valriza.util;

import android.os.SystemClock;

import com.valriza.LogTag;

/**
 * Keeps the offset between NTP time and the local clock. Syncing runs on a background thread and
 * never blocks the caller; until a sync succeeds the network time is the local time.
 */
public class TimeSync {
	private static final String[] HOSTS = {
		"asia.pool.ntp.org", "pool.ntp.org"
	};
	private static final int TIMEOUT = 5000;

	private static TimeSync sInstance;

	/**
	 * volatile because the sync thread writes it and any thread reads it without the lock.
	 */
	private volatile long mOffset;
	private volatile boolean mLastSyncFailed;
	/**
	 * Guarded by the instance lock, both in sync() and at the end of the thread.
	 */
	private boolean mSyncing;

	private TimeSync() {
	}

	public static synchronized TimeSync getInstance() {
		if (sInstance == null) {
			sInstance = new TimeSync();
		}
		return sInstance;
	}

	/**
	 * Starts a sync unless one is already running.
	 */
	public synchronized void sync() {
		if (mSyncing) {
			return;
		}
		mSyncing = true;
		new Thread("time_sync") {
			@Override
			public void run() {
				boolean ok = false;
				SntpClient client = new SntpClient();
				// Hosts are tried in order and the first success wins. Each can take up to
				// TIMEOUT, so a full failure lasts about 10 s plus DNS lookups.
				for (String host : HOSTS) {
					if (client.requestTime(host, TIMEOUT)) {
						// Adds the ticks elapsed since the reply to get NTP time now, before local
						// time is subtracted.
						long ntpNow = client.getNtpTime() + SystemClock.elapsedRealtime()
								- client.getNtpTimeReference();
						// A failed sync leaves the earlier offset, which is zero before the first
						// success.
						mOffset = ntpNow - System.currentTimeMillis();
						ok = true;
						LogTag.debug("TimeSync: synced with %s, offset %d ms", host, mOffset);
						break;
					}
				}
				if (!ok) {
					LogTag.warn("TimeSync: sync failed");
				}
				synchronized (TimeSync.this) {
					// Stays false until a sync has run, so onNetworkChanged does nothing before
					// the first sync().
					mLastSyncFailed = !ok;
					mSyncing = false;
				}
			}
		}.start();
	}

	/**
	 * Syncs again when the last sync failed.
	 */
	public void onNetworkChanged() {
		// Read without the lock; a sync already running is turned away by mSyncing.
		if (mLastSyncFailed) {
			sync();
		}
	}

	public long getNetworkTime() {
		return System.currentTimeMillis() + mOffset;
	}
}
