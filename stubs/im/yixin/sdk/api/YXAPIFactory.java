// Stand-in for the Yixin SDK factory and the Yixin app behind IYXAPI: registerApp is answered by
// Yixin's start broadcast to the app's YXAPIBaseBroadcastReceiver; a share is answered by starting
// the app's <package>.yxapi.YXEntryActivity with the response in extra "_yxmessage_content", which
// handleIntent hands to the activity. A valid share succeeds.
package im.yixin.sdk.api;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class YXAPIFactory {
    static final String EXTRA_CONTENT = "_yxmessage_content";

    private YXAPIFactory() {
    }

    public static IYXAPI createYXAPI(final Context context, final String appId) {
        return new IYXAPI() {
            @Override
            public boolean registerApp() {
                if (TextUtils.isEmpty(appId)) {
                    return false;
                }
                context.sendBroadcast(new Intent(YXAPIBaseBroadcastReceiver.ACTION_YIXIN_START)
                        .setPackage(context.getPackageName()).putExtra(YXAPIBaseBroadcastReceiver.EXTRA_APP_ID, appId));
                return true;
            }

            @Override
            public boolean isYXAppInstalled() {
                // Always true here, unlike the Yixin SDK, which checks whether the Yixin app is
                // installed on the device.
                return true;
            }

            @Override
            public boolean sendRequest(BaseReq req) {
                if (TextUtils.isEmpty(appId) || !(req instanceof SendMessageToYX.Req)) {
                    return false;
                }
                YXMessage message = ((SendMessageToYX.Req) req).message;
                if (message == null || message.messageData == null || !message.messageData.checkArgs()) {
                    return false;
                }
                try {
                    String content = new JSONObject().put("type", req.getType()).put("errCode", 0)
                            .put("transaction", req.transaction).toString();
                    context.startActivity(new Intent().setClassName(context, context.getPackageName() + ".yxapi.YXEntryActivity")
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra(EXTRA_CONTENT, content));
                    return true;
                } catch (JSONException e) {
                    return false;
                }
            }

            @Override
            public boolean handleIntent(Intent intent, IYXAPICallbackEventHandler handler) {
                String content = intent == null ? null : intent.getStringExtra(EXTRA_CONTENT);
                if (content == null) {
                    return false;
                }
                try {
                    JSONObject json = new JSONObject(content);
                    BaseResp resp = json.getInt("type") == 2 ? new SendAuthToYX.Resp() : new SendMessageToYX.Resp();
                    resp.errCode = json.getInt("errCode");
                    resp.errStr = json.optString("errStr", null);
                    resp.transaction = json.optString("transaction", null);
                    handler.onResp(resp);
                    return true;
                } catch (JSONException e) {
                    return false;
                }
            }
        };
    }
}
