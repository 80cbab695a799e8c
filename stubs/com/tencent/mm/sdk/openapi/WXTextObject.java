// Stand-in for the older WeChat SDK text content.
package com.tencent.mm.sdk.openapi;

import android.text.TextUtils;

public class WXTextObject implements WXMediaMessage.IMediaObject {
    public String text;

    @Override
    public boolean checkArgs() {
        return !TextUtils.isEmpty(text);
    }
}
