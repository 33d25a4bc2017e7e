/*
 * Splash step that plays a loading animation, then either posts a form request to the default URL
 * on a background task or, with no network, asks whether to open network settings or go offline.
 * The task's result is routed in onPostExecute: sentinel strings and empty results close the
 * screen, while a response body is parsed into left and right menu lists plus page URLs, which are
 * bundled for MainActivity. Some server fields are stored as preferences instead, and the
 * "offline" preference records which path was taken ("1" offline, "0" after a load).
 */
package com.eltetor.lovecity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetor.lovecity.model.MenuItemModel;
import com.eltetor.lovecity.util.CheckNetwork;
import com.eltetor.lovecity.util.SPUtil;
import com.eltetor.lovecity.util.ToastUtil;
import com.selvorix.app.appwww.R;

import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 加载数据
 * Splash screen that posts to the default URL and hands the parsed menu data to MainActivity.
 * Without a network it offers settings or offline mode.
 */
public class LoadDataActivity extends Activity {

	private AnimationDrawable animation;

	private TextView loadInformation;

	/**
	 * Time of onCreate; parserStr waits until at least 2000 ms have passed since then before
	 * opening the main screen.
	 */
	private long enterTime;

	/**
	 * Set when a request starts, so onRestart does not launch a second request while one is in
	 * flight.
	 */
	private boolean loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.loaddatafromurl);

		enterTime = System.currentTimeMillis();

		ImageView load = (ImageView) findViewById(R.id.loadAnimation);
		loadInformation = (TextView) findViewById(R.id.loadinformation);

		load.setBackgroundResource(R.anim.loading);

		animation = (AnimationDrawable) load.getBackground();

		if (CheckNetwork.isNetworkUsefull(this)) {

			new MyAsynTask().execute(getString(R.string.defaulturl));

		} else {
			showSetNetwork();
		}
	}

	private void showSetNetwork() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		// Not cancellable, so the dialog can only be left through one of its two buttons.
		builder.setCancelable(false);

		builder.setTitle(R.string.nonetwork).setMessage(R.string.setnetworkornot);

		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						loadInformation.setText(R.string.enteroffline);

						dialog.cancel();

						// Waits 1000 ms so the offline message is visible, then, on the timer's
						// thread, stores offline = "1" and opens MainActivity without menu extras;
						// the timer cancels itself after its single run.
						final Timer timer = new Timer();
						timer.schedule(new TimerTask() {

							@Override
							public void run() {
								SPUtil.writeKeyValue(LoadDataActivity.this,
										"offline", "1");

								Intent intent = new Intent(
										LoadDataActivity.this,
										MainActivity.class);
								startActivity(intent);
								finish();
								timer.cancel();
							}
						}, 1000);
					}
				}).setPositiveButton(R.string.yes,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

						try {
							String sdkVersion = Build.VERSION.SDK;
							Intent intent;
							// Build.VERSION.SDK is a string, so it is parsed first; above API 10
							// the public wireless-settings action is used, and on 10 or lower the
							// settings component is named directly.
							if (Integer.valueOf(sdkVersion) > Build.VERSION_CODES.GINGERBREAD_MR1) {
								intent = new Intent(
										android.provider.Settings.ACTION_WIRELESS_SETTINGS);
							} else {
								intent = new Intent();
								ComponentName comp = new ComponentName(
										"com.android.settings",
										"com.android.settings.WirelessSettings");
								intent.setComponent(comp);
								intent.setAction("android.intent.action.VIEW");
							}
							startActivity(intent);
						} catch (Exception e) {
							// A failure to open settings is only logged, leaving the user on this
							// screen with the dialog gone.
							Log.w("error",
									"open network settings failed, please check...");
							e.printStackTrace();
						}
					}
				}).show();
	}

	/**
	 * Returning from the settings screen triggers onRestart, so the network is checked again and
	 * the load retried. A load still running is left to finish.
	 */
	@Override
	protected void onRestart() {

		if (loading) {
			// its result starts the main screen
		} else if (CheckNetwork.isNetworkUsefull(this)) {

			new MyAsynTask().execute(getString(R.string.defaulturl));

		} else {
			showSetNetwork();
		}

		super.onRestart();
	}

	/**
	 * 解析数据
	 */
	private void parserStr(String jsonStr) {

		ArrayList<MenuItemModel> leftMenus = new ArrayList<MenuItemModel>();

		ArrayList<MenuItemModel> rightMenus = new ArrayList<MenuItemModel>();

		String about = "";
		String register = "";
		String userCenter = "";
		String bgPicUrl = "";

		try {
			// A missing "data" object or a missing field in any menu item throws JSONException,
			// which skips every later field; whatever was collected before the failure is still
			// sent to MainActivity.
			JSONObject obj = new JSONObject(jsonStr);

			JSONObject mainStr = obj.getJSONObject("data");

			if (mainStr.has("leftMenu")) {

				JSONArray leftMenu = mainStr.getJSONArray("leftMenu");

				for (int i = 0; i < leftMenu.length(); i++) {
					JSONObject object = leftMenu.getJSONObject(i);
					int id = object.getInt("id");
					String title = object.getString("title");
					// Left-menu icon URLs are URL-decoded, while right-menu icon URLs are passed
					// on as received.
					String iconUrl = URLDecoder.decode(object
							.getString("icon"));
					System.out.println(iconUrl);
					String url = object.getString("url");
					String hasButton = object.getString("has_button");
					String canNew = object.getString("can_new");
					MenuItemModel model = new MenuItemModel(id, iconUrl, title,
							url, hasButton, canNew);
					leftMenus.add(model);
				}
			}

			if (mainStr.has("rightMenu")) {
				JSONArray rightMenu = mainStr.getJSONArray("rightMenu");

				for (int i = 0; i < rightMenu.length(); i++) {
					JSONObject object = rightMenu.getJSONObject(i);
					int id = object.getInt("id");
					String title = object.getString("title");
					String iconUrl = object.getString("icon");
					String url = object.getString("url");
					String hasButton = object.getString("has_button");
					String canNew = object.getString("can_new");
					MenuItemModel model = new MenuItemModel(id, iconUrl, title,
							url, hasButton, canNew);
					rightMenus.add(model);
				}
			}

			if (mainStr.has("about")) {

				about = mainStr.getString("about");
			}

			if (mainStr.has("register")) {

				register = mainStr.getString("register");
			}

			if (mainStr.has("userCenter")) {
				userCenter = mainStr.getString("userCenter");
			}

			if (mainStr.has("bg")) {

				bgPicUrl = mainStr.getString("bg");
			}

			// These three values go to preferences rather than the bundle, and each is overwritten
			// only when present in the response.
			if (mainStr.has("forgeturl")) {

				SPUtil.writeKeyValue(this, "forgeturl",
						mainStr.getString("forgeturl"));
			}

			if (mainStr.has("can_flush")) {

				SPUtil.writeKeyValue(this, "can_flush",
						mainStr.getString("can_flush"));
			}

			if (mainStr.has("callback")) {

				SPUtil.writeKeyValue(this, "callback",
						mainStr.getString("callback"));
			}

		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("error", getString(R.string.jsonstringanomalies));
			e.printStackTrace();
		}

		Intent intent = new Intent(this, MainActivity.class);

		Bundle bundle = new Bundle();

		bundle.putSerializable("leftMenu", leftMenus);
		bundle.putSerializable("rightMenu", rightMenus);
		bundle.putString("about", about);
		bundle.putString("register", register);
		bundle.putString("userCenter", userCenter);
		bundle.putString("bgPicUrl", bgPicUrl);

		intent.putExtras(bundle);

		// Marks the session as online even when parsing failed.
		SPUtil.writeKeyValue(this, "offline", "0");

		// Busy-waits on the calling thread until 2000 ms have passed since onCreate; a response
		// after 600 ms spins for about 1400 ms, while one after 3000 ms does not wait at all.
		while (true) {
			if (System.currentTimeMillis() - enterTime >= 2000) {
				break;
			}
		}

		startActivity(intent);

		finish();
	}

	// 请求线程
	class MyAsynTask extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			loading = true;
			animation.start();
			loadInformation.setText(R.string.loading);
		}

		@Override
		protected String doInBackground(String... params) {
			String url = params[0];

			// A URL of "error" or null returns null, which onPostExecute treats as failure and
			// finishes.
			if ("error".equals(url) || url == null) {
				
				System.out.println("b");
				
				return null;
			}

			HttpPost post = new HttpPost(url);

			List<NameValuePair> data = new ArrayList<NameValuePair>();

			// The form carries the stored token, the fixed action "default", the device language
			// code (e.g. "en") and client_id, encoded as UTF-8.
			data.add(new BasicNameValuePair("token", SPUtil.getValue(
					LoadDataActivity.this, "token")));
			data.add(new BasicNameValuePair("action", "default"));
			data.add(new BasicNameValuePair("lang", Locale.getDefault()
					.getLanguage()));

			data.add(new BasicNameValuePair("client_id", SPUtil.getValue(
					LoadDataActivity.this, "client_id")));

			try {
				post.setEntity(new UrlEncodedFormEntity(data, "UTF-8"));

				HttpClient client = new DefaultHttpClient();
				// Both the connect and the socket limit are 15000 ms; a read that exceeds its
				// limit is reported as SocketTimeoutException.
				client.getParams().setParameter("http.connection.timeout", 15000);
				client.getParams().setParameter("http.socket.timeout", 15000);
				
				HttpResponse response = client.execute(post);
				
				// Any status other than 200 falls through to return null.
				if (response.getStatusLine().getStatusCode() == 200) {
					return EntityUtils.toString(response.getEntity());
				}
			} catch (SocketTimeoutException e) {
				e.printStackTrace();
				Log.d("timeout", "请求超时");
				return "timeout";
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("error", "网络连接错误");
				return "error";
			}

			System.out.println("b");

			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			System.out.println(result);

			// Sentinels are checked before the non-empty branch, so a body that is exactly
			// "timeout" or "error" is treated as that failure; null or empty results finish
			// without a message.
			if (result != null && "timeout".equals(result)) {
				ToastUtil.show(LoadDataActivity.this, R.string.timeout);
				finish();
			} else if (result != null && "error".equals(result)) {
				ToastUtil.show(LoadDataActivity.this, R.string.error);
				finish();
			} else if (result != null && !"".equals(result)) {
				animation.stop();
				loadInformation.setText(R.string.dataloadingiscomplete);
				parserStr(result);
			} else {
				finish();
			}
		}
	}
}
