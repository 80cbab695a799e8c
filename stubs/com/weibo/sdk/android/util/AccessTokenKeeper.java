// Stand-in for the old Weibo OAuth SDK token store, kept in SharedPreferences.
package com.weibo.sdk.android.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.weibo.sdk.android.Oauth2AccessToken;

public final class AccessTokenKeeper {
    private static final String PREFS = "weibo_access_token";

    private AccessTokenKeeper() {
    }

    public static void keepAccessToken(Context context, Oauth2AccessToken token) {
        prefs(context).edit().putString("token", token.getToken()).putLong("expiresTime", token.getExpiresTime()).apply();
    }

    public static Oauth2AccessToken readAccessToken(Context context) {
        Oauth2AccessToken token = new Oauth2AccessToken(prefs(context).getString("token", ""), "0");
        token.setExpiresTime(prefs(context).getLong("expiresTime", 0));
        return token;
    }

    public static void clear(Context context) {
        prefs(context).edit().clear().apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
