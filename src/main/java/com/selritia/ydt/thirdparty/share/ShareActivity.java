/*
 * Takes a serialized ShareParams from the launching intent, prepares the SDK for the chosen
 * platform, builds that platform's request on a pool thread, and sends it from the UI thread.
 * registerApp must run first. It stores mPlatform and mKey and creates the single SDK handle that
 * sendShare and the result hooks use later. FormatApiShareReq turns the same parameters into a
 * Bundle, a SendMessageToWX.Req, a WeiboMultiMessage or a SendMessageToYX.Req, and may download
 * thumbnails while doing so. Results go out through ShareManager's success or fail callback, and
 * the activity finishes after a result is reported.
 */
package com.selritia.ydt.thirdparty.share;

import air.com.selritia.ydt.wxapi.WXEntryActivity;
import air.com.selritia.ydt.yxapi.YXAppRegister;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.selritia.ydt.utils.FileUtils;
import com.selritia.ydt.utils.Logger;
import com.selritia.ydt.utils.Utils;
import com.selritia.ydt.utils.activity.BaseActivity;
import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tt.R;

import im.yixin.sdk.api.BaseReq;
import im.yixin.sdk.api.BaseResp;
import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.IYXAPICallbackEventHandler;
import im.yixin.sdk.api.SendMessageToYX;
import im.yixin.sdk.api.YXAPIFactory;
import im.yixin.sdk.api.YXImageMessageData;
import im.yixin.sdk.api.YXMessage;
import im.yixin.sdk.api.YXMusicMessageData;
import im.yixin.sdk.api.YXTextMessageData;
import im.yixin.sdk.api.YXWebPageMessageData;
import im.yixin.sdk.util.BitmapUtil;

import java.io.InputStream;
import java.net.URL;

/**
 * 负责给Native端提供可调用的分享API，链接至第三方分享组件（QQ、微信、微博、易信）,同时响应用户交互完成分享功能
 */
public class ShareActivity extends BaseActivity implements IUiListener,
IYXAPICallbackEventHandler, WbShareCallback
{
	/**
	 * Singleton that receives the success or fail code of this share attempt; fail codes are plain
	 * strings such as SHARE_ERROR or SHARE_CANCEL.
	 */
	private ShareManager mShareManager;
	/**
	 * Platform constant copied from ShareParams in registerApp; it selects the branch in
	 * sendShare, onNewIntent and onActivityResult, and stays 0 until registration runs.
	 */
	private int mPlatform = 0;
	/**
	 * Platform app key, used to create the SDK handle and handed to WXEntryActivity or
	 * YXAppRegister just before a WeChat or Yixin request is sent.
	 */
	private String mKey = null;
	/**
	 * Only the handle that matches mPlatform is ever created; the other three stay null for the
	 * life of the activity.
	 */
	private Tencent mTencent = null;
	private IWXAPI mIWXAPI = null;
	private IYXAPI mIYXAPI = null;
	private WbShareHandler mWbShareHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mShareManager = ShareManager.getInstance();
		// A missing extra yields null here, which registerApp reports as SHARE_ERROR.
		final ShareParams shareParams = (ShareParams) getIntent().getSerializableExtra("ShareParams");
		Logger.d("shareParams:" + shareParams);
		// A false result means registerApp has already sent its own fail code, so all that is left
		// is to finish.
		if (!registerApp(shareParams))
		{
			finish();
			return;
		}
		// Building the request can open a network stream for a thumbnail, and Android forbids that
		// on the main thread, so the build runs on the pool and only the send step returns to the
		// UI thread.
		Runnable task = new Runnable()
			{
				@Override
				public void run()
				{
					final Object shareReq = new FormatApiShareReq()
					.getShareReqObject(shareParams);
					Utils.runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								sendShare(shareReq);
							}
						});
				}
			};
		Utils.getThreadPool().execute(task);
	}

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// setIntent keeps getIntent current. The Weibo and Yixin SDKs are given the new intent
		// only when their platform is active and their handle exists.
		setIntent(intent);
		if ((this.mPlatform == ShareManager.SHARE_PLATFORM_WEIBO) && (this.mWbShareHandler != null))
		{
			this.mWbShareHandler.doResultIntent(intent, this);
		}
		if ((this.mPlatform == ShareManager.SHARE_PLATFORM_YIXIN) && (this.mIYXAPI != null))
		{
			this.mIYXAPI.handleIntent(intent, this);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only request code 10103 is forwarded, and only for the Tencent platform; Tencent then
		// reports to onComplete, onCancel or onError through this listener.
		if ((this.mPlatform == ShareManager.SHARE_PLATFORM_TENCENT) && (requestCode == 10103))
		{
			Tencent.onActivityResultData(requestCode, resultCode, data, this);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public boolean dispatchKeyEvent(KeyEvent event)
	{
		Logger.d("getAction:" + event.getAction());
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Returns true only when the handle is created and, for WeChat, Weibo and Yixin, the client
	 * app is installed; WeChat must also support the API. Tencent has no install check here. Every
	 * false path sends exactly one fail code: null params or an unknown platform give SHARE_ERROR.
	 */
	private boolean registerApp(ShareParams shareParams)
	{
		boolean canShare = false;
		if (shareParams != null)
		{
			this.mPlatform = shareParams.getPlatform();
			this.mKey = shareParams.getKey();
			switch (this.mPlatform)
			{
			case ShareManager.SHARE_PLATFORM_TENCENT:
				this.mTencent = Tencent.createInstance(this.mKey, this);
				canShare = true;
				break;
			case ShareManager.SHARE_PLATFORM_WECHAT:
				this.mIWXAPI = WXAPIFactory.createWXAPI(this, this.mKey, false);
				// The key is registered before the install and API checks are run on the same
				// handle.
				this.mIWXAPI.registerApp(this.mKey);
				if (!this.mIWXAPI.isWXAppInstalled())
				{
					this.mShareManager.sendFailCallback("WECHAT_APP_UNINSTALLED", null);
				} else if (!this.mIWXAPI.isWXAppSupportAPI())
				{
					this.mShareManager.sendFailCallback("WECHAT_APP_UNSUPPORT", null);
				} else
				{
					canShare = true;
				}
				break;
			case ShareManager.SHARE_PLATFORM_WEIBO:
				// The Weibo SDK is installed with this AuthInfo, carrying the redirect URL and
				// scope list, before the share handler is created and registered.
				AuthInfo authInfo = new AuthInfo(this, this.mKey,
						"https://api.weibo.com/oauth2/default.html",
						"email,direct_messages_read,direct_messages_write,"
						+ "friendships_groups_read,friendships_groups_write,"
						+ "statuses_to_me_read,follow_app_official_microblog,"
				+ "invitation_write");
				WbSdk.install(this, authInfo);
				this.mWbShareHandler = new WbShareHandler(this);
				this.mWbShareHandler.registerApp();
				if (!this.mWbShareHandler.isWbAppInstalled())
				{
					this.mShareManager.sendFailCallback("WEIBO_APP_UNINSTALLED", null);
				} else
				{
					canShare = true;
				}
				break;
			case ShareManager.SHARE_PLATFORM_YIXIN:
				this.mIYXAPI = YXAPIFactory.createYXAPI(this, this.mKey);
				this.mIYXAPI.registerApp();
				if (!this.mIYXAPI.isYXAppInstalled())
				{
					this.mShareManager.sendFailCallback("YIXIN_APP_UNINSTALLED", null);
				} else
				{
					canShare = true;
				}
				break;
			default:
				this.mShareManager.sendFailCallback("SHARE_ERROR", null);
			}
		} else
		{
			this.mShareManager.sendFailCallback("SHARE_ERROR", null);
		}
		return canShare;
	}

	/**
	 * The cast matches because FormatApiShareReq switches on the same platform value. An unknown
	 * platform cannot get here, since registerApp has already returned false for it.
	 */
	private void sendShare(Object msg)
	{
		// A null request is reported as SHARE_ERROR, and the activity closes without contacting
		// any SDK.
		if (msg != null)
		{
			switch (this.mPlatform)
			{
			case ShareManager.SHARE_PLATFORM_TENCENT:
				sendShareToTC((Bundle) msg);
				break;
			case ShareManager.SHARE_PLATFORM_WECHAT:
				sendShareToWX((SendMessageToWX.Req) msg);
				break;
			case ShareManager.SHARE_PLATFORM_WEIBO:
				sendShareToWB((WeiboMultiMessage) msg);
				break;
			case ShareManager.SHARE_PLATFORM_YIXIN:
				sendShareToYX((SendMessageToYX.Req) msg);
				break;
			}
		} else
		{
			this.mShareManager.sendFailCallback("SHARE_ERROR", null);
			finish();
		}
	}

	private void sendShareToTC(Bundle bundle)
	{
		// Unlike the other senders, this does not finish; the activity stays open until one of the
		// IUiListener callbacks fires.
		this.mTencent.shareToQQ(this, bundle, this);
	}

	private void sendShareToWX(SendMessageToWX.Req req)
	{
		Logger.d("checkArgs:" + req.checkArgs());
		// checkArgs is the SDK's own field validation. An invalid request is reported as
		// SHARE_PARAM_ERROR and is never sent. Either way the activity finishes right after, and
		// success is not reported from here.
		if (req.checkArgs())
		{
			WXEntryActivity.setKey(this.mKey);
			if (!this.mIWXAPI.sendReq(req))
			{
				this.mShareManager.sendFailCallback("SHARE_FAILED", null);
			}
		}
		else
		{
			this.mShareManager.sendFailCallback("SHARE_PARAM_ERROR", null);
		}
		finish();
	}

	private void sendShareToYX(SendMessageToYX.Req req)
	{
		// The key is set before sending. Only a false result from sendRequest is reported here;
		// the activity finishes whether or not the request was handed off.
		YXAppRegister.setKey(this.mKey);
		if (!this.mIYXAPI.sendRequest(req))
		{
			this.mShareManager.sendFailCallback("SHARE_FAILED", null);
		}
		finish();
	}

	private void sendShareToWB(WeiboMultiMessage message)
	{
		Logger.d("checkArgs:" + message.checkArgs());
		// Only valid messages are handed to the Weibo client, and the activity stays open. The
		// outcome returns through onNewIntent and doResultIntent into the onWbShare callbacks
		// below, each of which reports and finishes.
		if (message.checkArgs())
		{
			this.mWbShareHandler.shareMessage(message, true);
		} else
		{
			this.mShareManager.sendFailCallback("SHARE_PARAM_ERROR", null);
			finish();
		}
	}

	/**
	 * Weibo success, reached through doResultIntent in onNewIntent.
	 */
	public void onWbShareSuccess()
	{
		Logger.d("");
		this.mShareManager.sendSuccessCallback();
		finish();
	}

	public void onWbShareCancel()
	{
		Logger.d("");
		this.mShareManager.sendFailCallback("SHARE_CANCEL", null);
		finish();
	}

	public void onWbShareFail()
	{
		Logger.d("");
		this.mShareManager.sendFailCallback("SHARE_FAILED", null);
		finish();
	}

	/**
	 * Yixin handler callbacks only log, so a Yixin outcome is not reported through ShareManager
	 * here.
	 */
	public void onReq(BaseReq req)
	{
		Logger.d("req:" + req);
	}

	public void onResp(BaseResp resp)
	{
		Logger.d("resp:" + resp);
	}

	/**
	 * Tencent success, reached through onActivityResultData in onActivityResult.
	 */
	public void onComplete(Object response)
	{
		Logger.d("");
		this.mShareManager.sendSuccessCallback();
		finish();
	}

	public void onCancel()
	{
		Logger.d("");
		this.mShareManager.sendFailCallback("SHARE_CANCEL", null);
		finish();
	}

	public void onError(UiError uiError)
	{
		Logger.d("Code:" + uiError.errorCode + ",Detail:" + uiError.errorDetail + ",Message:" + uiError.errorMessage);
		// Only this path passes a message to the fail callback, the SDK's errorMessage; every
		// other fail call passes null.
		this.mShareManager.sendFailCallback("SHARE_ERROR", uiError.errorMessage);
		finish();
	}

	/**
	 * 将分享参数格式化为各平台的分享请求
	 */
	private static class FormatApiShareReq
	{
		/**
		 * Set at the start of getShareReqObject and read by every builder; a new instance is
		 * created for each share in onCreate.
		 */
		private ShareParams params;

		/**
		 * Returns null for null params or for a platform outside the four handled cases.
		 */
		private Object getShareReqObject(ShareParams params)
		{
			if (params != null)
			{
				this.params = params;
				switch (this.params.getPlatform())
				{
				case ShareManager.SHARE_PLATFORM_TENCENT:
					return getMsgForTC();
				case ShareManager.SHARE_PLATFORM_WECHAT:
					return getMsgForWX();
				case ShareManager.SHARE_PLATFORM_WEIBO:
					return getMsgForWB();
				case ShareManager.SHARE_PLATFORM_YIXIN:
					return getMsgForYX();
				}
			}
			return null;
		}

		private Bundle getMsgForTC()
		{
			Bundle bundle;
			// WEBPAGE shares its branch with default, so an unrecognized type builds a webpage
			// share. The WeChat and Yixin switches below do the same; the Weibo switch does not.
			switch (this.params.getType())
			{
			case ShareManager.SHARE_TYPE_WEBPAGE:
			default:
				bundle = getWebpageMsgForTC();
				break;
			case ShareManager.SHARE_TYPE_TEXT:
				bundle = getTextMsgForTC();
				break;
			case ShareManager.SHARE_TYPE_IMAGE:
				bundle = getImageMsgForTC();
				break;
			case ShareManager.SHARE_TYPE_AUDIO:
				bundle = getAudioMsgForTC();
			}
			return bundle;
		}

		private Bundle getTextMsgForTC()
		{
			Bundle bundle = new Bundle();
			// Text uses the same req_type as webpage but carries no image key.
			bundle.putInt("req_type", 1);
			bundle.putString("title", this.params.getTitle());
			bundle.putString("summary", this.params.getSummary());
			bundle.putString("targetUrl", this.params.getActionUrl());
			bundle.putString("appName", Utils.getAppName());
			return bundle;
		}

		private Bundle getImageMsgForTC()
		{
			Bundle bundle = new Bundle();
			bundle.putInt("req_type", 5);
			String imgUrl = this.params.getImagePath();
			// Paths starting with http:, https: or rtsp: go under imageUrl. Anything else goes
			// under imageLocalUrl, with no existence check, unlike audio and webpage.
			if (isNetworkPath(imgUrl))
			{
				bundle.putString("imageUrl", imgUrl);
			}
			else
			{
				bundle.putString("imageLocalUrl", imgUrl);
			}
			bundle.putString("targetUrl", this.params.getActionUrl());
			bundle.putString("appName", Utils.getAppName());
			return bundle;
		}

		private Bundle getAudioMsgForTC()
		{
			Bundle bundle = new Bundle();
			bundle.putInt("req_type", 2);
			bundle.putString("title", this.params.getTitle());
			bundle.putString("summary", this.params.getSummary());
			String imgUrl = this.params.getImagePath();
			if (isNetworkPath(imgUrl))
			{
				bundle.putString("imageUrl", imgUrl);
			}
			else
			{
				// A local file that does not exist is replaced by the default icon path, which
				// getDefaultImagePath writes to disk first.
				bundle.putString("imageLocalUrl", !FileUtils.isFileExist(imgUrl)?getDefaultImagePath():imgUrl);
			}
			bundle.putString("audio_url", this.params.getDataUrl());
			bundle.putString("targetUrl", this.params.getActionUrl());
			bundle.putString("appName", Utils.getAppName());
			return bundle;
		}

		private Bundle getWebpageMsgForTC()
		{
			Bundle bundle = new Bundle();
			bundle.putInt("req_type", 1);
			bundle.putString("title", this.params.getTitle());
			bundle.putString("summary", this.params.getSummary());
			String imgUrl = this.params.getImagePath();
			if (isNetworkPath(imgUrl))
			{
				bundle.putString("imageUrl", imgUrl);
			}
			else
			{
				bundle.putString("imageLocalUrl", !FileUtils.isFileExist(imgUrl)?getDefaultImagePath():imgUrl);
			}
			bundle.putString("targetUrl", this.params.getActionUrl());
			bundle.putString("appName", Utils.getAppName());
			return bundle;
		}

		private SendMessageToWX.Req getMsgForWX()
		{
			SendMessageToWX.Req req;
			switch (this.params.getType())
			{
			case ShareManager.SHARE_TYPE_WEBPAGE:
			default:
				req = getWebpageMsgForWX();
				break;
			case ShareManager.SHARE_TYPE_TEXT:
				req = getTextMsgForWX();
				break;
			case ShareManager.SHARE_TYPE_IMAGE:
				req = getImageMsgForWX();
				break;
			case ShareManager.SHARE_TYPE_AUDIO:
				req = getAudioMsgForWX();
			}
			// Applied after whichever builder ran: isFriendScene true gives scene 1, false gives
			// 0.
			req.scene = (this.params.isFriendScene() ? 1 : 0);
			return req;
		}

		private SendMessageToWX.Req getTextMsgForWX()
		{
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			WXMediaMessage msg = new WXMediaMessage();
			WXTextObject textObj = new WXTextObject();
			// The text body is the summary, which also fills description; the title is set
			// separately.
			textObj.text = this.params.getSummary();
			msg.mediaObject = textObj;
			msg.title = this.params.getTitle();
			msg.description = this.params.getSummary();
			req.transaction = buildTransaction("text");
			req.message = msg;
			return req;
		}

		private SendMessageToWX.Req getImageMsgForWX()
		{
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			WXImageObject imageObj = new WXImageObject();
			WXMediaMessage msg = new WXMediaMessage();
			imageObj.imagePath = this.params.getImagePath();
			msg.mediaObject = imageObj;
			msg.title = this.params.getTitle();
			msg.description = this.params.getSummary();
			// The thumbnail is decoded from the same path, downloaded when it is a URL or read
			// from disk otherwise, then scaled to 200x200.
			msg.setThumbImage(getBitmap(this.params.getImagePath(), true));
			req.transaction = buildTransaction("img");
			req.message = msg;
			return req;
		}

		private SendMessageToWX.Req getAudioMsgForWX()
		{
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			WXMediaMessage msg = new WXMediaMessage();
			WXMusicObject musicObj = new WXMusicObject();
			// The audio link is the params' dataUrl, placed in the low-bandwidth URL field.
			musicObj.musicLowBandUrl = this.params.getDataUrl();
			msg.mediaObject = musicObj;
			msg.title = this.params.getTitle();
			msg.description = this.params.getSummary();
			msg.setThumbImage(getBitmap(this.params.getImagePath(), true));
			req.transaction = buildTransaction("music");
			req.message = msg;
			return req;
		}

		private SendMessageToWX.Req getWebpageMsgForWX()
		{
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			WXMediaMessage msg = new WXMediaMessage();
			WXWebpageObject webpageObj = new WXWebpageObject();
			webpageObj.webpageUrl = this.params.getActionUrl();
			msg.mediaObject = webpageObj;
			msg.title = this.params.getTitle();
			msg.description = this.params.getSummary();
			msg.setThumbImage(getBitmap(this.params.getImagePath(), true));
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			return req;
		}

		private SendMessageToYX.Req getMsgForYX()
		{
			SendMessageToYX.Req req;
			switch (this.params.getType())
			{
			case ShareManager.SHARE_TYPE_WEBPAGE:
			default:
				req = getWebpageMsgForYX();
				break;
			case ShareManager.SHARE_TYPE_TEXT:
				req = getTextMsgForYX();
				break;
			case ShareManager.SHARE_TYPE_IMAGE:
				req = getImageMsgForYX();
				break;
			case ShareManager.SHARE_TYPE_AUDIO:
				req = getAudioMsgForYX();
			}
			// Same scene rule as WeChat: true gives 1, false gives 0.
			req.scene = (this.params.isFriendScene() ? 1 : 0);
			return req;
		}

		private SendMessageToYX.Req getTextMsgForYX()
		{
			SendMessageToYX.Req req = new SendMessageToYX.Req();
			YXMessage msg = new YXMessage();
			YXTextMessageData textObj = new YXTextMessageData();
			textObj.text = this.params.getSummary();
			msg.messageData = textObj;
			msg.title = this.params.getTitle();
			msg.description = this.params.getSummary();
			req.transaction = buildTransaction("text");
			req.message = msg;
			return req;
		}

		private SendMessageToYX.Req getImageMsgForYX()
		{
			SendMessageToYX.Req req = new SendMessageToYX.Req();
			YXImageMessageData imageObj = new YXImageMessageData();
			YXMessage msg = new YXMessage();
			imageObj.imagePath = this.params.getImagePath();
			msg.messageData = imageObj;
			msg.title = this.params.getTitle();
			msg.description = this.params.getSummary();
			// Yixin takes the thumbnail as bytes, so the 200x200 bitmap is converted with
			// BitmapUtil.
			msg.thumbData = BitmapUtil.bmpToByteArray(getBitmap(this.params.getImagePath(), true), true);
			req.transaction = buildTransaction("img");
			req.message = msg;
			return req;
		}

		private SendMessageToYX.Req getAudioMsgForYX()
		{
			SendMessageToYX.Req req = new SendMessageToYX.Req();
			YXMessage msg = new YXMessage();
			YXMusicMessageData musicObj = new YXMusicMessageData();
			musicObj.musicLowBandUrl = this.params.getDataUrl();
			msg.messageData = musicObj;
			msg.title = this.params.getTitle();
			msg.description = this.params.getSummary();
			msg.thumbData = BitmapUtil.bmpToByteArray(getBitmap(this.params.getImagePath(), true), true);
			req.transaction = buildTransaction("music");
			req.message = msg;
			return req;
		}

		private SendMessageToYX.Req getWebpageMsgForYX()
		{
			SendMessageToYX.Req req = new SendMessageToYX.Req();
			YXMessage msg = new YXMessage();
			YXWebPageMessageData webpageObj = new YXWebPageMessageData();
			webpageObj.webPageUrl = this.params.getActionUrl();
			msg.messageData = webpageObj;
			msg.title = this.params.getTitle();
			msg.description = this.params.getSummary();
			msg.thumbData = BitmapUtil.bmpToByteArray(getBitmap(this.params.getImagePath(), true), true);
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			return req;
		}

		/**
		 * TEXT fills only textObject. IMAGE gives a full ImageObject. AUDIO becomes a webpage
		 * card, since there is no music object. Default, including WEBPAGE, pairs an unscaled
		 * image with a webpage card.
		 */
		private WeiboMultiMessage getMsgForWB()
		{
			WeiboMultiMessage message = new WeiboMultiMessage();
			switch (this.params.getType())
			{
			case ShareManager.SHARE_TYPE_TEXT:
				message.textObject = getTextMsgForWB();
				break;
			case ShareManager.SHARE_TYPE_IMAGE:
				message.imageObject = getImageMsgForWB(false);
				break;
			case ShareManager.SHARE_TYPE_AUDIO:
				message.mediaObject = getWebpageMsgForWB();
				break;
			default:
				message.imageObject = getImageMsgForWB(true);
				message.mediaObject = getWebpageMsgForWB();
			}
			return message;
		}

		private TextObject getTextMsgForWB()
		{
			TextObject textObj = new TextObject();
			textObj.title = this.params.getTitle();
			textObj.text = this.params.getSummary();
			textObj.actionUrl = this.params.getActionUrl();
			return textObj;
		}

		private ImageObject getImageMsgForWB(boolean bitmapOnly)
		{
			ImageObject imageObj = new ImageObject();
			// bitmapOnly attaches just the full-size bitmap. Otherwise the image carries the
			// title, summary, action URL and path, plus a 200x200 thumbnail.
			if (bitmapOnly)
			{
				imageObj.setImageObject(getBitmap(this.params.getImagePath(), false));
			} else
			{
				imageObj.title = this.params.getTitle();
				imageObj.description = this.params.getSummary();
				imageObj.actionUrl = this.params.getActionUrl();
				imageObj.imagePath = this.params.getImagePath();
				imageObj.setThumbImage(getBitmap(this.params.getImagePath(), true));
			}
			return imageObj;
		}

		private WebpageObject getWebpageMsgForWB()
		{
			WebpageObject webpageObj = new WebpageObject();
			// Each webpage object gets a freshly generated GUID as its identifier.
			webpageObj.identify = Utility.generateGUID();
			webpageObj.title = this.params.getTitle();
			webpageObj.description = this.params.getSummary();
			webpageObj.setThumbImage(getBitmap(this.params.getImagePath(), true));
			webpageObj.actionUrl = this.params.getActionUrl();
			// The summary fills both description and defaultText.
			webpageObj.defaultText = this.params.getSummary();
			return webpageObj;
		}

		/**
		 * A network path is fetched with URL.openStream; any exception is logged and leaves the
		 * bitmap null. A local path is decoded from file. If the result is still null, the
		 * launcher icon is used. Scaling forces exactly 200x200 whatever the aspect ratio, so
		 * 800x400 becomes 200x200 with filtering.
		 */
		private Bitmap getBitmap(String path, boolean isScaledBitmap)
		{
			Bitmap bitmap = null;
			if (isNetworkPath(path))
			{
				try
				{
					URL url = new URL(path);
					InputStream is = url.openStream();
					bitmap = BitmapFactory.decodeStream(is);
				} catch (Exception ex)
				{
					Logger.w(ex.getMessage(), ex);
				}
			}
			else
			{
				bitmap = BitmapFactory.decodeFile(path);
			}
			if (bitmap == null)
			{
				bitmap = BitmapFactory.decodeResource(Utils.getAppContext().getResources(), R.drawable.ic_launcher);
			}
			if (isScaledBitmap)
			{
				bitmap = Bitmap.createScaledBitmap(bitmap, 200, 200, true);
			}
			return bitmap;
		}

		private boolean isNetworkPath(String path)
		{
			return (!TextUtils.isEmpty(path)) && ((path.startsWith("http:")) || (path.startsWith("https:")) || (path.startsWith("rtsp:")));
		}

		private String getDefaultImagePath()
		{
			// The file sits under the H5 data directory and is rewritten from the launcher icon
			// resource on every call.
			String path = FileUtils.getH5DataPath() + "/icon_share_default.png";
			try
			{
				FileUtils.writeFile(Utils.getAppContext().getResources().openRawResource(R.drawable.ic_launcher), path);
			} catch (Exception ex)
			{
				// the path is returned even if the default icon could not be written
			}
			return path;
		}

		private String buildTransaction(String type)
		{
			// The id is the type followed by the current milliseconds; for example, "img" at 1234
			// ms gives "img1234". A null type gives only the number. Two calls with the same type
			// in the same millisecond get equal ids.
			return type == null ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
		}
	}
}
