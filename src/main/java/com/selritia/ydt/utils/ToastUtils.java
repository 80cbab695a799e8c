/*
 * Shows short or long toast notifications from text or string resources. Each display is posted to
 * the UI thread through Utils.runOnUiThread. All calls reuse one lazily created Toast built on the
 * app context, so a new message replaces the visible one instead of queueing behind it.
 */
package com.selritia.ydt.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import androidx.annotation.StringRes;
import android.widget.Toast;

/**
 * 弹窗工具类
 */
public class ToastUtils {

    /**
     * Filled on first use from AppUtils' app context and kept for later calls.
     */
    private static Context mContext = null;
    /**
     * The single shared Toast; it is created inside the UI-thread runnables via makeToast.
     */
    private static Toast mToast;

    public static void showShort(final String text) {
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = makeToast();
                toast.setText(text);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }

    /**
     * 显示短通知
     *
     * @param resId
     */
    public static void showShort(@StringRes final int resId) {
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = makeToast();
                toast.setText(resId);
                toast.setDuration(Toast.LENGTH_SHORT);
                toast.show();
            }
        });

    }

    /**
     * 显示长通知
     *
     * @param text
     */
    public static void showLong(final String text) {
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = makeToast();
                toast.setText(text);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }

    /**
     * 显示长通知
     *
     * @param resId
     */
    public static void showLong(@StringRes final int resId) {
        Utils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = makeToast();
                toast.setText(resId);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.show();
            }
        });
    }

    /**
     * 取消当前通知
     */
    public static void cancel() {
        // Runs on the calling thread instead of being posted, and does nothing before the first
        // toast has been shown.
        if (null != mToast) mToast.cancel();
    }

    private static Context getContext() {
        if (null == mContext) {
            mContext = AppUtils.getInstance().getAppContext();
        }
        return mContext;
    }

    @SuppressLint("ShowToast")
    private static Toast makeToast() {
        if (mToast == null) {
            // Created with empty text because text and duration are overwritten on every show; the
            // lint check is suppressed since show() is not called here.
            mToast = Toast.makeText(getContext(), "", Toast.LENGTH_SHORT);
        }
        return mToast;
    }
}
