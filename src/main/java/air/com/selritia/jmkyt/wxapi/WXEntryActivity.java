/*
 * Sends one share to WeChat: text, an image, music, a video or a webpage link, built from intent
 * extras and aimed at a chat or the timeline. onCreate loads the extras into fields, takes the app
 * key from manifest meta-data and registers the SDK API. When the intent is WeChat's reply,
 * handleIntent routes it to onResp; otherwise SendToWX dispatches on type to one builder. Builders
 * validate the media object, add a thumbnail except for text, set a time-based transaction id and
 * call sendReq. All outcomes are reported through callbackFlash, which also finishes the activity.
 */
package air.com.selritia.jmkyt.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.selritia.funs.share.mm.WeixinFuns;
import com.selritia.funs.share.mm.WeixinMSG;
import com.selritia.funs.share.mm.WeixinUtil;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXMusicObject;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXVideoObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.File;

/**
 * Acts as the WeChat entry screen for both directions: it sends a share when started by the host
 * and handles the reply when WeChat calls back.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "WXEntryActivity";

    /**
     * Assigned in onCreate before any other method touches it; onNewIntent and the send builders
     * all rely on that order.
     */
    private IWXAPI wxapi;
    
    /**
     * 发送到微信的类型，文本、图片等
     */
    private int type;
    
    /**
     * Body of a text share taken from the text extra; may be null, in which case acceptance is
     * left to textObj.checkArgs.
     */
    private String text;
    
    /**
     * For image shares this is relative to the external storage root; the music and video builders
     * instead pass it straight to decodeFile as a full path.
     */
    private String imgUrl;

    private String title;

    private String description;

    /**
     * Page address for webpage shares; for music and video it is the preferred low-band link
     * whenever it is non-empty.
     */
    private String actionUrl;

    /**
     * Normal-band link for music and video, consulted only when actionUrl is null or empty.
     */
    private String dataUrl;

    private boolean isSendToTimeLine;
    
    /**
     * Set from the isSendToTimeLine extra; every builder maps true to the timeline scene and
     * false, the default, to a chat session.
     */
    private boolean isPYQ;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Looks the layout up by name at run time; a missing layout gives id 0.
		int res = getResources().getIdentifier("normal_activity", "layout", getPackageName());
		setContentView(res);
		// With no type extra the share defaults to text.
		type = getIntent().getIntExtra("type", WeixinMSG.WX_SHARE_TEXT);
		text = getIntent().getStringExtra("text");
		imgUrl = getIntent().getStringExtra("imgUrl");
		title = getIntent().getStringExtra("title");
		description = getIntent().getStringExtra("description");
		actionUrl = getIntent().getStringExtra("actionUrl");
        dataUrl = getIntent().getStringExtra("dataUrl");
        isPYQ = getIntent().getBooleanExtra("isSendToTimeLine", false);
        
        // This value is kept when the package lookup throws or the manifest has no meta-data.
        // Otherwise the manifest meta-data entry wx_key replaces it.
        String appkey = "YOUR_WX_APP_ID";
        //从mainfest中读取key
		try {
			// The GET_META_DATA flag is what makes metaData available; without it the default key
			// would be kept.
			ApplicationInfo appInfo = this.getPackageManager()
			        .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			// A bundle lacking wx_key makes getString return null, and null is then used as the
			// key.
			if (appInfo.metaData != null)
				appkey = appInfo.metaData.getString("wx_key");
		} catch (PackageManager.NameNotFoundException e) {
			
			e.printStackTrace();
		}
		Log.d(TAG, "appkey: " + appkey);
		wxapi = WXAPIFactory.createWXAPI(this, appkey, true);
		//register到微信
		wxapi.registerApp(appkey);
		// The uninstalled event ends the screen, but the flow carries on and SendToWX still
		// runs.
		if(!wxapi.isWXAppInstalled()){
			callbackFlash("WX_UNINSTALLED", "");
		}
		// If this intent carries a callback from WeChat, handleIntent dispatches it to onReq or
		// onResp on this object, and this screen, made anew for the reply, sends nothing.
		if (!wxapi.handleIntent(getIntent(), this))
			SendToWX();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// WeChat's reply to a running instance comes here; the intent is stored with setIntent
		// first, then handed to handleIntent for onResp.
		wxapi.handleIntent(intent, this);
	}
	
	/**
	 * 发送到微信
	 * 
	 */
	private void SendToWX() {
		// Any type outside the five cases sends nothing and raises no event, leaving the activity
		// open.
		switch (type) {
		case WeixinMSG.WX_SHARE_TEXT:
			SendTextWX();
			break;
		case WeixinMSG.WX_SHARE_IMAGE:
			SendImgWX();
			break;
		case WeixinMSG.WX_SHARE_MUSIC:
			SendMusicWX();
			break;
		case WeixinMSG.WX_SHARE_VIDEO:
			SendVideoWX();
			break;
		case WeixinMSG.WX_SHARE_WEBPAGE:
			SendWebpageWX();
			break;

		default:
			break;
		}
	}
	
	//发送一个webpage 链接，actionUrl
	private void SendWebpageWX()
	{
		WXWebpageObject webpageObj = new WXWebpageObject();
		// The webpage share uses actionUrl alone; imgUrl and dataUrl are ignored.
		webpageObj.webpageUrl = this.actionUrl;
		if (!webpageObj.checkArgs()) {
			callbackFlash("WX_WEBPAGE_ARGSERROR", "");
		}
		else {
			WXMediaMessage msg = new WXMediaMessage(webpageObj);
			msg.title = this.title;
			msg.description = this.description;
			// The thumbnail is always the launcher icon, whose id is resolved by name through
			// WeixinFuns.mContext.
			Bitmap thumb = BitmapFactory.decodeResource(getResources(), WeixinFuns.mContext.getResourceId("drawable.ic_launcher"));
			msg.thumbData = WeixinUtil.bmpToByteArray(thumb, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			req.scene = this.isPYQ ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			wxapi.sendReq(req);
		}
	}
	//发送一个视频，优先使用低分辨率，即actionUrl
	private void SendVideoWX()
	{
		WXVideoObject videoObj = new WXVideoObject();
		// Example: actionUrl null and dataUrl set gives videoUrl; when both are set only
		// videoLowBandUrl is filled.
		if ((this.actionUrl != null) && (this.actionUrl.length() > 0))
			videoObj.videoLowBandUrl = this.actionUrl;
		else
			videoObj.videoUrl = this.dataUrl;
		if (!videoObj.checkArgs()) {
			callbackFlash("WX_VIDEO_ARGSERROR", "");
		} else {
			WXMediaMessage msg = new WXMediaMessage(videoObj);
			msg.title = this.title;
			msg.description = this.description;
			Bitmap thumb = null;
			Log.d(TAG, "有图片" + this.imgUrl);
			if(this.imgUrl != null && this.imgUrl.length() > 0){
				Log.d(TAG, "有图片" + this.imgUrl);
				// An undecodable thumbnail path aborts with an argument error; the launcher icon
				// is used only when imgUrl is empty.
				thumb = BitmapFactory.decodeFile(this.imgUrl);
				if (thumb == null) {
					callbackFlash("WX_VIDEO_ARGSERROR", "");
					return;
				}
				// WeChat refuses a large thumbnail, so the image is scaled as in SendImgWX.
				thumb = Bitmap.createScaledBitmap(thumb, 150, 150, true);
				Log.d(TAG, "有图片" + this.imgUrl);
			}else{
				thumb = BitmapFactory.decodeResource(getResources(), WeixinFuns.mContext.getResourceId("drawable.ic_launcher"));
				Log.d(TAG, "没有图片，用自带图片");
			}
			msg.thumbData = WeixinUtil.bmpToByteArray(thumb, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("video");
			req.message = msg;
			req.scene = this.isPYQ ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			wxapi.sendReq(req);
		}
	}

	//发送一个音乐，优先使用低分辨率，即actionUrl
	private void SendMusicWX() {
		WXMusicObject musicObj = new WXMusicObject();
		// As with video, a non-empty actionUrl goes to musicLowBandUrl and dataUrl is then left
		// out.
		if ((this.actionUrl != null) && (this.actionUrl.length() > 0))
			musicObj.musicLowBandUrl = this.actionUrl;
		else
			musicObj.musicUrl = this.dataUrl;
		if (!musicObj.checkArgs()) {
			callbackFlash("WX_MUSIC_ARGSERROR", "");
		}
		else {
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = musicObj;
			msg.title = this.title;
			msg.description = this.description;
			Bitmap thumb = null;
			Log.d(TAG, "有图片" + this.imgUrl);
			if(this.imgUrl != null && this.imgUrl.length() > 0){
				Log.d(TAG, "有图片" + this.imgUrl);
				thumb = BitmapFactory.decodeFile(this.imgUrl);
				if (thumb == null) {
					callbackFlash("WX_MUSIC_ARGSERROR", "");
					return;
				}
				// WeChat refuses a large thumbnail, so the image is scaled as in SendImgWX.
				thumb = Bitmap.createScaledBitmap(thumb, 150, 150, true);
				Log.d(TAG, "有图片" + this.imgUrl);
			}else{
				thumb = BitmapFactory.decodeResource(getResources(), WeixinFuns.mContext.getResourceId("drawable.ic_launcher"));
				Log.d(TAG, "没有图片，用自带图片");
			}
			msg.thumbData = WeixinUtil.bmpToByteArray(thumb, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("music");
			req.message = msg;
			req.scene = this.isPYQ ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			wxapi.sendReq(req);
		}
	}

	//发送一个 图片 
	private void SendImgWX() {
		WXImageObject imgObj = new WXImageObject();
		// Example: imgUrl "pics/a.png" resolves to the external storage root followed by
		// "/pics/a.png"; even an absolute imgUrl gets this prefix.
		String imgPath = Environment.getExternalStorageDirectory().getAbsolutePath()
				+ File.separator
				+ imgUrl;
		imgObj.setImagePath(imgPath);
		if (!imgObj.checkArgs()) {
			callbackFlash("WX_IMAGE_ARGSERROR", "");
		} else {
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imgObj;
			// The image is decoded here solely for the thumbnail; null means the file cannot be
			// read as a bitmap.
			Bitmap bmp = BitmapFactory.decodeFile(imgPath);
			if (bmp == null) {
				callbackFlash("WX_IMAGE_ARGSERROR", "");
				return;
			}
	        // The thumbnail is always exactly 150x150, whatever the aspect ratio, so a 600x300
	        // image is stretched. The full image travels by path, so the decoded original is
	        // recycled once scaled (a 150x150 image comes back as itself and is kept).
	        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
	        if (thumbBmp != bmp)
	        	bmp.recycle();
	        msg.thumbData = WeixinUtil.bmpToByteArray(thumbBmp, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("img");
			req.message = msg;
			req.scene = this.isPYQ ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			wxapi.sendReq(req);
		}
	}

	//发送文本
	private void SendTextWX() {
		WXTextObject textObj = new WXTextObject();
		// Only the text and description are sent; a text share carries no title and no thumbnail.
		textObj.text = this.text;
		if (!textObj.checkArgs()) {
			callbackFlash("WX_TEXT_ARGSERROR", "");
		} else {
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = textObj;
			msg.description = this.description;
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("text");
			req.message = msg;
			req.scene = this.isPYQ ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			wxapi.sendReq(req);
		}
		
	}

	// Each event is the share's outcome, so this screen closes with it.
	private void callbackFlash(String code, String msg) {
		// msg is empty at every call site in this class, so the code string is all the host
		// receives.
		WeixinFuns.mContext.dispatchStatusEventAsync(code, msg);
		finish();
	}

	 private String buildTransaction(String type)
     {
       // Example: "music" at clock 987 ms gives "music987", a null type gives "987"; identical
       // type and millisecond give identical ids.
       return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
     }
	 
	 private boolean isSupportPYQ()
	 {
		 // Takes the API level the installed WeChat reports and checks it against the fixed
		 // minimum below.
		 int sdkver = wxapi.getWXAppSupportAPI();
		 
		 // 支持朋友圈的最低微信 API 版本
		 return sdkver >= 553779201; 
	 }
	 
	@Override
	public void onReq(BaseReq req) {
		try {
			Log.d(TAG, "onReq: " + req.getType());
		// Requests coming from WeChat are logged and nothing more; the switch is empty and
		// exceptions are printed and swallowed.
		switch (req.getType()) {
		default:
			break;
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
	}

	@Override
	public void onResp(BaseResp resp) {
		try {
			Log.d(TAG, "resp\u95bf\u71b8\u67bb\u93b7\u70fd\u6553\u93b4\ue045\u67bb\u93b7\u70fd\u6553\u951f?:--------------- " + resp.errCode);
			// The activity is finished before the event is sent; callbackFlash in each branch
			// finishes it again.
			finish();
		// Turns the reply code into one event: OK to success, user cancel to cancel, auth denied
		// to denied, and anything else to WX_SHARE_FAILED.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			callbackFlash("WX_SHARE_SUCCESS", "");
			Log.d(TAG, "\u95bf\u71b8\u67bb\u93b7\u70fd\u6553\u93c2\u3086\u5af9\u93c5\u6397\u6553\u951f?");
			break;

		case BaseResp.ErrCode.ERR_USER_CANCEL:
			callbackFlash("WX_SHARE_CANCEL", "");
			Log.d(TAG, "\u95bf\u71b8\u67bb\u93b7\u70fd\u6553\u93c2\u3086\u5af9\u9359\u682d\u6553\u93c2\u3086\u5af9");
			break;

		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			callbackFlash("WX_AUTH_DENIED", "");
			Log.d(TAG, "\u95bf\u71b8\u67bb\u93b7\u950b\u6f48\u6fb6\u904d\u6553\u93c2\u3086\u5af9");
			break;

		default:
			Log.d(TAG, "\u93c8\ue046\u7161\u95bf\u71b8\u67bb\u93b7\u70fd\u6553\u93c2\u3086\u5af9");
			callbackFlash("WX_SHARE_FAILED", "");
			break;
		}
	} catch (Exception e) {
		e.printStackTrace();
	}
	}
}
