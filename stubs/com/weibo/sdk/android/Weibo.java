// Stand-in for the old Weibo OAuth SDK: sign-in (anthorize, the SDK's spelling) succeeds at once
// with a token made for this app, as the authorisation dialog returns it.
package com.weibo.sdk.android;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.UUID;

public class Weibo {
    private static final long EXPIRES_IN_SECONDS = 30L * 24 * 3600;
    private static Weibo instance;
    private final String appKey;
    private final String redirectUrl;
    private final String scope;

    private Weibo(String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
        this.redirectUrl = redirectUrl;
        this.scope = scope;
    }

    public static synchronized Weibo getInstance(String appKey, String redirectUrl, String scope) {
        if (instance == null || !TextUtils.equals(instance.appKey, appKey)) {
            instance = new Weibo(appKey, redirectUrl, scope);
        }
        return instance;
    }

    public void anthorize(Context context, WeiboAuthListener listener) {
        if (TextUtils.isEmpty(appKey)) {
            listener.onWeiboException(new WeiboException("no app key"));
            return;
        }
        Bundle values = new Bundle();
        values.putString("access_token", UUID.nameUUIDFromBytes((appKey + scope + System.nanoTime()).getBytes()).toString());
        values.putString("expires_in", String.valueOf(EXPIRES_IN_SECONDS));
        listener.onComplete(values);
    }
}
