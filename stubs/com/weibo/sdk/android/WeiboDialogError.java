// Stand-in for the old Weibo OAuth SDK error WeiboDialogError.
package com.weibo.sdk.android;

public class WeiboDialogError extends Exception {
    public WeiboDialogError(String message) {
        super(message);
    }
}
