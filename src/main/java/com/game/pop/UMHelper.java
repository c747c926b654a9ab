package com.game.pop;

import android.content.Context;

import com.umeng.analytics.game.UMGameAgent;

/**
 * Starts Umeng game analytics with the deploy channel.
 */
public class UMHelper {

	public static void init(Context context) {
		UMGameAgent.init(context, Bubble.getDeployChannel());
	}
}
