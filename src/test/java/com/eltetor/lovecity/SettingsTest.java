/*
 * Exercises SettingAppActivity through touch events: three switches kept in SPUtil and shown by
 * site_on or site_off images, cache clearing, feedback and about pages, logout and the close
 * button. Most tests build the activity from a plain intent with settings(). The cache test starts
 * it from MainActivity instead, so MainActivity.allWebView holds views to check.
 */
package com.eltetor.lovecity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.ImageView;

import com.eltetor.lovecity.util.SPUtil;
import com.selvorix.app.appwww.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** As MainActivity starts it: a plain intent. */
	private static SettingAppActivity settings() {
		return Robolectric.buildActivity(SettingAppActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SettingAppActivity.class)).setup().get();
	}

	private static int image(SettingAppActivity s, int id) {
		// getCreatedFromResId gives the drawable resource the image was set from, so tests compare
		// resource ids rather than pixels.
		return shadowOf(((ImageView) s.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void switchesFlipOnTouchAndPersist() {
		// Parallel arrays: switch ids[i] stores its state under keys[i].
		int[] ids = { R.id.loadPicByMobile, R.id.openPush, R.id.downToCash };
		String[] keys = { "loadpicmobile", "pushswitch", "downcachewifi" };
		for (int i = 0; i < ids.length; i++) {
			// Each pass leaves its switch back at "0", so every switch is expected off at first;
			// the second instance checks the stored "1" is read back on creation.
			SettingAppActivity s = settings();
			assertEquals(R.drawable.site_off, image(s, ids[i]));
			TestSupport.touch(s.findViewById(ids[i]));
			assertEquals(keys[i], "1", SPUtil.getValue(s, keys[i]));
			assertEquals(R.drawable.site_on, image(s, ids[i]));
			SettingAppActivity again = settings();
			assertEquals(R.drawable.site_on, image(again, ids[i]));
			TestSupport.touch(again.findViewById(ids[i]));
			// Reading through s works because both instances use the same stored preferences.
			assertEquals("0", SPUtil.getValue(s, keys[i]));
			assertEquals(R.drawable.site_off, image(again, ids[i]));
		}
	}

	@Test
	public void clearCacheAboutAndFeedback() throws Exception {
		TestSupport.startServer();
		// Starting from MainActivity fills MainActivity.allWebView, and touching setting yields
		// the intent that opens this screen.
		MainActivity main = TestSupport.startMain();
		TestSupport.touch(main.findViewById(R.id.setting));
		SettingAppActivity s = Robolectric.buildActivity(SettingAppActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		TestSupport.touch(s.findViewById(R.id.clearCashLayout));
		// The start message must have appeared at some point and the completion message must be
		// the latest.
		assertTrue(ShadowToast.showedToast(s.getString(R.string.startcleandata)));
		assertEquals(s.getString(R.string.cleandatacomplet), ShadowToast.getTextOfLatestToast());
		for (WebView w : MainActivity.allWebView) {
			assertTrue(shadowOf(w).wasClearCacheCalled());
		}

		TestSupport.touch(s.findViewById(R.id.getCallback));
		assertEquals(TestSupport.BASE + "/pages/callback/", shadowOf(s).getNextStartedActivity().getStringExtra("aboutUrl"));
		TestSupport.touch(s.findViewById(R.id.aboutTheApp));
		Intent page = shadowOf(s).getNextStartedActivity();
		assertEquals(PublicWebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(TestSupport.BASE + "/pages/about/", page.getStringExtra("aboutUrl"));
		assertEquals(s.getString(R.string.aboutlovecity), page.getStringExtra("title"));
		// Opening about also stores hide as "1" and finishes the settings screen.
		assertEquals("1", SPUtil.getValue(s, "hide"));
		assertTrue(s.isFinishing());
	}

	@Test
	public void logoutAndCloseFinishOnLift() {
		SettingAppActivity s = settings();
		SPUtil.writeKeyValue(s, "logined", "1");
		SPUtil.writeKeyValue(s, "token", "tok42");
		CookieManager.getInstance().setCookie(TestSupport.BASE, "sp_sid=tok42");
		TestSupport.touch(s.findViewById(R.id.loginOutButton));
		assertEquals("0", SPUtil.getValue(s, "logined"));
		// the session ends: no token kept, no cookie left to send
		assertEquals("", SPUtil.getValue(s, "token"));
		// Null means no cookie at all is left for the base URL.
		assertNull(CookieManager.getInstance().getCookie(TestSupport.BASE));
		assertTrue(s.isFinishing());

		// the close button finishes on lift, not on touch-down
		s = settings();
		// press sends one event, so touch-down and lift can be checked apart.
		TestSupport.press(s.findViewById(R.id.closeBtn), MotionEvent.ACTION_DOWN);
		assertFalse(s.isFinishing());
		TestSupport.press(s.findViewById(R.id.closeBtn), MotionEvent.ACTION_UP);
		assertTrue(s.isFinishing());
	}
}
