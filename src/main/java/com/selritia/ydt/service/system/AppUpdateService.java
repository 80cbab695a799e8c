/*
 * Downloads an APK through DownloadManager and reports progress and outcome to a status-bar
 * notification, to the static flags in AppUpdateManager and to an optional AppUpdateListener.
 * Callers set the URL, target name and the two flags with the chained setters, then call start().
 * start() cancels any earlier download, resolves the target directory, posts a connecting
 * notification and runs download(). The DownloadListener built in download() drives the
 * notification: onFinish and onExistApp both end in onDownloaded, while onFailure records failure
 * instead. MyNotificationManager owns the notification and a broadcast receiver whose clicks bring
 * the app forward, open the APK or retry start().
 */
package com.selritia.ydt.service.system;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;

import com.selritia.ydt.service.download.DownloadAsyncTask;
import com.selritia.ydt.service.download.DownloadListener;
import com.selritia.ydt.service.download.DownloadManager;
import com.selritia.ydt.utils.FileUtils;
import com.selritia.ydt.utils.Logger;
import com.selritia.ydt.utils.ToastUtils;
import com.selritia.ydt.utils.Utils;
import com.selritia.ydt.utils.activity.ActivityHandler;
import com.selritia.ydt.utils.network.NetworkUtils;

import java.io.File;

/***
 * 下载APP升级包，并根据设置显示通知栏进度和自动打开安装
 */
public class AppUpdateService {

	/**
	 * Application context from Utils, used for the notification service, for receiver registration
	 * and for opening the downloaded file.
	 */
	private Context mContext = Utils.getAppContext();
	/**
	 * Id of the current DownloadAsyncTask, set in download() and passed to DownloadManager.cancel
	 * in cancel(); before the first download it is 0.
	 */
	private int mDownloadId;
	private String mSourceUrl;
	/**
	 * Re-read from FileUtils on every start(); the receiver joins it with mTargetName to find the
	 * APK.
	 */
	private String mTargetDir;
	private String mTargetName;
	private boolean mIsAutoOpenFile;
	private boolean mIsShowNotification;
	/**
	 * Last percentage that triggered a notification update; reset to 0 before each download.
	 */
	private int mDownloadProgress;
	private AppUpdateListener mListener;
	/**
	 * Null until the first start(); each start() replaces it with a new instance.
	 */
	private MyNotificationManager mNotificationManager;

	public AppUpdateService setAppUpdateListener(AppUpdateListener listener) {
		mListener = listener;
		return this;
	}

	/**
	 * @param url the url to set
	 */
	public AppUpdateService setSourceUrl(String url) {
		mSourceUrl = url;
		return this;
	}

	/**
	 * @return the url
	 */
	public String getSourceUrl() {
		return mSourceUrl;
	}

	/**
	 * @param name the targetName to set
	 */
	public AppUpdateService setTargetName(String name) {
		mTargetName = name;
		return this;
	}

	/**
	 * @return the targetName
	 */
	public String getTargetName() {
		return mTargetName;
	}

	/**
	 * @return the isAutoOpenFile
	 */
	public boolean isAutoOpenFile() {
		return mIsAutoOpenFile;
	}

	/**
	 * @param isAutoOpenFile the isAutoOpenFile to set
	 */
	public AppUpdateService setAutoOpenFile(boolean isAutoOpenFile) {
		this.mIsAutoOpenFile = isAutoOpenFile;
		return this;
	}

	/**
	 * @return the isShowNotification
	 */
	public boolean isShowNotification() {
		return mIsShowNotification;
	}

	/**
	 * @param isShowNotification the isShowNotification to set
	 */
	public AppUpdateService setShowNotification(boolean isShowNotification) {
		this.mIsShowNotification = isShowNotification;
		return this;
	}

	/**
	 * True only when notifications were requested and start() has already created the manager.
	 */
	private boolean canShowNotification() {
		return mIsShowNotification && null != mNotificationManager;
	}

	public void start() {
		// Cancelling first stops a download still running under the previous id and removes its
		// notification and receiver, including when start() is called again from the failure
		// notification.
		cancel();
		// Set here because cancel() clears the running flag through clean().
		AppUpdateManager.setRunning(true);
		mTargetDir = FileUtils.getSelriTiaDataPath();
		mNotificationManager = new MyNotificationManager(mContext);
		// Shows an indeterminate bar before the download begins.
		mNotificationManager.init(mTargetName, "正在连接...");
		download();
	}

	public void cancel() {
		// Called with the last id even when no download has run yet.
		DownloadManager.cancel(mDownloadId);
		if (null != mNotificationManager) {
			mNotificationManager.clean();
		}
	}
		
	private void download() {
		DownloadListener downloadListener = new DownloadListener() {
			@Override
			public void onProgress(int current, int total,String filename) {
				Logger.d("current:"+current+",total:"+total);
				if(canShowNotification())
				{
					// Truncated integer percentage: current 512 of total 1024 gives 50, and 1023
					// of 1024 gives 99.
					int progress = (int) (current*1.0f/total*1.0f*100.0f);
					Logger.d("current:"+current+",total:"+total+",progress:"+progress);
					// Posts an update only when progress is at least one point above
					// mDownloadProgress, which then rises by one, not to progress; from 0, a
					// callback at 10 posts 10% and mDownloadProgress becomes 1, so the next
					// callback at 10 posts again.
					if((progress - mDownloadProgress)>=1)
					{
						mDownloadProgress++;
						mNotificationManager.updateProgress(progress, "正在下载",false);
					}
				}
			}
			
			@Override
			public void onFinish(String targetName) {
				
				// The name reported by the downloader replaces the requested one, so the auto-open
				// path and the later install click use the file actually written.
				mTargetName = targetName;
				if (mIsAutoOpenFile) {
					FileUtils.openFileByExternal(mContext, new File(mTargetDir + "/" + mTargetName));
				}
				onDownloaded();
			}
			
			@Override
			public void onExistApp(String appName) {
				// The file already present is opened whether or not auto-open was requested, then
				// reported as downloaded like a fresh download.
				FileUtils.openFileByExternal(mContext, new File(mTargetDir+"/"+mTargetName));
				onDownloaded();
			}
			
			@Override
			public void onFailure(int statusCode, String message) {
				// With a notification, the failure message stays up and a click on it
				// (CLICK_ERROR) can retry; without one, cancel() stops the task and removes the
				// notification.
				if (canShowNotification()) {
					mNotificationManager.finish("下载失败", "下载失败,请稍后再试...",false);
				} else {
					cancel();
				}
				AppUpdateManager.setRunning(false);
				AppUpdateManager.setDownloaded(false);
				if (null != mListener) {
					mListener.onFailure();
				}
			}
		};
		// The id is read before DownloadManager.start so that cancel() can reach this task while
		// it runs, and progress restarts from 0 for the check in onProgress.
		DownloadAsyncTask download = DownloadManager.create();
		download.setSourceUrl(mSourceUrl)
				.setTargetDir(mTargetDir)
				.setTargetName(mTargetName)
				.setDownloadListener(downloadListener);
		mDownloadId = download.getId();
		mDownloadProgress = 0;
		DownloadManager.start(mDownloadId);
	}

	/**
	 * The APK is at hand, downloaded now or before: the notification, the update's state and the
	 * listener all say it is finished.
	 */
	private void onDownloaded() {
		if (canShowNotification()) {
			mNotificationManager.finish("下载完成", "下载完成，点击此处即可进行安装",true);
		}
		AppUpdateManager.setRunning(false);
		AppUpdateManager.setDownloaded(true);
		if (null != mListener) {
			mListener.onFinish();
		}
	}

	/**
	 * Wraps one notification and its click receiver; every builder and system call is handed to
	 * Utils.runOnUiThread, so the fields below are filled in by the runnable that init() posts.
	 */
	private class MyNotificationManager 
	{
		/**
		 * These three actions both label the PendingIntents and form the receiver's filter, so
		 * each click comes back to ClickReceiver as one of them.
		 */
		private static final String CLICK_FINISH = "com.selritia.ydt.service.system.AppUpdateService.Click.Finish";
		private final String CLICK_ERROR = "com.selritia.ydt.service.system.AppUpdateService.Click.Error";
		private final String CLICK_PROGRESS = "com.selritia.ydt.service.system.AppUpdateService.Click.Progress";
		private Context mContext;
		private NotificationCompat.Builder mNotificationBuilder;
		private NotificationManager mNotificationManager;
		/**
		 * From Utils.createNotificationId; it names the notification and is also the request code
		 * of every PendingIntent.
		 */
		private int mNotificationId;
		private ClickReceiver mReceiver;

		public MyNotificationManager(Context context) {
			mContext = context;
		}

		public void init(final String title, final String content) {
			Utils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mNotificationId = Utils.createNotificationId();
					mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
					mNotificationBuilder = new NotificationCompat.Builder(mContext);
					mNotificationBuilder.setContentTitle(title);
					mNotificationBuilder.setContentText(content);
					// Auto-cancel is off, so a click leaves the notification in place and it can
					// be clicked again.
					mNotificationBuilder.setAutoCancel(false);
					mNotificationBuilder.setLargeIcon(
							BitmapFactory.decodeResource(mContext.getResources(),
								FileUtils.getDrawableId(mContext, "ic_launcher")));
					mNotificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
					mNotificationBuilder.setSmallIcon(FileUtils.getDrawableId(mContext, "ic_launcher"), 0);
					// The bar stays indeterminate until the first progress update.
					mNotificationBuilder.setProgress(100, 100, true);
					Intent progressIntent = new Intent(CLICK_PROGRESS);
					// FLAG_UPDATE_CURRENT with the notification id as request code reuses this
					// notification's pending intent and refreshes it on each call.
					PendingIntent progressPendingIntent =
							PendingIntent.getBroadcast(mContext, mNotificationId,
									progressIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					mNotificationBuilder.setContentIntent(progressPendingIntent);			
					mNotificationManager.notify(mNotificationId, mNotificationBuilder.build());
					// Registered in the same runnable, right after the first notify, so the
					// receiver exists once the notification can be clicked.
					registerClickReceiver();
				}
			});
		}

		public void updateProgress(final int progress, final String content,final boolean indeterminate) {
			Utils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Indeterminate mode shows only the text; otherwise the text ends in the
					// percentage, so content C with progress 42 reads "C 42%" and empty content
					// reads "42%".
					if(indeterminate)
					{
						mNotificationBuilder.setProgress(100, 100, true);
						mNotificationBuilder.setContentText(TextUtils.isEmpty(content)?"":content);
					}
					else
					{
						mNotificationBuilder.setProgress(100, progress, false);
						mNotificationBuilder.setContentText((TextUtils.isEmpty(content)?"":(content+" ")) + progress + "%");
					}
					// Rebuilt on every update so clicks during the download keep sending
					// CLICK_PROGRESS.
					Intent progressIntent = new Intent(CLICK_PROGRESS);
					PendingIntent progressPendingIntent =
							PendingIntent.getBroadcast(mContext, mNotificationId,
									progressIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					mNotificationBuilder.setContentIntent(progressPendingIntent);	
					mNotificationManager.notify(mNotificationId,
							mNotificationBuilder.build());
				}
			});
		}
	
		public void finish(final String title, final String content,final boolean isSuccess) {
			Utils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent clickIntent = null;
					// Success fills the bar and makes a click open the file via CLICK_FINISH;
					// failure leaves the bar as it was and makes a click retry via CLICK_ERROR.
					if(isSuccess)
					{
						mNotificationBuilder.setProgress(100, 100, false);
						clickIntent = new Intent(CLICK_FINISH);
					}
					else
					{
						clickIntent = new Intent(CLICK_ERROR);
					}
					PendingIntent clickPendingIntent =
							PendingIntent.getBroadcast(mContext, mNotificationId,
									clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					// The title becomes only the ticker; the content title set in init() is kept.
					if(!TextUtils.isEmpty(title))
					{
						mNotificationBuilder.setTicker(title);
					}				
					mNotificationBuilder.setContentIntent(clickPendingIntent);
					mNotificationBuilder.setContentText(content);
					mNotificationManager.notify(mNotificationId,
							mNotificationBuilder.build());
				}
			});
		}
	
		public void clean() {
			// The running flag drops at once, before the posted runnable removes the notification.
			AppUpdateManager.setRunning(false);
			Utils.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (null != mNotificationManager) {
						mNotificationManager.cancel(mNotificationId);
					}
					// Nulling the system manager makes a second clean() skip the cancel call.
					mNotificationManager = null;
					unregisterClickReceiver();
				}
			});
		}

		private void showToast(String msg)
		{
			ToastUtils.showShort(msg);
		}
		
		private void registerClickReceiver() {
			// Unregistering first keeps at most one receiver registered by this manager.
			unregisterClickReceiver();
			mReceiver = new ClickReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(CLICK_FINISH);
			filter.addAction(CLICK_ERROR);
			filter.addAction(CLICK_PROGRESS);
			mContext.registerReceiver(mReceiver, filter);
		}
		
		private void unregisterClickReceiver() {
			// Exceptions are swallowed, which covers the first call, when mReceiver is still null
			// or was never registered.
			try{
				mContext.unregisterReceiver(mReceiver);
			}catch(Exception ex){
			}
			mReceiver = null;
		}

		private class ClickReceiver extends BroadcastReceiver {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				Logger.d("action:"+action);
			    // Install click: opens the APK if it still exists; otherwise it tells the user the
			    // file was deleted, and cancel() drops the notification and receiver.
			    if (CLICK_FINISH.equals(action)) 
			    {
			    	File file = new File(mTargetDir,mTargetName);
			        if(file.exists())
    					FileUtils.openFileByExternal(context,file);
    				else
    				{
    					showToast("文件已被删除，请重新下载！");
    					cancel();
    				}					
    			}  
				else if (CLICK_ERROR.equals(action)) 
				{
					try {
						// Retry click: the count lives in this manager; clicks one to four call
						// start() again when the network is up, and from the fifth on it gives up
						// and cancels.
						mErrorCount++;
						if(mErrorCount < 5)
						{
							if(NetworkUtils.isNetworkConnected())
							{
								start();
							}
							else
							{
								showToast("网络未连接，请连接后再试！");
							}
						}
						else
						{
							showToast("尝试下载失败次数过多，请检查网络畅通后再试！");
							cancel();
						}
					} catch (Exception ex) {
						Logger.e(ex.getMessage(), ex);
					}
				}
			    else if (CLICK_PROGRESS.equals(action)) {
			    	// Progress click: shows a toast and brings the app forward by launching the
			    	// class of ActivityHandler's current activity with the launcher action and
			    	// category; nothing is launched when the handler holds no activity.
			    	try{
			    		showToast("正在下载...");
						ActivityHandler activityHandler = ActivityHandler.getInstance();
						Intent launchIntent = new Intent();
						if( ! activityHandler.isEmpty()){
				            launchIntent.setAction(Intent.ACTION_MAIN);
				            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				            launchIntent.setComponent(new ComponentName(context.getPackageName(), activityHandler.getCurrent().getClass().getName()));
				            // FLAG_ACTIVITY_NEW_TASK is needed because the receiver's context is
				            // not an activity.
				            launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				            context.startActivity(launchIntent);	
						}
			    	}
			    	catch(Exception ex)
			    	{
			    		Logger.e(ex.getMessage(),ex);
			    	}
			    }
			}
		}
		/**
		 * Read and written by ClickReceiver; it starts at 0 for each MyNotificationManager.
		 */
		private int mErrorCount = 0;
    }
}
