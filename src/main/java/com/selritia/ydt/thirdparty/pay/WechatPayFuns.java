/*
 * Wraps the WeChat SDK's IWXAPI for app payment, with results reported through a PayListener. The
 * constructor creates and registers the API with the given key and places that key and the
 * listener into the PayConst and PayUtils statics. pay parses a JSON order string in the shape
 * getNetOrderInfo returns, builds a PayReq from it and sends it. getOrderInfo runs WechatOrder on
 * a background thread and stores its result in static m_orderInfo.
 */
package com.selritia.ydt.thirdparty.pay;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.selritia.ydt.utils.Logger;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/** 微信支付类 */
public class WechatPayFuns {
	private static final String TAG = "WechatFuns";
	private Context mContext;
	private IWXAPI mIWXAPI;
	private PayListener mPayListener;
	private String wechatKey;
	public static String APP_KEY;
	public WechatOrder mWechatOrder;
	public static JSONObject m_orderInfo;

	public WechatPayFuns(Context context, PayListener listener,String wechatKey) {
		this.mContext = context;
		this.wechatKey = wechatKey;
		this.mPayListener = listener;
		PayConst.setWechatKey(wechatKey);
		PayUtils.setPayListener(mPayListener);
		Log.d(TAG, "wechatKey:"+this.wechatKey);
		// Created and registered with the same key that was stored in PayConst.
		mIWXAPI = WXAPIFactory.createWXAPI(mContext, wechatKey, false);
		// 主要是将该app注册到微信（发通知给微信，以后微信可以调用本程序）
		mIWXAPI.registerApp(wechatKey);

	}

	/**
	 * 微信 支付
	 * @param order
	 */
	public void pay(String order,PayListener listener) {
		// The new listener replaces the old one here and in PayUtils, and it receives the support
		// errors below.
		mPayListener = listener;
		PayUtils.setPayListener(mPayListener);
		Log.d(TAG, "pay order:"+order);
		
		// The support check runs before order validation, so a missing app reports its own code.
		if (!isWechatSupport()) {
			return;
		}

		if (TextUtils.isEmpty(order)) {
			mPayListener.onError("WECHAT_ORDERINFO_ARGSERROR");
			return;
		}
		try {
			// Needs seven string keys; a missing key throws a JSONException that is only logged,
			// and the listener is not notified.
			JSONObject json = new JSONObject(order);
			
			PayReq req = new PayReq();
			req.appId = json.getString("appid");
			req.partnerId = json.getString("partnerid");
			req.prepayId = json.getString("prepayid");
			req.nonceStr = json.getString("noncestr");
			req.timeStamp = json.getString("timestamp");
			req.packageValue = json.getString("package");
			req.sign = json.getString("sign");
			req.extData = "app data"; // optional
			// 在支付之前，如果应用没有注册到微信，应该先调用IWXAPI.registerApp将应用注册到微信
			Boolean bCheckArgs = req.checkArgs();
			Log.d(TAG, "the order args is pass ? " + bCheckArgs);
			// Failed argument checks report the same code as an empty order.
			if (!bCheckArgs) {
				mPayListener.onError("WECHAT_ORDERINFO_ARGSERROR");
				return ;
			}
			// 支付参数准备好后，调用微信支付
			Boolean isSendReq = mIWXAPI.sendReq(req);
			Log.d(TAG, "pay isSendReq ? " + isSendReq);
		} catch (Exception e) {

			Log.d(TAG, "pay Exception:" + e.toString());
		}

	}

	/** 获取订单信息 */
	public void getOrderInfo() {
		Log.d(TAG, "getOrderInfo111");
		// Runs the network request off the calling thread and returns at once; there is no
		// callback, and m_orderInfo becomes the order or null when the thread finishes.
		new Thread() {
			@Override
			public void run() {
				mWechatOrder = new WechatOrder();
				m_orderInfo = mWechatOrder.getNetOrderInfo();
				Log.d(TAG, "订单：\n" + String.valueOf(m_orderInfo));
				Log.d(TAG, "getOrderInfo222");
			}
		}.start();

	}

	/** 发送本地信息订单 */
	private void sendLocalInfoPay(JSONObject json) {
		try {
			Log.d(TAG, "pay:" + PayUtils.transObject(json));
		} catch (Exception e) {
			Log.d(TAG, "Exception错误" + e.toString());
		}
	}

	/**
	 * 判断是否支持微信支付
	 * @return
	 */
	private boolean isWechatSupport() {
		Boolean isAPI = false;// 表示支持API
		// 先判断是否安装微信
		Boolean isInstalled = mIWXAPI.isWXAppInstalled();
		// 判断是否支持微信支付
		Boolean isSupportAPI = mIWXAPI.isWXAppSupportAPI();
		Logger.d("isInstalled:" + isInstalled + ",isSupportAPI:"+ isSupportAPI);
		
		// Both checks must pass.
		isAPI = isInstalled && isSupportAPI;
		
		// Only one error is reported, and a missing app takes precedence over missing API support.
		if (!isInstalled) {
			mPayListener.onError("WECHAT_APP_UNINSTALLED");
		} else if (!isSupportAPI) {
			mPayListener.onError("WECHAT_APP_UNSUPPORT");
		}
		
		return isAPI;
	}
}
