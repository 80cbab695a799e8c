/*
 * Shares one post to the Weibo client and reports the outcome back through
 * WeiboFuns.callbackFlash. onCreate runs in a fixed order: create the API, run checkVersion, let
 * init read the extras, then let sendWeibo build a text object plus at most one media object
 * chosen by the type extra and send it. Any failed check calls finish(), and later steps test
 * isFinishing(), so nothing is sent after that. The client's answer comes back through onNewIntent
 * into onResponse, which reports it, starts the host app's entry activity and closes this screen.
 */
package com.selritia.funs.share.sina;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.sina.weibo.sdk.WeiboSDK;
import com.sina.weibo.sdk.api.BaseResponse;
import com.sina.weibo.sdk.api.IWeiboAPI;
import com.sina.weibo.sdk.api.IWeiboHandler;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.MusicObject;
import com.sina.weibo.sdk.api.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.VideoObject;
import com.sina.weibo.sdk.api.VoiceObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.utils.Util;

import java.io.File;

public class WeiboActivity extends Activity implements IWeiboHandler.Response {
	
	/** 应用的 APP_KEY，应替换为自己的 APP_KEY */	
	private	static final String APP_KEY = "YOUR_APP_KEY";
	private static final String TAG = "sina";
	/**
	 * Created in onCreate before any other step uses it; onNewIntent also needs it set.
	 */
	IWeiboAPI mWeiboAPI = null;
	private String imgUrl;
	private String text;
	private String title;
	private String description;
	private String dataUrl;
	private String actionUrl;
	private int type;
	
	/**
	 * External storage root with a trailing separator; getImageObj appends imgUrl to it, so imgUrl
	 * is a path relative to that root.
	 */
	private static final String sdcard = Environment
	.getExternalStorageDirectory().getAbsolutePath() + File.separator;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is looked up by name at runtime; getIdentifier returns 0 if no such resource
		// exists.
		int id=	getResources().getIdentifier("normal_activity", "layout", getPackageName());
		setContentView(id);
		mWeiboAPI = WeiboSDK.createWeiboAPI(this,APP_KEY);
		Log.i(TAG, "appkey");
		checkVersion();
		init();
		sendWeibo();
	} 
	
	private void init(){
		// Expects the launching intent to carry extras under the keys WeiboFuns.SendWeibo puts; a
		// missing string key reads as null and a missing type as 0.
		Bundle bundle = this.getIntent().getExtras();
	    text = bundle.getString("text");
	    imgUrl = bundle.getString("imgUrl");
	    title = bundle.getString("title");
	    description = bundle.getString("description");
	    dataUrl = bundle.getString("dataUrl");
	    actionUrl = bundle.getString("actionUrl");
	    type = bundle.getInt("type");
	}
	
	private void sendWeibo(){
		// A client that checkVersion turned away gets nothing.
		if (isFinishing()) {
			return;
		}
		// Each supported type sets exactly one media flag: 2 image, 3 music, 4 video, 5 webpage, 6
		// voice. Any other value sends nothing and leaves this screen open with no event reported.
		switch (type) {
		case 2:
			//send image
			reqMultiMSG(true,false,false,false,false);
			break;
		case 3:
			//send music
			reqMultiMSG(false,false,true,false,false);
			break;
		case 4:
			//send video
			reqMultiMSG(false,false,false,true,false);
			break;
		case 5:
			//send webpage
			reqMultiMSG(false,true,false,false,false);
			break;
		case 6:
			//send voice
			reqMultiMSG(false,false,false,false,true);
			break;
			
		default:
			break;
		}
	}

	/**
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。
	 */
	private void reqMultiMSG(boolean isImage, boolean isWebpage, boolean isMusic, boolean isVideo, boolean isVoice) {
		// 创建微博分享消息对象
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		// 分享文本消息
		weiboMessage.textObject = getTextObj();
		// 分享图片消息
		if (isImage) {
			weiboMessage.imageObject = getImageObj();
		}
		// 分析网页消息
		if (isWebpage) {
			// Each media branch writes the same mediaObject field, so if several flags were true
			// the last one assigned (video) would win; sendWeibo sets only one.
			weiboMessage.mediaObject = getWebpage();
		}
		// 分析音乐消息
		if (isMusic) {
			weiboMessage.mediaObject = getMusicObj();
		} 
		// 分析声音消息
		if (isVoice) {
			weiboMessage.mediaObject = getVoiceObj();
		}
		// 分析视频消息
		if (isVideo) {
			weiboMessage.mediaObject = getVideoObj();
		}
		// An object that failed its check has reported its error and ended this screen.
		if (isFinishing()) {
			return;
		}
		//创建发送消息请求对象
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// Tags the request with the current time in milliseconds, as a string.
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;
		mWeiboAPI.sendRequest(this, request);
	}

	/**
	 * 创建视频消息对象。
	 * 
	 * @return 视频消息对象。
	 */
	private VideoObject getVideoObj() {
		VideoObject videoObject = new VideoObject();
		videoObject.identify = Util.generateId();
		videoObject.title = title;
		videoObject.description = description;
		
		Resources res = getResources();  
		// The thumbnail is the launcher icon, found by name through WeiboFuns.getResourceId, which
		// returns 0 until WeiboFuns.call has stored its context; the cast requires the drawable to
		// be a bitmap.
		Drawable icon = res.getDrawable(WeiboFuns.getResourceId("drawable.ic_launcher"));
		BitmapDrawable bd = (BitmapDrawable) icon;
		videoObject.setThumbImage(bd.getBitmap());
		videoObject.dataUrl = dataUrl;
		videoObject.actionUrl = actionUrl;
		// Duration is fixed at 10, not taken from the extras.
		videoObject.duration = 10;
		if (!videoObject.checkArgs()) {
			WeiboFuns.callbackFlash("SINA_VIDEO_ARGSERROR", "");
			// finish() only marks the screen as ending; the object is still returned, and
			// reqMultiMSG checks isFinishing() before sending.
			finish();
		}
		return videoObject;
	}
	
	/**
	 * 创建声音消息对象。
	 * 
	 * @return 声音消息对象。
	 */
	private VoiceObject getVoiceObj() {
		VoiceObject voiceObject = new VoiceObject();
		voiceObject.identify = Util.generateId();
		voiceObject.title = title;
		voiceObject.description = description;
		Resources res = getResources();  
		Drawable icon = res.getDrawable(WeiboFuns.getResourceId("drawable.ic_launcher"));
		BitmapDrawable bd = (BitmapDrawable) icon;
		voiceObject.setThumbImage(bd.getBitmap());
		voiceObject.actionUrl = actionUrl;
		voiceObject.dataUrl = dataUrl;
		voiceObject.duration = 10;
		if (!voiceObject.checkArgs()) {
			WeiboFuns.callbackFlash("SINA_VOICE_ARGSERROR", "");
			finish();
		}
		return voiceObject;
	}

	/**
	 * 创建音乐消息对象。
	 * 
	 * @return 音乐消息对象。
	 */
	private MusicObject getMusicObj() {
		// 创建音乐对象
		MusicObject musicObject = new MusicObject();
		musicObject.identify = Util.generateId();
		musicObject.title = title;
		musicObject.description = description;
		
		Resources res = getResources();  
		Drawable icon = res.getDrawable(WeiboFuns.getResourceId("drawable.ic_launcher"));
		BitmapDrawable bd = (BitmapDrawable) icon;
		musicObject.setThumbImage(bd.getBitmap());
		musicObject.actionUrl = actionUrl;
		// For music the dataUrl extra goes into dataHdUrl.
		musicObject.dataHdUrl = dataUrl;
		musicObject.duration = 10;
		if (!musicObject.checkArgs()) {
			WeiboFuns.callbackFlash("SINA_MUSIC_ARGSERROR", "");
			finish();
		}
		return musicObject;
	}

	/**
	 * 创建多媒体（网页）消息对象。
	 * 
	 * @return 多媒体（网页）消息对象。
	 */
	private WebpageObject getWebpage() {
		WebpageObject mediaObject = new WebpageObject();
		mediaObject.identify = Util.generateId();
		mediaObject.title = title;
		mediaObject.description = description;
		
		Resources res = getResources();  
		Drawable icon = res.getDrawable(WeiboFuns.getResourceId("drawable.ic_launcher"));
		BitmapDrawable bd = (BitmapDrawable) icon;
		mediaObject.setThumbImage(bd.getBitmap());
		
		// A webpage carries only actionUrl; dataUrl is not used here.
		mediaObject.actionUrl = actionUrl;		
		if (!mediaObject.checkArgs()) {
			WeiboFuns.callbackFlash("SINA_WEBPAGE_ARGSERROR", "");
			finish();
		}

		return mediaObject;
	}

	/**
	 * 创建图片消息对象。
	 * 
	 * @return 图片消息对象。
	 */
	private ImageObject getImageObj() {
		ImageObject imageObject = new ImageObject();		
		// Example: with root "/sdcard/" and imgUrl "pics/a.jpg" the path becomes
		// "/sdcard/pics/a.jpg".
		imageObject.imagePath = sdcard+imgUrl;
		Log.i(TAG, sdcard+imgUrl);
		
		if (!imageObject.checkArgs()) {
			WeiboFuns.callbackFlash("SINA_IMAGE_ARGSERROR", "");
			finish();
		}
		return imageObject;
	}

	/**
	 * 创建文本消息对象。
	 * 
	 * @return 文本消息对象。
	 */
	private TextObject getTextObj() {
		TextObject textObject = new TextObject();
		// A fixed hashtag is prefixed to the text; a null text extra becomes the literal word null
		// through string concatenation.
		textObject.text = "#翼点通Android版# "+text;
		return textObject;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 从当前应用唤起微博并进行分享后，返回到当前应用时，需要在此处调用该函数
		// 来接收微博客户端返回的数据；执行成功，返回 true，并调用
		// {@link IWeiboHandler.Response#onResponse}；失败返回 false，不调用上述回调
		mWeiboAPI.responseListener(intent, this);
	}
	
	/**
	 * 检测微博客户端版本。
	 */
	private void checkVersion() {
		// 查看微博客户端是否已安装
		boolean installed = mWeiboAPI.isWeiboAppInstalled();
		// registerApp is reached only when both the install check and the API-support check pass;
		// either failure reports its own event and finishes.
		if (!installed) {
			WeiboFuns.callbackFlash("SINA_UNINSTALLED", "");
			finish();
			return;
		}
		
		// 查看微博客户端是否支持 sdk
		if (!mWeiboAPI.isWeiboAppSupportAPI()) {
			WeiboFuns.callbackFlash("SINA_SDK_UNSUPPORTED", "");
			finish();
			return;
		}
		
		// 将应用注册到微博客户端
		mWeiboAPI.registerApp();
	}
	
	/**
	 * 返回原来的程序
	 * */
	private void gotoOrginal() {
        Intent intent = new Intent();
        // Starts the host application's entry activity by explicit component, so control returns
        // there after sharing.
        ComponentName cn = new ComponentName("air.com.selritia.ydt",
                "air.com.selritia.ydt.AppEntry");
        intent.setComponent(cn);
        startActivity(intent);
        Log.i("sina","跳转");
    }

	@Override
	public void onResponse(BaseResponse baseResp) {
		// 0: 成功, 1: 取消, 2: 失败
		switch (baseResp.errCode) {
		// Every handled code reports an event, returns to the host app and finishes; any other
		// code is ignored and this screen stays open.
		case 0:
			Log.i(TAG, "分享成功1");
			WeiboFuns.callbackFlash("SINA_SHARE_SUCCESS", "分享成功");
			gotoOrginal();
			finish();
			break;
		case 1:
			Log.i(TAG, "取消分享");
			WeiboFuns.callbackFlash("SINA_SHARE_CANCEL", "取消分享");
			gotoOrginal();
			finish();
			break;
		case 2:
			// Only the failure case passes the client's own error message on to the host.
			WeiboFuns.callbackFlash("SINA_SHARE_FAILED", baseResp.errMsg);
			Log.e(TAG, "error-msg: "+baseResp.errMsg);
			Log.e(TAG, "errorcode: "+baseResp.errCode);
			gotoOrginal();
			finish();
			break;
		default:
			break;
		}
	}
}
