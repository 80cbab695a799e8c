/*
 * Reads connectivity and telephony state from the application context's system services.
 * getConnectedType maps the active network to a short name, splitting mobile networks into
 * generations by subtype. The telephony getters catch every exception, such as a missing
 * permission, log it as a warning and return null.
 */
package com.selritia.ydt.utils.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.selritia.ydt.utils.AppUtils;
import com.selritia.ydt.utils.Logger;

/**
 * 网络状态。网络类型的名字与 NetworkReceiver 相同："wifi"、"2g"、"3g"、"4g"、"unknown"，
 * 另有 "bluetooth"、"vpn"、"wimax"、"ethernet"；没有网络时为 ""
 */
public class NetworkUtils {

	private static Context getContext() {
		return AppUtils.getInstance().getAppContext();
	}

	private static NetworkInfo getActiveNetworkInfo() {
		ConnectivityManager manager = (ConnectivityManager) getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing service gives null, which every caller treats as no network.
		return manager == null ? null : manager.getActiveNetworkInfo();
	}

	public static boolean isNetworkConnected() {
		NetworkInfo info = getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isWifiConnected() {
		NetworkInfo info = getActiveNetworkInfo();
		// Requires both a connected network and the Wi-Fi type; a connected mobile network gives
		// false.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static String getConnectedType() {
		NetworkInfo info = getActiveNetworkInfo();
		// A network that exists but is still connecting also gives "".
		if (info == null || !info.isConnected()) {
			return "";
		}
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return "wifi";
		case ConnectivityManager.TYPE_MOBILE:
			return getMobileType(info);
		case ConnectivityManager.TYPE_BLUETOOTH:
			return "bluetooth";
		case ConnectivityManager.TYPE_VPN:
			return "vpn";
		case ConnectivityManager.TYPE_WIMAX:
			return "wimax";
		case ConnectivityManager.TYPE_ETHERNET:
			return "ethernet";
		default:
			return "unknown";
		}
	}

	private static String getMobileType(NetworkInfo info) {
		// Only known subtype codes are mapped here; anything newer than LTE, such as 5G, falls
		// through to the name check below.
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return "2g";
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return "3g";
		case TelephonyManager.NETWORK_TYPE_LTE:
			return "4g";
		default:
			String name = info.getSubtypeName();
			// Some devices report 3G under an unlisted code but give its standard's name, e.g.
			// "TD-SCDMA", which still counts as "3g".
			if ("TD-SCDMA".equalsIgnoreCase(name) || "WCDMA".equalsIgnoreCase(name)
					|| "CDMA2000".equalsIgnoreCase(name)) {
				return "3g";
			}
			return "unknown";
		}
	}

	private static TelephonyManager getTelephonyManager() {
		return (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
	}

	/**
	 * 设备 IMEI，没有权限或取不到时为 null
	 */
	@SuppressLint({"MissingPermission", "HardwareIds"})
	public static String getMobilePhoneIMEI() {
		try {
			// Throws without READ_PHONE_STATE, which is caught below and gives null.
			return getTelephonyManager().getDeviceId();
		} catch (Exception e) {
			Logger.w(e.toString());
			return null;
		}
	}

	/**
	 * 运营商名称
	 */
	public static String getMobilePhoneProvider() {
		try {
			// Caught exceptions give null; otherwise the value comes straight from the SIM card.
			return getTelephonyManager().getSimOperatorName();
		} catch (Exception e) {
			Logger.w(e.toString());
			return null;
		}
	}

	/**
	 * WiFi MAC 地址，取不到时为 null
	 */
	@SuppressLint("HardwareIds")
	public static String getNetMAC() {
		try {
			WifiManager manager = (WifiManager) getContext().getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = manager.getConnectionInfo();
			// Both a null WifiManager, which throws inside the try, and a missing connection info
			// give null.
			return info == null ? null : info.getMacAddress();
		} catch (Exception e) {
			Logger.w(e.toString());
			return null;
		}
	}
}
