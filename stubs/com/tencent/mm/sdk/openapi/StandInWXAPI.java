// Stand-in for the WeChat app behind IWXAPI: it answers each request as WeChat does, by starting
// the app's <package>.wxapi.WXEntryActivity (WXPayEntryActivity for pay) with the response in the
// intent, which handleIntent then hands to the activity. As WeChat does, it refuses every request
// (sendReq returns false) until the app has called registerApp with its id. Sign-in and share
// succeed; pay answers unpaid (user cancel) unless a test sets paid.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelbase.BaseResp.ErrCode;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.UUID;

public class StandInWXAPI implements IWXAPI {
    /** Set by tests alone: WeChat Pay then answers paid. */
    public static boolean paid;

    private static final String EXTRA_TYPE = "wxapi_resp_type";
    private static final String EXTRA_ERR = "wxapi_resp_errcode";
    private static final String EXTRA_TRANSACTION = "wxapi_resp_transaction";
    private static final String EXTRA_CODE = "wxapi_resp_code";
    private static final String EXTRA_OLD = "wxapi_resp_openapi";

    private final Context context;
    private String appId;

    StandInWXAPI(Context context) {
        this.context = context;
    }

    @Override
    public boolean registerApp(String appId) {
        this.appId = appId;
        return !TextUtils.isEmpty(appId);
    }

    @Override
    public void unregisterApp() {
        appId = null;
    }

    @Override
    public boolean isWXAppInstalled() {
        // Always true here, whether or not WeChat is on the device.
        return true;
    }

    @Override
    public boolean isWXAppSupportAPI() {
        return true;
    }

    @Override
    public int getWXAppSupportAPI() {
        // A fixed value, not read from any installed WeChat.
        return 0x21020001;
    }

    @Override
    public boolean sendReq(com.tencent.mm.sdk.modelbase.BaseReq req) {
        if (TextUtils.isEmpty(appId) || !req.checkArgs()) {
            return false;
        }
        int err = ErrCode.ERR_OK;
        Intent answer = answer(req.getType(), req.transaction);
        if (req instanceof SendAuth.Req) {
            SendAuth.Req auth = (SendAuth.Req) req;
            // The sign-in code is made on the device from the app id, scope, state and the clock,
            // so each call gives a new one; WeChat's server does not issue it.
            answer.putExtra(EXTRA_CODE, UUID.nameUUIDFromBytes((appId + auth.scope + auth.state
                    + System.nanoTime()).getBytes()).toString().replace("-", ""));
        } else if (req.getType() == 5 && !paid) {
            err = ErrCode.ERR_USER_CANCEL;
        }
        context.startActivity(answer.putExtra(EXTRA_ERR, err));
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (TextUtils.isEmpty(appId) || !req.checkArgs()) {
            return false;
        }
        // Older-generation requests always come back as a share response with ERR_OK and no
        // further fields.
        context.startActivity(answer(req.getType(), req.transaction).putExtra(EXTRA_OLD, true)
                .putExtra(EXTRA_ERR, BaseResp.ErrCode.ERR_OK));
        return true;
    }

    private Intent answer(int type, String transaction) {
        String entry = context.getPackageName() + ".wxapi." + (type == 5 ? "WXPayEntryActivity" : "WXEntryActivity");
        return new Intent().setClassName(context, entry).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(EXTRA_TYPE, type).putExtra(EXTRA_TRANSACTION, transaction);
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || !intent.hasExtra(EXTRA_TYPE)) {
            return false;
        }
        int type = intent.getIntExtra(EXTRA_TYPE, 0);
        int err = intent.getIntExtra(EXTRA_ERR, 0);
        String transaction = intent.getStringExtra(EXTRA_TRANSACTION);
        if (intent.getBooleanExtra(EXTRA_OLD, false)) {
            BaseResp resp = new SendMessageToWX.Resp();
            resp.errCode = err;
            resp.transaction = transaction;
            handler.onResp(resp);
            return true;
        }
        com.tencent.mm.sdk.modelbase.BaseResp resp;
        if (type == 1) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.code = intent.getStringExtra(EXTRA_CODE);
            resp = auth;
        } else if (type == 5) {
            resp = new PayResp();
        } else {
            resp = new com.tencent.mm.sdk.modelmsg.SendMessageToWX.Resp();
        }
        resp.errCode = err;
        resp.transaction = transaction;
        handler.onResp(resp);
        return true;
    }
}
