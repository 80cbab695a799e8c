/*
 * Wraps one Baidu LocationClient, set up at construction with bd09ll coordinates and address
 * lookup; listeners, start and stop pass straight through to that client, and setLocationOption
 * replaces the default options.
 */
package com.selritia.ydt.service.location;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 百度定位客户端的封装
 */
public class BaiduLocation {

	private LocationClient client;

	public BaiduLocation(Context context) {
		client = new LocationClient(context);
		// The options are applied before any start call, so the first fix already uses bd09ll and
		// address lookup.
		client.setLocOption(getMyClientOption());
	}

	/**
	 * 默认选项：百度经纬度(bd09ll)，带地址
	 */
	public LocationClientOption getMyClientOption() {
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		return option;
	}

	public void setLocationOption(LocationClientOption option) {
		client.setLocOption(option);
	}

	public void registerListener(BDLocationListener listener) {
		client.registerLocationListener(listener);
	}

	public void unregisterListener(BDLocationListener listener) {
		client.unRegisterLocationListener(listener);
	}

	public void start() {
		client.start();
	}

	public void stop() {
		client.stop();
	}
}
