// Stand-in for the older Weibo SDK share request.
package com.sina.weibo.sdk.api;

public class SendMultiMessageToWeiboRequest extends BaseRequest {
    public WeiboMultiMessage multiMessage;
}
