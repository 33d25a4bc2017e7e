/*
 * Static checks of connectivity state, each fetching the ConnectivityManager system service from
 * the given context and reading one NetworkInfo. The three boolean methods return true only when
 * that network info is non-null, available and connected. typeOfNetwork instead returns the active
 * network's type code, or -1 when no usable network exists.
 */
package com.eltetor.lovecity.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class CheckNetwork {
	/**
	 * 检查网络是否可用
	 * 
	 * @param context
	 * @return boolean
	 */
	public static boolean isNetworkUsefull(Context context) {
		// 获取网络连接管理的对象
		ConnectivityManager con = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// 获取当前活动的网络连接信息
		NetworkInfo mNetworkInfo = con.getActiveNetworkInfo();
		// A null active network means there is no connection at all, so it is tested first to keep
		// the later calls off null.
		if (mNetworkInfo == null || !mNetworkInfo.isAvailable()
				|| !mNetworkInfo.isConnected()) {
			return false;
		}
		return true;
	}

	/**
	 * 检查WIFI是否可用
	 * 
	 * @param context
	 * @return boolean
	 */
	public static boolean isWifiUsefull(Context context) {
		ConnectivityManager con = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (mNetworkInfo != null) {
			if (mNetworkInfo == null || !mNetworkInfo.isAvailable()
					|| !mNetworkInfo.isConnected()) {
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * 检查GPRS是否可用
	 * 
	 * @param context
	 * @return boolean
	 */
	public static boolean isMoblieUsefull(Context context) {
		ConnectivityManager con = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if (mNetworkInfo == null || !mNetworkInfo.isAvailable()
				|| !mNetworkInfo.isConnected()) {
			return false;
		}
		return true;
	}

	/**
	 * 判断当前网络的类型
	 * 
	 */
	public static int typeOfNetwork(Context context) {
		ConnectivityManager con = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = con.getActiveNetworkInfo();
		// Unlike the checks above, connection is not tested here, so an available but not yet
		// connected network still reports its type.
		if (mNetworkInfo == null || !mNetworkInfo.isAvailable()) {
			return -1;
		}
		// The result is a ConnectivityManager type constant such as TYPE_WIFI or TYPE_MOBILE.
		return mNetworkInfo.getType();
	}
}
