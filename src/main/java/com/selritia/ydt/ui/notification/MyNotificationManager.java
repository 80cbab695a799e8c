/*
 * Shows one progress notification per instance and reacts to taps on it. The constructor picks an
 * id from the clock. init registers a broadcast receiver and builds the notification with a
 * content intent carrying that id, and the update methods post progress under the same id. A tap
 * broadcasts ACTION_CLICK, and the receiver checks the id before calling actionForClick. That
 * method uses the last progress and the values from setClickToastOnProgress and
 * setClickOpenFileOnEnd to either show a toast or install the file. cancelNotify removes the
 * notification and the receiver.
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

import com.selritia.ydt.utils.FileUtils;
import com.selritia.ydt.utils.Logger;
import com.selritia.ydt.utils.ToastUtils;
import com.selritia.ydt.utils.Utils;

import java.io.File;

/**
 * Android 状态栏通知管理器
 */
public class MyNotificationManager {

    private final static String ACTION_CLICK = "com.notification.intent.action.Click";

    private final static String ACTION_DELETE = "com.notification.intent.action.Delete";

    private final static String ACTION_BUTTON = "com.notification.intent.action.ButtonClick";

    private NotificationCompat.Builder mBuilder;

    private NotificationManager mNotificationManager;

    /**
     * Last value given to either update method; actionForClick compares it with 100 to tell a
     * finished download from one still in progress.
     */
    private int mCurrentProgress;

    private Context mContext;

    private ClickReceiver mClickReceiver;

    /**
     * Read only on a tap once progress is exactly 100, and only when mOpenFile is true.
     */
    private File mFile;

    private boolean mOpenFile;

    /**
     * Shown on any tap while progress is not 100; stays null until setClickToastOnProgress is
     * called.
     */
    private String mToastText;

    public int getId() {
        return id;
    }

    private int id;

    /**
     * 初始化
     * 
     * @param context
     */
    public MyNotificationManager(Context context) {
        mContext = context;
        // The cast keeps the low 32 bits of the millisecond clock, so the id may be negative, and
        // two instances made in the same millisecond get the same id.
        id = (int) System.currentTimeMillis();
    }

    /**
     * Must be called before any other method, since they all use mBuilder and
     * mNotificationManager. Pair it with cancelNotify, which unregisters the receiver; a second
     * call replaces the first receiver.
     */
    public void init() {
        registerClickReceiver();
        mNotificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(ACTION_CLICK);
        // Every instance's receiver gets this action; the id tells each one whether its own
        // notification was tapped.
        intent.putExtra("notificationId", id);
        // Using the id as request code gives each instance its own PendingIntent, and
        // FLAG_UPDATE_CURRENT refreshes the extra if one with the same code and action already
        // exists.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, id,  intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder = new NotificationCompat.Builder(mContext)
                .setAutoCancel(false)
                .setLargeIcon(
                        BitmapFactory.decodeResource(mContext.getResources(),
                                FileUtils.getDrawableId(mContext, "ic_launcher")))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setSmallIcon(FileUtils.getDrawableId(mContext, "ic_launcher"), 0)
                .setContentIntent(pendingIntent);
    }

    /**
     * 在UI线程中软件更新进度
     * 
     * @param progress
     *            进度条(0-100)
     */
    public void updateProgressOnUiThread(final int progress) {
        // Stored on the calling thread before the post, so a tap handled before the runnable runs
        // already sees the new value.
        mCurrentProgress = progress;
        Utils.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mBuilder.setProgress(100, progress, false);
                if (progress == 100) {
                    mBuilder.setProgress(100, 100, false);
                }
                mNotificationManager.notify(id, mBuilder.build());
            }
        });
    }
    
    /**
     * Same as updateProgressOnUiThread, but it builds and notifies on the caller's thread.
     */
    public void updateProgress(final int progress) {
        mCurrentProgress = progress;
        mBuilder.setProgress(100, progress, false);
        if (progress == 100) {
            mBuilder.setProgress(100, 100, false);
        }
        mNotificationManager.notify(id, mBuilder.build());
    }

    public void setClickDelete() {
        Intent deleteIntent = new Intent(ACTION_DELETE);
        // Shares the request code with the content intent but differs in action, so it is a
        // separate PendingIntent; FLAG_ONE_SHOT lets it fire once.
        PendingIntent deletePendingIntent = PendingIntent.getBroadcast(
                mContext, id, deleteIntent,
                PendingIntent.FLAG_ONE_SHOT);
        mBuilder.setDeleteIntent(deletePendingIntent);
        mNotificationManager.notify(id, mBuilder.build());
    }
    /**
     * 设置通知标题
     * 
     * @param title
     */
    public void setTitle(String title) {
        mBuilder.setContentTitle(title);
    }

    /**
     * 设置通知状态文字
     * 
     * @param ticker
     */
    public void setTicker(String ticker) {
        mBuilder.setTicker(ticker);
    }

    /**
     * 设置通知状态文字(仅显示一次)
     * 
     * @param ticker
     */
    public void setTickerForOnce(String ticker) {
        mBuilder.setTicker(ticker);
        // Reposts at once so the ticker appears now; the ticker stays in the builder, so later
        // posts carry it as well.
        showNotify();
    }

    /**
     * 设置点击是否可以取消通知
     * 
     * @param autoCancel
     */
    public void setAutoCancel(boolean autoCancel) {
        mBuilder.setAutoCancel(autoCancel);
    }

    public void showNotify() {
        mNotificationManager.notify(id, mBuilder.build());
    }

    public  void setClickToastOnProgress(String text) {
        mToastText = text;
    }

    public  void setClickOpenFileOnEnd(boolean openFile, File file) {
        mOpenFile = openFile;
        mFile = file;
    }

    /**
     * 取消通知
     * 
     * @param id
     *            Notification对应的ID
     */
    public void cancelNotify(int id) {
        // The argument, not this instance's id field, picks the notification to cancel, so pass
        // getId() to remove this one; the receiver is unregistered either way.
        Logger.d("id:" + id);
        mNotificationManager.cancel(id);
        unregisterClickReceiver();
    }

    private void registerClickReceiver() {
        // Drops any earlier receiver so a repeated init leaves only one registered.
        unregisterClickReceiver();
        mClickReceiver = new ClickReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_CLICK);
        intentFilter.addAction(ACTION_DELETE);
        intentFilter.addAction(ACTION_BUTTON);
        mContext.registerReceiver(mClickReceiver, intentFilter);
    }

    private void unregisterClickReceiver() {
        if (mClickReceiver != null) {
            mContext.unregisterReceiver(mClickReceiver);
            mClickReceiver = null;
        }
    }

    private void actionForClick() {
        // Example: at 100 with mOpenFile true, the file's path goes to the installer; at 100 with
        // it false, nothing happens; at 42, the toast text is shown.
        if (mCurrentProgress == 100) {
            if (mOpenFile) {
                Utils.installApk(mContext,
                        mFile.getAbsolutePath());
            }
        } else {
            ToastUtils.showShort(mToastText);
        }
    }

    /**
     * Registered with the context by registerClickReceiver; reads the outer instance's id and
     * click state directly.
     */
    public class ClickReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.d("action:" + action);
            if (ACTION_BUTTON.equals(action)) {

            } else if (ACTION_CLICK.equals(action)
                    && intent.getIntExtra("notificationId", -1) == id) {
                actionForClick();
            }
        }
    }
}
