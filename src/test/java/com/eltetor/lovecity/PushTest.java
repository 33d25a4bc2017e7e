/*
 * Checks the push wiring: starting MainActivity binds and stores a client id, and a clicked
 * notification broadcast stores its URL and starts GuideActivity. That click later leads to
 * exactly one PublicWebViewActivity for the URL, whether MainActivity is already showing or the
 * app starts from the guide. click() checks what the receiver saved and started;
 * assertPageOpened() checks what the app opened afterwards and that nothing else followed.
 */
package com.eltetor.lovecity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.baidu.android.pushservice.PushConstants;
import com.eltetor.lovecity.util.SPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private static final String URL = TestSupport.BASE + "/pages/about/";

	private Application app;

	@Before
	public void server() throws Exception {
		TestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
	}

	/** A clicked message, as the push service broadcasts it; returns what the receiver started. */
	private Intent click() {
		Intent msg = new Intent(PushConstants.ACTION_NOTIFICATION_CLICK);
		msg.setPackage(app.getPackageName());
		// The custom content is JSON with a single url field, the URL the page is later expected
		// to open.
		msg.putExtra(PushConstants.EXTRA_CUSTOM_CONTENT, "{\"url\":\"" + URL + "\"}");
		app.sendBroadcast(msg);
		// Runs the main looper so the broadcast reaches the receiver before the checks.
		TestSupport.idle();
		assertEquals(URL, SPUtil.getValue(app, "messageurl"));
		assertEquals("true", SPUtil.getValue(app, "ismessage"));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), started.getComponent().getClassName());
		return started;
	}

	private void assertPageOpened() {
		Intent page = shadowOf(app).getNextStartedActivity();
		assertEquals(PublicWebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals(URL, page.getStringExtra("aboutUrl"));
		// Nothing further started: one click opens the page once.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void startBindsAndStoresClientId() {
		TestSupport.startMain();
		TestSupport.idle();
		assertTrue(SPUtil.getValue(app, "client_id").length() > 0);
	}

	@Test
	public void messageWhileMainShownOpensItsPageOnce() {
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class,
				TestSupport.splashIntent()).setup();
		// The splash intent came from a separate activity, so MainActivity's own setup is expected
		// to start nothing yet.
		assertNull(shadowOf(app).getNextStartedActivity());
		click();
		// The page opens on resume, after the receiver stored the URL; the second resume checks
		// the stored message was used up.
		main.pause().resume();
		assertPageOpened();
		main.pause().resume();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void messageWhileClosedStartsAppAndOpensItsPageOnce() {
		// With usercount set to 1 the test expects the guide to start LoadDataActivity right away.
		SPUtil.writeKeyValue(app, "usercount", "1");
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, click()).setup().get();
		assertEquals(LoadDataActivity.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		TestSupport.startMain();
		assertPageOpened();
	}
}
