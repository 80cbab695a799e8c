/*
 * Tracks whether the app is in the foreground or background and pushes that state to JavaScript
 * callbacks as JSON objects with "id" and "code" ("onForeground" or "onBackground"). start
 * dispatches on the request's "action". It can answer a one-off query, create a subscriber that
 * gets the current state at once and later changes through a listener handed to AppUtils, remove
 * one subscriber by id, or drop all of them. The callbacks map and originalState are shared
 * between the request path and the listener, and originalState stops an unchanged state from being
 * reported again.
 */
package com.selritia.ydt.cordova.plugin.system;

import android.text.TextUtils;

import com.selritia.ydt.cordova.plugin.PluginUtils;
import com.selritia.ydt.utils.AppUtils;
import com.selritia.ydt.utils.Logger;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用前后台状态变更监听
 */
public class AppRunningStatusHandler {

	private static final int ACTION_ONCE = 0;
	private static final int ACTION_CREATE = 1;
	private static final int ACTION_REMOVE = 2;
	private static final int ACTION_DESTROY = 3;

	/**
	 * Last state reported to subscribers; it starts empty and create sets it before any change
	 * event is compared against it.
	 */
	private String originalState = "";
	private HashMap<String, CallbackContext> callbacks = new HashMap<String, CallbackContext>();
	private AppUtils.AppStatusListener appStatusListener;

	
	public void start(String jsonString, CallbackContext callbackContext) {
		Logger.d(jsonString);
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			// A missing or non-numeric action becomes -1 and falls through to the
			// invalid-parameter reply.
			int action = jsonObject.optInt("action", -1);
			String id = jsonObject.optString("id");

			switch (action) {
			case ACTION_ONCE:
				String type = AppUtils.getInstance().isForeground() ? "onForeground" : "onBackground";
				sendOnceResult("", type, callbackContext);
				break;
			case ACTION_CREATE:
				// The id is the current millisecond time followed by a three-digit number from 100
				// to 999; for a time of 12345 and a random value of 0.5 it is "12345" + "550" =
				// "12345550".
				String putId = String.valueOf(System.currentTimeMillis()) + String.valueOf((int) (Math.random() * 900 + 100));
				create(putId, callbackContext);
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

	/**
	 * Each of these three methods drops every subscriber and clears the listener field, so no
	 * change events reach JavaScript until a new create.
	 */
	public void onForeground() {
		if (!callbacks.isEmpty()) {
			callbacks.clear();
		}
		unregister();
	}

	public void onBackground() {
		if (!callbacks.isEmpty()) {
			callbacks.clear();
		}
		unregister();
	}

	public void destroy() {
		if (!callbacks.isEmpty()) {
			callbacks.clear();
		}
		unregister();
	}

	/**
	 * 创建监听
	 * 
	 * @param id
	 * @param callbackContext
	 */
	private void create(String id, CallbackContext callbackContext) {
		callbacks.put(id, callbackContext);
		// Reset on every create, so the latest subscriber's snapshot becomes the baseline for all
		// existing subscribers.
		originalState = AppUtils.getInstance().isForeground() ? "onForeground" : "onBackground";
		sendOnceResult(id, originalState, callbackContext);
		register();
	}

	/**
	 * 移除监听
	 * 
	 * @param id
	 * @param callbackContext
	 */
	private void remove(String id, CallbackContext callbackContext) {
		if (TextUtils.isEmpty(id)) {
			PluginUtils.sendInvalidParamResult(callbackContext, "id");
			return;
		}
		// An empty map means there is nothing to remove; in this case, as after a successful
		// removal, no reply is sent.
		if (callbacks.isEmpty()) {
			return;
		}

		callbacks.remove(id);
	}

	private void sendOnceResult(String id, String type, CallbackContext callbackContext) {

		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
			json.put("code", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		PluginUtils.sendKeepBackResult(callbackContext, json, true);
	}

	/**
	 * 发送结果
	 */
	private void sendResult(String type) {
		
		if (callbacks.isEmpty()) {
			return;
		}

		// Only a real transition is broadcast: if the listener fires twice while the app is in the
		// background, the second call finds originalState already "onBackground" and sends
		// nothing.
		if (!originalState.equals(type)) {
			originalState = type;
			
			Iterator<Map.Entry<String, CallbackContext>> iter = callbacks.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, CallbackContext> entry = iter.next();
				String key = entry.getKey();
				
				JSONObject json = new JSONObject();
				try {
					json.put("id", key);
					json.put("code", type);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				PluginUtils.sendKeepBackResult(callbacks.get(key), json, true);
			}
		}
	}

	private void register() {
		// The listener is built once and reused, so repeated creates pass the same instance to
		// AppUtils.runningStatus.
		if (appStatusListener == null) {
			appStatusListener = new AppUtils.AppStatusListener() {

				@Override
				public void onChange() {
					// State is re-read from AppUtils because onChange carries no argument.
					String type = AppUtils.getInstance().isForeground() ? "onForeground" : "onBackground";
					Logger.i("type:" + type);
					sendResult(type);
				}
			};
		}
		AppUtils.getInstance().runningStatus(appStatusListener);
	}

	private void unregister() {
		appStatusListener = null;
	}

}
