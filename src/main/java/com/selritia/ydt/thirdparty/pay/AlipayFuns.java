/*
 * Runs an Alipay payment off the main thread and turns the SDK's answer into a PayConst message
 * for an AlipayListener. pay starts a new thread that calls PayTask, parses the response with
 * handleAlipayResult into the resultStatus, result and memo fields, and then maps resultStatus to
 * onSuccess or onError. The listener, order and result fields are instance state shared between
 * the caller and that thread.
 */
package com.selritia.ydt.thirdparty.pay;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;

/**
 * 支付宝相关功能
 *
 */
public class AlipayFuns {
	private static final String TAG = "AlipayFuns";
	
	private Activity mActivity;
	private String orderInfo;
	/**
	 * Set by the constructor, but replaced by the listener passed to pay.
	 */
	private AlipayListener mAlipayListener;
	
	// 说明支付状态
	private String resultStatus;
	// 说明结果
	private String result;
	// 说明信息
	private String memo;
	
	public AlipayFuns(Activity nActivity, AlipayListener alipayListener) {
		mActivity = nActivity;
		mAlipayListener = alipayListener;
	}
	/**
	 * 支付宝支付功能实现
	 * 
	 * @param aliPayListener
	 * @param payInfo
	 */	
	public void pay(final AlipayListener aliPayListener, final String payInfo) {
		// A later call to pay overwrites these fields, and the worker thread reads them when it
		// runs.
		this.mAlipayListener = aliPayListener;
		this.orderInfo = payInfo;
		
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				try {
					Log.d(TAG, "orderInfo:" + orderInfo);
					PayTask aliPay = new PayTask(mActivity);
					// Blocks until the payment ends, which is why this runs on its own thread;
					// true asks the SDK to show its loading view.
					String response = aliPay.pay(orderInfo, true);
					handleAlipayResult(response);

					Log.d(TAG, "支付结果返回码:" + resultStatus);
					Log.d(TAG, "支付结果返回码的含义:9000订单支付成功," + "8000正在处理中," + "4000订单支付失败,"
							+ "6001用户中途取消," + "6002网络连接出错...");

					// An unparsed status stays null on first use and falls to the last branch as
					// ALIPAY_PAY_FAILED.
					if (TextUtils.equals(resultStatus, "9000")) {
						// 得到交易成功标识
						mAlipayListener.onSuccess(PayConst.ALIPAY_PAY_SUCCESS);
					} else if (TextUtils.equals(resultStatus, "4000")) {
//						4000 表示支付失败
						mAlipayListener.onError(PayConst.ALIPAY_PAY_EXCEOTION);
					} else if (TextUtils.equals(resultStatus, "4001")) {
//						4001 表示客户端的参数错误
						mAlipayListener.onError(PayConst.ALIPAY_DATA_UNCORRECT);
					} else if (TextUtils.equals(resultStatus, "4003")) {
//						4003 表示该用户账户不可用
						mAlipayListener.onError(PayConst.ALIPAY_USER_UNENABLED);
					} else if (TextUtils.equals(resultStatus, "4004")) {
//						4004 表示用户已经解除绑定
						mAlipayListener.onError(PayConst.ALIPAY_USER_DISBIND);
					} else if (TextUtils.equals(resultStatus, "4005")) {
//						4005 表示绑定失败
						mAlipayListener.onError(PayConst.ALIPAY_BIND_FAILED);
					} else if (TextUtils.equals(resultStatus, "4006")) {
//						4006 表示订单支付失败 
						mAlipayListener.onError(PayConst.ALIPAY_ORDER_FAILED);
					} else if (TextUtils.equals(resultStatus, "6000")) {
//						6000 支付服务正在进行升级操作
						mAlipayListener.onError(PayConst.ALIPAY_ALIPAY_UPDATING);
					} else if (TextUtils.equals(resultStatus, "6001")) {
//						6001 表示支付过程中取消支付
						mAlipayListener.onError(PayConst.ALIPAY_PAY_CANCEL);
					} else if (TextUtils.equals(resultStatus, "6002")) {
//						6002 网络连接出错
						mAlipayListener.onError(PayConst.ALIPAY_NETWORK_EXCEPTION);
					} else if (TextUtils.equals(resultStatus, "8000")) {
//						8000 表示正在处理中
						mAlipayListener.onError(PayConst.ALIPAY_PAY_RUNNING);
					} else {
						// 其他值就可以判断为支付失败
						mAlipayListener.onError(PayConst.ALIPAY_PAY_FAILED);
					}

				} catch (Exception e) {
					// After an exception the listener is not called at all.
					e.printStackTrace();
					Log.e(TAG, "pay Exception:" + e.toString());
				}
			}
		};
		// 在子线程中调用
		Thread payThread = new Thread(payRunnable);
		// The listener's methods run on this new thread, not the UI thread.
		payThread.start();
	}
	
	/**
	 * 处理支付宝的支付结果
	 * 
	 * @param source
	 */
	private void handleAlipayResult(String source) {
		// A null or empty response leaves all three fields as they were.
		if (TextUtils.isEmpty(source)) {
			return;
		}
		
		// Expects key={value} pairs separated by semicolons, e.g.
		// resultStatus={9000};memo={};result={...}.
		String[] resultParams = source.split(";");
		for (String resultParam : resultParams) {
			if (resultParam.startsWith("resultStatus")) {
				resultStatus = gatValue(resultParam, "resultStatus");
			}
			if (resultParam.startsWith("result")) {
				result = gatValue(resultParam, "result");
			}
			if (resultParam.startsWith("memo")) {
				memo = gatValue(resultParam, "memo");
			}
		}
	}

	/**
	 * 解析结果
	 * 
	 * @param content
	 * @param key
	 * @return
	 */
	private String gatValue(String content, String key) {
		// For resultStatus={9000}, the prefix resultStatus={ is 14 characters long and starts at
		// 0, and the last } is at index 18, so the value is 9000.
		String prefix = key + "={";
		return content.substring(content.indexOf(prefix) + prefix.length(),
				content.lastIndexOf("}"));
	}
	
	/**
	 * 支付宝支付回调接口
	 * 
	 */
	public interface AlipayListener {
		/**
		 * 支付成功
		 * 
		 * @param message
		 */
		public void onSuccess(String message);

		/**
		 * 支付错误
		 * 
		 * @param message
		 */
		public void onError(String message);
	}
}
