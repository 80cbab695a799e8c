/*
 * Lets JavaScript subscribe to connectivity changes. create gives each subscriber a generated id
 * and at once reports the current connection type to it. It then stores the callback and registers
 * the NetworkReceiver. MyHandler receives connect and disconnect messages and compares them with
 * originalType, the last recorded type. Only on a change does it push a keep-callback result to
 * every stored subscriber: failure for disconnect, success with the formatted type otherwise.
 * remove drops one id. destroy clears all subscribers and pending messages and unregisters the
 * receiver.
 */
package com.selritia.ydt.cordova.plugin.system;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.selritia.ydt.cordova.plugin.PluginUtils;
import com.selritia.ydt.utils.Logger;
import com.selritia.ydt.utils.Utils;
import com.selritia.ydt.utils.network.NetworkReceiver;
import com.selritia.ydt.utils.network.NetworkUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: NetworkReceiveHandler
 */
public class NetworkReceiveHandler {

	private static final int ACTION_CREATE = 1;
	private static final int ACTION_REMOVE = 2;
	private static final int ACTION_DESTROY = 3;

	private NetworkReceiver receiver;
	/**
	 * This is the baseline for change detection. sendOnceResult stores the formatted type here,
	 * while MyHandler stores the raw type it receives.
	 */
	private String originalType = "";
	/**
	 * MyHandler keeps only a weak reference back to this object.
	 */
	private final MyHandler handler = new MyHandler(this);
	private HashMap<String, CallbackContext> callbacks = new HashMap<String, CallbackContext>();

	public NetworkReceiveHandler(Context context) {
		// The receiver is given the handler, whose handleMessage reads the NETWORK_CONNECT and
		// NETWORK_DISCONNECT codes.
		receiver = new NetworkReceiver(context, handler);
	}

	/**
	 * action, id
	 * 
	 * @param options
	 * @param callbackContext
	 */
	public void start(String options, CallbackContext callbackContext) {
		try {
			JSONObject jsonObject = new JSONObject(options);
			int action = jsonObject.optInt("action", -1);
			String id = jsonObject.optString("id");
			switch (action) {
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
			// Exceptions are only logged here, and the caller receives no result.
			Logger.e(e.getMessage(), e);
		}
	}

	private void create(CallbackContext callbackContext) {
		// The id is the current time in milliseconds with Utils.getRandom(3) appended. If an id
		// repeats, put replaces the earlier callback under that id.
		String id = String.valueOf(System.currentTimeMillis()) + String.valueOf(Utils.getRandom(3));
		// Sent before the callback is stored, so this first report reaches only the new caller. It
		// also resets originalType, which is shared by all subscribers.
		sendOnceResult(id, callbackContext);

		try {
			callbacks.put(id, callbackContext);
			// registerReceiver is called again on every create, not only for the first subscriber.
			receiver.registerReceiver();
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
		}

	}

	private void remove(String id, CallbackContext callbackContext) {

		if (TextUtils.isEmpty(id)) {
			PluginUtils.sendInvalidParamResult(callbackContext, "id");
			return;
		}
		try {
			// 如果为空，返回
			if (callbacks.isEmpty()) {
				return;
			}

			// An unknown id is ignored. A successful remove sends no result to its own callback.
			callbacks.remove(id);
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
		}
	}

	public void destroy() {
		try {
			if (!callbacks.isEmpty()) {
				callbacks.clear();
			}
			// A null token removes every pending message, so no queued change is delivered after
			// destroy.
			handler.removeCallbacksAndMessages(null);

			receiver.unregisterReceiver();
		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
		}
	}

	/**
	 * An empty type gives "disconnect". "bluetooth", "vpn", "wimax" and "unknown" all give
	 * "unknown". Any other value is returned unchanged.
	 */
	private String formatType(String type) {
		String status = null;
		if (TextUtils.isEmpty(type)) {
			status = "disconnect";
		} else if ("bluetooth".equals(type) || "vpn".equals(type) || "wimax".equals(type) || "unknown".equals(type)) {
			status = "unknown";
		} else {
			status = type;
		}
		return status;
	}

	private void sendOnceResult(String id, CallbackContext callbackContext) {
		JSONObject json = new JSONObject();
		String type = formatType(NetworkUtils.getConnectedType());
		originalType = type; // 记录每次进入的网络类型

		try {

			json.put("id", id);
			json.put("type", type);
		} catch (JSONException e) {
			Logger.e(e.getMessage(), e);
		}

		// Disconnected is still a keep-callback result, only flagged as failure, so the callback
		// stays open for later changes.
		if ("disconnect".equals(type)) {
			PluginUtils.sendKeepBackResult(callbackContext, json, false);
		} else {
			PluginUtils.sendKeepBackResult(callbackContext, json, true);
		}
	}

	private void sendNetworkErrorResult(String type) {
		if (callbacks.isEmpty()) {
			return;
		}
		// One JSON object is shared by the loop. Its id and type are overwritten for each
		// subscriber before sending.
		JSONObject json = new JSONObject();
		for (Map.Entry<String, CallbackContext> item : callbacks.entrySet()) {
			String id = item.getKey();
			try {

				json.put("id", id);
				json.put("type", type);
			} catch (JSONException e) {
				Logger.e(e.getMessage(), e);
			}
			PluginUtils.sendKeepBackResult(callbacks.get(id), json, false);
		}
	}

	private void sendNetworkSuccessResult(String type) {
		if (callbacks.isEmpty()) {
			return;
		}
		JSONObject json = new JSONObject();
		for (Map.Entry<String, CallbackContext> item : callbacks.entrySet()) {
			String id = item.getKey();
			try {

				json.put("id", id);
				json.put("type", type);
			} catch (JSONException e) {
				Logger.e(e.getMessage(), e);
			}
			PluginUtils.sendKeepBackResult(callbacks.get(id), json, true);
		}
	}

	/**
	 * @ClassName: MyHandler
	 * @Description: 异步接收网络状态
	 */
	private static class MyHandler extends Handler {

		WeakReference<NetworkReceiveHandler> reference;

		public MyHandler(NetworkReceiveHandler networkReceiveHandler) {
			reference = new WeakReference<NetworkReceiveHandler>(networkReceiveHandler);
		}

		@Override
		public void handleMessage(Message msg) {

			NetworkReceiveHandler receiveHandler = reference.get();
			if (receiveHandler != null) {
				switch (msg.what) {
				case NetworkReceiver.NETWORK_DISCONNECT: // 断网
					// 状态未变化时不重复通知
					if (!receiveHandler.originalType.equals("disconnect")) {
						receiveHandler.originalType = "disconnect";
						receiveHandler.sendNetworkErrorResult("disconnect");
					}
					break;
				case NetworkReceiver.NETWORK_CONNECT: // 联网
					// The raw type from msg.obj is compared and stored as it is, and it is
					// formatted only for the outgoing result.
					String connectedType = msg.obj.toString();
					// 记录状态不同，则输出
					if (!receiveHandler.originalType.equals(connectedType)) {
						receiveHandler.originalType = connectedType;
						receiveHandler.sendNetworkSuccessResult(receiveHandler.formatType(connectedType));
					}
					break;
				}
			}
		}
	}

}
