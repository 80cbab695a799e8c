// Stand-in for the WeChat SDK share content WXMusicObject.
package com.tencent.mm.sdk.modelmsg;

import android.text.TextUtils;

public class WXMusicObject implements WXMediaMessage.IMediaObject {
    public String musicLowBandUrl;

    @Override
    public boolean checkArgs() {
        return !TextUtils.isEmpty(musicLowBandUrl);
    }
}
