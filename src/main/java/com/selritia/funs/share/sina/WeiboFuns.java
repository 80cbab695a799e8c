/*
 * Native extension function that starts a Weibo share from the host AIR runtime. call reads seven
 * arguments, then clears the stored access token (type 0), opens WeiboActivity when the saved
 * token is valid, or else runs web authorization, whose listener saves a fresh valid token and
 * then opens WeiboActivity. The FREContext is kept in a static field so WeiboActivity can send
 * status events and look up resource ids through the static helpers.
 */
package com.selritia.funs.share.sina;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.util.AccessTokenKeeper;

public class WeiboFuns implements FREFunction {
	/** 微博 Web 授权类，提供登陆等功能 */
	public Weibo mWeibo;
	
	/** 封装了 "access_token"，"expires_in"  */
	private Oauth2AccessToken mAccessToken;

	private static final String APP_KEY = "YOUR_APP_KEY";

    /**
     * 授权回调页。
     */
    private static final String REDIRECTURL = "http://www.sina.com.cn";

    /**
     * OAuth2.0 授权申请的 Scope 权限，用逗号分隔。
     */
    private static final String SCOPE =
            "email,direct_messages_read,direct_messages_write,"
            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
            + "follow_app_official_microblog," + "invitation_write";
	
	private String imgUrl;
	private String text;
	private String title = null;
	private String description = null;
	private String actionUrl = null;
	private String dataUrl = null;
	private int type;
	private Context context;
	
	/**
	 * Set on each call; until then callbackFlash does nothing and getResourceId returns 0.
	 */
	protected static FREContext mContext;
	
	private static final String TAG = "sina";

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		mContext = context;
		this.context = mContext.getActivity();
		mWeibo = Weibo.getInstance(APP_KEY, REDIRECTURL, SCOPE);
		// Reads the token saved by an earlier authorization; its validity chooses the branch
		// below.
		mAccessToken = AccessTokenKeeper.readAccessToken(this.context);
		try {
			//构建数据和参数
			type = args[0].getAsInt();
			text = args[1].getAsString();
			imgUrl = args[2].getAsString();
			title = args[3].getAsString();
			description = args[4].getAsString();
			actionUrl = args[5].getAsString();
			dataUrl = args[6].getAsString();
			
			Log.i(TAG,"type:  "+type+"\ntext:  "+text+"\nimgUrl "+imgUrl+ "\ntitle  "+title+"\nactionUrl   "+actionUrl);
			
			//判断授权状态
			// Type 0 clears the stored token, valid or not, instead of sharing.
			if (mAccessToken.isSessionValid() || type == 0) {
				if (type == 0) {
					Log.i(TAG, "token清除中");
					AccessTokenKeeper.clear(this.context);
				} else {
					Log.i(TAG, "token可用，可以发送微博了");
					SendWeibo();
				}
			} else {
				mWeibo.anthorize(this.context, new AuthDialogListener());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Always returns null to the caller; results reach the host only as status events.
		return null;
	}

	public static void callbackFlash(String event, String message){
		if(mContext!=null){
			mContext.dispatchStatusEventAsync(event, message);
		}
	}
	
	public static int getResourceId(String name) {
		if (mContext != null) {
			return mContext.getResourceId(name);
		} else {
			return 0;
		}
	}
	
    private void SendWeibo(){
    	// The bundle keys must match the ones WeiboActivity.init reads.
    	Intent intent = new Intent(mContext.getActivity(),WeiboActivity.class);
    	Bundle bundle = new Bundle();
    	bundle.putInt("type", type);
    	bundle.putString("imgUrl", imgUrl);
    	bundle.putString("text", text);
    	bundle.putString("title", title);
    	bundle.putString("description", description);
    	bundle.putString("actionUrl", actionUrl);
    	bundle.putString("dataUrl", dataUrl);
    	intent.putExtras(bundle);
    	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    	mContext.getActivity().startActivity(intent);
    }
	
	class AuthDialogListener implements WeiboAuthListener {
		
        @Override
        public void onComplete(Bundle values) {
            // Builds the token from the returned strings; if it is not valid it is neither saved
            // nor used, and no event is reported.
            String token = values.getString("access_token");
            String expires_in = values.getString("expires_in");
            mAccessToken = new Oauth2AccessToken(token, expires_in);
            if (mAccessToken.isSessionValid()) {
                // 保存 Token
                AccessTokenKeeper.keepAccessToken(context, mAccessToken);
                SendWeibo();
            }
        }

        @Override
        public void onCancel() {
        	// Cancellation and the two error callbacks report an event but start no share.
        	callbackFlash("SINA_AUTH_CANCEL", "");
        }

        @Override
        public void onError(WeiboDialogError e) {
        	callbackFlash("SINA_AUTH_ERROR", e.getMessage());
            e.printStackTrace();
        }

        @Override
        public void onWeiboException(WeiboException e) {
        	callbackFlash("SINA_AUTH_EXCEPTION", e.getMessage());
            e.printStackTrace();
        }
    }
}
