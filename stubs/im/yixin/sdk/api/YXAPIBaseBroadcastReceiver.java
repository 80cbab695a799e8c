// Stand-in for the Yixin SDK receiver of Yixin's start broadcast.
package im.yixin.sdk.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import im.yixin.sdk.channel.YXMessageProtocol;

public abstract class YXAPIBaseBroadcastReceiver extends BroadcastReceiver {
    public static final String ACTION_YIXIN_START = "im.yixin.sdk.action.YIXIN_START";
    static final String EXTRA_APP_ID = "yixin_app_id";

    protected abstract String getAppId();

    protected abstract void onAfterYixinStart(YXMessageProtocol message);

    @Override
    public void onReceive(Context context, Intent intent) {
        String appId = intent.getStringExtra(EXTRA_APP_ID);
        onAfterYixinStart(new YXMessageProtocol(appId != null ? appId : getAppId()));
    }
}
