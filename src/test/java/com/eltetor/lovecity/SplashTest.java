/*
 * Checks LoadDataActivity, the splash before MainActivity. Online, it fetches menus from the
 * server at BASE, stores some values with SPUtil and hands the rest to MainActivity as intent
 * extras. Offline, a dialog offers wireless settings or offline mode, which relies on menus saved
 * in the database. Its loading runs on real threads, so tests poll with TestSupport.waitFor until
 * it finishes, then read the started intent from its shadow.
 */
package com.eltetor.lovecity;

import static com.eltetor.lovecity.TestSupport.BASE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.eltetor.lovecity.model.MenuItemModel;
import com.eltetor.lovecity.util.DBHelper;
import com.eltetor.lovecity.util.SPUtil;
import com.selvorix.app.appwww.R;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Before
	public void server() throws Exception {
		TestSupport.startServer();
	}

	/**
	 * Opens a fresh readable database per call and closes cursor and database, so nothing stays
	 * open between the polls of waitFor.
	 */
	static int count(Context c, String table) {
		SQLiteDatabase db = new DBHelper(c).getReadableDatabase();
		Cursor cursor = db.query(table, null, null, null, null, null, null);
		int n = cursor.getCount();
		cursor.close();
		db.close();
		return n;
	}

	@SuppressWarnings("unchecked")
	private static List<MenuItemModel> menu(Bundle b, String key) {
		// The cast is unchecked: a wrong element type would fail only when an element is read.
		return (List<MenuItemModel>) b.getSerializable(key);
	}

	@Test
	public void onlineStartHandsServerMenusToMain() {
		Intent main = TestSupport.splashIntent();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		Bundle b = main.getExtras();
		// The fields are joined with "|" so one assertion covers title, URL, icon URL and both
		// flags.
		MenuItemModel news = menu(b, "leftMenu").get(1);
		assertEquals(3, menu(b, "leftMenu").size());
		assertEquals("News|" + BASE + "/pages/news/|" + BASE + "/icons/news.png|0|0", news.getTitle() + "|"
				+ news.getUrl() + "|" + news.getIconUrl() + "|" + news.getHasButton() + "|" + news.getCan_new());
		assertEquals("My Orders", menu(b, "rightMenu").get(0).getTitle());
		assertEquals(BASE + "/pages/about/", b.getString("about"));
		assertEquals(BASE + "/images/bg.png", b.getString("bgPicUrl"));
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		assertEquals(BASE + "/pages/forget/", SPUtil.getValue(app, "forgeturl"));
		assertEquals("1", SPUtil.getValue(app, "can_flush"));
		assertEquals(BASE + "/pages/callback/", SPUtil.getValue(app, "callback"));
		assertEquals("0", SPUtil.getValue(app, "offline"));
	}

	@Test
	public void leavingAndComingBackDuringTheLoadStartsMainOnce() {
		ActivityController<LoadDataActivity> splash = Robolectric.buildActivity(LoadDataActivity.class).setup();
		// A full stop and restart during the load must still start MainActivity only once.
		splash.pause().stop().restart().start().resume();
		TestSupport.waitFor(splash.get()::isFinishing);
		long finished = System.currentTimeMillis();
		// The looper keeps running for over a second after finishing, so a late second start would
		// show up before the null check.
		TestSupport.waitFor(() -> System.currentTimeMillis() - finished > 1000);
		assertEquals(MainActivity.class.getName(),
				shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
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
	public void menuParserKeepsWhatCameBeforeAMissingField() throws Exception {
		TestSupport.setOnline(false);
		LoadDataActivity splash = Robolectric.buildActivity(LoadDataActivity.class).setup().get();
		// parserStr is private, so reflection reaches it; with the network off, setup shows the
		// dialog instead of loading from the server.
		Method parser = LoadDataActivity.class.getDeclaredMethod("parserStr", String.class);
		parser.setAccessible(true);
		// Worked example: item B lacks url, has_button and can_new, so only A is kept, rightMenu,
		// which comes later, stays empty, and about stays "".
		parser.invoke(splash, "{\"data\":{\"leftMenu\":[{\"id\":1,\"title\":\"A\",\"icon\":\"\",\"url\":\"u/\","
				+ "\"has_button\":\"1\",\"can_new\":\"1\"},{\"id\":2,\"title\":\"B\",\"icon\":\"\"}],"
				+ "\"rightMenu\":[{\"id\":3,\"title\":\"C\",\"icon\":\"\",\"url\":\"v/\",\"has_button\":\"1\","
				+ "\"can_new\":\"1\"}],\"about\":\"x\"}}");
		Bundle b = shadowOf(splash).getNextStartedActivity().getExtras();
		assertEquals(1, menu(b, "leftMenu").size());
		assertEquals(0, menu(b, "rightMenu").size());
		assertEquals("", b.getString("about"));
	}

	// The splash without a network: its dialog, answered with one of its buttons
	private ActivityController<LoadDataActivity> offline(int button) {
		TestSupport.setOnline(false);
		ActivityController<LoadDataActivity> splash = Robolectric.buildActivity(LoadDataActivity.class).setup();
		// The latest dialog Robolectric recorded during setup; its title marks it as the
		// no-network dialog.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(splash.get().getString(R.string.nonetwork), shadowOf(dialog).getTitle().toString());
		dialog.getButton(button).performClick();
		// Lets the button's posted work run before the caller checks.
		TestSupport.idle();
		return splash;
	}

	@Test
	public void offlineNoEntersOfflineModeFromSavedMenus() {
		MainActivity online = TestSupport.startMain();
		// Waits until the online MainActivity has saved 4 rows to menuitem, so offline mode has
		// menus to read.
		TestSupport.waitFor(() -> count(online, "menuitem") == 4);
		LoadDataActivity splash = offline(DialogInterface.BUTTON_NEGATIVE).get();
		assertEquals(splash.getString(R.string.enteroffline),
				((TextView) splash.findViewById(R.id.loadinformation)).getText().toString());
		TestSupport.waitFor(splash::isFinishing);
		assertEquals("1", SPUtil.getValue(splash, "offline"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				shadowOf(splash).getNextStartedActivity()).setup().get();
		// Offline, MainActivity is expected to build 3 left rows from the saved menus, titled
		// Home, with the WebView reading only its cache.
		assertEquals(3, ((LinearLayout) main.findViewById(R.id.addRow)).getChildCount());
		assertEquals("Home", MainActivity.cendertitle.getText().toString());
		assertEquals(android.webkit.WebSettings.LOAD_CACHE_ONLY,
				MainActivity.currentWebView.getSettings().getCacheMode());
	}

	@Test
	public void offlineWithNothingSavedToastsAndCloses() {
		// The offline flag set with nothing saved: MainActivity is expected to toast nocache and
		// finish during create.
		SPUtil.writeKeyValue(org.robolectric.RuntimeEnvironment.getApplication(), "offline", "1");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).create().get();
		assertEquals(main.getString(R.string.nocache), ShadowToast.getTextOfLatestToast());
		assertTrue(main.isFinishing());
	}

	@Test
	public void offlineYesOpensWirelessSettingsAndRetriesOnReturn() {
		ActivityController<LoadDataActivity> splash = offline(DialogInterface.BUTTON_POSITIVE);
		// After wireless settings, coming back with the network on should retry the load and start
		// MainActivity.
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(splash.get()).getNextStartedActivity().getAction());
		TestSupport.setOnline(true);
		splash.pause().stop().restart().start().resume();
		TestSupport.waitFor(splash.get()::isFinishing);
		assertEquals(MainActivity.class.getName(),
				shadowOf(splash.get()).getNextStartedActivity().getComponent().getClassName());
	}
}
