package com.jeremyfeinstein.slidingmenu.lib.app;

// Stand-in for the SlidingMenu library's activity: the window holds a SlidingMenu, the activity's
// layout is its content layer and setBehindContentView gives its left menu.

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {
	private SlidingMenu mSlidingMenu;

	// Made on first use, so that window features can still be requested after onCreate
	public SlidingMenu getSlidingMenu() {
		if (mSlidingMenu == null) {
			mSlidingMenu = new SlidingMenu(this);
			super.setContentView(mSlidingMenu);
		}
		return mSlidingMenu;
	}

	@Override
	public void setContentView(int layoutResID) {
		getSlidingMenu().setContent(LayoutInflater.from(this).inflate(layoutResID, getSlidingMenu(), false));
	}

	/**
	 * Never calling this passes here, while the library throws in onPostCreate.
	 */
	public void setBehindContentView(int layoutResID) {
		getSlidingMenu().setMenu(LayoutInflater.from(this).inflate(layoutResID, getSlidingMenu(), false));
	}

	public void toggle() {
		getSlidingMenu().toggle();
	}
}
