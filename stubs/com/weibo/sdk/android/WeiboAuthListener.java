// Stand-in for the old Weibo OAuth SDK sign-in listener.
package com.weibo.sdk.android;

import android.os.Bundle;

public interface WeiboAuthListener {
    void onComplete(Bundle values);

    void onCancel();

    void onError(WeiboDialogError error);

    void onWeiboException(WeiboException exception);
}
