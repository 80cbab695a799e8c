// Stand-in for the Weibo SDK image content.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;
import android.text.TextUtils;

public class ImageObject extends BaseMediaObject {
    public String imagePath;
    public byte[] imageData;

    public void setImageObject(Bitmap bitmap) {
        imageData = toBytes(bitmap);
    }

    /**
     * Unlike the SDK, this stub puts no size limit on imageData.
     */
    @Override
    public boolean checkArgs() {
        return imageData != null || !TextUtils.isEmpty(imagePath);
    }
}
