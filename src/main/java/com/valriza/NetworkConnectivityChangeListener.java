package com.valriza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

/**
 * Tells each registered handler, with its own "what", that connectivity changed.
 */
public class NetworkConnectivityChangeListener {
	private final Map<Handler, Integer> mHandlers = new HashMap<Handler, Integer>();

	private Context mContext;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			synchronized (mHandlers) {
				for (Map.Entry<Handler, Integer> entry : mHandlers.entrySet()) {
					entry.getKey().sendEmptyMessage(entry.getValue());
				}
			}
		}
	};

	public void startListening(Context context) {
		mContext = context;
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			context.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
		} else {
			context.registerReceiver(mReceiver, filter);
		}
	}

	public void stopListening() {
		if (mContext != null) {
			mContext.unregisterReceiver(mReceiver);
			mContext = null;
		}
	}

	public void registerHandler(Handler handler, int what) {
		synchronized (mHandlers) {
			mHandlers.put(handler, what);
		}
	}

	public void unregisterHandler(Handler handler) {
		synchronized (mHandlers) {
			mHandlers.remove(handler);
		}
	}
}
