package com.selritia.qrcode;

/**
 * onFinished receives null when the screen closes without a decode.
 */
public interface ReslutCallback {
	// 回调 开始扫描
	public void onRunning();

	// 回调 获取识别结果
	public void onFinished(String result);
}
