/*
 * Handles an Adobe AIR native-extension call that shares content to QQ through the Tencent open
 * SDK and reports the outcome to ActionScript as status events. Each call stores the FRE context
 * and its activity and creates a Tencent instance. If a session with an open id already exists, it
 * also fires an asynchronous "oauth2.0/m_me" request whose listener may start re-authorization on
 * the UI thread. It then reads six arguments into fields, and for the QQ share type ShareToQQ
 * builds a Bundle from those fields. The listener passed to that share turns completion,
 * cancellation and errors into events via callbackFlash. The static mContext and mTencent are
 * overwritten by every call and read by the listeners, so callbacks report through the most recent
 * context.
 */
package com.selritia.funs.share.tencent;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.tencent.open.HttpStatusException;
import com.tencent.open.NetworkUnavailableException;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class TencentFuns implements FREFunction {

	private Context context;
	private static FREContext mContext;
	private static final String TAG = "tencent";

	private final String APP_KEY = "YOUR_TENCENT_APP_ID";

	private int type;
	private String text;
	private String imgUrl;
	private String title;
	private String description;
	private String actionUrl;

	public static Tencent mTencent;
	private static final String SCOPE = "get_user_info,get_simple_userinfo,"
			+ "get_user_profile,get_app_friends,upload_photo,add_share,"
			+ "add_topic,add_t,list_album,upload_pic,add_album,set_user_face,"
			+ "get_vip_info,get_vip_rich_info,get_intimate_friends_weibo,"
			+ "match_nick_tips_weibo";

	/**
	 * Computed once when the class loads as the external storage root plus a separator, so imgUrl
	 * from ActionScript is a path relative to that root: "images/a.png" becomes
	 * "<root>/images/a.png".
	 */
	private static final String sdcard = Environment
			.getExternalStorageDirectory().getAbsolutePath() + File.separator;

	@SuppressWarnings("unused")
	private class BaseUiListener implements IUiListener {

		/**
		 * onComplete only delegates here, so a subclass can change completion handling by
		 * overriding either method; the base version just logs the JSON.
		 */
		protected void doComplete(JSONObject valuse) {
			Log.i(TAG, valuse.toString());
		}

		@Override
		public void onComplete(JSONObject state) {
			doComplete(state);
		}

		@Override
		public void onCancel() {
			// The base listener reports cancellation to ActionScript, but onError only logs the
			// message.
			callbackFlash(TencentMSG.TENCENT_SEND_CANCEL, "");
		}

		@Override
		public void onError(UiError e) {
			Log.i(TAG, e.errorMessage);
		}
	}

	private class BaseApiListener implements IRequestListener {
		private String mScope = "all";

		private Boolean mNeedReAuth = false;

		public BaseApiListener(String scope, boolean needReAuth) {
			mScope = scope;
			mNeedReAuth = needReAuth;
		}

		protected void doComplete(JSONObject response, Object state) {
			try {
				// getInt throws JSONException when "ret" is missing or not numeric; the catch
				// below prints it and nothing else happens.
				int ret = response.getInt("ret");
				// Re-authorization happens only for this one return code and only when the
				// listener was built with needReAuth true; any other ret value is ignored.
				if (ret == 100030) {
					if (mNeedReAuth) {
						Runnable r = new Runnable() {
							public void run() {
								// context is the activity field set in call, so call must have run
								// before any response arrives.
								mTencent.reAuth((Activity) context, mScope,
										new BaseUiListener());
							}
						};
						((Activity) context).runOnUiThread(r);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onComplete(JSONObject state, Object values) {
			doComplete(state, values);
		}

		@Override
		public void onIOException(IOException e, Object values) {
			e.printStackTrace();
		}

		@Override
		public void onMalformedURLException(MalformedURLException e, Object values) {
			e.printStackTrace();
		}

		@Override
		public void onSocketTimeoutException(SocketTimeoutException e, Object values) {
			e.printStackTrace();
		}

		@Override
		public void onJSONException(JSONException e, Object values) {
			e.printStackTrace();
		}

		@Override
		public void onUnknowException(Exception e, Object values) {

		}

		@Override
		public void onHttpStatusException(HttpStatusException e, Object values) {
			e.printStackTrace();
		}

		@Override
		public void onNetworkUnavailableException(
				NetworkUnavailableException e, Object values) {
			e.printStackTrace();
		}

		@Override
		public void onConnectTimeoutException(ConnectTimeoutException e,
				Object state) {
		}
	}

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		mContext = context;
		this.context = mContext.getActivity();

		// A new instance is created on every invocation and replaces the static mTencent that the
		// listeners use.
		mTencent = Tencent.createInstance(APP_KEY, this.context
				.getApplicationContext());

		if (mTencent.isSessionValid()
				&& mTencent.getOpenId() != null) {
			mTencent.requestAsync("oauth2.0/m_me", null,
					"GET", new BaseApiListener("m_me", true),
					null);
		}

		try {
			// Arguments are expected in order: int type, text, image path, title, description and
			// action URL. A missing or wrongly typed argument throws, the catch below swallows it,
			// and no share happens.
			type = args[0].getAsInt();
			text = args[1].getAsString();
			imgUrl = args[2].getAsString();
			title = args[3].getAsString();
			description = args[4].getAsString();
			actionUrl = args[5].getAsString();

			Log.i(TAG, "type:  " + type + "\n" + "text:  " + text + "\n"
					+ "imgUrl " + imgUrl + "\n" + "title  " + title + "\n"
					+ "actionUrl   " + actionUrl);

			// Only TencentMSG.TENCENT_SHARE_QQ (1) starts a share; any other type does nothing
			// beyond the session check above.
			switch (type) {
			case TencentMSG.TENCENT_SHARE_QQ:
				ShareToQQ();
				break;

			default:
				break;
			}
		} catch (Exception e) {

		}

		// Always returns null; results reach ActionScript only through status events.
		return null;
	}

	private void callbackFlash(String action, String msg) {
		mContext.dispatchStatusEventAsync(action, msg);
	}

	private void ShareToQQ() {
		final Bundle params = new Bundle();
		params.putString("title", title);
		params.putString("imageUrl", sdcard + imgUrl);
		params.putString("targetUrl", actionUrl);
		params.putString("summary", text);

		params.putString("site", "口语通" + APP_KEY);
		params.putString("appName", "口语通");

		// This listener overrides all three callbacks, so the base class's log-only completion and
		// error handling do not apply to shares.
		mTencent.shareToQQ(mContext.getActivity(), params, new BaseUiListener() {
			@Override
			public void onComplete(JSONObject values) {
				callbackFlash(TencentMSG.TENCENT_SEND_SUCCESS, values.toString());
			}

			@Override
			public void onCancel() {
				callbackFlash(TencentMSG.TENCENT_SEND_CANCEL, "");
			}

			@Override
			public void onError(UiError e) {
				// An error produces two separate events, the code first and then the message, each
				// turned into a String by concatenating an empty string.
				callbackFlash(TencentMSG.TENCENT_SEND_ERRORCODE,
						e.errorCode + "");
				callbackFlash(TencentMSG.TENCENT_SEND_ERRORMSG,
						e.errorMessage + "");
			}
		});
	}

}
