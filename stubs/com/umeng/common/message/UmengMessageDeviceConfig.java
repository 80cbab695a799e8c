package com.umeng.common.message;

import android.content.Context;

/** Stand-in for the Umeng push device config (old 1.x API): the app's version, read from the system. */
public class UmengMessageDeviceConfig {

	public static String getAppVersionCode(Context context) {
		try {
			return String.valueOf(context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (Exception e) {
			return "";
		}
	}

	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}
}
