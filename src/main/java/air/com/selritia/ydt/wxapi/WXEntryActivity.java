package air.com.selritia.ydt.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.selritia.funs.share.mm.WeixinFuns;
import com.selritia.funs.share.mm.WeixinMSG;
import com.selritia.ydt.thirdparty.auth.AuthManager;
import com.selritia.ydt.thirdparty.share.ShareManager;
import com.selritia.ydt.utils.Logger;
import com.selritia.ydt.utils.activity.BaseActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Receives WeChat SDK callbacks. It builds an IWXAPI from the static key set beforehand and passes
 * each launching intent to the SDK. Share responses go to ShareManager and login responses go to
 * AuthManager, each with the SDK error code mapped to a string code. Old-API responses go to the
 * WeixinFuns AIR context as status events. Every request and response ends in delayFinish, which
 * clears the key and closes the activity, and the back key is swallowed while the activity is
 * open.
 */
public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    private IWXAPI mIWXAPI;
    /**
     * Static so that setKey can fill it before the SDK starts this activity; delayFinish resets it
     * to null, so it must be set again before each later launch.
     */
    private static String key;

    public static void setKey(String key) {
        WXEntryActivity.key = key;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The false argument turns off the SDK's app signature check.
        mIWXAPI = WXAPIFactory.createWXAPI(this, key, false);

        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent instead of the one that
        // first created this reused activity.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (mIWXAPI != null)
        {
            mIWXAPI.handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Every request type falls to default, so requests are not acted on and the activity just
        // closes.
        switch (req.getType())
        {
        default:
            delayFinish();
            break;
        }
    }

    @Override
    public void onResp(BaseResp resp) {

        Logger.d("微信回调码:errCode:"  + resp.errCode + ",type:" + resp.getType());

        // Type 2 is the SDK's message-send (share) response; type 1 below is the auth (login)
        // response.
        if (resp.getType() == 2) // wechat share
        {
            ShareManager shareManager = ShareManager.getInstance();

            // 判断错误码
            switch (resp.errCode)
            {
            // Each listed error code maps to its own SHARE_* string, for example user cancel
            // becomes SHARE_CANCEL; any other code becomes SHARE_FAILED, and every failure passes
            // null as the detail.
            case BaseResp.ErrCode.ERR_OK:
                Logger.d("微信分享-成功");
                shareManager.sendSuccessCallback();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Logger.d("微信分享-用户取消");
                shareManager.sendFailCallback("SHARE_CANCEL", null);
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Logger.d("微信分享-不能授权");
                shareManager.sendFailCallback("SHARE_AUTH_DENIED", null);
                break;
            case BaseResp.ErrCode.ERR_SENT_FAILED:
                Logger.d("微信分享-发送失败");
                shareManager.sendFailCallback("SHARE_SENT_FAILED", null);
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                Logger.d("微信分享-不支持错误");
                shareManager.sendFailCallback("SHARE_ERROR", null);
                break;

            default:
                Logger.d("微信分享-未知失败");
                shareManager.sendFailCallback("SHARE_FAILED", null);
                break;
            }
        }
        else if (resp.getType() == 1)
        {
            AuthManager authManager = AuthManager.getInstance();

            switch (resp.errCode)
            {
            case BaseResp.ErrCode.ERR_OK:

                // The cast holds because auth responses are SendAuth.Resp; the authorization code
                // in it is handed to AuthManager on success.
                String code = ((SendAuth.Resp) resp).code;
                Logger.d("微信登录-成功");
                authManager.sendSuccessCallback(code);

                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Logger.d("微信登录-用户取消");
                authManager.sendFailCallback("LOGIN_CANCEL", null);
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Logger.d("微信登录-不能授权");
                authManager.sendFailCallback("LOGIN_AUTH_DENIED", null);
                break;
            case BaseResp.ErrCode.ERR_SENT_FAILED:
                Logger.d("微信登录-发送失败");
                authManager.sendFailCallback("LOGIN_SENT_FAILED", null);
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                Logger.d("微信登录-不支持错误");
                authManager.sendFailCallback("LOGIN_ERROR", null);
                break;

            default:
                Logger.d("微信登录-未知失败");
                authManager.sendFailCallback("LOGIN_FAILED", null);
                break;
            }

        }

        // Runs for every response type, including types that match neither branch, so the activity
        // closes after any callback.
        delayFinish();
    }

    /**
     * Overload for the SDK's older BaseResp class. Auth denied has no WeixinMSG constant and is
     * sent as the literal WX_AUTH_DENIED. Any code other than OK, cancel or auth denied becomes
     * WX_SHARE_FAILED.
     */
    @Override
    public void onResp(com.tencent.mm.sdk.openapi.BaseResp resp) {
        // An old-generation answer is to a share that WeixinFuns sent for the AIR caller: it gets the
        // events of the flavour copies (the error codes are those of the new generation).
        String code = resp.errCode == BaseResp.ErrCode.ERR_OK ? WeixinMSG.WX_SHARE_SUCCESS
                : resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? WeixinMSG.WX_SHARE_CANCEL
                : resp.errCode == BaseResp.ErrCode.ERR_AUTH_DENIED ? "WX_AUTH_DENIED" : WeixinMSG.WX_SHARE_FAILED;
        // Sends the event through the static WeixinFuns.mContext, which must already be set when
        // this runs; the mapped value is the event code and the level is empty.
        WeixinFuns.mContext.dispatchStatusEventAsync(code, "");
        delayFinish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning true consumes Back, so the user cannot close the activity before an SDK
        // callback finishes it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
            return true;
        return super.dispatchKeyEvent(event);
    }

    /**
     * Despite the name it finishes at once; the key is cleared first, so a later launch without
     * setKey builds its API with a null key.
     */
    private void delayFinish() {
        setKey(null);
        finish();
    }
}
