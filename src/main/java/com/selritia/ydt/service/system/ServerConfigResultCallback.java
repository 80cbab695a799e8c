/*
 * Receives the server config, or null when fetching or parsing failed.
 */
package com.selritia.ydt.service.system;

import com.selritia.ydt.data.html.ServerAppConfigInfo;

/**
 * 服务器配置数据获取结果回调
 */
public interface ServerConfigResultCallback {
	void onResult(ServerAppConfigInfo configInfo);
}
