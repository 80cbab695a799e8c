// Stand-in for the old Weibo OAuth SDK error WeiboException.
package com.weibo.sdk.android;

public class WeiboException extends Exception {
    public WeiboException(String message) {
        super(message);
    }
}
