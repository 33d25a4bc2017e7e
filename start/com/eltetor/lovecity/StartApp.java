/*
 * Runs the real start path once and prints each step rather than asserting. The guide is built
 * from the launcher intent and clicked on its last page, TestSupport.splashIntent runs the splash
 * against the server, and MainActivity is built from the intent the splash hands on. The title,
 * both menus and the loaded URL are read back from MainActivity's views and its static WebView.
 */
package com.eltetor.lovecity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selvorix.app.appwww.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a user does (the README's start command, kept out of the test run): the launcher intent (GuideActivity) under Robolectric against the
 * stand-in server, through the guide and the splash to the main screen, and prints what each shows.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		TestSupport.startServer();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.selvorix.app.appwww");
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, launch).setup().get();
		android.support.v4.view.ViewPager pager = guide.findViewById(R.id.viewPager);
		System.out.println("Guide: " + pager.getAdapter().getCount() + " pages");
		// The pager is moved to its last page before the click, and the intent the guide started
		// is then read from its shadow.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		guide.onClick(pager);
		Intent splash = shadowOf(guide).getNextStartedActivity();
		System.out.println("Guide -> " + splash.getComponent().getShortClassName());
		Intent main = TestSupport.splashIntent();
		System.out.println("Splash -> " + main.getComponent().getShortClassName());
		Activity screen = Robolectric.buildActivity(MainActivity.class, main).setup().get();
		System.out.println("Main screen: title " + ((TextView) screen.findViewById(R.id.cendertitle)).getText());
		print("Left menu", (LinearLayout) screen.findViewById(R.id.addRow));
		print("Right menu", (LinearLayout) screen.findViewById(R.id.rightmenu));
		System.out.println("Page: " + MainActivity.currentWebView.getUrl());
	}

	private static void print(String name, LinearLayout rows) {
		StringBuilder s = new StringBuilder(name + ":");
		for (int i = 0; i < rows.getChildCount(); i++) {
			// Each menu row is cast to RelativeLayout, so any other row type throws here.
			s.append(" [").append(text((RelativeLayout) rows.getChildAt(i))).append("]");
		}
		System.out.println(s);
	}

	/**
	 * Depth-first in child order: returns the first TextView's text, descending into nested
	 * groups, or null if a row has none, which print then appends as "null".
	 */
	private static String text(android.view.ViewGroup row) {
		for (int i = 0; i < row.getChildCount(); i++) {
			if (row.getChildAt(i) instanceof TextView) {
				return ((TextView) row.getChildAt(i)).getText().toString();
			}
			if (row.getChildAt(i) instanceof android.view.ViewGroup) {
				String t = text((android.view.ViewGroup) row.getChildAt(i));
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}
}
