// Stand-in for the older Weibo SDK entry (WeiboSDK/IWeiboAPI): sendRequest plays the Weibo app,
// which returns the response to the sending activity as a new intent; responseListener reads it.
// A share succeeds when the app is registered and the message is valid.
package com.sina.weibo.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sina.weibo.sdk.api.BaseRequest;
import com.sina.weibo.sdk.api.BaseResponse;
import com.sina.weibo.sdk.api.IWeiboAPI;
import com.sina.weibo.sdk.api.IWeiboHandler;
import com.sina.weibo.sdk.api.SendMultiMessageToWeiboRequest;

public final class WeiboSDK {
    private static final String EXTRA_ERR = "wb_resp_errcode";
    private static final String EXTRA_MSG = "wb_resp_errmsg";

    private WeiboSDK() {
    }

    public static IWeiboAPI createWeiboAPI(Context context, final String appKey) {
        return new IWeiboAPI() {
            private boolean registered;

            @Override
            public boolean isWeiboAppInstalled() {
                // Always true in this stub, whereas the Weibo SDK checks whether the Weibo app is
                // on the device.
                return true;
            }

            @Override
            public boolean isWeiboAppSupportAPI() {
                // Also fixed to true here, whatever Weibo app version is installed.
                return true;
            }

            @Override
            public boolean registerApp() {
                registered = !TextUtils.isEmpty(appKey);
                return registered;
            }

            @Override
            public boolean sendRequest(Activity activity, BaseRequest request) {
                boolean ok = registered && request instanceof SendMultiMessageToWeiboRequest
                        && ((SendMultiMessageToWeiboRequest) request).multiMessage != null
                        && ((SendMultiMessageToWeiboRequest) request).multiMessage.checkArgs();
                activity.startActivity(new Intent(activity, activity.getClass())
                        .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).putExtra(EXTRA_ERR, ok ? 0 : 2)
                        .putExtra(EXTRA_MSG, ok ? "" : registered ? "invalid message" : "app not registered"));
                return true;
            }

            @Override
            public boolean responseListener(Intent intent, IWeiboHandler.Response handler) {
                if (intent == null || !intent.hasExtra(EXTRA_ERR)) {
                    return false;
                }
                BaseResponse response = new BaseResponse();
                response.errCode = intent.getIntExtra(EXTRA_ERR, 2);
                response.errMsg = intent.getStringExtra(EXTRA_MSG);
                handler.onResponse(response);
                return true;
            }
        };
    }
}
