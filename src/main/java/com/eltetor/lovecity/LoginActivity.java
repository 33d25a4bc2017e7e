/*
 * Shows a login form, posts the username and password with the stored token and client_id to the
 * server, and on success stores the returned token, name, avatar and remember flag in preferences.
 * After a successful login a second request fetches the menus, and parserStr replaces the menus
 * held by MainActivity when the left list differs. Both AsyncTask inner classes run their requests
 * off the UI thread and share the activity's loading image and animation. onResume can instead
 * forward a pending stored message URL to PublicWebViewActivity and close this screen.
 */
package com.eltetor.lovecity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltetor.lovecity.model.MenuItemModel;
import com.eltetor.lovecity.util.SPUtil;
import com.eltetor.lovecity.util.ToastUtil;
import com.selvorix.app.appwww.R;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnTouchListener {
	private EditText name;
	private EditText passwd;
	private ImageView remeberMe;
	private Button regist;
	private TextView remebermeText;
	private Button login;
	private ImageView logining;
	/**
	 * Mirrors the state of the check image; it is loaded from the stored "remeber" value in
	 * onCreate but written back only after a successful login, so toggling it without logging in
	 * is not kept.
	 */
	private boolean remeber = false;
	private AnimationDrawable animation;
	private Button forgotPasswd;
	private ImageView backToMain;
	// 获得的左菜单
	ArrayList<MenuItemModel> leftMenus;
	// 获得的右菜单
	ArrayList<MenuItemModel> rightMenus;
	// 所有的菜单
	ArrayList<MenuItemModel> allMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置无标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.login);

		regist = (Button) findViewById(R.id.registTextView);
		name = (EditText) findViewById(R.id.nameEditText);
		passwd = (EditText) findViewById(R.id.passwdEditText);
		remeberMe = (ImageView) findViewById(R.id.remeberImageView);
		remebermeText = (TextView) findViewById(R.id.remberTextView);
		login = (Button) findViewById(R.id.loginImageButton);
		forgotPasswd = (Button) findViewById(R.id.forgotpasswd_button);
		backToMain = (ImageView) findViewById(R.id.backToMain);

		logining = (ImageView) findViewById(R.id.begainLogin);
		// The background of the loading image must be an AnimationDrawable or this cast fails;
		// both tasks start and stop this one animation.
		animation = (AnimationDrawable) logining.getBackground();

		regist.setOnTouchListener(this);
		remeberMe.setOnTouchListener(this);
		remebermeText.setOnTouchListener(this);
		login.setOnTouchListener(this);
		forgotPasswd.setOnTouchListener(this);
		backToMain.setOnTouchListener(this);
		// Only the username is restored when remembering is on; the password field stays empty.
		if ("1".equals(SPUtil.getValue(this, "remeber"))) {
			name.setText(SPUtil.getValue(this, "username"));
			remeber = true;
			remeberMe.setImageResource(R.drawable.setting_marquee_round_selected);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Bundle bundle;
		switch (v.getId()) {
		case R.id.backToMain:
			this.finish();
			this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		// The check image and its label below flip the same flag and image, so touching either
		// toggles remembering.
		case R.id.remeberImageView:
			if (this.remeber) {
				remeberMe
						.setImageResource(R.drawable.setting_marquee_round_not_selected);
				remeber = false;
			} else {
				remeberMe
						.setImageResource(R.drawable.setting_marquee_round_selected);
				remeber = true;
			}
			break;
		case R.id.remberTextView:
			if (this.remeber) {
				remeberMe
						.setImageResource(R.drawable.setting_marquee_round_not_selected);
				remeber = false;
			} else {
				remeberMe
						.setImageResource(R.drawable.setting_marquee_round_selected);
				remeber = true;
			}
			break;
		case R.id.loginImageButton:
			// Pressing dims the button to 60% opacity and releasing restores it; the request is
			// sent only on release.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setAlpha(0.6f);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setAlpha(1f);
				// Only the username is checked; a blank password is still sent.
				if (name.getText() == null
						|| "".equals(name.getText().toString().trim())) {
					ToastUtil.show(LoginActivity.this,
							R.string.usernamecannotbeempty);
				} else {
					// 告知服务端登录
					PostLoginTask task = new PostLoginTask();
					task.execute(this.getString(R.string.defaulturl));
				}
			}
			break;
		case R.id.registTextView:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setAlpha(0.6f);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setAlpha(1f);
				// 打开新的activity显示注册页面
				Intent intent = new Intent(this, PublicWebViewActivity.class);
				// The web screen reads the page address from "aboutUrl" and the header from
				// "title"; this screen finishes, so going back from registration does not return
				// here.
				bundle = new Bundle();
				bundle.putString("title", getString(R.string.register));
				bundle.putString("aboutUrl", MainActivity.registerUrl);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.push_bottom_in,
						R.anim.push_bottom_out);
			}
			break;
		case R.id.forgotpasswd_button:
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				v.setAlpha(0.6f);
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				v.setAlpha(1f);
				// 打开新的activity显示忘记密码页面
				Intent intent = new Intent(this, PublicWebViewActivity.class);
				bundle = new Bundle();
				bundle.putString("title", getString(R.string.forgotpasswd));
				// The forgot-password address comes from preferences under "forgeturl", which this
				// class never writes.
				bundle.putString("aboutUrl",
						SPUtil.getValue(this, "forgeturl"));
				intent.putExtras(bundle);
				startActivity(intent);
				finish();

				overridePendingTransition(R.anim.push_bottom_in,
						R.anim.push_bottom_out);
			}
			break;
		}
		// Returning false leaves the touch unconsumed, so the view's own touch handling still
		// runs.
		return false;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		this.overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

	/**
	 * Runs the login POST: doInBackground returns the response body, "timeout", "error" or null,
	 * and onPostExecute turns these into a toast or a stored session.
	 */
	class PostLoginTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			String path = params[0];
			// 地址为空或为error时不发送请求，直接返回null
			if ("error".equals(path) || path == null) {
				return null;
			}
			// 创建HttpPost对象
			HttpPost post = new HttpPost(path);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("token", SPUtil.getValue(
					LoginActivity.this, "token")));
			pairs.add(new BasicNameValuePair("action", "login"));
			// Both fields are trimmed before sending, so a password with leading or trailing
			// spaces is sent without them.
			pairs.add(new BasicNameValuePair("username", name.getText()
					.toString().trim()));
			pairs.add(new BasicNameValuePair("password", passwd.getText()
					.toString().trim()));
			// 把client_id发送到服务器
			pairs.add(new BasicNameValuePair("client_id", SPUtil.getValue(LoginActivity.this, "client_id")));
			try {
				post.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
				// Connect and read limits are both 15000 ms, so each phase can wait about 15
				// seconds before failing.
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter("http.connection.timeout",
						15000);
				client.getParams().setParameter("http.socket.timeout", 15000);
				HttpResponse httpResponse = client.execute(post);
				// Any status other than 200 falls through to return null, which onPostExecute
				// reports with the generic error toast.
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					return EntityUtils.toString(httpResponse.getEntity());
				}
			} catch (SocketTimeoutException e) {
				// A socket timeout becomes the "timeout" marker and any other exception the
				// "error" marker; a body that is literally one of these words would be read the
				// same way.
				e.printStackTrace();
				Log.d("timeout", "请求超时");
				return "timeout";
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("error", "网络连接错误");
				return "error";
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// 如果返回的异常结果是Error，判定为请求条件错误
			if (result != null && "timeout".equals(result)) {
				ToastUtil.show(LoginActivity.this, R.string.timeout);
			} else if (result == null || "error".equals(result)) {
				ToastUtil.show(LoginActivity.this, R.string.error);
			} else {
				if (result != null && !"".equals(result)) {
					// code starts at -1 so that a missing "code" field or a parse failure counts
					// as a failed login; msg then stays empty and the toast shows it as is.
					int code = -1;
					String msg = "", token = "";
					String username = null;
					String avatar = null;
					try {
						JSONObject mainStr = new JSONObject(result);
						// Example:
						// {"code":0,"data":{"token":"t1","user":{"name":"ann","avatar":"a.png"}}}
						// gives code 0, token "t1", username "ann" and avatar "a.png"; without
						// "user", username and avatar stay null and are written that way.
						if (mainStr.has("code")) {
							code = mainStr.getInt("code");
						}
						if (mainStr.has("message")) {
							msg = mainStr.getString("message");
						}
						if (mainStr.has("data")) {
							JSONObject obj = mainStr.getJSONObject("data");
							if (obj.has("token")) {
								token = obj.getString("token");
							}
							if (obj.has("user")) {
								JSONObject userObj = obj.getJSONObject("user");
								if (userObj.has("name")) {
									username = userObj.getString("name");
								}
								if (userObj.has("avatar")) {
									avatar = userObj.getString("avatar");
								}
							}
						}
					} catch (JSONException e) {
						Log.e("error", getString(R.string.jsonstringanomalies));
						e.printStackTrace();
					}
					// 登录失败toast错误
					if (code != 0) {
						ToastUtil.show(LoginActivity.this, msg);
					} else {
						// 登录成功保存用户信息
						if (remeber) {
							// 保存是否记住用户的信息
							SPUtil.writeKeyValue(LoginActivity.this, "remeber",
									"1");
						} else {
							// 保存是否记住用户的信息
							SPUtil.writeKeyValue(LoginActivity.this, "remeber",
									"0");
						}
						// The remember flag is saved as "1" or "0", and onCreate treats only "1"
						// as remembered. The session values must be stored before the menu task
						// starts, because that task reads "token" from preferences when it builds
						// its form.
						SPUtil.writeKeyValue(LoginActivity.this, "logined", "1");
						SPUtil.writeKeyValue(LoginActivity.this, "token", token);
						SPUtil.writeKeyValue(LoginActivity.this, "username",
								username);
						SPUtil.writeKeyValue(LoginActivity.this, "avatar", avatar);
						ToastUtil.show(LoginActivity.this,
								R.string.successfullogin);
						SPUtil.writeKeyValue(LoginActivity.this, "hide", "0");
						// 登录成功后重新获取菜单
						MyAsynTask task = new MyAsynTask();
						// execute runs the menu task's onPreExecute right here on the UI thread,
						// so the animation it starts is stopped again at the end of this method;
						// the task itself keeps running after finish.
						task.execute(LoginActivity.this
								.getString(R.string.defaulturl));
						finish();
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);
					}
				}
			}
			// Runs for every outcome, including errors and failed logins, so the loading indicator
			// is hidden once the login task ends.
			animation.stop();
			logining.setVisibility(View.INVISIBLE);
		}

		@Override
		protected void onPreExecute() {
			// 登录中动画显示
			logining.setVisibility(View.VISIBLE);
			animation.start();
		}
	}

	/**
	 * Builds the left and right menus from the "data" object of a menu response and hands them to
	 * MainActivity if they changed. Each item needs id, title, icon, url, has_button and can_new;
	 * a missing key or a missing "data" throws, and the catch leaves MainActivity's menus as they
	 * were.
	 */
	private void parserStr(String result) {
		leftMenus = new ArrayList<MenuItemModel>();
		rightMenus = new ArrayList<MenuItemModel>();
		try {
			// 把JSON字符串转换为JSONObject
			JSONObject mainStr = new JSONObject(result);
			mainStr = mainStr.getJSONObject("data");
			if (mainStr.has("leftMenu")) {
				JSONArray leftMenu = mainStr.getJSONArray("leftMenu");
				for (int i = 0; i < leftMenu.length(); i++) {
					JSONObject object = leftMenu.getJSONObject(i);
					int id = object.getInt("id");
					String title = object.getString("title");
					String iconUrl = object.getString("icon");
					String url = object.getString("url");
					String hasbutton = object.getString("has_button");
					String cannew = object.getString("can_new");
					leftMenus.add(new MenuItemModel(id, iconUrl, title, url,
							hasbutton, cannew));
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
					String hasbutton = object.getString("has_button");
					String cannew = object.getString("can_new");
					rightMenus.add(new MenuItemModel(id, iconUrl, title, url,
							hasbutton, cannew));
				}
			}
			// 判断获取的菜单和现有的菜单是否相同
			List<MenuItemModel> temp = MainActivity.getMainActivity()
					.getLeftMenu();
			boolean yes = false;
			// Only the left list is compared: a different size, or any position whose id, title,
			// URL or icon differs, marks a change. Example: current ids [1, 2] and new ids [1, 3]
			// differ at index 1, so the menus are rebuilt; a change only in the right list is not
			// detected.
			if (temp.size() != leftMenus.size()) {
				yes = true;
			} else {
				for (int i = 0; i < temp.size(); i++) {
					if (temp.get(i).getId() == leftMenus.get(i).getId()
							&& temp.get(i).getTitle()
									.equals(leftMenus.get(i).getTitle())
							&& temp.get(i).getUrl()
									.equals(leftMenus.get(i).getUrl())
							&& temp.get(i).getIconUrl()
									.equals(leftMenus.get(i).getIconUrl())) {
					} else {
						yes = true;
					}
				}
			}
			if (yes) {
				// 获取所有的菜单
				allMenu = new ArrayList<MenuItemModel>();
				// allMenu holds the left items followed by the right ones, in order.
				for (int i = 0; i < leftMenus.size(); i++) {
					allMenu.add(leftMenus.get(i));
				}
				// rightMenus is assigned at the top of this method, so this check only skips the
				// loop when it is empty.
				if (rightMenus != null && rightMenus.size() > 0) {
					for (int i = 0; i < rightMenus.size(); i++) {
						allMenu.add(rightMenus.get(i));
					}
				}
				// The old menus are cleared before the new lists are set, and init then rebuilds
				// from them, so this order must be kept.
				MainActivity.getMainActivity().removeAll();
				MainActivity.getMainActivity().setLeftMenu(leftMenus);
				MainActivity.getMainActivity().setRightMenu(rightMenus);
				MainActivity.getMainActivity().setAllMenu(allMenu);
				MainActivity.getMainActivity().init();
			}
		} catch (JSONException e) {
			Log.e("error", getString(R.string.jsonstringanomalies));
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the menus after login with action "default" and the device language, using the token
	 * just stored, and passes a non-empty body to parserStr.
	 */
	class MyAsynTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			String path = params[0];
			// 地址为空或为error时不发送请求，直接返回null
			if ("error".equals(path) || path == null) {
				return null;
			}
			//创建HttpPost对象
			HttpPost post = new HttpPost(path);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("token", SPUtil.getValue(
					LoginActivity.this, "token")));
			// Locale.getDefault().getLanguage() gives a code such as "en" or "zh".
			pairs.add(new BasicNameValuePair("action", "default"));
			pairs.add(new BasicNameValuePair("lang", Locale.getDefault()
					.getLanguage()));
			// 把client_id发送到服务器
			pairs.add(new BasicNameValuePair("client_id", SPUtil.getValue(
					LoginActivity.this, "client_id")));
			try {
				post.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));
				HttpClient client = new DefaultHttpClient();
				client.getParams().setParameter("http.connection.timeout",
						15000);
				client.getParams().setParameter("http.socket.timeout", 15000);
				HttpResponse httpResponse = client.execute(post);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					return EntityUtils.toString(httpResponse.getEntity());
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
			return null;
		}

		@Override
		protected void onPreExecute() {
			animation.start();
		}

		/**
		 * Unlike the login task, timeout, error, null and empty results all close the activity;
		 * only a non-empty body stops the animation and is parsed.
		 */
		@Override
		protected void onPostExecute(String result) {
			// 如果返回的异常结果是Error，判定为请求条件错误
			if (result != null && "timeout".equals(result)) {
				ToastUtil.show(LoginActivity.this, R.string.timeout);
				finish();
			} else if (result != null && "error".equals(result)) {
				ToastUtil.show(LoginActivity.this, R.string.error);
				finish();
			} else {
				if (result != null && !"".equals(result)) {
					animation.stop();
					// 服务器返回的JSON字符串
					parserStr(result);
				} else {
					// 返回的内容为空，则关闭当前的Activity
					finish();
				}
			}
		}

	}

	/**
	 * A non-empty stored "messageurl" is forwarded to the web screen and cleared first so it is
	 * shown only once; this screen then closes.
	 */
	@Override
	protected void onResume() {
		if (!"".equals(SPUtil.getValue(LoginActivity.this, "messageurl"))) {
			Intent intent = new Intent(LoginActivity.this,
					PublicWebViewActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("aboutUrl",
					SPUtil.getValue(LoginActivity.this, "messageurl"));
			SPUtil.writeKeyValue(LoginActivity.this, "messageurl", "");
			intent.putExtras(bundle);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			finish();
		}
		super.onResume();
	}

}
