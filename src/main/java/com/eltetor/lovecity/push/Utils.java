package com.eltetor.lovecity.push;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

public class Utils {
	/**
	 * The application's manifest meta-data value for metaKey, null when there is none.
	 */
	public static String getMetaValue(Context context, String metaKey) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (ai.metaData == null) {
				return null;
			}
			// a value made only of digits is stored as a number, so read it as any object
			Object value = ai.metaData.get(metaKey);
			return value == null ? null : value.toString();
		} catch (NameNotFoundException e) {
			return null;
		}
	}
}
