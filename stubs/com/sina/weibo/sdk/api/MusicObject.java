// Stand-in for the older Weibo SDK music content.
package com.sina.weibo.sdk.api;

import android.text.TextUtils;

public class MusicObject extends BaseMediaObject {
    public String dataHdUrl;
    public int duration;

    @Override
    public boolean checkArgs() {
        return super.checkArgs() || !TextUtils.isEmpty(dataHdUrl);
    }
}
