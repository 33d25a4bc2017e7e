/*
 * Stores and reads strings in the same private "userinfo" preferences file that SPUtil uses.
 */
package com.eltetor.lovecity.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePreferenceUtil {
	public static boolean writeKeyValue(Context context,String key,String value){
			SharedPreferences shareFile = context.getSharedPreferences("userinfo", context.MODE_PRIVATE);  
			SharedPreferences.Editor Edit = shareFile.edit();  
			Edit.putString(key, value);
			// commit blocks until written and returns whether it succeeded.
			return Edit.commit();
	}
	public static String getValue(Context context,String key){
		SharedPreferences shareFile = context.getSharedPreferences("userinfo", context.MODE_PRIVATE);  
		// Missing keys yield the empty string.
		return shareFile.getString(key, "");
	}
}
