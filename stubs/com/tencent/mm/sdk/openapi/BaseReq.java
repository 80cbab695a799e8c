// Stand-in for the older WeChat SDK request base (com.tencent.mm.sdk.openapi).
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();

    public abstract boolean checkArgs();
}
