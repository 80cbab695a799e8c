/*
 * Broadcast receiver for the Yixin SDK that holds the Yixin app ID in a static field. setKey fills
 * it from app code, getAppId hands it to the SDK, and each Yixin start broadcast overwrites it
 * with the ID carried by that message.
 */
package air.com.selritia.ydt.yxapi;

import com.selritia.ydt.utils.Logger;

import im.yixin.sdk.api.YXAPIBaseBroadcastReceiver;
import im.yixin.sdk.channel.YXMessageProtocol;

/**
 * 接收易信启动广播，提供并记录易信AppId
 */

public class YXAppRegister extends YXAPIBaseBroadcastReceiver{

    private static String key;

    public static String getKey() {
        return key;
    }

    public static void setKey(String key) {
        YXAppRegister.key = key;
    }

    @Override
    protected String getAppId() {
        Logger.d("getAppId:"+key);
        return key;
    }


    @Override
    protected void onAfterYixinStart(YXMessageProtocol message) {
        // 易信启动后记录APPID
        key=message.getAppId();
        Logger.d("AppId:"+key);
    }

}
