package com.selritia.ydt.service.system;

import com.selritia.ydt.data.html.BridgeInfo;

/**
 * BridgeInfo 结果回调
 */
public interface BridgeInfoResultCallback {
	/**
	 * 返回获取到的BridgeInfo
	 * @param  bridgeInfo
	 */
	public void onResult(BridgeInfo bridgeInfo);
}
