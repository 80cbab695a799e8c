// Stand-in for the Yixin SDK share content YXMusicMessageData.
package im.yixin.sdk.api;

import android.text.TextUtils;

public class YXMusicMessageData implements YXMessage.YXMessageData {
    public String musicLowBandUrl;

    @Override
    public boolean checkArgs() {
        return !TextUtils.isEmpty(musicLowBandUrl);
    }
}
