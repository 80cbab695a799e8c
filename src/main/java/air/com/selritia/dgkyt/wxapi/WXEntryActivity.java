/*
 * Runs one WeChat share for the host app and reports how it ended as a status event through
 * WeixinFuns.mContext. onCreate copies the share fields from the launching intent's extras and
 * builds the IWXAPI from the wx_key manifest meta-data. It then either passes a returning WeChat
 * intent to onReq or onResp, or picks one sender by type; each sender builds a WXMediaMessage and
 * calls sendReq. Argument errors and WeChat's reply both go through callbackFlash, which emits one
 * event code and finishes the activity, while onNewIntent delivers later replies to the same
 * instance.
 */
package air.com.selritia.dgkyt.wxapi;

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
import java.io.IOException;

/**
 * Serves two roles: the host starts it with share extras to send, and the WeChat SDK calls back
 * into it through IWXAPIEventHandler.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final String TAG = "WXEntryActivity";

	/**
	 * Built in onCreate before any sender or onNewIntent reads it.
	 */
	private IWXAPI wxapi;
	/**
	 * Share payload copied from the launching intent's extras, and any missing extra stays null.
	 * Each sender reads only its own fields: text for text, actionUrl for webpages, actionUrl or
	 * dataUrl plus imgUrl for music and video, and imgUrl for images.
	 */
	private String title, description, actionUrl, dataUrl, text, imgUrl;
	/**
	 * Holds one of the WeixinMSG.WX_SHARE_* codes; when the extra is missing, it is text.
	 */
	private int type;
	private boolean isSendToTimeLine;
	/**
	 * Comes from the isSendToTimeLine extra; true targets the timeline scene and false a single
	 * chat session.
	 */
	private boolean isPYQ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The layout is found by name at runtime instead of through a generated R constant.
		int resId = getResources().getIdentifier("normal_activity", "layout", getPackageName());
		setContentView(resId);
		
		type = getIntent().getIntExtra("type", WeixinMSG.WX_SHARE_TEXT);
		text = getIntent().getStringExtra("text");
		imgUrl = getIntent().getStringExtra("imgUrl");
		title = getIntent().getStringExtra("title");
		description = getIntent().getStringExtra("description");
		actionUrl = getIntent().getStringExtra("actionUrl");
		dataUrl = getIntent().getStringExtra("dataUrl");
		isPYQ = getIntent().getBooleanExtra("isSendToTimeLine", false);
		// The placeholder is kept when the package lookup throws NameNotFoundException or the
		// manifest has no meta-data.
		String appKey = "YOUR_WX_APP_ID";
		try {
			
			ApplicationInfo appInfo = getPackageManager()
					.getApplicationInfo(getPackageName(),
							PackageManager.GET_META_DATA);
			// If meta-data exists but has no wx_key entry, getString returns null, so appKey
			// becomes null rather than the placeholder.
			if (appInfo.metaData != null)
				appKey = appInfo.metaData.getString("wx_key");
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "appkey: " + appKey);
		wxapi = WXAPIFactory.createWXAPI(this, appKey, true);
		wxapi.registerApp(appKey);
		
		// The event is sent and ends the screen, but onCreate goes on and the send below still runs.
		if(!wxapi.isWXAppInstalled()) {
			callbackFlash("WX_UNINSTALLED", "");
		}
		
		// An intent that carries WeChat's reply (this screen made anew for it) only hands it on;
		// the share extras come with the first intent alone.
		if (!wxapi.handleIntent(getIntent(), this))
			SendToWX();
	}

	/**
	 * Receives WeChat's reply when this activity already exists. setIntent makes later getIntent
	 * calls see the reply, and handleIntent routes it to onReq or onResp.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		wxapi.handleIntent(intent, this);
	}

	/**
	 * 发送到微信
	 */
	private void SendToWX() {
		// A type that matches no case sends nothing and emits no event, and the screen stays open.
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

	/**
	 * Shares a link with actionUrl as the page address. The thumbnail is always the launcher icon,
	 * and imgUrl is ignored here.
	 */
	private void SendWebpageWX() {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = actionUrl;
		// An argument the SDK rejects ends the share with WX_WEBPAGE_ARGSERROR before any bitmap
		// is decoded.
		if (!webpage.checkArgs()) {
			callbackFlash("WX_WEBPAGE_ARGSERROR", "");
			return;
		}

		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		// The icon's resource id is resolved by name through WeixinFuns.mContext, not through this
		// activity's R class.
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				WeixinFuns.mContext.getResourceId("drawable.ic_launcher"));
		msg.thumbData = WeixinUtil.bmpToByteArray(bmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// Every sender uses the same rule: isPYQ true means the timeline, otherwise a chat
		// session.
		req.scene = isPYQ ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		wxapi.sendReq(req);
	}

	/**
	 * A non-empty actionUrl fills only the low-band URL and dataUrl is then unused; otherwise
	 * dataUrl becomes the main URL. For example, actionUrl "" with dataUrl set yields only
	 * videoUrl.
	 */
	private void SendVideoWX() {
		WXVideoObject video = new WXVideoObject();
		if(actionUrl != null && actionUrl.length() > 0) {
			video.videoLowBandUrl = actionUrl;
		}else {
			video.videoUrl = dataUrl;
		}
		
		if (!video.checkArgs()) {
			callbackFlash("WX_VIDEO_ARGSERROR", "");
			return;
		}

		WXMediaMessage msg = new WXMediaMessage(video);
		msg.title = title;
		msg.description = description;
		Bitmap bmp = null;
		Log.d(TAG, "有图片"+imgUrl);
		if (imgUrl != null && imgUrl.length() > 0) {
			Log.d(TAG, "有图片"+imgUrl);
			// Here imgUrl is used as a full file path, unlike SendImgWX, which resolves it under
			// external storage. A file that cannot be decoded ends the share with
			// WX_VIDEO_ARGSERROR.
			bmp = BitmapFactory.decodeFile(imgUrl);
			if (bmp == null) {
				callbackFlash("WX_VIDEO_ARGSERROR", "");
				return;
			}
			// WeChat refuses a large thumbnail, so the image is scaled as in SendImgWX.
			bmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
			Log.d(TAG, "有图片"+imgUrl);
		} else {
			// With no imgUrl, the launcher icon becomes the thumbnail without scaling.
			bmp = BitmapFactory.decodeResource(getResources(), WeixinFuns.mContext.getResourceId("drawable.ic_launcher"));
			Log.d(TAG, "没有图片，用自带图片");
		}
		
		msg.thumbData = WeixinUtil.bmpToByteArray(bmp,true);
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("video");
		req.message = msg;
		req.scene = isPYQ ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		wxapi.sendReq(req);

	}

	/**
	 * Follows SendVideoWX for music. A non-empty actionUrl fills musicLowBandUrl, otherwise
	 * dataUrl fills musicUrl, and imgUrl or the launcher icon supplies the thumbnail.
	 */
	private void SendMusicWX() {
		WXMusicObject music = new WXMusicObject();
		if(actionUrl != null && actionUrl.length()>0) {
			music.musicLowBandUrl = actionUrl;
		}else {
			music.musicUrl = dataUrl;
		}
		
		if (!music.checkArgs()) {
			callbackFlash("WX_MUSIC_ARGSERROR", "");
			return;
		}

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = music;
		msg.title = title;
		msg.description = description;
		Bitmap bmp = null;
		Log.d(TAG, "有图片"+imgUrl);
		if (imgUrl != null && imgUrl.length() > 0) {
			Log.d(TAG, "有图片"+imgUrl);
			// A path that fails to decode ends the share with WX_MUSIC_ARGSERROR, so this branch
			// never sends without a thumbnail.
			bmp = BitmapFactory.decodeFile(imgUrl);
			if (bmp == null) {
				callbackFlash("WX_MUSIC_ARGSERROR", "");
				return;
			}
			// WeChat refuses a large thumbnail, so the image is scaled as in SendImgWX.
			bmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
			Log.d(TAG, "有图片"+imgUrl);
		} else {
			bmp = BitmapFactory.decodeResource(getResources(), WeixinFuns.mContext.getResourceId("drawable.ic_launcher"));
			Log.d(TAG, "没有图片，用自带图片");
		}
		
		msg.thumbData = WeixinUtil.bmpToByteArray(bmp,true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("music");
		req.message = msg;
		req.scene = isPYQ ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		wxapi.sendReq(req);
	}

	/**
	 * 发送图片
	 */
	private void SendImgWX() {

		// imgUrl is taken as a path relative to external storage, so "pics/a.png" becomes
		// <storage>/pics/a.png. The SDK image object and the thumbnail both read that one file.
		WXImageObject img = new WXImageObject();
		File baseDir = Environment.getExternalStorageDirectory();
		String imgPath = baseDir.getAbsolutePath() + File.separator + imgUrl;
		// Any imgUrl whose canonical path leaves external storage, such as "../a.png", ends with
		// WX_IMAGE_ARGSERROR before the path reaches the SDK.
		if (!isInsideDir(baseDir, new File(imgPath))) {
			callbackFlash("WX_IMAGE_ARGSERROR", "");
			return;
		}
		img.setImagePath(imgPath);

		if (!img.checkArgs()) {
			callbackFlash("WX_IMAGE_ARGSERROR", "");
			return;
		}

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = img;

		// Decoding is checked separately after checkArgs, so an unreadable file also ends with
		// WX_IMAGE_ARGSERROR.
		Bitmap bmp = BitmapFactory.decodeFile(imgPath);
		if (bmp == null) {
			callbackFlash("WX_IMAGE_ARGSERROR", "");
			return;
		}
		// The thumbnail is always 150x150 and is stretched if the source is not square. The full
		// image is released only after the scaled copy exists; a 150x150 image is its own copy.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150, true);
		if (thumbBmp != bmp)
			bmp.recycle();
		msg.thumbData = WeixinUtil.bmpToByteArray(thumbBmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		req.scene = isPYQ ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		wxapi.sendReq(req);
	}

	/**
	 * 发送文本
	 */
	private void SendTextWX() {

		// Text shares carry the description but no title or thumbnail.
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;
		// When the SDK rejects the text, the share ends with WX_TEXT_ARGSERROR and no request is
		// built.
		if (!textObj.checkArgs()) {
			callbackFlash("WX_TEXT_ARGSERROR", "");
			return;
		}

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObj;
		msg.description = description;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("text");
		req.message = msg;
		req.scene = isPYQ ? SendMessageToWX.Req.WXSceneTimeline
				: SendMessageToWX.Req.WXSceneSession;
		wxapi.sendReq(req);
	}

	/**
	 * 向 Flash 端发送状态事件. Each event is the share's outcome, so this screen closes with it.
	 * 
	 * @param code 事件代码
	 * @param content 事件内容
	 */
	private void callbackFlash(String code, String content) {
		WeixinFuns.mContext.dispatchStatusEventAsync(code, content);
		finish();
	}

	/**
	 * Tags a request with its kind plus the current milliseconds; "text" at 12345 ms gives
	 * "text12345". Two requests of one kind in the same millisecond get equal tags. A null type
	 * yields the digits alone, though every caller passes a literal.
	 */
	private String buildTransaction(String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * Compares canonical paths, so "..", "." and symbolic links are resolved first. With base
	 * "/base", the separator-ended prefix accepts "/base/a" but rejects "/base2/a". The base
	 * itself counts as inside, and an IOException counts as outside.
	 */
	private static boolean isInsideDir(File baseDir, File file) {
		try {
			String basePath = baseDir.getCanonicalPath();
			String path = file.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath
					: basePath + File.separator;
			return path.equals(basePath) || path.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	private boolean isSupportPYQ() {
		return wxapi.getWXAppSupportAPI() >= 0x21020001;
	}

	/**
	 * Only logs requests that WeChat starts; no type is acted on. Any exception, including one
	 * from a null req, is printed and swallowed.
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
	 * Maps WeChat's reply code to one event: ERR_OK to WX_SHARE_SUCCESS, user cancel to
	 * WX_SHARE_CANCEL, auth denied to WX_AUTH_DENIED, and every other code to WX_SHARE_FAILED.
	 * callbackFlash calls finish again after the finish here.
	 */
	@Override
	public void onResp(BaseResp resp) {
		try {
			Log.d(TAG, "resp\u95bf\u71b8\u67bb\u93b7\u70fd\u6553\u93b4\ue045\u67bb\u93b7\u70fd\u6553\u951f?:--------------- "
					+ resp.errCode);
			finish();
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
