/*
 * Wraps the WeChat SDK API for one app key: the constructor creates and registers it, login checks
 * that the client is installed and supports the API before sending an auth request, and logout
 * unregisters. Failures and logout reach AuthManager's callback; a login request that is sent
 * successfully reports nothing from this class.
 */
package com.selritia.ydt.thirdparty.auth;

import air.com.selritia.ydt.wxapi.WXEntryActivity;

import android.content.Context;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXAuth
{
	private Context mContext;
	private String mKey;
	private IWXAPI mIWXAPI;
	public WXAuth(Context context, String key)
	{
		this.mContext = context;
		this.mKey = key;
		
		mIWXAPI = WXAPIFactory.createWXAPI(mContext, mKey, false);  
		mIWXAPI.registerApp(mKey);
	}
	
	public void login()
	{
		AuthManager am = AuthManager.getInstance();
		
		if(!mIWXAPI.isWXAppInstalled())
		{
			am.sendFailCallback(AuthManager.WECHAT_APP_UNINSTALLED, null);
			return;
		}
		
		if(!mIWXAPI.isWXAppSupportAPI())
		{
			am.sendFailCallback(AuthManager.WECHAT_APP_UNSUPPORT, null);
			return;
		}
		// Hands the key to WXEntryActivity before the request goes out.
		WXEntryActivity.setKey(mKey); 

		final SendAuth.Req req = new SendAuth.Req();  
        req.scope = "snsapi_userinfo";  
        req.state = "kyt";  
        if(!mIWXAPI.sendReq(req)){  
        	am.sendFailCallback(AuthManager.LOGIN_FAILED, null);
        }		
	}
	
	public void logout()
	{
		 if(mIWXAPI != null)
		 {
		    	mIWXAPI.unregisterApp();
		 }
		 AuthManager.getInstance().sendSuccessCallback(null);
	}
}
