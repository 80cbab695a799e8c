/*
 * Receives an authorization outcome: a success result, or an error code plus result.
 */
package com.selritia.ydt.thirdparty.auth;

public interface AuthCallback
{
	public void onAuthSuccess(String result);
	
	public void onAuthFail(String error, String result);
}
