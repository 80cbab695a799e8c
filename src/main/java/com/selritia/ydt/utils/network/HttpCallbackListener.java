/*
 * Callback pair that HttpUtils' asynchronous requests use to report an open response stream or a
 * failure.
 */
package com.selritia.ydt.utils.network;

import java.io.InputStream;

public interface HttpCallbackListener {
	public void onSuccess(int code, InputStream in);
	
	public void onFailure(int code, Exception ex);
}
