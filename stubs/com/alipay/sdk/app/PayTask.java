// Stand-in for the Alipay SDK payment task (billing): it answers unpaid, the cancel status 6001,
// unless a test sets paid.
package com.alipay.sdk.app;

import android.app.Activity;
import android.text.TextUtils;

public class PayTask {
    /** Set by tests alone: the payment then answers paid (9000). */
    public static volatile boolean paid;

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        if (TextUtils.isEmpty(orderInfo)) {
            return "resultStatus={4001};memo={order info missing};result={}";
        }
        if (!paid) {
            return "resultStatus={6001};memo={payment cancelled};result={}";
        }
        return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
    }
}
