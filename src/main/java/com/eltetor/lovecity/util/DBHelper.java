package com.eltetor.lovecity.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selvorix.app.appwww.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Opens the app's database (string dbname). The bundled raw "cloudapp" file is copied in place
 * when there is no database yet; it already holds the tables.
 */
public class DBHelper extends SQLiteOpenHelper {

	private Context context;

	public DBHelper(Context context) {
		super(context, context.getString(R.string.dbname), null, 1);
		this.context = context;
	}

	// Copies the bundled database when the file does not exist yet.
	public void createDataBase() throws IOException {
		File dbf = context.getDatabasePath(getDatabaseName());
		if (dbf.exists()) {
			return;
		}
		dbf.getParentFile().mkdirs();
		InputStream in = context.getResources().openRawResource(R.raw.cloudapp);
		OutputStream out = new FileOutputStream(dbf);
		try {
			byte[] buffer = new byte[1024];
			int length;
			while ((length = in.read(buffer)) > 0) {
				out.write(buffer, 0, length);
			}
			out.flush();
		} finally {
			out.close();
			in.close();
		}
	}

	// Only runs when the copy is missing: the bundled file is already at version 1.
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS menuitem (id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "type INTEGER, iconurl TEXT, title TEXT, url TEXT, hasbutton TEXT, cannew TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS otherinfo (id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "about TEXT, register TEXT, usercenter TEXT, bgurl TEXT)");
		db.execSQL("CREATE TABLE IF NOT EXISTS resouce (id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "url TEXT, path TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
