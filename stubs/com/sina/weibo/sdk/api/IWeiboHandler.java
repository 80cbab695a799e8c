// Stand-in for the older Weibo SDK response handler.
package com.sina.weibo.sdk.api;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
