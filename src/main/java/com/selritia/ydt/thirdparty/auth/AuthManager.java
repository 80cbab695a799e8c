/*
 * Holds one shared instance that stores a listener and an app key, builds a WXAuth with that key
 * for each login or logout request, and forwards outcomes to the listener. Callers set the key and
 * the callback before sendRequest, because each request reads mKey at that moment. Outcome reports
 * are dropped when no callback is set.
 */
package com.selritia.ydt.thirdparty.auth;

import android.content.Context;

public class AuthManager
{
	/**
	 * String codes handed to AuthCallback.onAuthFail as the error argument; WXAuth sends the
	 * WECHAT_* codes and LOGIN_FAILED.
	 */
	public static final String LOGIN_SUCCESS = "LOGIN_SUCCESS";	
	public static final String LOGIN_CANCEL = "LOGIN_CANCEL";
	public static final String LOGIN_AUTH_DENIED = "LOGIN_AUTH_DENIED";
	public static final String LOGIN_FAILED = "LOGIN_FAILED";
	public static final String LOGIN_ERROR = "LOGIN_ERROR";
	public static final String LOGIN_SENT_FAILED = "LOGIN_SENT_FAILED";
	public static final String WEIBO_APP_UNINSTALLED = "WEIBO_APP_UNINSTALLED";
	public static final String WEIBO_APP_UNSUPPORT = "WEIBO_APP_UNSUPPORT";
	public static final String WECHAT_APP_UNINSTALLED = "WECHAT_APP_UNINSTALLED";
	public static final String WECHAT_APP_UNSUPPORT = "WECHAT_APP_UNSUPPORT";
	public static final String TENCENT_APP_UNINSTALLED = "TENCENT_APP_UNINSTALLED";
	public static final String TENCENT_APP_UNSUPPORT = "TENCENT_APP_UNSUPPORT";
	public static final String YIXIN_APP_UNINSTALLED = "YIXIN_APP_UNINSTALLED";
	public static final String YIXIN_APP_UNSUPPORT = "YIXIN_APP_UNSUPPORT";
	
	public static final int ACTION_LOGIN = 1;
	public static final int ACTION_LOGOUT = 2;
	
	private static AuthManager instance;
	private AuthCallback mCallback;
	private String mKey;
	
	private AuthManager()
	{
		
	}
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static AuthManager getInstance()
	{
		if (instance == null)
		{
			instance = new AuthManager();
		}
		return instance;
	}
	
	public void setCallback(AuthCallback callback)
	{
		this.mCallback = callback;
	}
	
	public AuthCallback getCallback()
	{
		return this.mCallback;
	}
	
	public void setKey(String key)
	{
		this.mKey = key;
	}
	
	public String getKey()
	{
		return this.mKey;
	}
	
	public void sendSuccessCallback(String result)
	{
		if (mCallback != null)
		{
			mCallback.onAuthSuccess(result);
		}
	}
	
	public void sendFailCallback(String error, String result)
	{
		if (mCallback != null)
		{
			mCallback.onAuthFail(error, result);
		}
	}
	
	/**
	 * Each call builds a fresh WXAuth, which creates and registers the WeChat API with mKey before
	 * acting. An action value other than ACTION_LOGIN or ACTION_LOGOUT does nothing.
	 */
	public void sendRequest(Context ctx, int action)
	{
		WXAuth wx = new WXAuth(ctx, mKey);
		switch(action)
		{
		case ACTION_LOGIN:
			wx.login();
			break;
		case ACTION_LOGOUT:
			wx.logout();
			break;
		}

	}

}
