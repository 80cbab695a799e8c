/*
 * Drives a single download-style notification through start, progress, finish and error states and
 * forwards taps to a listener. initNotification must run first: it stores the id, registers the
 * receiver and creates the builder and manager that every other method uses. Each state method
 * swaps the content intent for one whose action names that state and whose extra carries the id. A
 * tap therefore tells the listener which state the notification was in. cleanNotification cancels
 * the notification and unregisters the receiver.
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
 * 显示一个更新通知栏
 */
public class UpdateNotification {
    private Context context;
    private NotificationCompat.Builder builder;
    private NotificationManager nm;
    /**
     * Zero until initNotification stores the caller's id; it serves both as notification id and as
     * PendingIntent request code.
     */
    private int id = 0;

    private OnClickListener listener;
    private ClickReceiver receiver;

    // custom action
    public static final String CLICK_ONFINISH = "com.selritia.ydt.UpdateNotification.Click.OnFinish";
    public static final String CLICK_ONPROGRESS = "com.selritia.ydt.UpdateNotification.Click.OnProgress";
    public static final String CLICK_ONERROR = "com.selritia.ydt.UpdateNotification.Click.OnError";

    public UpdateNotification(Context context) {
        this.context = context;
    }

    public interface OnClickListener {
        /**
         * 点击通知栏
         *
         * @param action one of {@link #CLICK_ONFINISH}, {@link #CLICK_ONPROGRESS}, {@link #CLICK_ONERROR}
         */
        void onClick(String action);
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * 开始显示通知栏
     */
    public void initNotification(String title, String text, int id) {
        // Set before the receiver is registered so that taps are compared against the caller's id.
        this.id = id;
        registerClickReceiver();
        nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        builder = new NotificationCompat.Builder(context);
        if (title != null) builder.setContentTitle(title);
        if (text != null) builder.setContentText(text);
        builder.setAutoCancel(false);
        builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), FileUtils.getDrawableId(context, "ic_launcher")));
        // Ongoing stays set through progress and finish; only onErrorNotification clears it.
        builder.setOngoing(true);
        builder.setPriority(NotificationCompat.PRIORITY_MAX);
        builder.setSmallIcon(FileUtils.getDrawableId(context, "ic_launcher"), 0);
        // Indeterminate bar until the first updateNotification call gives a real value.
        builder.setProgress(100, 100, true);
        nm.notify(id, builder.build());
    }

    /**
     * 更新通知栏进度
     *
     * @param progress 进度0~100
     */
    public void updateNotification(int progress, String text) {
        // Values of 100 and above draw a full bar, so 130 draws 100. The text below still shows
        // the raw value, so it reads 130%.
        if (progress < 100) {
            builder.setProgress(100, progress, false);
        } else if (progress >= 100) {
            builder.setProgress(100, 100, false);
        }
        Intent progressIntent = new Intent(CLICK_ONPROGRESS);
        progressIntent.putExtra("notificationId", id);
        // All three state intents share the request code id; their differing actions keep them
        // apart, and FLAG_UPDATE_CURRENT refreshes the extra.
        PendingIntent progressPendingIntent = PendingIntent.getBroadcast(context, id, progressIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(progressPendingIntent);

        // Example: text "Downloading" with progress 42 gives "Downloading 42%"; null or empty text
        // gives "42%".
        text = TextUtils.isEmpty(text) ? "" : text + " ";
        builder.setContentText(text + progress + "%");
        nm.notify(id, builder.build());
    }

    /**
     * 更新完成时
     *
     * @param ticker 通知栏文字
     * @param text   通知栏内容
     */
    public void finishNotification(String ticker, String text) {
        Intent finishIntent = new Intent(CLICK_ONFINISH);
        finishIntent.putExtra("notificationId", id);
        PendingIntent finishPendingIntent = PendingIntent.getBroadcast(context, id, finishIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(finishPendingIntent);

        builder.setProgress(100, 100, false);
        if (ticker != null) builder.setTicker(ticker);
        if (text != null) builder.setContentText(text);
        nm.notify(id, builder.build());
    }

    /**
     * 更新出错时
     *
     * @param text 通知栏内容
     */
    public void onErrorNotification(String text) {
        Intent errorIntent = new Intent(CLICK_ONERROR);
        errorIntent.putExtra("notificationId", id);
        PendingIntent errorPendingIntent = PendingIntent.getBroadcast(context, id, errorIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(errorPendingIntent);

        // Clearing ongoing lets the user swipe the error notification away.
        builder.setOngoing(false);
        if (text != null) builder.setContentText(text);
        nm.notify(id, builder.build());
    }

    /**
     * 清除显示
     */
    public void cleanNotification() {
        // nm is null if initNotification never ran, in which case only the receiver cleanup
        // happens.
        if (nm != null) nm.cancel(id);
        unregisterClickReceiver();
    }

    private void registerClickReceiver() {
        unregisterClickReceiver();
        receiver = new ClickReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CLICK_ONFINISH);
        intentFilter.addAction(CLICK_ONPROGRESS);
        intentFilter.addAction(CLICK_ONERROR);
        context.registerReceiver(receiver, intentFilter);
    }

    private void unregisterClickReceiver() {
        if (receiver != null) {
            // Any exception from unregistering is ignored and the field is still cleared, so
            // cleanup can be called more than once.
            try {
                context.unregisterReceiver(receiver);
            } catch (Exception e) {
            }
            receiver = null;
        }
    }

    private class ClickReceiver extends BroadcastReceiver {
        @Override public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.d("action:" + action);
            // Every action of this instance's notification is forwarded unchanged, so the listener
            // gets one of the three constants.
            if (listener != null && action != null
                    && intent.getIntExtra("notificationId", -1) == id) listener.onClick(action);

            if (CLICK_ONFINISH.equals(action)) {
            } else if (CLICK_ONPROGRESS.equals(action)) {
            } else if (CLICK_ONERROR.equals(action)) {
            }
        }
    }
}
