/*
 * Posts a custom-layout download notification under the fixed id 2561, so each call replaces the
 * same entry. initAndNotify fills speed and size text and wires a button whose broadcast toggles
 * isPlay. init shows a title and an empty progress bar that updateNotify later moves. init always
 * registers ClickBroadcastReceiver, and initAndNotify does so on HONEYCOMB and later. One of them
 * must run before updateNotify, which reuses their contentView and notification. Changes to
 * contentView reach the screen because the posted notification holds that same RemoteViews and is
 * posted again. cancel unregisters the receiver and removes the notification.
 */
package com.selritia.ydt.ui.notification;

import air.com.selritia.ydt.R;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import androidx.core.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.selritia.ydt.utils.FileUtils;
import com.selritia.ydt.utils.Logger;

public class MyNotification {
	private static final String TAG = "ProgressNotification";
	private NotificationManager notificationManager;
	private Notification notification;
	private Context context;
	private RemoteViews contentView;
	NotificationCompat.Builder mBuilder;
	private final int NOTIFICATION_ID = 2561;
	private final int REQUEST_CODE = 2817;
	public static final String ACTION_CLICK = "com.notification.intent.action.Click";
	public static final String ACTION_BUTTON = "com.notification.intent.action.ButtonClick";
	public static final String INTENT_BUTTONID_TAG = "ButtonId";
	/** 点击了播放按钮 **/
	public static final int BUTTON_PALY_ID = 1;

	/**
	 * Current click receiver; each setup call unregisters the old one before replacing it.
	 */
	public ClickBroadcastReceiver receiver;

	@SuppressWarnings("deprecation")
	public void initAndNotify(String packageName, String downloadSpeedStr, String loadPercentNumber, String totalSize) {

		// 获取系统服务
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// 实例化通知栏
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		// 如果想要compat兼容所有版本, 则需要使用compat
		builder.setSmallIcon(FileUtils.getDrawableId(context, "ic_launcher"));
		builder.setAutoCancel(false);
		notification = builder.build();

		// 指定自定义控件
		contentView = new RemoteViews(context.getPackageName(), R.layout.notification_layout);
		contentView.setTextViewText(R.id.txt_appName, packageName);
		// Values are shown as given: speed "120" becomes "120kb/s", and percent "3.2" with total
		// "10" becomes "3.2/10M".
		contentView.setTextViewText(R.id.txt_network_speed, downloadSpeedStr + "kb/s");
		StringBuffer sb = new StringBuffer(loadPercentNumber);
		sb.append("/").append(totalSize).append("M");
		contentView.setTextViewText(R.id.txt_size_progress, sb.toString());

		// Below HONEYCOMB the button is hidden and no receiver is registered, so no clicks are
		// handled.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			contentView.setViewVisibility(R.id.btn_download, View.GONE);
		} else {
			unregisterClickReceiver();
			receiver = new ClickBroadcastReceiver();
			IntentFilter iFilter = new IntentFilter();
			iFilter.addAction("hhhhh");
			iFilter.addAction(ACTION_BUTTON);
			context.registerReceiver(receiver, iFilter);

			// 指定控件的点击的结果,一般是通过viewID设置点击事件
			contentView.setImageViewResource(R.id.btn_download, R.drawable.icon);
			Intent buttonIntent = new Intent(ACTION_BUTTON);
			buttonIntent.putExtra(INTENT_BUTTONID_TAG, BUTTON_PALY_ID); // 携带参数
			// This PendingIntent and the body one share request code BUTTON_PALY_ID but differ in
			// action, so the system keeps them as two separate intents.
			PendingIntent intent_play = PendingIntent.getBroadcast(context, BUTTON_PALY_ID, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			contentView.setOnClickPendingIntent(R.id.btn_download, intent_play); // 设置点击
																					// 发送广播

			Intent body = new Intent("hhhhh");
			buttonIntent.putExtra(INTENT_BUTTONID_TAG, BUTTON_PALY_ID);
			PendingIntent intentBody = PendingIntent.getBroadcast(context, BUTTON_PALY_ID, body, PendingIntent.FLAG_UPDATE_CURRENT);
			contentView.setOnClickPendingIntent(R.id.ll_press, intentBody);
		}

		// Attaching the RemoteViews directly replaces the standard layout the builder produced.
		notification.contentView = contentView;
		notificationManager.notify(NOTIFICATION_ID, notification);
	}

	@SuppressWarnings("deprecation")
	public void init(String appName, String progress) {
		initClickReceiver();
		// The manager is kept from an earlier call; only the builder, notification and views are
		// rebuilt.
		if (notificationManager == null) {
			// 获取系统服务
			notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		// 实例化通知栏
		mBuilder = new NotificationCompat.Builder(context);
		// 如果想要compat兼容所有版本, 则需要使用compat
		mBuilder.setSmallIcon(FileUtils.getDrawableId(context, "ic_launcher"));
		mBuilder.setAutoCancel(false);
		notification = mBuilder.build();

		// 指定自定义控件
		contentView = new RemoteViews(context.getPackageName(), R.layout.notification_layout);
		contentView.setTextViewText(R.id.tv_title, appName);
		contentView.setProgressBar(R.id.pb_download, 100, 0, false);
		// Taps on the body broadcast ACTION_CLICK, which the receiver only logs.
		Intent body = new Intent(ACTION_CLICK);
		PendingIntent intentBody = PendingIntent.getBroadcast(context, BUTTON_PALY_ID, body, PendingIntent.FLAG_UPDATE_CURRENT);
		contentView.setOnClickPendingIntent(R.id.ll_body, intentBody);
		notification.contentView = contentView;
		notificationManager.notify(NOTIFICATION_ID, notification);
	}

	/**
	 * @detail 按钮点击的方法
	 */
	private void onDownLoadBtnClick() {
		// Toggles isPlay and posts the notification again so the button image change reaches the
		// screen.
		if (isPlay) {
			// 切换播放状态并更新图标
			isPlay = false;
			contentView.setImageViewResource(R.id.btn_download, R.drawable.icon);
		} else {
			isPlay = true;
			contentView.setImageViewResource(R.id.btn_download, R.drawable.icon);
		}
		notificationManager.notify(NOTIFICATION_ID, notification);
	}

	public boolean isPlay = false;

	public void cancel() {
		unregisterClickReceiver();
		if (notificationManager != null) {
			notificationManager.cancel(NOTIFICATION_ID);
		}
	}

	public MyNotification(Context context) {
		this.context = context;
	}

	/**
	 * 广播监听按钮点击事件
	 */
	public class ClickBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Log.d(TAG, "action:" + action);
			// Only ACTION_BUTTON with ButtonId 1 changes state; a missing extra reads as 0 and is
			// ignored.
			if (action.equals(ACTION_BUTTON)) {
				int buttonId = intent.getIntExtra(INTENT_BUTTONID_TAG, 0);
				if (buttonId == BUTTON_PALY_ID) {
					Log.d(TAG, "点击播放/暂停按钮");
					onDownLoadBtnClick();
				}
			} else if (action.equals(ACTION_CLICK)) {
				Log.d(TAG, "ACTION_CLICK");
			}
		}
	}

	public void updateNotify(int progress) {
		Logger.d("progress:" + progress);
		// Progress is on a 0 to 100 scale, matching the maximum set in init.
		contentView.setProgressBar(R.id.pb_download, 100, progress, false);
		notificationManager.notify(NOTIFICATION_ID, notification);
	}

	private void initClickReceiver() {
		// Unregistering first keeps this instance from having two receivers handle the same click.
		unregisterClickReceiver();
		receiver = new ClickBroadcastReceiver();
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(ACTION_CLICK);
		iFilter.addAction(ACTION_BUTTON);
		context.registerReceiver(receiver, iFilter);
	}

	private void unregisterClickReceiver() {
		// Does nothing when no receiver is registered, so cancel can be called before any setup.
		if (receiver != null) {
			context.unregisterReceiver(receiver);
			receiver = null;
		}
	}
}
