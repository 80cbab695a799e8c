// Stand-in for the Weibo SDK text content.
package com.sina.weibo.sdk.api;

import android.text.TextUtils;

public class TextObject extends BaseMediaObject {
    public String text;

    @Override
    public boolean checkArgs() {
        return !TextUtils.isEmpty(text);
    }
}
