/*
 * Holds the message strings that the payment code passes to its listeners, each equal to its own
 * constant name so that receivers can compare against these fields. Also holds a WeChat key shared
 * by the whole process.
 */
package com.selritia.ydt.thirdparty.pay;

public class PayConst {
	
	public static final String ALIPAY_CHECK_TRUE = "ALIPAY_CHECK_TRUE";
	public static final String ALIPAY_CHECK_FALSE = "ALIPAY_CHECK_FALSE";
	public static final String ALIPAY_CHECK_FAILED = "ALIPAY_CHECK_FAILED";
	/**
	 * AlipayFuns sends these nine, in order, for statuses 4001, 4003, 4004, 4005, 4006, 6000,
	 * 6001, 6002 and 8000.
	 */
	public static final String ALIPAY_DATA_UNCORRECT = "ALIPAY_DATA_UNCORRECT";
	public static final String ALIPAY_USER_UNENABLED = "ALIPAY_USER_UNENABLED";
	public static final String ALIPAY_USER_DISBIND = "ALIPAY_USER_DISBIND";
	public static final String ALIPAY_BIND_FAILED = "ALIPAY_BIND_FAILED";
	public static final String ALIPAY_ORDER_FAILED = "ALIPAY_ORDER_FAILED";
	public static final String ALIPAY_ALIPAY_UPDATING = "ALIPAY_ALIPAY_UPDATING";
	public static final String ALIPAY_PAY_CANCEL = "ALIPAY_PAY_CANCEL";
	public static final String ALIPAY_NETWORK_EXCEPTION = "ALIPAY_NETWORK_EXCEPTION";
	public static final String ALIPAY_PAY_RUNNING = "ALIPAY_PAY_RUNNING";
	
	
	public static final String ALIPAY_PARTNER_ERROR = "ALIPAY_PARTNER_ERROR";
	public static final String ALIPAY_ORDERINFO_ARGSERROR = "ALIPAY_ORDERINFO_ARGSERROR";
	public static final String ALIPAY_SERVICE_UNINSTALLED = "ALIPAY_SERVICE_UNINSTALLED";
	/**
	 * AlipayFuns sends this for status 4000.
	 */
	public static final String ALIPAY_PAY_EXCEOTION = "ALIPAY_PAY_EXCEOTION";
	public static final String ALIPAY_SYSTEM_EXCEPTION = "ALIPAY_SYSTEM_EXCEPTION";
	/**
	 * Sent for any status not matched above, including one that was never parsed.
	 */
	public static final String ALIPAY_PAY_FAILED = "ALIPAY_PAY_FAILED";
	/**
	 * The only value AlipayFuns passes to onSuccess, for status 9000.
	 */
	public static final String ALIPAY_PAY_SUCCESS = "ALIPAY_PAY_SUCCESS";
	
	public static final String WECHAT_PAY_SUCCESS = "WECHAT_PAY_SUCCESS";// 微信支付成功
	public static final String WECHAT_PAY_FAILED = "WECHAT_PAY_FAILED";// 微信支付失败
	public static final String WECHAT_PAY_CANCEL = "WECHAT_PAY_CANCEL";// 微信支付取消
	public static final String WECHAT_PAY_ERROR = "WECHAT_PAY_ERROR";// 错误
	public static final String WECHAT_ERR_UNSUPPORT = "WECHAT_ERR_UNSUPPORT";// 不支持错误
	public static final String WECHAT_APP_ALLSUPPORT = "WECHAT_APP_ALLSUPPORT";// 完全支持微信支付
	public static final String WECHAT_APP_UNINSTALLED = "WECHAT_APP_UNINSTALLED";// 未安装微信客户端
	public static final String WECHAT_APP_UNSUPPORT = "WECHAT_APP_UNSUPPORT";// 不支持微信支付
	public static final String WECHAT_ORDERINFO_ARGSERROR = "WECHAT_ORDERINFO_ARGSERROR";// 参数错误
	
	/**
	 * Static, so one value is shared by all callers; reads before setWechatKey return null.
	 */
	private static String wechatKey;

	/**
	 * @return the wechatKey
	 */
	public static String getWechatKey() {
		return wechatKey;
	}

	/**
	 * @param weixinKey
	 *            the wechatKey to set
	 */
	public static void setWechatKey(String weixinKey) {
		PayConst.wechatKey = weixinKey;
	}
	

}
