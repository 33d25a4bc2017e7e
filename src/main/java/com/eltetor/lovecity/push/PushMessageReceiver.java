package com.eltetor.lovecity.push;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.baidu.android.pushservice.PushConstants;
import com.eltetor.lovecity.GuideActivity;
import com.eltetor.lovecity.util.SPUtil;

/**
 * Receives the push service's broadcasts: the bind answer keeps the user id as client_id (sent with
 * every request); a clicked message keeps its URL for the screens to open and starts the app.
 */
public class PushMessageReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (PushConstants.ACTION_RECEIVE.equals(action)) {
			String userId = intent.getStringExtra(PushConstants.EXTRA_USER_ID);
			if (PushConstants.METHOD_BIND.equals(intent.getStringExtra(PushConstants.EXTRA_METHOD))
					&& intent.getIntExtra(PushConstants.EXTRA_ERROR_CODE, -1) == 0 && userId != null) {
				SPUtil.writeKeyValue(context, "client_id", userId);
			}
		} else if (PushConstants.ACTION_NOTIFICATION_CLICK.equals(action)) {
			String content = intent.getStringExtra(PushConstants.EXTRA_CUSTOM_CONTENT);
			String url = "";
			if (content != null) {
				try {
					url = new JSONObject(content).optString("url", "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// a message without a url changes nothing
			if (url.length() == 0) {
				return;
			}
			SPUtil.writeKeyValue(context, "messageurl", url);
			SPUtil.writeKeyValue(context, "ismessage", "true");
			// the app's start opens the message: MainActivity.init and the screens' onResume read it
			Intent start = new Intent(context, GuideActivity.class);
			start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(start);
		}
	}
}
