package com.eltetor.lovecity;

import static com.eltetor.lovecity.TestSupport.BASE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetor.lovecity.util.SPUtil;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.selvorix.app.appwww.R;

import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private MainActivity main;

	@Before
	public void start() throws Exception {
		TestSupport.startServer();
	}

	private ViewGroup row(int menu, int i) {
		return (ViewGroup) ((LinearLayout) main.findViewById(menu)).getChildAt(i);
	}

	// A row's highlight is its first child's background
	private int highlight(int menu, int i) {
		return shadowOf(row(menu, i).getChildAt(0).getBackground()).getCreatedFromResId();
	}

	private String title() {
		return MainActivity.cendertitle.getText().toString();
	}

	private Intent started() {
		return shadowOf(main).getNextStartedActivity();
	}

	// An image set from a bitmap, not from the layout's or the row's placeholder
	private boolean downloaded(int id) {
		return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId() <= 0;
	}

	private boolean rightIconDownloaded() {
		View icon = ((ViewGroup) row(R.id.rightmenu, 0).getChildAt(1)).getChildAt(0);
		return shadowOf(((ImageView) icon).getDrawable()).getCreatedFromResId() <= 0;
	}

	@Test
	public void showsMenusPagesAndImagesAndKeepsThemForTheNextStart() throws Exception {
		SPUtil.writeKeyValue(org.robolectric.RuntimeEnvironment.getApplication(), "avatar", BASE + "/images/avatar.png");
		Intent intent = TestSupport.splashIntent();
		main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		assertEquals(3, ((LinearLayout) main.findViewById(R.id.addRow)).getChildCount());
		assertEquals("News", ((TextView) row(R.id.addRow, 1).getChildAt(2)).getText().toString());
		assertEquals(4, ((ViewGroup) main.findViewById(R.id.mainView)).getChildCount());
		assertEquals(View.GONE, MainActivity.allPullToRefreshWebViews.get(3).getVisibility());
		assertEquals(BASE + "/pages/orders/", shadowOf(MainActivity.allWebView.get(3)).getLastLoadedUrl());
		assertEquals("Home", title());

		// 4 icons, the background and the avatar are downloaded and recorded; the menus saved
		TestSupport.waitFor(() -> SplashTest.count(main, "resouce") == 6 && downloaded(R.id.iv_personal_bg)
				&& rightIconDownloaded() && downloaded(R.id.headimage));
		TestSupport.waitFor(() -> SplashTest.count(main, "menuitem") == 4 && SplashTest.count(main, "otherinfo") == 1);

		// the next start takes them from the saved files, with the server gone
		TestSupport.stopServer();
		try {
			main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
			assertTrue(downloaded(R.id.iv_personal_bg) && rightIconDownloaded() && downloaded(R.id.headimage));
		} finally {
			TestSupport.startServer();
		}
	}

	@Test
	public void startWithoutARightMenuStillSavesTheMenus() {
		Intent intent = TestSupport.splashIntent();
		intent.removeExtra("rightMenu");
		main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		TestSupport.waitFor(() -> SplashTest.count(main, "menuitem") == 3 && SplashTest.count(main, "otherinfo") == 1);
	}

	@Test
	public void rowsSwitchPagesAndTheDrawerToggles() {
		main = TestSupport.startMain();
		SlidingMenu menu = main.getSlidingMenu();
		TestSupport.touch(main.findViewById(R.id.opendrawer));
		assertTrue(menu.isMenuShowing());
		row(R.id.addRow, 1).getChildAt(0).performClick();
		assertFalse(menu.isMenuShowing());
		assertEquals("News", title());
		assertEquals(View.INVISIBLE, MainActivity.allPullToRefreshWebViews.get(0).getVisibility());
		assertEquals(MainActivity.allWebView.get(1), MainActivity.currentWebView);
		assertEquals(View.GONE, main.findViewById(R.id.share).getVisibility());
		assertEquals(R.drawable.nav_active, highlight(R.id.addRow, 1));
		assertEquals(R.drawable.nav_link, highlight(R.id.addRow, 0));

		row(R.id.rightmenu, 0).getChildAt(0).performClick();
		assertEquals("My Orders", title());
		assertEquals(R.drawable.nav_active2, highlight(R.id.rightmenu, 0));
		assertEquals(R.drawable.nav_link, highlight(R.id.addRow, 1));
		TestSupport.touch(main.findViewById(R.id.opendrawer));
		assertFalse(menu.isMenuShowing());
	}

	@Test
	public void menuHeaderStretchesAndSpringsBack() {
		main = TestSupport.startMain();
		View header = main.findViewById(R.id.iv_personal_bg);
		int height = header.getHeight();
		long t = SystemClock.uptimeMillis();
		View scroll = main.findViewById(R.id.personalScrollView);
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 110, 0));
		assertTrue(header.getLayoutParams().height > height);
		scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, 110, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(height, header.getHeight());
	}

	@Test
	public void linksInPagesFollowTheirKindAndCarryTheAppCookies() {
		main = TestSupport.startMain();
		WebView home = MainActivity.allWebView.get(0), news = MainActivity.allWebView.get(1);
		WebViewClient client = shadowOf(home).getWebViewClient();

		// menu URLs, with and without the trailing '/'
		client.shouldOverrideUrlLoading(home, BASE + "/pages/news");
		assertEquals("News", title());
		TestSupport.idle();
		assertFalse(main.getSlidingMenu().isMenuShowing());
		client.shouldOverrideUrlLoading(home, BASE + "/pages/events/");
		assertEquals("Events", title());

		// outside the menus: the page viewer where can_new isn't "0", else in place
		client.shouldOverrideUrlLoading(home, BASE + "/pages/about/");
		Intent viewer = started();
		assertEquals(PublicWebViewActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(BASE + "/pages/about/", viewer.getStringExtra("aboutUrl"));
		assertEquals("Events", viewer.getStringExtra("title"));
		shadowOf(news).getWebViewClient().onPageStarted(news, BASE + "/pages/news/", null);
		shadowOf(news).getWebViewClient().shouldOverrideUrlLoading(news, BASE + "/pages/register/");
		assertNull(started());
		assertEquals(BASE + "/pages/register/", shadowOf(news).getLastLoadedUrl());

		client.shouldOverrideUrlLoading(home, "tel:10086");
		assertEquals(Intent.ACTION_CALL, started().getAction());
		client.shouldOverrideUrlLoading(home, "smsto:10086");
		assertEquals("smsto:10086", started().getDataString());
		client.shouldOverrideUrlLoading(home, "mailto:info@example.com");
		Intent mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("info@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		TestSupport.setOnline(false);
		client.shouldOverrideUrlLoading(home, BASE + "/pages/about/");
		assertNull(started());
		assertEquals(main.getString(R.string.offlinemode), ShadowToast.getTextOfLatestToast());

		// a token in the page's cookies is kept; the app's cookies go to its own host only
		String page = BASE + "/pages/home/";
		CookieManager.getInstance().setCookie(page, "lang=en");
		CookieManager.getInstance().setCookie(page, "sp_sid=fromPage");
		client.onPageFinished(home, page);
		assertEquals("fromPage", SPUtil.getValue(main, "token"));
		assertEquals(View.GONE, main.findViewById(R.id.loadinganim).getVisibility());
		main.findViewById(R.id.button1).performClick();
		assertEquals("lang=en; sp_sid=fromPage", ShadowToast.getTextOfLatestToast());

		SPUtil.writeKeyValue(main, "token", "t2");
		client.onPageStarted(home, page, null);
		String cookies = CookieManager.getInstance().getCookie(page);
		assertTrue(cookies, cookies.contains("sp_sid=t2"));
		assertTrue(cookies, cookies.contains("client_id=" + SPUtil.getValue(main, "client_id")));
		assertEquals(View.VISIBLE, main.findViewById(R.id.loadinganim).getVisibility());
		client.onPageStarted(home, "http://example.com/", null);
		assertNull(CookieManager.getInstance().getCookie("http://example.com/"));
	}

	@Test
	public void headerAndMenuActions() {
		main = TestSupport.startMain();
		TestSupport.touch(main.findViewById(R.id.about));
		Intent about = started();
		assertEquals(BASE + "/pages/about/", about.getStringExtra("aboutUrl"));
		assertEquals(main.getString(R.string.about), about.getStringExtra("title"));
		TestSupport.touch(main.findViewById(R.id.setting));
		assertEquals(SettingAppActivity.class.getName(), started().getComponent().getClassName());
		TestSupport.touch(main.findViewById(R.id.share));
		assertTrue(started().getStringExtra(Intent.EXTRA_TEXT).endsWith("\n" + BASE + "/pages/home/"));

		TestSupport.touch(main.findViewById(R.id.headimage));
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
		SPUtil.writeKeyValue(main, "logined", "1");
		TestSupport.touch(main.findViewById(R.id.headimage));
		assertEquals(BASE + "/pages/usercenter/", started().getStringExtra("aboutUrl"));
		main.findViewById(R.id.loginImageView).performClick();
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());

		shadowOf(MainActivity.currentWebView).setCanGoBack(true);
		main.onBackPressed();
		assertEquals(1, shadowOf(MainActivity.currentWebView).getGoBackInvocations());
		shadowOf(MainActivity.currentWebView).setCanGoBack(false);
		main.onBackPressed();
		assertEquals(main.getString(R.string.Pressagaintoexit), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
	}
}
