package com.eltetor.lovecity.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows the image at a url in an ImageView. A copy recorded in table resouce is used when its
 * file exists; otherwise the image is downloaded, saved under files/images and recorded.
 * A failure leaves the view's image as it was.
 */
public class DownImagesAsyncTask extends AsyncTask<String, Integer, Bitmap> {

	private ImageView imageView;

	private Context context;

	public DownImagesAsyncTask(ImageView imageView) {
		this.imageView = imageView;
		this.context = imageView.getContext();
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		String url = params[0];
		DBHelper helper = new DBHelper(context);
		SQLiteDatabase db = null;
		HttpURLConnection conn = null;
		try {
			db = helper.getWritableDatabase();
			// A saved copy first
			String path = null;
			Cursor cursor = db.query("resouce", new String[] { "path" }, "url=?",
					new String[] { url }, null, null, null);
			while (cursor.moveToNext()) {
				path = cursor.getString(0);
			}
			cursor.close();
			if (path != null && new File(path).exists()) {
				return BitmapFactory.decodeFile(path);
			}
			// Download
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int length;
			while ((length = in.read(buffer)) > 0) {
				bytes.write(buffer, 0, length);
			}
			in.close();
			byte[] data = bytes.toByteArray();
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
			if (bitmap == null) {
				return null;
			}
			// Keep the file and record it
			File dir = new File(context.getFilesDir(), "images");
			dir.mkdirs();
			File file = new File(dir, "img" + Integer.toHexString(url.hashCode()));
			FileOutputStream out = new FileOutputStream(file);
			out.write(data);
			out.close();
			db.delete("resouce", "url=?", new String[] { url });
			ContentValues values = new ContentValues();
			values.put("url", url);
			values.put("path", file.getAbsolutePath());
			db.insert("resouce", null, values);
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
			if (db != null) {
				db.close();
			}
			helper.close();
		}
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		if (result != null) {
			imageView.setImageBitmap(result);
		}
	}
}
