/*
 * Reports whether the device's active network exists and is connected; with no active network the
 * result is false.
 */
package com.example.yuewuyou.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** 网络连接检查 */
public class NetUtils {
	public static boolean checkNetWorkStatus(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
