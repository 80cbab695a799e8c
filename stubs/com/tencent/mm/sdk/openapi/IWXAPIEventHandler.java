// Stand-in for the WeChat SDK result handler; both generations' callback forms, as default methods.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
    default void onReq(com.tencent.mm.sdk.modelbase.BaseReq req) {
    }

    default void onResp(com.tencent.mm.sdk.modelbase.BaseResp resp) {
    }

    default void onReq(BaseReq req) {
    }

    default void onResp(BaseResp resp) {
    }
}
