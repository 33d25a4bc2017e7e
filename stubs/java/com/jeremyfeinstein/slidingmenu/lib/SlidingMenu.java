package com.jeremyfeinstein.slidingmenu.lib;

// Stand-in for the SlidingMenu library: a content layer above a left and a right menu, only the
// members MainActivity uses. toggle() opens and closes at once; a drag from an edge follows the finger.

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
	public static final int LEFT = 0;
	public static final int LEFT_RIGHT = 2;
	public static final int TOUCHMODE_MARGIN = 0;

	public interface OnOpenedListener {
		void onOpened();
	}

	private FrameLayout mMenu, mSecondary, mContent;
	private OnOpenedListener mOpenedListener;
	private Drawable mShadow, mSecondaryShadow;
	private int mMode = LEFT, mShadowWidth, mBehindOffset, mMargin, mSlop;
	private float mFadeDegree;
	// How far a menu is open: 1 the left one, -1 the right one, 0 closed
	private float mFrac;
	// Touch: the side dragged (1 left, -1 right) and where the touch started
	private boolean mTracking, mDragging;
	private int mSide;
	private float mDownX, mDownY, mStartFrac;

	public SlidingMenu(Context context) {
		super(context);
		addView(mMenu = new FrameLayout(context));
		addView(mSecondary = new FrameLayout(context));
		addView(mContent = new FrameLayout(context));
		mMargin = (int) (48 * getResources().getDisplayMetrics().density);
		mSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		setFrac(0);
	}

	public void setContent(View v) {
		mContent.removeAllViews();
		mContent.addView(v);
	}

	public void setMenu(View v) {
		mMenu.removeAllViews();
		mMenu.addView(v);
	}

	public void setSecondaryMenu(int res) {
		mSecondary.removeAllViews();
		LayoutInflater.from(getContext()).inflate(res, mSecondary, true);
	}

	public void setOnOpenedListener(OnOpenedListener listener) {
		mOpenedListener = listener;
	}

	public void setMode(int mode) {
		mMode = mode;
	}

	public void setShadowWidthRes(int res) {
		mShadowWidth = getResources().getDimensionPixelSize(res);
	}

	public void setShadowDrawable(int res) {
		mShadow = getResources().getDrawable(res);
	}

	public void setSecondaryShadowDrawable(int res) {
		mSecondaryShadow = getResources().getDrawable(res);
	}

	public void setBehindOffsetRes(int res) {
		// each menu leaves this much room for the content that stays in view
		mBehindOffset = getResources().getDimensionPixelSize(res);
		((LayoutParams) mMenu.getLayoutParams()).rightMargin = mBehindOffset;
		((LayoutParams) mSecondary.getLayoutParams()).leftMargin = mBehindOffset;
		requestLayout();
	}

	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
	}

	// Only the margin mode exists here
	public void setTouchModeAbove(int mode) {
	}

	public boolean isMenuShowing() {
		return mFrac != 0;
	}

	/**
	 * The library's toggle() animates the slide. This one sets the end position at once, so a test
	 * sees the new state straight away.
	 */
	public void toggle() {
		if (mFrac != 0) {
			setFrac(0);
		} else {
			open(1);
		}
	}

	private void open(int side) {
		setFrac(side);
		// as at the end of a slide, the listener hears of it after the caller has returned
		post(new Runnable() {
			public void run() {
				if (mOpenedListener != null && mFrac != 0) {
					mOpenedListener.onOpened();
				}
			}
		});
	}

	private int range() {
		return getWidth() > mBehindOffset ? getWidth() - mBehindOffset : getWidth();
	}

	private void setFrac(float frac) {
		mFrac = frac;
		mContent.setTranslationX(frac * range());
		mMenu.setVisibility(frac > 0 ? VISIBLE : INVISIBLE);
		mSecondary.setVisibility(frac < 0 ? VISIBLE : INVISIBLE);
		// dim a menu that is only partly open
		int dim = Color.argb((int) (255 * mFadeDegree * (1 - Math.abs(frac))), 0, 0, 0);
		mMenu.setForeground(new ColorDrawable(dim));
		mSecondary.setForeground(new ColorDrawable(dim));
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		mContent.setTranslationX(mFrac * range());
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// the shadow lies beside the content's edge, over the open menu
		int x = (int) (mContent.getLeft() + mContent.getTranslationX());
		Drawable d = mFrac > 0 ? mShadow : mFrac < 0 ? mSecondaryShadow : null;
		if (d != null) {
			x = mFrac > 0 ? x - mShadowWidth : x + mContent.getWidth();
			d.setBounds(x, 0, x + mShadowWidth, getHeight());
			d.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			mStartFrac = mFrac;
			mDragging = false;
			float edge = mFrac * range();
			mSide = mFrac > 0 || (mFrac == 0 && mDownX < mMargin) ? 1 : -1;
			if (mFrac != 0) {
				// an open menu takes over the strip of content in view: a tap there closes it
				mTracking = mFrac > 0 ? mDownX >= edge : mDownX <= getWidth() + edge;
				return mTracking;
			}
			mTracking = mDownX < mMargin || (mMode == LEFT_RIGHT && mDownX > getWidth() - mMargin);
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && mTracking) {
			return drag(ev);
		}
		return mDragging;
	}

	// Starts dragging once past the slop, then follows the finger; true while dragging
	private boolean drag(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		if (!mDragging && Math.abs(dx) > mSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)
				&& (mStartFrac != 0 || dx * mSide > 0)) {
			mDragging = true;
		}
		if (mDragging) {
			float f = mStartFrac + dx / range();
			setFrac(mSide > 0 ? Math.max(0, Math.min(1, f)) : Math.max(-1, Math.min(0, f)));
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mTracking) {
			return false;
		}
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE) {
			drag(ev);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// a drag past half opens; anything else, such as a tap on the content, closes
			if (mDragging && Math.abs(mFrac) > 0.5f) {
				open(mSide);
			} else {
				setFrac(0);
			}
			mTracking = mDragging = false;
		}
		return true;
	}
}
