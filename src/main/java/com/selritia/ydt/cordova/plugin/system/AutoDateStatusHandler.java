/*
 * Watches the system automatic-time setting and reports its integer value (0 when unset) to
 * JavaScript subscribers as JSON with "id" and "code". start dispatches on "action" and can do
 * four things. It can do a one-off read, or create a subscriber that gets the current value at
 * once and registers a content observer on the setting. It can also remove a subscriber by id, or
 * clear all subscribers and unregister the observer. The observer and the create path share
 * originalState, which holds the last value seen so that only real changes are broadcast.
 */
package com.selritia.ydt.cordova.plugin.system;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;

import com.selritia.ydt.cordova.plugin.PluginUtils;
import com.selritia.ydt.utils.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

public class AutoDateStatusHandler {

	private static final int ACTION_ONCE = 0;
	private static final int ACTION_CREATE = 1;
	private static final int ACTION_REMOVE = 2;
	private static final int ACTION_DESTROY = 3;

	/**
	 * Holds -1 until registerContent stores the value read at registration.
	 */
	private int originalState = -1;

	private ContentResolver contentResolver;
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this handler, so
	 * onChange is delivered there and that thread must have a Looper.
	 */
	private ContentObserver autoTimeObserver = new ContentObserver(new Handler()) {

		@Override
		public void onChange(boolean selfChange) {
			// Example: registration stored 1 and the user turns automatic time off; onChange reads
			// 0, the values differ, originalState becomes 0 and every subscriber gets code 0. A
			// repeat notification that still reads 0 is ignored.
			int autoDateStatus = getSysAutoDateStatus();
			Logger.d("originalState:" + originalState + ",current:" + autoDateStatus);
			if (originalState != autoDateStatus) {
				originalState = autoDateStatus;
				sendResult(autoDateStatus);
			}
		}
	};
	private HashMap<String, CallbackContext> callbacks = new HashMap<String, CallbackContext>();

	public AutoDateStatusHandler(Context context) {
		// The Context is kept only as its ContentResolver, which both the reads and the observer
		// registration use.
		this.contentResolver = context.getContentResolver();
	}

	public void start(String jsonString, CallbackContext callbackContext) {
		Logger.d(jsonString);
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			int action = jsonObject.optInt("action", -1);
			String id = jsonObject.optString("id");

			switch (action) {
			case ACTION_ONCE:
				sendOnceResult("", callbackContext);
				break;
			case ACTION_CREATE:
				create(callbackContext);
				break;
			case ACTION_REMOVE:
				remove(id, callbackContext);
				break;
			case ACTION_DESTROY:
				destroy();
				break;
			default:
				PluginUtils.sendInvalidParamResult(callbackContext);
				break;
			}
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
		}
	}

	private void create(CallbackContext callbackContext) {
		// Same id scheme as the app-state handler: millisecond time followed by a three-digit
		// number from 100 to 999.
		String id = String.valueOf(System.currentTimeMillis()) + String.valueOf((int) (Math.random() * 900 + 100));
		callbacks.put(id, callbackContext);
		sendOnceResult(id, callbackContext);
		// registerContent re-reads the setting as the new baseline on every create, after the
		// snapshot has gone out.
		registerContent();
	}

	private void remove(String id, CallbackContext callbackContext) {
		if (TextUtils.isEmpty(id)) {
			PluginUtils.sendInvalidParamResult(callbackContext, "id");
			return;
		}
		// Only an empty id gets a reply; removing, or finding nothing to remove, sends nothing
		// back.
		if (callbacks.isEmpty()) {
			return;
		}

		callbacks.remove(id);

	}

	public void destroy() {
		if (!callbacks.isEmpty()) {
			callbacks.clear();
		}
		// The observer is unregistered even when no subscriber existed.
		unregisterContent();
	}

	/**
	 * 发送结果
	 */
	private void sendResult(int autoDateStatus) {
		if (callbacks.isEmpty()) {
			return;
		}
		Iterator<Map.Entry<String, CallbackContext>> iter = callbacks.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, CallbackContext> entry = iter.next();
			String key = entry.getKey();

			JSONObject json = new JSONObject();
			try {
				json.put("id", key);
				json.put("code", autoDateStatus);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			PluginUtils.sendKeepBackResult(callbacks.get(key), json, true);
		}
	}

	private void sendOnceResult(String id, CallbackContext callbackContext) {
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
			json.put("code", getSysAutoDateStatus());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PluginUtils.sendKeepBackResult(callbackContext, json, true);
	}

	// 获取系统自动设置时间
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private int getSysAutoDateStatus() {
		// From API 17 (JELLY_BEAN_MR1) the setting is read from Settings.Global, on older releases
		// from Settings.System; a missing value reads as 0.
		return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 ? Settings.Global.getInt(contentResolver, Settings.Global.AUTO_TIME, 0) : Settings.System.getInt(contentResolver, Settings.System.AUTO_TIME, 0);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void registerContent() {
		originalState = getSysAutoDateStatus();
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// Passing true also delivers changes for descendant URIs of the setting's URI.
			contentResolver.registerContentObserver(Settings.Global.getUriFor(Settings.Global.AUTO_TIME), true, autoTimeObserver);
		} else {
			contentResolver.registerContentObserver(Settings.System.getUriFor(Settings.System.AUTO_TIME), true, autoTimeObserver);
		}
	}

	private void unregisterContent() {
		if (contentResolver != null && autoTimeObserver != null) {
			// Any failure while unregistering is logged rather than thrown, so destroy always
			// finishes.
			try {
				contentResolver.unregisterContentObserver(autoTimeObserver);
			} catch (Exception e) {
				Logger.e(e.getMessage(), e);
			}
		}
	}

}
