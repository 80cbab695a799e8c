// Stand-in for the older WeChat SDK music content.
package com.tencent.mm.sdk.openapi;

import android.text.TextUtils;

public class WXMusicObject implements WXMediaMessage.IMediaObject {
    public String musicUrl;
    public String musicLowBandUrl;

    @Override
    public boolean checkArgs() {
        return !TextUtils.isEmpty(musicUrl) || !TextUtils.isEmpty(musicLowBandUrl);
    }
}
