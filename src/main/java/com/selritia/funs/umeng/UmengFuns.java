/*
 * Forwards lifecycle and error events from ActionScript to the Umeng analytics agent. call reads a
 * type code, an error message and a page name, then resumes the session, pauses it or reports the
 * error. getDeviceInfo builds a JSON string holding the device's MAC address and an identifier;
 * here it is only logged on resume.
 */
package com.selritia.funs.umeng;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.umeng.analytics.MobclickAgent;

public class UmengFuns implements FREFunction {

	private static final String TAG = "umeng";
	private static final int RESUME = 1;// 程序进入
	private static final int PAUSE = 2;// 程序暂停
	private static final int LOG = 3;// 记录日志
	private static final int START = 4;// 开始记录
	private static final int STOP = 5;// 结束记录
	private static final int FLUSH = 6;// 上传日志

	@Override
	public FREObject call(FREContext freContext, FREObject[] args) {
		final Context context = freContext.getActivity();
		try {
			Log.d(TAG, "enter");
			// All three arguments are read before the switch, so even RESUME or PAUSE needs three
			// readable arguments; otherwise the exception is caught and nothing reaches the agent.
			int type = args[0].getAsInt();
			final String errorMessage = args[1].getAsString();
			final String pageName = args[2].getAsString();
			Log.d(TAG, "type: " + type);
			Log.d(TAG, "errorMessage: " + errorMessage);
			Log.d(TAG, "pageName: " + pageName);
			// Only RESUME, PAUSE and LOG are handled; START, STOP and FLUSH fall to the default
			// and do nothing.
			switch (type) {
			case RESUME:
				Log.d(TAG, "RESUME0");
				MobclickAgent.onResume(context.getApplicationContext());
				Log.d(TAG, "JSON:" + getDeviceInfo(context));
				Log.d(TAG, "RESUME1");
				break;
			case PAUSE:
				Log.d(TAG, "PAUSE0");
				MobclickAgent.onPause(context.getApplicationContext());
				Log.d(TAG, "PAUSE1");
				break;
			case LOG:
				// 记录错误日志

				MobclickAgent.reportError(context.getApplicationContext(),
						errorMessage);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 采集设备信息
	 **/
	public static String getDeviceInfo(Context context) {
		try {
			org.json.JSONObject json = new org.json.JSONObject();
			android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String device_id = tm.getDeviceId();
			android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			String mac = wifi.getConnectionInfo().getMacAddress();
			json.put("mac", mac);
			// device_id falls back first to the MAC address and then, if that is also empty, to
			// ANDROID_ID. For example, an empty device id and an empty MAC yield ANDROID_ID.
			if (TextUtils.isEmpty(device_id)) {
				device_id = mac;
			}
			if (TextUtils.isEmpty(device_id)) {
				device_id = android.provider.Settings.Secure.getString(
						context.getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
			}
			json.put("device_id", device_id);

			// Any exception in the lookups makes the method return null instead of partial JSON.
			return json.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
