// Stand-in for the Weibo SDK share handler: shareMessage plays the Weibo app, which returns the
// result to the sharing activity as a new intent; doResultIntent reads it into the callback.
// A share succeeds when the app is registered and the message is valid.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    private static final String EXTRA_RESULT = "wb_share_result";
    private static final int OK = 0;
    private static final int CANCEL = 1;
    private static final int FAIL = 2;
    private final Activity activity;
    private boolean registered;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        registered = WbSdk.getAuthInfo() != null && !TextUtils.isEmpty(WbSdk.getAuthInfo().getAppKey());
        return registered;
    }

    public boolean isWbAppInstalled() {
        return true;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        int result = registered && message != null && message.checkArgs() ? OK : FAIL;
        activity.startActivity(new Intent(activity, activity.getClass())
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra(EXTRA_RESULT, result));
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null || !intent.hasExtra(EXTRA_RESULT)) {
            return;
        }
        switch (intent.getIntExtra(EXTRA_RESULT, FAIL)) {
        case OK:
            callback.onWbShareSuccess();
            break;
        case CANCEL:
            callback.onWbShareCancel();
            break;
        default:
            callback.onWbShareFail();
        }
    }
}
