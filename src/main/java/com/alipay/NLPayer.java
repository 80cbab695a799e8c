package com.alipay;

import android.app.Activity;
import android.os.Handler;

/**
 * Pays an order through the Alipay secure payment service. That service is a billing service that
 * cannot be had here: it answers unpaid, as when the user leaves the payment (status 6001).
 */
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
