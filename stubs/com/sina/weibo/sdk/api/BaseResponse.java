// Stand-in for the older Weibo SDK response (0 success, 1 cancel, 2 failed).
package com.sina.weibo.sdk.api;

public class BaseResponse {
    public int errCode;
    public String errMsg;
}
