// Stand-in for the Yixin SDK share content YXWebPageMessageData.
package im.yixin.sdk.api;

import android.text.TextUtils;

public class YXWebPageMessageData implements YXMessage.YXMessageData {
    public String webPageUrl;

    @Override
    public boolean checkArgs() {
        return !TextUtils.isEmpty(webPageUrl);
    }
}
