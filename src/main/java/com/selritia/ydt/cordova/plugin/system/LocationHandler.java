/*
 * Runs a one-shot Baidu location request for a Cordova callback. start sets up and starts the
 * location client. The listener turns the first fix into a JSON result, and a background timer
 * reports a timeout after ten seconds if no result was sent yet. Both paths check and set the
 * shared isSentResult flag and then call destroy, which unregisters the listener, stops the client
 * and drops it.
 */
package com.selritia.ydt.cordova.plugin.system;

import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClientOption;
import com.selritia.ydt.cordova.plugin.PluginUtils;
import com.selritia.ydt.service.location.BaiduLocation;
import com.selritia.ydt.utils.AppUtils;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @ClassName: LocationHandler
 * @Description: 定位处理
 */
public class LocationHandler {
	private BaiduLocation baiduLocation;
	private CallbackContext callbackContext;
	/**
	 * Set after the first result of any kind (fix, data error or timeout). Later fixes and the
	 * timer check it and send nothing more.
	 */
	private boolean isSentResult = false;

	public LocationHandler(CallbackContext callbackContext) {
		this.callbackContext = callbackContext;
	}

	public void start(String actionArgs) {
		if (null == baiduLocation) {
			// Created lazily. destroy sets it back to null, so a later start builds a fresh
			// client.
			baiduLocation = new BaiduLocation(AppUtils.getInstance().getAppContext());
		}
		String coorType = null;
		try {
			JSONArray jsonArray = new JSONArray(actionArgs);
			// The coordinate type is the first element of the JSON array argument. Malformed JSON
			// or a missing element leaves it null or empty, and the client's option is then kept
			// as it is.
			coorType = jsonArray.optString(0);
		} catch (Exception e) {
			// ignore
		}

		LocationClientOption locationClientOption = baiduLocation.getMyClientOption();
		if (!TextUtils.isEmpty(coorType)) {
			locationClientOption.setCoorType(coorType);
		}
		baiduLocation.setLocationOption(locationClientOption);
		baiduLocation.registerListener(locationListener);
		baiduLocation.start();

		// Each start call launches its own ten-second timeout thread.
		autoDestroy();
	}

	private BDLocationListener locationListener = new BDLocationListener() {
		public void onReceiveLocation(BDLocation location) {
			if (isSentResult) {
				return ;
			}
			JSONObject locationJson = new JSONObject();
			try {
				locationJson.put("latitude", location.getLatitude());
				locationJson.put("longitude", location.getLongitude());
				locationJson.put("name", location.getStreet());
				locationJson.put("address", location.getAddrStr());
				locationJson.put("country", location.getCountry());
				locationJson.put("countryCode", location.getCountryCode());
				locationJson.put("province", location.getProvince());
				locationJson.put("city", location.getCity());
				locationJson.put("cityCode", location.getCityCode());

				PluginUtils.sendResult(callbackContext, locationJson, true);

			} catch (Exception e) {
				// An exception while building the JSON sends an error result with empty data
				// instead of the location.
				PluginUtils.sendResult(callbackContext, "", "定位数据异常", false);
			}

			isSentResult = true;
			destroy();
		}

		public void onConnectHotSpotMessage(String arg0, int arg1) {
		}
	};

	/**
	 * 自动销毁 10秒，定位失败->析构定位功能
	 */
	private void autoDestroy() {
		new Thread(new Runnable() {
			public void run() {
				try {
					// An interrupt only ends the wait early, and the same check still runs.
					Thread.sleep(10 * 1000);
				} catch (InterruptedException e) {
				}
				if (!isSentResult) {
					// 发送超时结果 
					PluginUtils.sendResult(callbackContext, "", "定位超时", false);
					isSentResult = true;
				}
				// This runs even after a fix was already delivered. The null check in destroy
				// makes a repeated call harmless.
				destroy();
			}
		}).start();
	}

	private void destroy() {
		if (null != baiduLocation) {
			baiduLocation.unregisterListener(locationListener);
			baiduLocation.stop();
		}
		baiduLocation = null;
	}
}
