/*
 * Shows a first-run guide when the stored "usercount" value is empty: it pages through the .png
 * and .jpg images at the asset root, with one dot per page, and copies the raw database resource
 * to the configured path. For any other value it writes "usercount" = "1" and goes straight to
 * LoadDataActivity. On the guide, a tap on the last page does the same. The pictures and points
 * lists are filled in step, one entry per image, so they share indexes.
 */
package com.eltetor.lovecity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.eltetor.lovecity.util.BitmapDrawableUtil;
import com.eltetor.lovecity.util.SPUtil;
import com.selvorix.app.appwww.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity implements OnClickListener {

	private List<Drawable> pictures;

	private List<ImageView> points;

	private ViewPager viewPage;

	private LinearLayout pointsLayout;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.guidelayout);

		// An empty "usercount" means the guide has not been completed yet; any other value skips
		// it.
		String count = SPUtil.getValue(this, "usercount");

		if ("".equals(count)) {

			viewPage = (ViewPager) findViewById(R.id.viewPager);

			pointsLayout = (LinearLayout) findViewById(R.id.showPoint);

			pictures = new ArrayList<Drawable>();

			pictures.clear();

			AssetManager assetManager = getAssets();

			String[] fileStrings = null;
			try {
				// Lists names at the asset root only, without descending into folders, and pages
				// follow the order the list returns.
				fileStrings = assetManager.list("");
			} catch (IOException e1) {
				e1.printStackTrace();
			}

			for (int i = 0; i < fileStrings.length; i++) {
				// The suffix check is case-sensitive, so a name ending in ".PNG" is not turned
				// into a page.
				if (fileStrings[i].endsWith(".png")
						|| fileStrings[i].endsWith(".jpg")) {
					try {
						InputStream is = assetManager.open(fileStrings[i]);
						pictures.add(BitmapDrawableUtil.bitmapToDrawable(this,
								BitmapFactory.decodeStream(is)));
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			List<View> views = new ArrayList<View>();
			points = new ArrayList<ImageView>();
			// Each picture yields one full-screen page and one dot with a 15-pixel left margin;
			// the first dot starts selected because the pager opens on page 0.
			for (int i = 0; i < pictures.size(); i++) {
				ImageView image = new ImageView(this);
				image.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT));
				image.setBackground(pictures.get(i));
				image.setOnClickListener(this);

				views.add(image);

				ImageView point = new ImageView(this);
				point.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT));
				if (i == 0) {
					point.setBackgroundResource(R.drawable.pointselect);
				} else {
					point.setBackgroundResource(R.drawable.pointunselect);
				}
				((LinearLayout.LayoutParams) point.getLayoutParams()).leftMargin = 15;

				points.add(point);
			}

			viewPage.setOnPageChangeListener(new OnPageChangeListener() {

				// Selects only the dot whose index equals the new page, e.g. moving to page 2 of 4
				// highlights the third dot and clears the other three.
				public void onPageSelected(int position) {
					for (int i = 0; i < points.size(); i++) {
						if (i == position) {
							points.get(i).setBackgroundResource(
									R.drawable.pointselect);
						} else {
							points.get(i).setBackgroundResource(
									R.drawable.pointunselect);
						}
					}
				}

				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				}

				public void onPageScrollStateChanged(int state) {
				}
			});

			viewPage.setAdapter(new MyPageAdater(views));

			for (int i = 0; i < points.size(); i++) {
				pointsLayout.addView(points.get(i));
			}

			try {

				// Any existing file at dbpath + dbname is deleted and replaced with a fresh copy
				// of the raw cloudapp resource each time the guide is shown.
				File dir = new File(getString(R.string.dbpath));
				
				if (!dir.exists()) {
					dir.mkdirs();
				}
				
				File dbf = new File(getString(R.string.dbpath) + getString(R.string.dbname));
				
				if (dbf.exists()) {
					dbf.delete();
				}

				InputStream myInput = getResources().openRawResource(R.raw.cloudapp);

				String outFileName = getString(R.string.dbpath) + getString(R.string.dbname);  

				OutputStream myOutput = new FileOutputStream(outFileName);

				byte[] buffer = new byte[1024];

				int length;
				// Copies in 1024-byte chunks until read returns a non-positive count at end of
				// stream.
				while ((length = myInput.read(buffer)) > 0) {
					myOutput.write(buffer, 0, length);
				}

				myOutput.flush();
				myOutput.close();
				myInput.close();

			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {

			SPUtil.writeKeyValue(this, "usercount", "1");

			Intent intent = new Intent(this, LoadDataActivity.class);

			startActivity(intent);

			this.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);

			this.finish();
		}
	}

	public void onClick(View v) {

		// Only a tap on the final page leaves the guide; with 3 images, a tap on page 2 proceeds,
		// while taps on pages 0 and 1 do nothing.
		if (viewPage.getCurrentItem() == pictures.size() - 1) {

			SPUtil.writeKeyValue(this, "usercount", "1");

			Intent intent = new Intent(this, LoadDataActivity.class);

			startActivity(intent);

			this.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			this.finish();
		}
	}

	/**
	 * Serves a fixed list of prebuilt views; each page object is the view itself, which is why
	 * isViewFromObject compares by identity.
	 */
	class MyPageAdater extends PagerAdapter {

		List<View> views = null;

		public MyPageAdater(List<View> views) {
			this.views = views;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			container.addView(views.get(position));

			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(views.get(position));
		}

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
