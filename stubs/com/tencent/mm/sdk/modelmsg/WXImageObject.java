// Stand-in for the WeChat SDK share content WXImageObject.
package com.tencent.mm.sdk.modelmsg;

import android.text.TextUtils;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public String imagePath;

    @Override
    public boolean checkArgs() {
        return !TextUtils.isEmpty(imagePath);
    }
}
