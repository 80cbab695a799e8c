// Stand-in for the Alipay secure payment service (com.alipay.android.app), through which NLPayer pays
// an order. That service is a billing service that cannot be had here: it answers unpaid, whatever
// the order, as when the user leaves the payment (status 6001).
package com.alipay;

import android.app.Activity;
import android.os.Handler;

public class NLPayer {

	/**
	 * Starts the payment and returns true; the service's answer, "resultStatus={..};memo={..};
	 * result={..}", reaches handler as message what.
	 */
	public boolean pay(String orderInfo, Handler handler, int what, Activity activity) {
		String result = "resultStatus={6001};memo={用户中途取消};result={}";
		handler.obtainMessage(what, result).sendToTarget();
		return true;
	}

}
