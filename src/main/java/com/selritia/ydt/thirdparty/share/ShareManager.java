/*
 * Keeps one shared ShareManager that holds the current share parameters and result callback
 * between the screen that starts a share and the code that reports its outcome. A caller sets the
 * params and callback first, then calls sendShare, which logs mParams and starts ShareActivity
 * with them as the "ShareParams" extra. The result comes back through sendSuccessCallback or
 * sendFailCallback, which forward to the stored callback only when one is set. getAppKeyFromConfig
 * maps a platform constant to its key in the config XML and returns "" when none is found.
 */
package com.selritia.ydt.thirdparty.share;

import android.content.Context;
import android.content.Intent;

import com.selritia.ydt.data.html.ConfigXmlInfo;
import com.selritia.ydt.utils.Logger;
import com.selritia.ydt.utils.data.html.ConfigXmlTools;

public class ShareManager {

	/**
	 * 第三方分享平台
	 */
	public static final int SHARE_PLATFORM_TENCENT = 1;// 腾讯(QQ、QQ空间)
	public static final int SHARE_PLATFORM_WECHAT = 2;// 微信(微信好友、微信朋友圈)
	public static final int SHARE_PLATFORM_WEIBO = 3;// 微博
	public static final int SHARE_PLATFORM_YIXIN = 4;// 易信
	
	/**
	 * Type values 1 to 4 overlap the platform values 1 to 4, so a bare int cannot tell a type from
	 * a platform.
	 */
	public static final int SHARE_TYPE_WEBPAGE = 1;// 分享链接
	public static final int SHARE_TYPE_TEXT = 2;// 分享文本
	public static final int SHARE_TYPE_IMAGE = 3;// 分享图片
	public static final int SHARE_TYPE_AUDIO = 4;// 分享音频
	
	/**
	 * Each code's value equals its name. SHARE_FAILED and SHARE_ERROR share a description but are
	 * different strings, so comparisons must use the exact constant.
	 */
	public static final String SHARE_SUCCESS = "SHARE_SUCCESS";// 分享成功
	public static final String SHARE_FINISH = "SHARE_FINISH";// 分享结束
	public static final String SHARE_FAILED = "SHARE_FAILED";// 分享失败
	public static final String SHARE_AUTH_DENIED = "SHARE_AUTH_DENIED";// 分享授权失败
	public static final String SHARE_SENT_FAILED = "SHARE_SENT_FAILED";// 分享发送失败
	public static final String SHARE_CANCEL = "SHARE_CANCEL";// 分享（用户）取消
	public static final String SHARE_PARAM_ERROR = "SHARE_PARAM_ERROR";// 分享参数错误
	public static final String SHARE_ERROR = "SHARE_ERROR";// 分享失败
	public static final String TENCENT_APP_UNINSTALLED = "TENCENT_APP_UNINSTALLED";// 未安装QQ应用
	public static final String TENCENT_APP_UNSUPPORT = "TENCENT_APP_UNSUPPORT";// 不支持的QQ应用版本
	public static final String WECHAT_APP_UNINSTALLED = "WECHAT_APP_UNINSTALLED";// 未安装微信应用
	public static final String WECHAT_APP_UNSUPPORT = "WECHAT_APP_UNSUPPORT";// 不支持的微信应用版本
	public static final String WEIBO_APP_UNINSTALLED = "WEIBO_APP_UNINSTALLED";// 未安装微博应用
	public static final String WEIBO_APP_UNSUPPORT = "WEIBO_APP_UNSUPPORT";// 不支持的微博应用版本
	public static final String YIXIN_APP_UNSUPPORT = "YIXIN_APP_UNSUPPORT";// 不支持的易信应用版本
	public static final String YIXIN_APP_UNINSTALLED = "YIXIN_APP_UNINSTALLED";// 未安装易信应用

	/**
	 * Created lazily by getInstance, and never replaced afterwards; every caller reads and writes
	 * the same params and callback.
	 */
	private static ShareManager instance;
	/**
	 * Holds only the latest setParams value; sendShare sends whatever is here when it is called,
	 * null included.
	 */
	private ShareParams mParams;
	/**
	 * Holds a single listener; a later setCallback replaces the earlier one, and null turns result
	 * reporting off.
	 */
	private ShareCallback mCallback;
	
	private ShareManager() {
	}

	public static ShareManager getInstance() {
		if (instance == null) {
			instance = new ShareManager();
		}
		return instance;
	}

	public void setParams(ShareParams params) {
		this.mParams = params;
	}

	public ShareParams getParams() {
		return this.mParams;
	}

	public void setCallback(ShareCallback callback) {
		this.mCallback = callback;
	}

	public ShareCallback getCallback() {
		return this.mCallback;
	}

	/**
	 * With no callback set, the result is dropped without error.
	 */
	public void sendSuccessCallback() {
		if (this.mCallback != null) {
			this.mCallback.onShareSuccess();
		}
	}

	public void sendFailCallback(String errorCode, String errorMessage) {
		if (this.mCallback != null) {
			this.mCallback.onShareFail(errorCode, errorMessage);
		}
	}

	public void sendShare(Context context) {
		Logger.d("ShareParams:" + mParams);
		// The params go into the Intent under the key "ShareParams", so the receiving activity
		// must read that exact key.
		Intent intent = new Intent(context, ShareActivity.class);
		intent.putExtra("ShareParams", mParams);
		context.startActivity(intent);
	}

	/**
	 * Expects a SHARE_PLATFORM_ value, not a SHARE_TYPE_ value; passing SHARE_TYPE_TEXT (2) is
	 * read as SHARE_PLATFORM_WECHAT.
	 */
	public String getAppKeyFromConfig(int sharePlatformType) {
		String appKey = null;
		ConfigXmlInfo configXmlInfo = ConfigXmlTools.getConfigXmlInfo();
		if (configXmlInfo != null) {
			// An unknown platform, such as 5, matches no case and leaves appKey null.
			switch (sharePlatformType) {
			case SHARE_PLATFORM_TENCENT:
				appKey = configXmlInfo.getTencentKey();
				break;
			case SHARE_PLATFORM_WECHAT:
				appKey = configXmlInfo.getWechatKey();
				break;
			case SHARE_PLATFORM_WEIBO:
				appKey = configXmlInfo.getWeiboKey();
				break;
			case SHARE_PLATFORM_YIXIN:
				appKey = configXmlInfo.getYixinKey();
				break;
			}
		}

		// A missing config, an unknown platform and a null key all end as "", so callers never
		// receive null.
		if (appKey == null) {
			appKey = "";
		}
		return appKey;
	}
}
