/*
 * Shows and updates one system notification for an app download. initNotification creates it with
 * an indeterminate bar and registers a broadcast receiver; updateNotification, finishNotification
 * and onErrorNotification rewrite it in place under the same id; cleanNotification cancels it and
 * unregisters the receiver. Each state attaches a broadcast PendingIntent carrying the
 * notification id, and ClickReceiver passes the tapped action to the listener only when that id
 * matches this instance. initNotification must run first, because it creates the builder and
 * manager that the update methods use.
 */
package com.selritia.ydt.ui.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;

import com.selritia.ydt.utils.FileUtils;
import com.selritia.ydt.utils.Logger;

/**
 * 应用程序更新通知
 */
public class AppUpdateNotification {

	/**
	 * Broadcast actions sent when the notification is tapped in each state. ClickReceiver receives
	 * all three and passes the action to the listener when the tapped notification is its own.
	 */
	public static final String CLICK_ONFINISH = "com.selritia.ydt.UpdateNotification.Click.OnFinish";
	public static final String CLICK_ONPROGRESS = "com.selritia.ydt.UpdateNotification.Click.OnProgress";
	public static final String CLICK_ONERROR = "com.selritia.ydt.UpdateNotification.Click.OnError";
	private Context context;
	private NotificationManager nm;
	private NotificationCompat.Builder builder;
	private ClickReceiver receiver;
	/**
	 * Low 32 bits of the time at initNotification; it serves as the notification id, the
	 * PendingIntent request code and the extra that ClickReceiver checks.
	 */
	private int id;
	private OnClickListener listener;
	private boolean isShowNotification; // 是否显示通知
	private boolean isCanOpenFile; // 是否可以打开文件
	private boolean isAutoOpenFile; // 是否自动打开文件

	public AppUpdateNotification(Context context) {
		this.context = context;
	}

	public boolean isAutoOpenFile() {
		return isAutoOpenFile;
	}

	public void setAutoOpenFile(boolean isAutoOpenFile) {
		this.isAutoOpenFile = isAutoOpenFile;
	}

	public boolean isCanOpenFile() {
		return isCanOpenFile;
	}

	public void setCanOpenFile(boolean isCanOpenFile) {
		this.isCanOpenFile = isCanOpenFile;
	}

	public boolean isShowNotification() {
		return isShowNotification;
	}

	public void setShowNotification(boolean isShowNotification) {
		this.isShowNotification = isShowNotification;
	}

	public void initNotification(String title, String content, OnClickListener listener) {
		this.listener = listener;
		this.id = (int) System.currentTimeMillis();
		// The receiver is unregistered first, which drops any receiver left from an earlier call.
		registerClickReceiver();
		nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		builder = new NotificationCompat.Builder(context);

		if (title != null) {
			builder.setContentTitle(title);
		}
		if (content != null) {
			builder.setContentText(content);
		}
		builder.setAutoCancel(false);
		builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), FileUtils.getDrawableId(context, "ic_launcher")));
		builder.setOngoing(true);
		builder.setPriority(NotificationCompat.PRIORITY_MAX);
		builder.setSmallIcon(FileUtils.getDrawableId(context, "ic_launcher"), 0);
		// indeterminate=true shows an animated bar with no fixed value until the first progress
		// update.
		builder.setProgress(100, 100, true);
		nm.notify(this.id, builder.build());
	}

	public void updateNotification(int progress, String content) {
		// The bar is capped at 100 but the text shows the raw value: content "Downloading" with
		// progress 42 gives "Downloading 42%", and empty content gives "42%".
		if (progress < 100) {
			builder.setProgress(100, progress, false);
		} else {
			builder.setProgress(100, 100, false);
		}
		Intent intent = new Intent(CLICK_ONPROGRESS);
		intent.putExtra("notificationId", this.id);
		// Using the id as request code keeps each instance's PendingIntent separate, and
		// FLAG_UPDATE_CURRENT replaces the extras of one already pending.
		PendingIntent pi = PendingIntent.getBroadcast(context, this.id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pi);
		builder.setContentText((TextUtils.isEmpty(content) ? "" : (content + " ")) + progress + "%");
		nm.notify(this.id, builder.build());
	}

	public void finishNotification(String title, String content) {
		Intent intent = new Intent(CLICK_ONFINISH);
		intent.putExtra("notificationId", this.id);
		PendingIntent pi = PendingIntent.getBroadcast(context, this.id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pi);
		builder.setProgress(100, 100, false);
		if (title != null) {
			builder.setTicker(title);
		}
		if (content != null) {
			builder.setContentText(content);
		}

		nm.notify(this.id, builder.build());
	}

	public void onErrorNotification(String title) {
		Intent intent = new Intent(CLICK_ONERROR);
		intent.putExtra("notificationId", this.id);
		PendingIntent pi = PendingIntent.getBroadcast(context, this.id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(pi);
		// Clearing ongoing lets the user swipe the failed notification away.
		builder.setOngoing(false);
		if (title != null) {
			builder.setContentText(title);
		}
		nm.notify(this.id, builder.build());
	}

	public void cleanNotification() {
		// nm is null until initNotification, so this can be called before it without failing.
		if (nm != null) {
			nm.cancel(this.id);
		}
		unregisterClickReceiver();
	}

	private void registerClickReceiver() {
		unregisterClickReceiver();
		receiver = new ClickReceiver();
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(CLICK_ONFINISH);
		iFilter.addAction(CLICK_ONPROGRESS);
		iFilter.addAction(CLICK_ONERROR);
		context.registerReceiver(receiver, iFilter);
	}

	private void unregisterClickReceiver() {
		// Unregister failures are ignored, and the field is cleared either way.
		if (receiver != null) {
			try {
				context.unregisterReceiver(receiver);
			} catch (Exception ex) {
			}
			receiver = null;
		}
	}

	private class ClickReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			Logger.d("action:" + action);
			// Every instance's receiver gets these actions; the id check keeps a tap from reaching
			// the wrong listener, and -1 covers an intent without the extra.
			if (listener != null && intent.getIntExtra("notificationId", -1) == id) {
				listener.onClick(action);
			}
		}
	}

	public interface OnClickListener {
		void onClick(String action);
	}

}
