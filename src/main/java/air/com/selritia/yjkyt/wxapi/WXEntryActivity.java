/*
 * Takes share parameters from its launching intent, builds one WeChat message of the requested
 * kind, sends it through the WeChat SDK and reports the outcome to the host as a status event
 * through WeixinFuns.mContext. onCreate copies the extras into fields and reads the app key from
 * manifest metadata. It then registers with the SDK and either routes a client callback to onReq
 * or onResp, or calls SendToWX. SendToWX picks one Send*WX builder by type. Each builder checks
 * its media object, stamps a transaction id and picks the chat or timeline scene. All status
 * reporting goes through callbackFlash.
 */
package air.com.selritia.yjkyt.wxapi;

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
 * 微信客户端回调activity示例
 */
public class WXEntryActivity extends Activity implements			
		IWXAPIEventHandler {
	
	private static final String TAG = "WXEntryActivity";
	
	// IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI wxapi;
    
    /**
     * Share payload copied from the launching intent in onCreate; each value is null when its
     * extra is absent, and the builders read these fields directly.
     */
    private String text;
    private String title;
    private String description;
    /**
     * Selects the builder in SendToWX; it is WX_SHARE_TEXT when the intent has no "type" extra.
     */
    private int type;
    /**
     * SendImgWX treats this as a path relative to the external storage root, while SendVideoWX and
     * SendMusicWX pass it to decodeFile unchanged; there a null or empty value selects the
     * launcher icon.
     */
    private String imgUrl;
    /**
     * For webpages this is the page URL; for video and music a non-empty value wins over dataUrl
     * as the low-band URL.
     */
    private String actionUrl;
    private String dataUrl;
    
    private boolean isSendToTimeLine;
    /**
     * Filled from the "isSendToTimeLine" extra; true sends to the timeline scene, false (the
     * default) to a chat session.
     */
    private boolean isPYQ;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
		// The layout is found by name at runtime, so a layout called normal_activity must exist in
		// this package's resources.
		int viewId = getResources().getIdentifier("normal_activity", "layout",
				getPackageName());
		this.setContentView(viewId);
        	    	
    	//get param
    	Intent data = getIntent();
    	// Extras are copied to fields here because the builders, reached through SendToWX at the
    	// end of this method, read only the fields.
    	type = data.getIntExtra("type", WeixinMSG.WX_SHARE_TEXT);
    	text = data.getStringExtra("text");
    	imgUrl = data.getStringExtra("imgUrl");
    	title = data.getStringExtra("title");
    	description = data.getStringExtra("description");
    	actionUrl = data.getStringExtra("actionUrl");
    	dataUrl = data.getStringExtra("dataUrl");
    	isPYQ = data.getBooleanExtra("isSendToTimeLine", false);
    	
    	
    	// This value survives if the package lookup throws or there is no metaData. A metaData
    	// bundle without "wx_key" replaces it with null.
    	String appKey = "YOUR_WX_APP_ID";
    	
    	//get app info   
		try {
			ApplicationInfo info;
			// GET_META_DATA is required for info.metaData to be filled from the manifest.
			info = this.getPackageManager().getApplicationInfo(
					this.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null)
				appKey = info.metaData.getString("wx_key");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		Log.d(TAG,  "appkey: " + appKey);
    	// The key resolved above is used both to create the API object and to register with the
    	// client.
    	wxapi = WXAPIFactory.createWXAPI(this, appKey, true);
        wxapi.registerApp(appKey);
        
        // A missing client is reported and ends the screen. Execution continues and the send is
        // still attempted.
        if(!wxapi.isWXAppInstalled()) {
        	callbackFlash("WX_UNINSTALLED", "");
        }
       
        // Dispatches to onReq or onResp when the intent carries a client callback (this screen
        // made anew for it); only an intent without one sends this creation's own share.
        if (!wxapi.handleIntent(getIntent(), this))
        	this.SendToWX();
    }	
	
	/**
	 * Handles a client callback that arrives while this screen already exists: setIntent makes
	 * getIntent return the new intent, and handleIntent routes it to onReq or onResp. No share is
	 * started here; only onCreate starts one.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
        wxapi.handleIntent(intent, this);
	}
	
	/**
	 * A type matching none of the five cases sends nothing and dispatches no status.
	 */
	private void SendToWX() {
		switch(type) { 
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
		}
	}
	
	/**
	 * Builds a link share from actionUrl with title and description; imgUrl is ignored and the
	 * thumbnail is always the launcher icon, found by resource name through WeixinFuns.mContext.
	 */
	private void SendWebpageWX() {
		WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = actionUrl;
        
        // When the SDK's argument check fails, the error code is reported and the method returns
        // before anything is sent.
        if(!webpage.checkArgs()) {
        	callbackFlash("WX_WEBPAGE_ARGSERROR", "");
        	return;
        }

        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        Bitmap thumb = BitmapFactory.decodeResource(getResources(),
    			WeixinFuns.mContext.getResourceId("drawable.ic_launcher"));
        msg.thumbData = WeixinUtil.bmpToByteArray(thumb, true);  
        
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = isPYQ ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        wxapi.sendReq(req);
	}

	/**
	 * A non-empty actionUrl fills only videoLowBandUrl and dataUrl is then ignored; otherwise
	 * dataUrl fills videoUrl. For example, an actionUrl of "" with a dataUrl of "v" sets videoUrl
	 * to "v".
	 */
	private void SendVideoWX() {
		WXVideoObject video = new WXVideoObject();
		if(actionUrl != null && actionUrl.length() > 0)
			video.videoLowBandUrl = actionUrl;
		else
			video.videoUrl = dataUrl;
       
        if(!video.checkArgs()) {
        	callbackFlash("WX_VIDEO_ARGSERROR", "");
        	return;
        }
        
        WXMediaMessage msg = new WXMediaMessage(video);
        msg.title = title;
        msg.description = description;
        Bitmap thumb;
        Log.d(TAG, "有图片" + imgUrl);
        // A given imgUrl must decode: a null result from decodeFile abandons the share as an
        // argument error instead of falling back to the launcher icon.
        if(imgUrl != null && imgUrl.length() > 0) {
        	Log.d(TAG, "有图片" + imgUrl);
	        thumb = BitmapFactory.decodeFile(imgUrl);
	        if (thumb == null) {
	        	callbackFlash("WX_VIDEO_ARGSERROR", "");
	        	return;
	        }
	        // WeChat refuses a large thumbnail, so the image is scaled as in SendImgWX.
	        thumb = Bitmap.createScaledBitmap(thumb, 150, 150, true);
	        Log.d(TAG, "有图片" + imgUrl);
        } else {
	        thumb = BitmapFactory.decodeResource(getResources(),
	    			WeixinFuns.mContext.getResourceId("drawable.ic_launcher"));
	        Log.d(TAG, "没有图片，用自带图片");
        }
        
        msg.thumbData = WeixinUtil.bmpToByteArray(thumb, true);        
        
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("video");
        req.message = msg;
        req.scene = isPYQ ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        wxapi.sendReq(req);
	}
	
	/**
	 * Follows SendVideoWX for audio: a non-empty actionUrl becomes musicLowBandUrl, otherwise
	 * dataUrl becomes musicUrl, and the thumbnail rules are the same.
	 */
	private void SendMusicWX() {
		WXMusicObject music = new WXMusicObject();
		if(actionUrl != null && actionUrl.length() > 0)
			music.musicLowBandUrl = actionUrl;
		else
			music.musicUrl = dataUrl;
       
        if(!music.checkArgs()) {
        	callbackFlash("WX_MUSIC_ARGSERROR", "");
        	return;
        }
        
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = music;
        msg.title = title;
        msg.description = description;
        Bitmap thumb;
        Log.d(TAG, "有图片" + imgUrl);
        if(imgUrl != null && imgUrl.length() > 0) {
        	Log.d(TAG, "有图片" + imgUrl);
	        thumb = BitmapFactory.decodeFile(imgUrl);
	        if (thumb == null) {
	        	callbackFlash("WX_MUSIC_ARGSERROR", "");
	        	return;
	        }
	        // WeChat refuses a large thumbnail, so the image is scaled as in SendImgWX.
	        thumb = Bitmap.createScaledBitmap(thumb, 150, 150, true);
	        Log.d(TAG, "有图片" + imgUrl);
        } else {
	        thumb = BitmapFactory.decodeResource(getResources(),
	    			WeixinFuns.mContext.getResourceId("drawable.ic_launcher"));
	        Log.d(TAG, "没有图片，用自带图片");
        }
        
        msg.thumbData = WeixinUtil.bmpToByteArray(thumb, true);        
        
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("music");
        req.message = msg;
        req.scene = isPYQ ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        wxapi.sendReq(req);
	}
	
	/**
	 * Shares a local image by path: imgUrl is appended to the external storage root, so a root of
	 * /sdcard and an imgUrl of a/b.png give /sdcard/a/b.png.
	 */
	private void SendImgWX() {
		 WXImageObject imgObj = new WXImageObject();
		 
		 String path =  Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + imgUrl;
		 imgObj.setImagePath(path);
       
        // The SDK check sees only the path, so a file that then fails to decode below is reported
        // with the same code.
        if(!imgObj.checkArgs()) {
        	
        	callbackFlash("WX_IMAGE_ARGSERROR", "");
        	return;
        }
              
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
 
        // The file is decoded here only to make the thumbnail; the image itself travels by path in
        // imgObj.
        Bitmap bmp = BitmapFactory.decodeFile(path);
        if (bmp == null) {
        	callbackFlash("WX_IMAGE_ARGSERROR", "");
        	return;
        }
        // The thumbnail is stretched to exactly 150 by 150 regardless of aspect ratio. The full
        // bitmap is recycled after scaling because only the thumbnail is sent, unless scaling
        // handed back the same bitmap (a 150x150 image).
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
        if (thumbBmp != bmp)
        	bmp.recycle();
        
        msg.thumbData = WeixinUtil.bmpToByteArray(thumbBmp, true);
        
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        req.scene = isPYQ ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        wxapi.sendReq(req);
	}
	
	/**
	 * Builds a plain text share that carries only the text object and the description, with no
	 * title or thumbnail.
	 */
	private void SendTextWX() {
		WXTextObject textObj = new WXTextObject();
        textObj.text = text;
       
        if(!textObj.checkArgs()) {       	
        	callbackFlash("WX_TEXT_ARGSERROR", "");      	
        	return;
        }
        
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = description;
        
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text");
        req.message = msg;
        req.scene = isPYQ ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        wxapi.sendReq(req);
	}

	/**
	 * Status events are dispatched asynchronously, always with an empty message here. Each one
	 * is the share's outcome, so this screen closes with it.
	 */
	private void callbackFlash(String code, String message) {
		WeixinFuns.mContext.dispatchStatusEventAsync(code, message);
		finish();
	}
	
	/**
	 * Appends the current time in milliseconds to the type: type "img" at 12345 ms gives
	 * "img12345", and a null type gives "12345".
	 */
	private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
    private boolean isSupportPYQ() {
    	return wxapi.getWXAppSupportAPI() >= 0x21020001;
    }
	
	/**
	 * Requests from the client are only logged: every request type falls to the empty default
	 * case, and any exception is printed and swallowed.
	 */
	@Override
	public void onReq(BaseReq req) {
		try {
			Log.d(TAG, "onReq: " + req.getType());
			switch (req.getType()) {
				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Maps the response code to one status event: denied authorisation to WX_AUTH_DENIED, success
	 * to WX_SHARE_SUCCESS, user cancel to WX_SHARE_CANCEL, and any other code to WX_SHARE_FAILED.
	 */
	@Override
	public void onResp(BaseResp resp) {
		try {
			Log.d(TAG, "resp\u95bf\u71b8\u67bb\u93b7\u70fd\u6553\u93b4\ue045\u67bb\u93b7\u70fd\u6553\u951f?:--------------- " + resp.errCode);
		  	// finish() only marks the screen to close, so the switch below still runs and
		  	// dispatches the status.
		  	finish(); 			    
		    switch (resp.errCode) {   
		    	case BaseResp.ErrCode.ERR_AUTH_DENIED:      
		    		callbackFlash("WX_AUTH_DENIED","");
		    		Log.d(TAG, "\u95bf\u71b8\u67bb\u93b7\u950b\u6f48\u6fb6\u904d\u6553\u93c2\u3086\u5af9");
		    		break; 
		    	case BaseResp.ErrCode.ERR_OK: 
		    		callbackFlash("WX_SHARE_SUCCESS","");
		    		Log.d(TAG, "\u95bf\u71b8\u67bb\u93b7\u70fd\u6553\u93c2\u3086\u5af9\u93c5\u6397\u6553\u951f?");
		    		break;    
		    	case BaseResp.ErrCode.ERR_USER_CANCEL:
		    		callbackFlash("WX_SHARE_CANCEL","");
		    		Log.d(TAG, "\u95bf\u71b8\u67bb\u93b7\u70fd\u6553\u93c2\u3086\u5af9\u9359\u682d\u6553\u93c2\u3086\u5af9");
		    		break;
		    	default:     
		    		Log.d(TAG, "\u93c8\ue046\u7161\u95bf\u71b8\u67bb\u93b7\u70fd\u6553\u93c2\u3086\u5af9");
		    		callbackFlash("WX_SHARE_FAILED","");
		    		break;    
		    } 
    	} catch(Exception e) {
    		// An exception while reporting stops here and does not propagate back to handleIntent.
    		e.printStackTrace();
    	}
	} 
}
