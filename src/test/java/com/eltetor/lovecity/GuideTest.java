package com.eltetor.lovecity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.eltetor.lovecity.util.SPUtil;
import com.selvorix.app.appwww.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

	private GuideActivity launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.selvorix.app.appwww");
		return Robolectric.buildActivity(GuideActivity.class, launcher).setup().get();
	}

	private static int resOf(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void firstLaunchShowsPagesAndOpensSplashFromLastPage() throws Exception {
		GuideActivity guide = launch();
		ViewPager pager = guide.findViewById(R.id.viewPager);
		LinearLayout dots = guide.findViewById(R.id.showPoint);
		int pages = 0;
		for (String name : guide.getAssets().list("")) {
			if (name.endsWith(".png") || name.endsWith(".jpg")) {
				pages++;
			}
		}
		assertTrue(pages >= 3);
		assertEquals(pages, pager.getAdapter().getCount());
		assertEquals(pages, dots.getChildCount());
		assertEquals(R.drawable.pointselect, resOf(dots.getChildAt(0)));

		pager.setCurrentItem(1);
		assertEquals(R.drawable.pointunselect, resOf(dots.getChildAt(0)));
		assertEquals(R.drawable.pointselect, resOf(dots.getChildAt(1)));
		guide.onClick(pager);
		assertNull(shadowOf(guide).getNextStartedActivity());

		pager.setCurrentItem(pages - 1);
		guide.onClick(pager);
		assertEquals(LoadDataActivity.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
		assertEquals("1", SPUtil.getValue(guide, "usercount"));
		File db = new File(guide.getString(R.string.dbpath) + guide.getString(R.string.dbname));
		assertTrue(db.length() > 0);
	}

	@Test
	public void laterLaunchGoesStraightToSplash() {
		SPUtil.writeKeyValue(RuntimeEnvironment.getApplication(), "usercount", "1");
		GuideActivity guide = launch();
		assertEquals(LoadDataActivity.class.getName(),
				shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}
}
