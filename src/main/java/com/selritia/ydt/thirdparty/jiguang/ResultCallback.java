package com.selritia.ydt.thirdparty.jiguang;

/**
 * 结果回调
 * 
 */
public interface ResultCallback {
	/**
	 * 执行结果
	 * 
	 * @param errorCode
	 *            错误代码
	 * @param message
	 *            消息
	 */
	public void onResult(int errorCode, Object message);
}
