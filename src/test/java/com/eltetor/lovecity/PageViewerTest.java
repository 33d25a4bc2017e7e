/*
 * Drives PublicWebViewActivity under Robolectric and checks, through the shadow of its static
 * WebView, what it loads and with which user agent and cookies. It also covers how its
 * WebViewClient sets the title and handles in-page links and offline mode, and how back, a pushed
 * URL and pull-to-refresh behave. web() and client() read the static publicWebView, so they only
 * mean something after a viewer has been set up, and they refer to the latest one built.
 */
package com.eltetor.lovecity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.eltetor.lovecity.pull.PullToRefreshWebView;
import com.eltetor.lovecity.util.SPUtil;
import com.selvorix.app.appwww.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PageViewerTest {

	private static final String ABOUT = TestSupport.BASE + "/pages/about/", NEWS = TestSupport.BASE + "/pages/news/";

	/** As MainActivity opens a page: extras "title" and "aboutUrl". */
	private static PublicWebViewActivity viewer(String url) {
		Intent intent = new Intent().putExtra("title", "About ").putExtra("aboutUrl", url);
		return Robolectric.buildActivity(PublicWebViewActivity.class, intent).setup().get();
	}

	private static WebView web() {
		return PublicWebViewActivity.publicWebView;
	}

	private static WebViewClient client() {
		// Robolectric's WebView loads nothing itself, so tests reach the client the activity
		// installed and call its callbacks directly.
		return shadowOf(web()).getWebViewClient();
	}

	@Test
	public void loadsGivenUrlWithUserAgentAndCookiesAndCutsTheTitle() {
		// The token and client id are stored before the viewer is built, so the cookies it sets
		// while starting can carry them. The lang cookie makes the session cookie one of several,
		// which the later token check relies on.
		SPUtil.writeKeyValue(RuntimeEnvironment.getApplication(), "token", "tok42");
		SPUtil.writeKeyValue(RuntimeEnvironment.getApplication(), "client_id", "cid7");
		CookieManager.getInstance().setCookie(ABOUT, "lang=en");
		PublicWebViewActivity page = viewer(ABOUT);
		assertEquals(ABOUT, shadowOf(web()).getLastLoadedUrl());
		assertEquals(page.getString(R.string.useragent), web().getSettings().getUserAgentString());
		String cookies = CookieManager.getInstance().getCookie(ABOUT);
		assertTrue(cookies, cookies.contains("sp_sid=tok42"));
		assertTrue(cookies, cookies.contains("client_id=cid7"));

		// the title is the page's (its URL here), cut to 10 characters
		TextView title = page.findViewById(R.id.publiccendertitle);
		client().onPageFinished(web(), ABOUT);
		assertEquals(ABOUT.substring(0, 10) + "...", title.getText().toString());
		// the token is the session cookie's, whichever cookie comes first
		assertEquals("tok42", SPUtil.getValue(page, "token"));
		web().loadUrl("http://a/");
		client().onPageFinished(web(), "http://a/");
		assertEquals("http://a/", title.getText().toString());
	}

	@Test
	public void shareLinksInPlaceOfflineToastAndBackThroughHistory() {
		PublicWebViewActivity page = viewer(ABOUT);
		page.findViewById(R.id.foot_share).performClick();
		Intent send = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The shared text is the page's title, a newline, then the URL passed in as aboutUrl.
		assertEquals(web().getTitle() + "\n" + ABOUT, send.getStringExtra(Intent.EXTRA_TEXT));

		// True means the client handled the link by loading it in the same WebView, as the next
		// line checks.
		assertTrue(client().shouldOverrideUrlLoading(web(), NEWS));
		assertEquals(NEWS, shadowOf(web()).getLastLoadedUrl());
		// Offline, a link shows the offlinemode toast and is not loaded, so the last URL stays
		// NEWS.
		TestSupport.setOnline(false);
		client().shouldOverrideUrlLoading(web(), ABOUT);
		assertEquals(page.getString(R.string.offlinemode), ShadowToast.getTextOfLatestToast());
		assertEquals(NEWS, shadowOf(web()).getLastLoadedUrl());

		// setCanGoBack fakes history: with it, back goes back once and the activity stays; without
		// it, back finishes the activity.
		shadowOf(web()).setCanGoBack(true);
		page.onBackPressed();
		assertEquals(1, shadowOf(web()).getGoBackInvocations());
		assertFalse(page.isFinishing());
		shadowOf(web()).setCanGoBack(false);
		page.onBackPressed();
		assertTrue(page.isFinishing());
	}

	@Test
	public void pushedUrlLoadsWhenTheViewerComesBack() {
		ActivityController<PublicWebViewActivity> page = Robolectric.buildActivity(PublicWebViewActivity.class,
				new Intent().putExtra("aboutUrl", ABOUT)).setup();
		// A URL stored under messageurl after setup is picked up on resume, and the key is
		// expected emptied so a later resume does not load it again.
		SPUtil.writeKeyValue(page.get(), "messageurl", NEWS);
		page.pause().resume();
		assertEquals(NEWS, shadowOf(web()).getLastLoadedUrl());
		assertEquals("", SPUtil.getValue(page.get(), "messageurl"));
	}

	@Test
	public void pullAtTopReloadsUntilPageLoaded() {
		PublicWebViewActivity page = viewer(ABOUT);
		PullToRefreshWebView pull = page.findViewById(R.id.publicwebview);
		long down = SystemClock.uptimeMillis();
		// A drag starting at y=10 moves down in 30-pixel steps (13 moves, 40 to 400) and lifts at
		// 400, a pull from the top that should reload exactly once.
		pull.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int y = 40; y <= 400; y += 30) {
			pull.dispatchTouchEvent(MotionEvent.obtain(down, down + y, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_UP, 10, 400, 0));
		assertEquals(1, shadowOf(web()).getReloadInvocations());
		assertTrue(pull.isRefreshing());
		// Progress 100 reported through the WebChromeClient is what ends the refreshing state.
		shadowOf(web()).getWebChromeClient().onProgressChanged(web(), 100);
		assertFalse(pull.isRefreshing());
	}
}
