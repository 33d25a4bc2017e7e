/*
 * Stores and reads string values in the private shared preferences file named "userinfo".
 */
package com.eltetor.lovecity.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {
	public static boolean writeKeyValue(Context context, String key,
			String value) {
		SharedPreferences shareFile = context.getSharedPreferences("userinfo",
				context.MODE_PRIVATE);
		SharedPreferences.Editor Edit = shareFile.edit();
		Edit.putString(key, value);
		// commit writes synchronously and reports whether the change reached storage.
		return Edit.commit();
	}

	public static String getValue(Context context, String key) {
		SharedPreferences shareFile = context.getSharedPreferences("userinfo",
				context.MODE_PRIVATE);
		// A key never written reads back as the empty string, not null.
		return shareFile.getString(key, "");
	}
}
