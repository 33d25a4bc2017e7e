/*
 * Shows a web page in a pull-to-refresh WebView, taking its address from the "aboutUrl" extra or,
 * failing that, from the stored "messageurl". Before the first load and whenever a page starts,
 * the stored token and client_id are set as the sp_sid and client_id cookies for that address.
 * When a page finishes, its title fills the header and a changed sp_sid cookie is copied back into
 * the stored token. The WebView sits in a static field, so any code reading publicWebView sees the
 * latest screen's view.
 */
package com.eltetor.lovecity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltetor.lovecity.pull.PullToRefreshWebView;
import com.eltetor.lovecity.util.CheckNetwork;
import com.eltetor.lovecity.util.SPUtil;
import com.eltetor.lovecity.util.ToastUtil;
import com.selvorix.app.appwww.R;

public class PublicWebViewActivity extends Activity implements Handler.Callback {
	private String title;
	private TextView textView;
	private ImageView share;
	private PullToRefreshWebView myPullToRefreshWebView;
	private ImageView back;
	private String aboutUrl;
	public static WebView publicWebView;
	private static RelativeLayout loadinganiminpublic;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);// 设置无标题

		this.setContentView(R.layout.publicwebview);

		share = (ImageView) findViewById(R.id.foot_share);
		back = (ImageView) findViewById(R.id.backtomain);
		textView = (TextView) findViewById(R.id.publiccendertitle);

		myPullToRefreshWebView = (PullToRefreshWebView) findViewById(R.id.publicwebview);
		publicWebView = myPullToRefreshWebView.getRefreshableView();
		loadinganiminpublic = (RelativeLayout) findViewById(R.id.loadinganiminpublic);

		// 获得传递过来的Intent
		Intent intent = this.getIntent();
		// 取出Intent中的数据
		Bundle bundle = intent.getExtras();
		// 如果这个值为空，从本地获取
		if (bundle == null || bundle.getString("aboutUrl") == null) {
			aboutUrl = SPUtil.getValue(this, "messageurl");
			// 读取后置空，避免重复加载
			SPUtil.writeKeyValue(this, "messageurl", "");
		} else {
			aboutUrl = bundle.getString("aboutUrl");
		}
		// 设置WebView支持JavaScript
		publicWebView.getSettings().setJavaScriptEnabled(true);
		// The stored "offline" flag set to "1" makes pages load only from cache.
		if ("1".equals(SPUtil.getValue(this, "offline"))) {// 无网络情况下从缓存加载
			publicWebView.getSettings()
					.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
		} else {
			publicWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		}
		// 设置WebView的User-Agent
		publicWebView.getSettings().setUserAgentString(
				getString(R.string.useragent));
		// 系统调用自带WebViewClient显示页面内容，如果不调用该方法，点击url后，会调用系统自带的浏览器显示内容
		publicWebView.setWebViewClient(new SampleWebViewClient());
		publicWebView.getSettings().setBuiltInZoomControls(true);

		// webview中cookie设置
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setCookie(aboutUrl,
				"sp_sid=" + SPUtil.getValue(this, "token"));
		cookieManager.setCookie(aboutUrl,
				"client_id=" + SPUtil.getValue(this, "client_id"));
		publicWebView.loadUrl(aboutUrl);
		share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shares the current page title as subject, and title plus URL on two lines as
				// plain text.
				Intent sendIntent = new Intent(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_SUBJECT,
						publicWebView.getTitle());
				sendIntent.putExtra(
						Intent.EXTRA_TEXT,
						publicWebView.getTitle() + "\n"
								+ publicWebView.getUrl());
				startActivity(sendIntent);
			}

		});
		back.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consumes every touch and acts only on release, stopping any load before closing.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					publicWebView.stopLoading();
					PublicWebViewActivity.this.finish();
					PublicWebViewActivity.this.overridePendingTransition(
							R.anim.push_right_in, R.anim.push_right_out);
				}
				return true;
			}

		});
	}

	@Override
	public void onBackPressed() {
		// Back steps through the page history first and leaves the screen only when there is none.
		if (publicWebView.canGoBack()) {
			publicWebView.goBack();
		} else {
			publicWebView.stopLoading();
			super.onBackPressed();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}

	// Web视图
	private class SampleWebViewClient extends WebViewClient {
		/**
		 * Returns true for every URL so the WebView never navigates by itself; links starting with
		 * "http" load here only when the network is available, and other schemes are dropped.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (CheckNetwork.isNetworkUsefull(PublicWebViewActivity.this)) {
				if (url.startsWith("http")) {
					view.loadUrl(url);
				}
			} else {
				ToastUtil.show(PublicWebViewActivity.this,
						R.string.offlinemode);
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// 每次加载前重新设置cookie
			CookieManager cookieManager = CookieManager.getInstance();
			// Cookies are set against aboutUrl, the first page's address, not the url that is
			// starting.
			cookieManager.setCookie(aboutUrl,
					"sp_sid=" + SPUtil.getValue(PublicWebViewActivity.this, "token"));
			cookieManager.setCookie(aboutUrl,
					"client_id=" + SPUtil.getValue(PublicWebViewActivity.this, "client_id"));
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// 载入网页完成隐藏加载动画
			loadinganiminpublic.setVisibility(View.GONE);
			title = publicWebView.getTitle();
			if (title != null && title.length() > 0) {
				// Titles over 10 characters are cut: "Hello World Page" becomes "Hello Worl...";
				// an empty or null title is passed on as is.
				if (title.length() > 10) {
					title = title.substring(0, 10) + "...";
				}
				textView.setText(title);
			} else {
				textView.setText(title);
			}
			// 从cookie中读取token放到SharedPreferences中
			CookieManager cookieManager = CookieManager.getInstance();
			if (cookieManager.getCookie(url) != null) {
				String[] datas = cookieManager.getCookie(url).split("; ");
				for (int i = 0; i < datas.length; i++) {
					// Cookies come back as "name=value" pairs joined by "; ". Only an sp_sid entry
					// that splits into exactly two parts is used: "sp_sid=abc" yields "abc", saved
					// if it differs from the stored token, while "sp_sid=" or a value containing
					// "=" is skipped.
					if (datas[i].startsWith("sp_sid=") && datas[i].split("=").length == 2
							&& !"".equals(datas[i].split("=")[1])
							&& !SPUtil.getValue(PublicWebViewActivity.this, "token")
									.equals(datas[i].split("=")[1])) {
						// 只要SP保存的Token和Cookie中的不同，就重新保存
						SPUtil.writeKeyValue(PublicWebViewActivity.this, "token", datas[i]
								.split("=")[1]);
					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		// Loads a message URL stored while this screen was in the background, then clears it so it
		// loads once.
		if (!"".equals(SPUtil.getValue(PublicWebViewActivity.this, "messageurl"))) {
			publicWebView.loadUrl(SPUtil.getValue(PublicWebViewActivity.this, "messageurl"));
			SPUtil.writeKeyValue(PublicWebViewActivity.this, "messageurl", "");
		}
		super.onResume();
	}

	// 根据消息结果提示
	@Override
	public boolean handleMessage(Message msg) {
		// Maps message codes -1, 0 and 1 to the error, cancel and complete toasts; other codes do
		// nothing, and false is returned in every case.
		switch (msg.what) {
		case -1: {
			ToastUtil.show(PublicWebViewActivity.this, R.string.onError);
		}
			break;
		case 0: {
			ToastUtil.show(PublicWebViewActivity.this, R.string.onCancel);
		}
			break;
		case 1: {
			ToastUtil.show(PublicWebViewActivity.this, R.string.onComplete);
		}
			break;
		}
		return false;
	}
}
