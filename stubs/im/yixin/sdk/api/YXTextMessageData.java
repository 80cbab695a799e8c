// Stand-in for the Yixin SDK share content YXTextMessageData.
package im.yixin.sdk.api;

import android.text.TextUtils;

public class YXTextMessageData implements YXMessage.YXMessageData {
    public String text;

    @Override
    public boolean checkArgs() {
        return !TextUtils.isEmpty(text);
    }
}
