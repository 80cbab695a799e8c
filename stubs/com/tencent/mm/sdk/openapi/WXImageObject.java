// Stand-in for the older WeChat SDK image content.
package com.tencent.mm.sdk.openapi;

import java.io.File;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public String imagePath;

    public void setImagePath(String path) {
        imagePath = path;
    }

    @Override
    public boolean checkArgs() {
        return imagePath != null && new File(imagePath).isFile();
    }
}
