/*
 * Starts an Alipay payment from an extension call and reports each outcome back as a status event.
 * call stores the context in a static field and checks that the payment service is detected and
 * that partner and seller are set. It then hands the order string to NLPayer together with
 * mHandler and message code 1. The result arrives later as a message on mHandler, which parses the
 * status code out of the returned string, checks its signature and maps the code to an AlipayMSG
 * event name. callbackFlash and getResourceId use the static context, so call must have run before
 * either.
 */
package com.selritia.funs.alipay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.alipay.NLBaseHelp;
import com.alipay.NLChecker;
import com.alipay.NLPayer;
import com.alipay.NLPayerHelper;

public class AlipayFuns implements FREFunction {

	private ProgressDialog mProgress = null;
	/**
	 * This field is static so that the static callbackFlash can reach it. Each call overwrites it,
	 * so events go to the context of the most recent call.
	 */
	private static FREContext mContext;
	private Activity activity;
	private Context context;
	private static final String TAG = "alipay";

	@Override
	public FREObject call(FREContext arg0, FREObject[] arg1) {
		mContext = arg0;
		activity = arg0.getActivity();
		context =  arg0.getActivity();
		// The launcher icon's resource id is passed both to NLPayerHelper and to the error dialog.
		int id = getResourceId("drawable.ic_launcher");
		Log.d(TAG, "alipay ic_launcher id" + "   " +id);
		try {
			NLPayerHelper nlHelper = new NLPayerHelper(activity, id);
			boolean isMobile_spExist = nlHelper.detect_payService(); // checks whether the payment service is installed
			Log.i(TAG, "asddasdasds");
			// When detection reports false, only ALIPAY_SERVICE_UNINSTALLED is sent and the order
			// argument is never read.
			if (!isMobile_spExist) {
				Log.d(TAG, "service not existed");
				callbackFlash(AlipayMSG.ALIPAY_SERVICE_UNINSTALLED, "");
				return null;
			}
			Log.d(TAG, "123");
			boolean isCheckInfo = checkInfo(); //check order info
			// A failed check sends ALIPAY_PARTNER_ERROR and also shows a dialog. No payment is
			// started.
			if(!isCheckInfo){ 
				Log.d(TAG, "isCheckInfo: false");
				callbackFlash(AlipayMSG.ALIPAY_PARTNER_ERROR, "");
				NLBaseHelp.showDialog(
						activity,
						"\u63d0\u793a",
						"\u5546\u54c1\u4fe1\u606f\u6709\u8bef\uff0c\u8bf7\u5c3d\u5feb\u8054\u7cfb\u5de5\u4f5c\u4eba\u5458",
						id);
			}else {
				Log.i(TAG, "coming");
				// The first argument must hold the full order string. A missing argument throws,
				// is caught below, and the caller gets no event.
				String orderInfo = arg1[0].getAsString();
				Log.i(TAG, "ane-orderInfo"+"  "+orderInfo);
				NLPayer nlpayer = new NLPayer();			
				// The message code 1 here must match case 1 in mHandler. A true return means only
				// that the request started, so ALIPAY_PAY_RUNNING is sent now and the final result
				// comes later through mHandler.
				boolean bRet = nlpayer.pay(orderInfo,
						mHandler, 1, activity);
				if (bRet) {
					closeProgress();
					callbackFlash(AlipayMSG.ALIPAY_PAY_RUNNING, "");
				}		
			}
		} catch (Exception e) {
			Log.e(TAG, "error");
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Returns false only when the partner or the seller string is null or empty.
	 */
	private boolean checkInfo() {  //check order info
		String partner = "YOUR_PARTNER_ID";
		String seller = "seller@shop.example";
		if ((partner == null || partner.length() <= 0)
				|| (seller == null || seller.length() <= 0))
			return false;

		return true;
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object, and
	 * handleMessage runs on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				String strRet = (String) msg.obj;
				switch (msg.what) {
				
				case 1: {
					closeProgress();
					try {
						String tradeStatus = "resultStatus={";
						
						// Example: for "resultStatus={9000};memo={};result={}" the start is 0 + 14
						// = 14 and the end is the index of "};memo=", so tradeStatus becomes 9000.
						// If "};memo=" is absent, the end is -1, substring throws, and the catch
						// below sends ALIPAY_PAY_EXCEOTION.
						int imemoStart = strRet.indexOf("resultStatus=");
						imemoStart += tradeStatus.length();
						int imemoEnd = strRet.indexOf("};memo=");
						tradeStatus = strRet.substring(imemoStart, imemoEnd);
						
						NLChecker nlChecker = new NLChecker(
								strRet);
						
						int retVal = nlChecker.checkSign();
						String ResultPay=strRet.substring(strRet.indexOf("result={")+8);
						ResultPay = ResultPay.substring(0,ResultPay.length()-1);
						// Only a checkSign result of 2 leads on to the status mapping, and any
						// other value sends ALIPAY_CHECK_FAILED. A status code not listed below
						// sends no event at all.
						if (retVal == 2) {
							if (tradeStatus.equals("9000")) {
								callbackFlash(AlipayMSG.ALIPAY_PAY_SUCCESS, "");
							} else if(tradeStatus.equals("4000")){
								callbackFlash(AlipayMSG.ALIPAY_SYSTEM_EXCEPTION, "");
							}else if(tradeStatus.equals("4001")){
								callbackFlash(AlipayMSG.ALIPAY_DATA_UNCORRECT, "");
							}else if(tradeStatus.equals("4003")){
								callbackFlash(AlipayMSG.ALIPAY_USER_UNENABLED, "");
							}else if(tradeStatus.equals("4004")){
								callbackFlash(AlipayMSG.ALIPAY_USER_DISBIND, "");
							}else if(tradeStatus.equals("4005")){
								callbackFlash(AlipayMSG.ALIPAY_BIND_FAILED, "");
							}else if(tradeStatus.equals("4006")){
								callbackFlash(AlipayMSG.ALIPAY_ORDER_FAILED, "");
							}else if(tradeStatus.equals("6000")){
								callbackFlash(AlipayMSG.ALIPAY_ALIPAY_UPDATING, "");
							}else if(tradeStatus.equals("6001")){
								callbackFlash(AlipayMSG.ALIPAY_PAY_CANCEL, "");
							}else if(tradeStatus.equals("6002")){
								callbackFlash(AlipayMSG.ALIPAY_NETWORK_EXCEPTION, "");
							}
								
						} else {
							callbackFlash(AlipayMSG.ALIPAY_CHECK_FAILED, "");
						}

					} catch (Exception e) {
						callbackFlash(AlipayMSG.ALIPAY_PAY_EXCEOTION, "");
						e.printStackTrace();
					}
					break;
				}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			
			super.handleMessage(msg);

		}
	};

	/**
	 * mProgress is set to null after it is dismissed, so a repeated call does nothing.
	 */
	private void closeProgress() {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Throws NullPointerException if call has never set mContext.
	 */
	public static void callbackFlash(String eventName, String msg) {
		mContext.dispatchStatusEventAsync(eventName, msg);
	}
	
	private static int getResourceId(String name) {
		return mContext.getResourceId(name);
	}

}
