// Stand-in for the older WeChat SDK video content.
package com.tencent.mm.sdk.openapi;

import android.text.TextUtils;

public class WXVideoObject implements WXMediaMessage.IMediaObject {
    public String videoUrl;
    public String videoLowBandUrl;

    @Override
    public boolean checkArgs() {
        return !TextUtils.isEmpty(videoUrl) || !TextUtils.isEmpty(videoLowBandUrl);
    }
}
