package com.baidu.android.pushservice;

// Stand-in for the Baidu push service: there is no push server here, so startWork answers the bind
// itself with a user id made on this machine and kept for later starts.

import java.util.Random;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class PushManager {
	/**
	 * Ignores loginType, which the SDK reads to tell how apiKey authenticates.
	 */
	public static void startWork(Context context, int loginType, String apiKey) {
		SharedPreferences sp = context.getSharedPreferences("pushservice", Context.MODE_PRIVATE);
		String userId = sp.getString("user_id", null);
		if (userId == null) {
			userId = String.valueOf(new Random().nextLong() & Long.MAX_VALUE);
			sp.edit().putString("user_id", userId).commit();
		}
		// the bind answer, as the push service sends it to the app's receiver
		Intent intent = new Intent(PushConstants.ACTION_RECEIVE);
		intent.setPackage(context.getPackageName());
		intent.putExtra(PushConstants.EXTRA_METHOD, PushConstants.METHOD_BIND);
		// without an api key the bind fails
		intent.putExtra(PushConstants.EXTRA_ERROR_CODE, apiKey == null || apiKey.length() == 0 ? 1 : 0);
		intent.putExtra(PushConstants.EXTRA_USER_ID, userId);
		context.sendBroadcast(intent);
	}
}
