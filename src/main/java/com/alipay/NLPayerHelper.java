package com.alipay;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Checks for the Alipay secure payment service, which the payment runs through.
 */
public class NLPayerHelper {
	/** Package of the Alipay secure payment service. */
	static final String SERVICE_PACKAGE = "com.alipay.android.app";
	private Activity mActivity;
	private int mIconResId;

	public NLPayerHelper(Activity activity, int iconResId) {
		mActivity = activity;
		mIconResId = iconResId;
	}

	/** True when the service is installed; otherwise tells the user and returns false. */
	public boolean detect_payService() {
		try {
			mActivity.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			NLBaseHelp.showDialog(mActivity, "提示",
					"请先安装支付宝安全支付服务",
					mIconResId);
			return false;
		}
	}

}
