// Stand-in for the Weibo SDK share message (text, image and media parts).
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;

    public boolean checkArgs() {
        if (textObject == null && imageObject == null && mediaObject == null) {
            return false;
        }
        return (textObject == null || textObject.checkArgs()) && (imageObject == null || imageObject.checkArgs())
                && (mediaObject == null || mediaObject.checkArgs());
    }
}
