package com.selritia.ydt.thirdparty.share;

/**
 * Reports the single outcome of a share back to its caller.
 */
public interface ShareCallback
{
	/**
	 * 分享成功
	 */
	void onShareSuccess();

	/**
	 * 分享失败
	 * @param errorCode  错误码
	 * @param errorMsg  错误说明
	 */
	void onShareFail(String errorCode, String errorMsg);
}
