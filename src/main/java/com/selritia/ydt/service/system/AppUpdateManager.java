/*
 * Static holder for the app update's shared state. It keeps one AppUpdateService, reused across
 * calls, and two flags that the service and its notification set as the download runs, ends or is
 * cleaned up. Callers read the flags through isRunning and isDownloaded.
 */
package com.selritia.ydt.service.system;

public class AppUpdateManager {	

	private static AppUpdateService mAppUpdateService;
	private static boolean mIsRunning = false ;
	private static boolean mIsDownloaded = false ;

	public static boolean isRunning() {
		return mIsRunning;
	}
	
	public static boolean isDownloaded() {
		return mIsDownloaded;
	}

	public static void setRunning(boolean isRunning) {
		AppUpdateManager.mIsRunning = isRunning;
	}

	public static void setDownloaded(boolean isDownloaded) {
		AppUpdateManager.mIsDownloaded = isDownloaded;
	}

	public static void start(String sourceUrl, String targetName,
			boolean isAutoOpenFile, boolean isShowNotification,
			AppUpdateListener listener) {
		setRunning(true);
		// The single service is reused, so a new start() goes through the service's own cancel()
		// of the previous download before starting the next.
		if (null == mAppUpdateService ) mAppUpdateService = new AppUpdateService();
		mAppUpdateService.setSourceUrl(sourceUrl)
		        .setTargetName(targetName)
		        .setAutoOpenFile(isAutoOpenFile)
		        .setShowNotification(isShowNotification)
		        .setAppUpdateListener(listener);
		mAppUpdateService.start();

	}

}
