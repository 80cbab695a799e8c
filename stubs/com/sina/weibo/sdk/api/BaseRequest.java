// Stand-in for the older Weibo SDK request base.
package com.sina.weibo.sdk.api;

public abstract class BaseRequest {
    public String transaction;
}
