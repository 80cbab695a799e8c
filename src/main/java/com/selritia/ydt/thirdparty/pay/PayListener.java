package com.selritia.ydt.thirdparty.pay;

/**
 * 支付回调接口
 *
 */
public interface PayListener {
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
