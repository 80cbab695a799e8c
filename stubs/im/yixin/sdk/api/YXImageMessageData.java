// Stand-in for the Yixin SDK share content YXImageMessageData.
package im.yixin.sdk.api;

import android.text.TextUtils;

public class YXImageMessageData implements YXMessage.YXMessageData {
    public String imagePath;

    @Override
    public boolean checkArgs() {
        return !TextUtils.isEmpty(imagePath);
    }
}
