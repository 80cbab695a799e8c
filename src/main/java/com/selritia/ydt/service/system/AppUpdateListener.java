/*
 * Callback pair through which an app update reports its end.
 */
package com.selritia.ydt.service.system;

public interface AppUpdateListener {
	public void onFinish();
	public void onFailure();
}
