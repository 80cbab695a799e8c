/*
 * Base activity that ties each lifecycle to ActivityHandler's stack and AppUtils' status count: it
 * registers on create and counts up on start. When leaving, each of those is undone exactly once.
 * A finishing activity undoes both early in onPause. Otherwise onStop decrements and onDestroy
 * removes, and two flags stop a second undo.
 */
package com.selritia.ydt.utils.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.selritia.ydt.thirdparty.umeng.UmengAnalytics;
import com.selritia.ydt.utils.AppUtils;
import com.selritia.ydt.utils.Logger;

/**
 * 继承于Activity, 记录生命周期日志，并维护Activity栈与前后台状态计数。
 */
public class BaseActivity extends Activity {
	private String TAG = "BaseActivity";
	private String simpleClassName = getClass().getSimpleName();
	private boolean isDebuggable = true;
	/**
	 * 是否已经减少状态计数
	 */
	private boolean hasDeCounted = false;
	/**
	 * 是否已经移除Activity
	 */
	private boolean hasRemoved = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (isDebuggable) {
			Logger.i(TAG,"[--onCreate-]" + simpleClassName, true);
		}
		ActivityHandler.getInstance().add(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (isDebuggable) {
			Logger.i(TAG,"[---onStart-]" + simpleClassName, true);
		}
		AppUtils.getInstance().inStatusCount();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (isDebuggable) {
			Logger.i(TAG,"[-onRestart-]" + simpleClassName, true);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (isDebuggable) {
			Logger.i(TAG,"[--onResume-]" + simpleClassName, true);
		}
		UmengAnalytics.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Finishing is detected here, so the stack and count reflect the exit before onStop or
		// onDestroy arrive.
		if (isFinishing()) {
			if (isDebuggable) {
				Logger.w(TAG,"[-onPause->onDestroy-]" + simpleClassName, true);
			}
			// Removal comes before the decrement, so if this was the last activity, the offline
			// cleanup in remove runs first.
			ActivityHandler.getInstance().remove(this);
			
			AppUtils.getInstance().deStatusCount();
			hasRemoved = true;
			hasDeCounted = true;
		} else {
			if (isDebuggable) {
				Logger.w(TAG,"[---onPause-]" + simpleClassName, true);
			}
			
			// Reset after every non-finishing pause, so the following stop or destroy does its own
			// decrement and removal.
			hasRemoved = false;
			hasDeCounted = false;
		}
		UmengAnalytics.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (isDebuggable) {
			Logger.w(TAG,"[----onStop-]" + simpleClassName, true);
		}
		// Skips the decrement when onPause already made it, keeping one decrement per onStart.
		if (!hasDeCounted) {
			AppUtils.getInstance().deStatusCount();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isDebuggable) {
			Logger.w(TAG,"[-onDestroy-]" + simpleClassName, true);
		}
		// Removes only if onPause did not, i.e. when the activity was never paused while
		// finishing.
		if (!hasRemoved) {
			ActivityHandler.getInstance().remove(this);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}
}
