/*
 * Handles one AIR extension call that shares content to WeChat. call reads the app id from the
 * manifest meta-data, falling back to APP_KEY, builds an IWXAPI, and copies the arguments into
 * instance fields that the Send* methods read later. For the package air.com.selritia.ydt it
 * registers the app, picks a message builder by type and sends the request from here. For every
 * other package it passes the same values as extras to that package's WXEntryActivity. Argument
 * errors found before sending go back to AIR as status events through the static FREContext.
 */
package com.selritia.funs.share.mm;

import air.com.selritia.ydt.wxapi.WXEntryActivity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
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
 * AIR native function that sends the share itself in this app, and otherwise passes the share
 * arguments on to a WXEntryActivity as intent extras.
 */
public class WeixinFuns implements FREFunction {
	// 是否分享至朋友圈
	private boolean isPYQ = false;
	private static final String TAG = "weixin";
	/**
	 * Fallback app id, used when the manifest has no wx_key meta-data; regToWX registers with this
	 * value whatever key was found.
	 */
	private static final String APP_KEY = "YOUR_WX_APP_ID";
	IWXAPI wxapi;
	private Context context;
	/**
	 * Static, so callbackFlash and the launcher-icon lookups reach the context of the latest call;
	 * each call overwrites it.
	 */
	public static FREContext mContext;
	// 分享类型
	private int type;
	/**
	 * These fields hold the arguments of the latest call and are read by the Send* methods, so
	 * they must be set before SendToWX runs.
	 */
	private String text;
	private String imgUrl;
	private String title;
	private String description;
	private String actionUrl;
	private String dataUrl;

	@Override
	public FREObject call(FREContext fc, FREObject[] args) {
		mContext = fc;
		context = fc.getActivity();

		String appkey = null;
		try {
			ApplicationInfo appInfo = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA);
			// With no meta-data block, metaData is null, so the key stays null and the fallback
			// below applies.
			if (appInfo.metaData != null) {
				appkey = appInfo.metaData.getString("wx_key");
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		Log.d(TAG, "appkey-WeixinFuns: " + appkey);
		Log.d(TAG, context.getPackageName());
		if (appkey == null) {
			appkey = APP_KEY;
		}
		// A new IWXAPI is created on every call, so no client object carries over between shares.
		wxapi = WXAPIFactory.createWXAPI(context, appkey, false);

		// All eight arguments are read on both paths; a short args array, a null element or a
		// failed conversion lands in the catch below, which only prints the trace and returns null
		// with no status event.
		try {
			// 设置类型
			type = args[0].getAsInt();
			// 设置分享文本的内容
			text = args[1].getAsString();
			// 设置图片或者缩略图的路径url
			imgUrl = args[2].getAsString();
			// 设置标题
			title = args[3].getAsString();
			// 设置描述
			description = args[4].getAsString();
			// 设置链接的地址
			actionUrl = args[5].getAsString();
			// 设置数据的地址
			dataUrl = args[6].getAsString();

			Intent it = null;

			String packageName = context.getPackageName();

			// 按应用包名选择对应的微信分享Activity
			switch (packageName) {
			// Only this package shares from here; it returns before the intent code, so no
			// activity is started and the log below is skipped.
			case "air.com.selritia.ydt":
				// This app's WXEntryActivity only receives WeChat's results, so the share is sent here.
				isPYQ = args[7].getAsBool();
				regToWX();
				SendToWX();
				return null;
			case "air.com.selritia.hainankyt":
				it = new Intent(context, air.com.selritia.hainankyt.wxapi.WXEntryActivity.class);
			break;
			case "air.com.selritia.dgkyt":
				it = new Intent(context, air.com.selritia.dgkyt.wxapi.WXEntryActivity.class);
			break;
			case "air.com.selritia.hykyt":
				it = new Intent(context, air.com.selritia.hykyt.wxapi.WXEntryActivity.class);
			break;
			case "air.com.selritia.jmkyt":
				it = new Intent(context, air.com.selritia.jmkyt.wxapi.WXEntryActivity.class);
			break;
			case "air.com.selritia.yjkyt":
				it = new Intent(context, air.com.selritia.yjkyt.wxapi.WXEntryActivity.class);
			break;
			case "air.com.selritia.zskyt":
				it = new Intent(context, air.com.selritia.zskyt.wxapi.WXEntryActivity.class);
			break;
			// Any package not listed gets the imported WXEntryActivity of air.com.selritia.ydt.
			default:
				it = new Intent(context, WXEntryActivity.class);
			break;
			}

			// The receiving activity gets the share type as an int extra and the six strings as
			// String extras under these key names.
			it.putExtra("type", type);
			it.putExtra("text", text);
			it.putExtra("imgUrl", imgUrl);
			it.putExtra("title", title);
			it.putExtra("description", description);
			it.putExtra("actionUrl", actionUrl);
			it.putExtra("dataUrl", dataUrl);
			// For the other apps the timeline flag is read here from args[7] and sent with the
			// other extras (this app keeps it in isPYQ above).
			it.putExtra("isSendToTimeLine", args[7].getAsBool());
			// context is the AIR activity, so the target activity is started from an activity
			// context.
			context.startActivity(it);

			Log.i(TAG, "type:  " + type + "\ntext:  " + text + "\nimgUrl " + imgUrl + "\ntitle  " + title + "\nactionUrl   " + actionUrl + "\ndataUrl     " + dataUrl + "\n");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	// 分享类型判断
	private void SendToWX() {
		// Types 1 to 5 pick a builder; 6 (voice) and any other value send nothing and raise no
		// event, so the AIR side gets no reply.
		switch (type) {
		case WeixinMSG.WX_SHARE_TEXT: // 文本分享
			SendTextWX();
			break;
		case WeixinMSG.WX_SHARE_IMAGE: // 图片分享
			SendImgWX();
			break;
		case WeixinMSG.WX_SHARE_MUSIC: // 音乐分享
			SendMusicWX();
			break;
		case WeixinMSG.WX_SHARE_VIDEO: // 视频分享
			SendVideoWX();
			break;
		case WeixinMSG.WX_SHARE_WEBPAGE: // 网页分享
			SendWebpageWX();
			break;
		case WeixinMSG.WX_SHARE_VOICE: // 声音分享

			break;

		default:
			break;
		}
	}

	// 网页
	private void SendWebpageWX() {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = actionUrl;

		// A failed checkArgs raises WX_WEBPAGE_ARGSERROR with an empty level and nothing is sent.
		if (!webpage.checkArgs()) {
			callbackFlash(WeixinMSG.WX_WEBPAGE_ARGSERROR, "");
		} else {
			WXMediaMessage msg = new WXMediaMessage(webpage);
			msg.title = title;
			msg.description = description;
			Bitmap thumb;
			// Here imgUrl is used as a full file path, unlike SendImgWX, which adds the external
			// storage root. An unreadable file aborts with an error event, and an empty or null
			// imgUrl falls back to the launcher icon.
			if (imgUrl != null && imgUrl.length() > 0) {
				thumb = BitmapFactory.decodeFile(imgUrl);
				if (thumb == null) {
					callbackFlash(WeixinMSG.WX_WEBPAGE_ARGSERROR, "");
					return;
				}
				// WeChat refuses a large thumbnail, so the image is scaled as in SendImgWX.
				thumb = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
			} else {
				thumb = BitmapFactory.decodeResource(context.getResources(), mContext.getResourceId("drawable.ic_launcher"));
			}
			msg.thumbData = WeixinUtil.bmpToByteArray(thumb, true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("webpage");
			req.message = msg;
			// When isPYQ is true the message goes to the timeline; otherwise it goes to a chat
			// session.
			req.scene = isPYQ ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			wxapi.sendReq(req);
		}
	}

	// 视频分享
	private void SendVideoWX() {
		WXVideoObject video = new WXVideoObject();
		// A non-empty actionUrl is used as the low-band URL and dataUrl is then ignored; otherwise
		// dataUrl becomes the normal video URL.
		if (actionUrl != null && actionUrl.length() > 0) {
			video.videoLowBandUrl = actionUrl;
		} else {
			video.videoUrl = dataUrl;
		}
		if (!video.checkArgs()) {
			callbackFlash(WeixinMSG.WX_VIDEO_ARGSERROR, "");
		} else {
			WXMediaMessage msg = new WXMediaMessage(video);
			msg.title = title;
			msg.description = description;
			Log.d(TAG, "有图片" + imgUrl);
			Bitmap thumb;
			if (imgUrl != null && imgUrl.length() > 0) {
				Log.d(TAG, "有图片" + imgUrl);
				thumb = BitmapFactory.decodeFile(imgUrl);
				if (thumb == null) {
					callbackFlash(WeixinMSG.WX_VIDEO_ARGSERROR, "");
					return;
				}
				// WeChat refuses a large thumbnail, so the image is scaled as in SendImgWX.
				thumb = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
				Log.d(TAG, "有图片" + imgUrl);
			} else {
				thumb = BitmapFactory.decodeResource(context.getResources(), mContext.getResourceId("drawable.ic_launcher"));
				Log.d(TAG, "没有图片，用自带图片");
			}
			msg.thumbData = WeixinUtil.bmpToByteArray(thumb, true);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("video");
			req.message = msg;
			req.scene = isPYQ ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			wxapi.sendReq(req);
		}
	}

	// 音乐分享
	private void SendMusicWX() {

		WXMusicObject music = new WXMusicObject();
		// Music uses the same URL choice as video: a non-empty actionUrl becomes the low-band URL,
		// otherwise dataUrl becomes the normal one.
		if (actionUrl != null && actionUrl.length() > 0) {
			music.musicLowBandUrl = actionUrl;
		} else {
			music.musicUrl = dataUrl;
		}

		if (!music.checkArgs()) {
			callbackFlash(WeixinMSG.WX_MUSIC_ARGSERROR, "");
		} else {
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = music;
			msg.title = title;
			msg.description = description;
			Bitmap thumb;
			Log.d(TAG, "有图片" + imgUrl);
			if (imgUrl != null && imgUrl.length() > 0) {
				Log.d(TAG, "有图片" + imgUrl);
				thumb = BitmapFactory.decodeFile(imgUrl);
				if (thumb == null) {
					callbackFlash(WeixinMSG.WX_MUSIC_ARGSERROR, "");
					return;
				}
				// WeChat refuses a large thumbnail, so the image is scaled as in SendImgWX.
				thumb = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
				Log.d(TAG, "有图片" + imgUrl);
			} else {
				thumb = BitmapFactory.decodeResource(context.getResources(), mContext.getResourceId("drawable.ic_launcher"));
				Log.d(TAG, "没有图片，用自带图片");
			}
			msg.thumbData = WeixinUtil.bmpToByteArray(thumb, true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("music");
			req.message = msg;
			req.scene = isPYQ ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

			wxapi.sendReq(req);
		}
	}

	// 图片分享
	private void SendImgWX() {
		// 初始化一个WXImageObject对象
		WXImageObject imgObj = new WXImageObject();
		// 设置图片内容
		String imagePath = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ File.separator
				+ imgUrl;
		// imgUrl is taken relative to the external storage root, so "pics/a.png" becomes that root
		// plus "/pics/a.png"; the same full path is decoded again below for the thumbnail.
		imgObj.setImagePath(imagePath);

		if (!imgObj.checkArgs()) {
			callbackFlash(WeixinMSG.WX_IMAGE_ARGSERROR, "");
		} else {
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = imgObj;

			// The full image is decoded only to build the thumbnail, while the image object refers
			// to the file by its path.
			Bitmap bmp = BitmapFactory.decodeFile(imagePath);
			if (bmp == null) {
				callbackFlash(WeixinMSG.WX_IMAGE_ARGSERROR, "");
				return;
			}
			// The source is stretched to a fixed THUMB_SIZE square, so aspect ratio is not kept;
			// it is recycled once the scaled copy exists (a THUMB_SIZE square is its own copy).
			Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
					THUMB_SIZE, true);
			if (thumbBmp != bmp) {
				bmp.recycle();
			}
			msg.thumbData = WeixinUtil.bmpToByteArray(thumbBmp, true);

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("img");
			req.message = msg;
			req.scene = isPYQ ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;

			wxapi.sendReq(req);
		}
	}

	// 文本分享
	private void SendTextWX() {
		// 初始化一个WXTextObject对象
		WXTextObject textObj = new WXTextObject();
		textObj.text = text; // 此处设置为需要分享的文本内容
		if (!textObj.checkArgs()) {
			callbackFlash(WeixinMSG.WX_TEXT_ARGSERROR, "");
		} else {
			// 用WXTextObject对象初始化一个WXMediaMessage对象
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = textObj;
			// 发送文本类型的消息时，title字段不起作用
			msg.description = description;
			// 构造一个Req
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = buildTransaction("text");
			req.message = msg;
			req.scene = isPYQ ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
			// 调用api接口发送数据到微信
			wxapi.sendReq(req);
		}
	}

	// callback flash
	private void callbackFlash(String code, String level) {
		// Raises a status event on the AIR side with this code and level.
		mContext.dispatchStatusEventAsync(code, level);
	}

	/**
	 * Joins a label and the current milliseconds, so "img" at 1234 ms gives "img1234" and a null
	 * label gives "1234". Two calls in the same millisecond with the same label get the same id.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	private boolean isSupportPYQ() {
		// True when the installed WeChat reports an API level of at least
		// TIMELINE_SUPPORTED_VERSION.
		return wxapi.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION;
	}

	// 注册到微信
	private void regToWX() {
		// Registers the constant APP_KEY; the meta-data key read in call is only passed to
		// createWXAPI.
		wxapi.registerApp(APP_KEY);
	}

	/**
	 * Side in pixels of the square thumbnail that each image-bearing Send* method produces,
	 * whatever the source's aspect ratio.
	 */
	private static final int THUMB_SIZE = 150;
	private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

}
