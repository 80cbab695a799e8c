/*
 * Callbacks a download reports through: progress, completion, failure, or an already-present app.
 */
package com.selritia.ydt.service.download;

public interface DownloadListener {
	public void onFinish(String targetName);
	public void onExistApp(String targetName);
	public void onFailure(int code, String msg);
	public void onProgress(int current, int total, String targetName);
}
