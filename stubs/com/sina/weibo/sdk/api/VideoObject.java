// Stand-in for the older Weibo SDK video content.
package com.sina.weibo.sdk.api;

import android.text.TextUtils;

public class VideoObject extends BaseMediaObject {
    public String dataUrl;
    public int duration;

    @Override
    public boolean checkArgs() {
        return super.checkArgs() || !TextUtils.isEmpty(dataUrl);
    }
}
