/*
 * Holds process-wide flags in static fields, so they reset when the process restarts.
 */
package com.selritia.ydt.utils;

import android.webkit.WebView;

/**
 * 进程内的全局状态
 */
public class GlobalConfig {

	/** 引导页已经看过 */
	private static boolean isGuided = false;
	/** 最后一个页面已经退出（上一次使用已结束） */
	private static boolean isExited = false;
	/** 网页远程调试 */
	private static boolean isXWalkDebugging = false;

	public static boolean isGuided() {
		return isGuided;
	}

	public static void setGuided(boolean guided) {
		isGuided = guided;
	}

	public static boolean isExited() {
		return isExited;
	}

	public static void setExited(boolean exited) {
		isExited = exited;
	}

	public static boolean isXWalkDebugging() {
		return isXWalkDebugging;
	}

	public static void setXWalkDebugging(boolean debugging) {
		isXWalkDebugging = debugging;
		// The setting is static in WebView, so it switches remote debugging for every web view in
		// the process.
		WebView.setWebContentsDebuggingEnabled(debugging);
	}
}
