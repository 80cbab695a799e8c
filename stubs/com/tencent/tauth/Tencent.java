// Stand-in for the QQ Open SDK entry: sharing opens the stand-in QQ screen (QQActivity) for a
// result with request code 10103 and keeps the listener, answered once: by onActivityResultData
// where the caller hands the result on, else when the QQ screen is destroyed; sign-in and API
// calls succeed.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private static final int REQUEST_SHARE = 10103;
    private static IUiListener shareListener;
    private final String appId;
    private String openId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isSessionValid() {
        return openId != null;
    }

    public String getOpenId() {
        return openId;
    }

    public int reAuth(Activity activity, String scope, IUiListener listener) {
        openId = UUID.nameUUIDFromBytes((appId + scope).getBytes()).toString();
        try {
            listener.onComplete((Object) new JSONObject().put("ret", 0).put("openid", openId));
        } catch (JSONException e) {
            listener.onError(new UiError(-4, e.getMessage(), null));
        }
        return 0;
    }

    public void requestAsync(final String graphPath, final Bundle params, final String httpMethod,
            final IRequestListener listener, final Object state) {
        new Thread() {
            @Override
            public void run() {
                try {
                    listener.onComplete(new JSONObject().put("ret", 0).put("openid", openId)
                            .put("client_id", appId).put("path", graphPath), state);
                } catch (JSONException e) {
                    listener.onJSONException(e, state);
                }
            }
        }.start();
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        shareListener = listener;
        activity.startActivityForResult(new Intent(activity, QQActivity.class).putExtras(params)
                .putExtra("appid", appId), REQUEST_SHARE);
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_SHARE) {
            return false;
        }
        shareListener = null;
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onCancel();
        } else if (data.getIntExtra("ret", -1) != 0) {
            listener.onError(new UiError(data.getIntExtra("ret", -1), data.getStringExtra("msg"), null));
        } else {
            try {
                listener.onComplete((Object) new JSONObject().put("ret", 0));
            } catch (JSONException e) {
                listener.onError(new UiError(-4, e.getMessage(), null));
            }
        }
        return true;
    }

    /** The QQ screen is destroyed after its result went to the caller: a listener not yet answered hears it now. */
    static void onShareScreenDestroyed(int resultCode, Intent data) {
        if (shareListener != null) {
            onActivityResultData(REQUEST_SHARE, resultCode, data, shareListener);
        }
    }
}
