/*
 * Dispatches ping requests by an action code. A one-off ping answers its own callback once. A
 * continuous ping adds the caller to a shared subscriber list and starts the single NetworkPing
 * only if it is not already running. Cancel empties the list and stops the ping. Continuous
 * results are fanned out to every subscriber as keep-callback results, so their callbacks stay
 * open for further reports. A nonzero code is sent as a failure without data; code 0 sends ip,
 * loss and delay.
 */
package com.selritia.ydt.cordova.plugin.system;

import com.selritia.ydt.cordova.plugin.PluginUtils;
import com.selritia.ydt.utils.Logger;
import com.selritia.ydt.utils.network.NetworkPing;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

/**
 * @ClassName: NetworkPingHandler
 * @Description: 网络Ping
 */
public class NetworkPingHandler {

	private final int ACTION_ONCE = 0;
	private final int ACTION_CREATE = 1;
	private final int ACTION_CANCEL = 2;

	/**
	 * These are the subscribers to the continuous ping. They all receive results for whatever host
	 * the running ping was started with.
	 */
	private List<CallbackContext> callbacks = new ArrayList<CallbackContext>();
	private NetworkPing networkPing = new NetworkPing();
	private NetworkPing.OnPingListener listener = new NetworkPing.OnPingListener() {
		@Override
		public void onResult(int code, String ip, float loss, float delay) {
			Logger.i("code:" + code + ",ip:" + ip + ",loss:" + loss + ",delay:"
					+ delay);
			JSONObject json = null;
			for (CallbackContext callback : callbacks) {
				if (callback != null) {
					if (code != 0) {
						PluginUtils.sendKeepBackResult(callback, false);
					} else {
						// A fresh object is built for each subscriber. loss and delay are sent as
						// strings, not numbers.
						json = new JSONObject();
						try {
							json.put("ip", ip);
							json.put("loss", "" + loss);
							json.put("delay", "" + delay);
						} catch (Exception e) {
						}
						PluginUtils.sendKeepBackResult(callback, json, true);
					}
				}
			}
		}
	};
	
	public NetworkPingHandler() {
	}

	/**
	 * action, action.[address]
	 */
	public void start(String options, final CallbackContext callbackContext) {
		try {
			JSONObject jsonObject = new JSONObject(options);
			// A missing or non-numeric action becomes -1 and falls to the default
			// invalid-parameter branch.
			int action = jsonObject.optInt("action", -1);
			String address = jsonObject.optString("address");
			switch (action) {
			case ACTION_ONCE:
				/* 单次 Ping */
				once(callbackContext, address);
				break;
			case ACTION_CREATE:
				/* 持续 Ping */
				create(callbackContext, address);
				break;
			case ACTION_CANCEL:
				cancel(callbackContext);
				break;
			default:
				PluginUtils.sendInvalidParamResult(callbackContext);
			}

		} catch (Exception e) {
			Logger.e(e.getMessage(), e);
			// A JSON parse failure of the options is reported to the caller as invalid parameters.
			PluginUtils.sendInvalidParamResult(callbackContext);
		}
	}

	private void once(final CallbackContext callbackContext, String host) {
		networkPing.once(host, new NetworkPing.OnPingListener() {
			@Override
			public void onResult(int code, String ip, float loss, float delay) {
				Logger.i("code:" + code + ",ip:" + ip + ",loss:" + loss
						+ ",delay:" + delay);
				if (code != 0) {
					PluginUtils.sendResult(callbackContext, false);
				} else {
					JSONObject json = new JSONObject();
					try {
						json.put("ip", ip);
						json.put("loss", "" + loss);
						json.put("delay", "" + delay);
					} catch (Exception e) {
					}

					PluginUtils.sendResult(callbackContext, json, true);
				}
			}
		});
	}

	private void create(CallbackContext callbackContext, String host) {
		callbacks.add(callbackContext);
		// If a ping is already running, the caller only joins as a subscriber. For example, a
		// second create for another address still gets the first host's results.
		if (networkPing.isRunning()) {
			return;
		}
		networkPing.create(host, listener);
	}

	private void cancel(CallbackContext callbackContext) {
		// The cancelling call has its own callback, never a subscriber: cancel stops the ping.
		stop();
	}

	/**
	 * Clears every subscriber and cancels the shared ping. The next create then starts a new ping
	 * with its own host.
	 */
	public void stop() {
		callbacks.clear();
		networkPing.cancel();
	}
}
