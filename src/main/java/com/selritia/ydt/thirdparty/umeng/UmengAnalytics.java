/*
 * Wraps MobclickAgent behind static methods that log each call and then forward it. init sets up
 * the agent once, using a key picked by the app's package name. The page and lifecycle wrappers
 * catch and log any exception, while reportError and the event wrappers let exceptions reach the
 * caller. getDeviceInfo builds a JSON string with a mac and a device_id, using checkPermission to
 * decide whether the telephony id may be read.
 */
package com.selritia.ydt.thirdparty.umeng;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.selritia.ydt.utils.AppUtils;
import com.selritia.ydt.utils.Logger;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;

/**
 * 友盟(统计,错误日志)
 * 
 */
public class UmengAnalytics {

	// ==========友盟统计============
	/**
	 * 初始化方法
	 * 
	 */
	public static void init(Context context) {
		// If any step throws, the settings applied before it stay in effect and init returns
		// without rethrowing.
		try {
			MobclickAgent.setDebugMode(true);// 设置调试模式,显示调试信息
			MobclickAgent.enableEncrypt(true);// 启用加密
			MobclickAgent.openActivityDurationTrack(false);// 设置Activity周期函数统计Session开关
			// 初始化Umeng
			MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(context,
					getAppKey(context), "Umeng",
					MobclickAgent.EScenarioType.E_UM_NORMAL, false));
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
		}
	}

	/**
	 * Only the exact package PACKAGE_YDT reports under KEY_APP_YDT. Any other package name, such
	 * as "air.com.selritia.ydt.debug", falls back to KEY_APP_TEST.
	 */
	private static String getAppKey(Context context) {
		String appKey = KEY_APP_TEST;
		if (PACKAGE_YDT.equals(context.getPackageName())) {
			appKey = KEY_APP_YDT;
		}
		logForAnalytics("appKey:" + appKey);
		return appKey;
	}

	/**
	 * Reports through the application context from AppUtils rather than a caller's context, and
	 * has no try, so agent errors propagate.
	 */
	public static void reportError(String msg) {
		logForAnalytics("提交错误日志 error:" + msg);
		MobclickAgent.reportError(
				AppUtils.getInstance().getAppContext(), msg);
	}

	public static void reportError(Throwable exception) {
		logForAnalytics("提交错误日志");
		MobclickAgent.reportError(
				AppUtils.getInstance().getAppContext(), exception);
	}

	/**
	 * Pair each call with onPageEnd using the same name, so that the two calls mark the same page.
	 */
	public static void onPageStart(String name) {
		try {
			logForAnalytics("onPageStart page:" + name);
			MobclickAgent.onPageStart(name);
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
		}
	}

	public static void onPageEnd(String name) {
		try {
			logForAnalytics("onPageEnd page:" + name);
			MobclickAgent.onPageEnd(name);
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
		}
	}

	public static void onResume(Activity activity) {
		try {
			MobclickAgent.onResume(activity);
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
		}
	}

	public static void onPause(Activity activity) {
		try {
			MobclickAgent.onPause(activity);
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
		}
	}

	public static void onKillProcess(Context context) {
		try {
			MobclickAgent.onKillProcess(context);
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
		}
	}

	/**
	 * Unlike the page and lifecycle wrappers, the event methods below do not catch exceptions.
	 */
	public static void onEvent(Context context, String eventId) {
		logForAnalytics("onEvent eventId:" + eventId);
		MobclickAgent.onEvent(context, eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		logForAnalytics("onEvent eventId:" + eventId + ",label:" + label);
		MobclickAgent.onEvent(context, eventId, label);
	}

	public static void onEvent(Context context, String eventId,
			Map<String, String> map) {
		logForAnalytics("onEvent eventId:" + eventId + ",map:" + map);
		MobclickAgent.onEvent(context, eventId, map);
	}

	/**
	 * The int is sent as the event value but is labelled "duration" in the log line.
	 */
	public static void onEvent(Context context, List<String> eventIds,
			int value, String label) {
		logForAnalytics("onEvent list:" + eventIds + ",label:" + label
				+ ",duration:" + value);
		MobclickAgent.onEvent(context, eventIds, value, label);
	}

	public static void onEventValue(Context context, String eventId,
			Map<String, String> attributes, int countNumber) {
		logForAnalytics("onEventValue eventId:" + eventId + ",map:" + attributes
				+ ",duration:" + countNumber);
		MobclickAgent.onEventValue(context, eventId, attributes, countNumber);
	}

	/**
	 * Null messages are dropped. Others are written verbosely under the tag "UmengAnalytics",
	 * after a fixed prefix.
	 */
	private static void logForAnalytics(String msg) {
		if (msg == null) {
			return;
		}
		Logger.v("UmengAnalytics", "友盟统计服务-->" + msg, true);
	}

	/**
	 * On API 23 and later, Context.checkSelfPermission is called by reflection, and any reflection
	 * failure counts as not granted. Earlier versions ask PackageManager about this package.
	 * Example: a denied permission yields PERMISSION_DENIED (-1), which is not PERMISSION_GRANTED
	 * (0), so the result is false.
	 */
	public static boolean checkPermission(Context context,
			String permission) {
		boolean result = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				Class<?> clazz = Class
						.forName("android.content.Context");
				Method method = clazz.getMethod("checkSelfPermission",
						String.class);
				int checkResult = (Integer) method.invoke(context, permission);
				if (checkResult == PackageManager.PERMISSION_GRANTED) {
					result = true;
				} else {
					result = false;
				}
			} catch (Exception e) {
				result = false;
			}
		} else {
			PackageManager pm = context.getPackageManager();
			if (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Returns a JSON string, or null if any step throws.
	 */
	public static String getDeviceInfo(Context context) {
		try {
			org.json.JSONObject json = new org.json.JSONObject();
			android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = null;
			if (checkPermission(context,
					Manifest.permission.READ_PHONE_STATE)) {
				// The telephony id is read only when READ_PHONE_STATE is granted; otherwise
				// deviceId stays null and the fallbacks below take over.
				deviceId = tm.getDeviceId();
			}
			String mac = null;
			FileReader fstream = null;
			try {
				// If the wlan0 file is missing, eth0 is tried. If that is missing too, its
				// FileNotFoundException leaves this method through the outer catch, and the result
				// is null.
				fstream = new FileReader("/sys/class/net/wlan0/address");
			} catch (FileNotFoundException e) {
				fstream = new FileReader("/sys/class/net/eth0/address");
			}
			BufferedReader in = null;
			if (fstream != null) {
				try {
					in = new BufferedReader(fstream, 1024);
					// Only the first line of the address file is used; a read error leaves mac
					// null.
					mac = in.readLine();
				} catch (IOException e) {
				} finally {
					if (fstream != null) {
						try {
							fstream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
			// With org.json, putting a null mac leaves the "mac" key out of the output.
			json.put("mac", mac);
			// device_id falls back in order: telephony id, then mac, then ANDROID_ID. Each step
			// applies only if the previous value is null or empty.
			if (TextUtils.isEmpty(deviceId)) {
				deviceId = mac;
			}
			if (TextUtils.isEmpty(deviceId)) {
				deviceId = android.provider.Settings.Secure.getString(
						context.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
			}
			json.put("device_id", deviceId);
			logForAnalytics("" + json);
			return json.toString();
		} catch (Exception e) {
			Logger.e("get device id exception");
		}
		return null;
	}

	/**
	 * getAppKey picks one of these two keys.
	 */
	private static final String KEY_APP_TEST = "YOUR_UMENG_TEST_APP_KEY";
	private static final String KEY_APP_YDT = "YOUR_UMENG_APP_KEY";

	/**
	 * Compared for exact equality with the running package name, so suffixed variants use the test
	 * key.
	 */
	private static final String PACKAGE_YDT = "air.com.selritia.ydt";
}
