package com.eltetor.lovecity.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * A ScrollView whose header image stretches when pulled down at the top and springs back on
 * release.
 */
public class PersonalScrollView extends ScrollView {

	private ImageView imageView;

	// Measured height before the first pull, and the layout height to restore
	private int originalHeight = -1;

	private int originalLpHeight;

	private float startY;

	private boolean pulling;

	private ValueAnimator animator;

	public PersonalScrollView(Context context) {
		super(context);
	}

	public PersonalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (imageView != null) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startY = ev.getY();
				pulling = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getY() - startY;
				if (getScrollY() != 0 && !pulling) {
					// The pull is measured from where the top was reached
					startY = ev.getY();
				} else if (dy > 0 && startPull()) {
					setImageHeight(Math.min(originalHeight + (int) dy / 2, originalHeight * 2));
				} else if (pulling) {
					setImageHeight(originalHeight);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (pulling) {
					pulling = false;
					springBack();
				}
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	// Remembers the original height on the first pull; false when it is not known.
	private boolean startPull() {
		if (originalHeight < 0) {
			ViewGroup.LayoutParams lp = imageView.getLayoutParams();
			originalLpHeight = lp.height;
			originalHeight = imageView.getHeight() > 0 ? imageView.getHeight() : lp.height;
		}
		if (originalHeight <= 0) {
			originalHeight = -1;
			return false;
		}
		if (animator != null) {
			animator.cancel();
		}
		pulling = true;
		return true;
	}

	private void springBack() {
		animator = ValueAnimator.ofInt(imageView.getLayoutParams().height, originalHeight);
		animator.setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int value = (Integer) animation.getAnimatedValue();
				setImageHeight(value == originalHeight ? originalLpHeight : value);
			}
		});
		animator.start();
	}

	private void setImageHeight(int height) {
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		lp.height = height;
		imageView.setLayoutParams(lp);
	}
}
