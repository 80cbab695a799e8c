/*
 * Exposes an AudioRecordHandler to JavaScript as three actions: startRecord, stopRecord and
 * getCurrentVolume. execute() logs the call through BasePlugin and dispatches by action name, and
 * each action answers its callback through PluginUtils. The handler is created on the first start
 * and kept for later calls, and onDestroy stops any recording.
 */
package com.selritia.ydt.cordova.plugin;

import android.text.TextUtils;

import com.selritia.ydt.media.AudioRecordHandler;
import com.selritia.ydt.utils.Logger;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;

public class AudioRecordPlugin extends BasePlugin {
	
	/**
	 * Null until the first startRecord; the stop and volume actions check for that.
	 */
	private AudioRecordHandler mHandler;
	
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
		// The superclass only logs here, and its false result is ignored. Any exception from an
		// action is logged and reported as false.
		super.execute(action, args, callbackContext);
		boolean isSuccess = false;
		try {
			isSuccess = getMethod(action, args, callbackContext);
		} catch (Exception e) {
			Logger.e(e);
		}
		return isSuccess;
	}
	
	/**
	 * Sends an invalid-invoke result for an unknown action and returns false.
	 */
	private boolean getMethod(String action, JSONArray data, CallbackContext callbackContext) {
		if ("startRecord".equals(action)) {
			startRecord(data, callbackContext);
		} else if ("stopRecord".equals(action)) {
			stopRecord(data, callbackContext);
		} else if ("getCurrentVolume".equals(action)) {
			getCurrentVolume(data, callbackContext);
		} else {
			PluginUtils.sendInvalidInvokeResult(callbackContext);
			return false;
		}
		return true;
	}
	
	/**
	 * 开始录制
	 */
	private void startRecord(JSONArray args, final CallbackContext callbackContext) {
		String recordFilePath = args.optString(0);
		if (mHandler == null) {
			mHandler = new AudioRecordHandler();
		}
		// Starts only with a non-empty path and no recording in progress; otherwise it answers
		// false. The error listener is replaced on each start, so errors reach this call's
		// callback.
		if (!TextUtils.isEmpty(recordFilePath) && !mHandler.isRecording()) {
			mHandler.setOnErrorListener(new AudioRecordHandler.OnErrorListener() {
				@Override
				public void onError(int error) {
					PluginUtils.sendResult(callbackContext, "" + error, "the recorder can not work", false);
				}
			});
			boolean result = mHandler.startRecord(recordFilePath);
			PluginUtils.sendResult(callbackContext, result);
		} else {
			PluginUtils.sendResult(callbackContext, false);
		}
	}
	
	/**
	 * 停止录制
	 */
	private void stopRecord(JSONArray args, final CallbackContext callbackContext) {
		String result = null;
		if (mHandler != null && mHandler.isRecording()) {
			// The path is read before stopping. It stays null when nothing is recording, and
			// either way it is sent back with the success flag set.
			result = mHandler.getRecordFilePath();
			mHandler.stopRecord();
		}
		PluginUtils.sendResult(callbackContext, result, true);
	}
	
	/**
	 * 获得当前音量
	 */
	private void getCurrentVolume(JSONArray args, final CallbackContext callbackContext) {
		// -1 when no handler exists yet. The number is sent as a string.
		int currentVolume = -1;
		if (mHandler != null) {
			currentVolume = mHandler.getCurrentVolume();
		}
		String result = "" + currentVolume;
		PluginUtils.sendResult(callbackContext, result, true);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mHandler != null) {
			mHandler.stopRecord();
		}
	}
}
