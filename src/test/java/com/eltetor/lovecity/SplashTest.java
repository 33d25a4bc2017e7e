package com.eltetor.lovecity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import com.eltetor.lovecity.model.MenuItemModel;
import com.eltetor.lovecity.util.SPUtil;
import com.selvorix.app.appwww.R;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Before
	public void server() throws Exception {
		TestSupport.startServer();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void onlineStartHandsServerMenusToMain() {
		Intent main = TestSupport.splashIntent();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		Bundle b = main.getExtras();
		List<MenuItemModel> left = (List<MenuItemModel>) b.getSerializable("leftMenu");
		List<MenuItemModel> right = (List<MenuItemModel>) b.getSerializable("rightMenu");
		assertEquals(3, left.size());
		assertEquals("News", left.get(1).getTitle());
		assertEquals(TestSupport.BASE + "/pages/news/", left.get(1).getUrl());
		assertEquals("0", left.get(1).getCan_new());
		assertEquals(TestSupport.BASE + "/icons/news.png", left.get(1).getIconUrl());
		assertEquals("My Orders", right.get(0).getTitle());
		assertEquals(TestSupport.BASE + "/pages/about/", b.getString("about"));
		assertEquals(TestSupport.BASE + "/pages/usercenter/", b.getString("userCenter"));
		assertEquals(TestSupport.BASE + "/images/bg.png", b.getString("bgPicUrl"));
		android.content.Context app = RuntimeEnvironment.getApplication();
		assertEquals(TestSupport.BASE + "/pages/forget/", SPUtil.getValue(app, "forgeturl"));
		assertEquals("1", SPUtil.getValue(app, "can_flush"));
		assertEquals(TestSupport.BASE + "/pages/callback/", SPUtil.getValue(app, "callback"));
		assertEquals("0", SPUtil.getValue(app, "offline"));
	}

	@Test
	public void unreachableServerToastsAndCloses() throws Exception {
		TestSupport.stopServer();
		try {
			LoadDataActivity splash = Robolectric.buildActivity(LoadDataActivity.class).setup().get();
			TestSupport.waitFor(splash::isFinishing);
			assertEquals(splash.getString(R.string.error), ShadowToast.getTextOfLatestToast());
		} finally {
			TestSupport.startServer();
		}
	}

	@Test
	@SuppressWarnings("unchecked")
	public void menuParserKeepsWhatCameBeforeAMissingField() throws Exception {
		TestSupport.setOnline(false);
		LoadDataActivity splash = Robolectric.buildActivity(LoadDataActivity.class).setup().get();
		Method parser = LoadDataActivity.class.getDeclaredMethod("parserStr", String.class);
		parser.setAccessible(true);
		parser.invoke(splash, "{\"data\":{\"leftMenu\":[{\"id\":1,\"title\":\"A\",\"icon\":\"\",\"url\":\"u/\","
				+ "\"has_button\":\"1\",\"can_new\":\"1\"},{\"id\":2,\"title\":\"B\",\"icon\":\"\"}],"
				+ "\"rightMenu\":[{\"id\":3,\"title\":\"C\",\"icon\":\"\",\"url\":\"v/\",\"has_button\":\"1\","
				+ "\"can_new\":\"1\"}],\"about\":\"x\"}}");
		Bundle b = shadowOf(splash).getNextStartedActivity().getExtras();
		assertEquals(1, ((List<MenuItemModel>) b.getSerializable("leftMenu")).size());
		assertEquals(0, ((List<MenuItemModel>) b.getSerializable("rightMenu")).size());
		assertEquals("", b.getString("about"));
	}

	private LoadDataActivity offlineSplash(ActivityController<LoadDataActivity>[] holder) {
		TestSupport.setOnline(false);
		ActivityController<LoadDataActivity> c = Robolectric.buildActivity(LoadDataActivity.class).setup();
		if (holder != null) {
			holder[0] = c;
		}
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(c.get().getString(R.string.nonetwork), shadowOf(dialog).getTitle().toString());
		return c.get();
	}

	@Test
	public void offlineNoEntersOfflineModeFromSavedMenus() {
		MainActivity online = TestSupport.startMain();
		TestSupport.waitFor(() -> count(online, "menuitem") == 4);
		LoadDataActivity splash = offlineSplash(null);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestSupport.idle();
		assertEquals(splash.getString(R.string.enteroffline),
				((TextView) splash.findViewById(R.id.loadinformation)).getText().toString());
		TestSupport.waitFor(splash::isFinishing);
		assertEquals("1", SPUtil.getValue(splash, "offline"));
		Intent next = shadowOf(splash).getNextStartedActivity();
		MainActivity offline = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		assertEquals(3, ((android.widget.LinearLayout) offline.findViewById(R.id.addRow)).getChildCount());
		assertEquals("Home", MainActivity.cendertitle.getText().toString());
		assertEquals(android.webkit.WebSettings.LOAD_CACHE_ONLY,
				MainActivity.currentWebView.getSettings().getCacheMode());
	}

	@Test
	public void offlineWithNothingSavedToastsAndCloses() {
		SPUtil.writeKeyValue(RuntimeEnvironment.getApplication(), "offline", "1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
		assertEquals(main.getString(R.string.nocache), ShadowToast.getTextOfLatestToast());
		assertTrue(main.isFinishing());
	}

	@Test
	public void offlineYesOpensWirelessSettingsAndRetriesOnReturn() {
		@SuppressWarnings("unchecked")
		ActivityController<LoadDataActivity>[] holder = new ActivityController[1];
		LoadDataActivity splash = offlineSplash(holder);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
		TestSupport.setOnline(true);
		holder[0].pause().stop().restart().start().resume();
		TestSupport.waitFor(splash::isFinishing);
		assertEquals(MainActivity.class.getName(),
				shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	static int count(android.content.Context c, String table) {
		android.database.sqlite.SQLiteDatabase db = new com.eltetor.lovecity.util.DBHelper(c).getReadableDatabase();
		android.database.Cursor cursor = db.query(table, null, null, null, null, null, null);
		int n = cursor.getCount();
		cursor.close();
		db.close();
		return n;
	}
}
