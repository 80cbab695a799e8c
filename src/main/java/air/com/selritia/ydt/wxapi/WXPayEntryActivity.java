package air.com.selritia.ydt.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.selritia.ydt.thirdparty.pay.PayConst;
import com.selritia.ydt.thirdparty.pay.PayListener;
import com.selritia.ydt.thirdparty.pay.PayUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付回调动作activity
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * Receives WeChat Pay results. On creation it reads the pending PayListener from PayUtils and
	 * the app key from PayConst, builds an IWXAPI and hands the launching intent to the SDK. Pay
	 * responses (type 5) are turned into string codes for the listener, and the activity then
	 * finishes. Requests and other response types are only logged, and the activity stays open for
	 * them.
	 */
	private IWXAPI wxapi;
	
	/**
	 * Read once in onCreate; PayUtils must hold a listener before the payment starts, because
	 * onResp calls it without a null check.
	 */
	private PayListener mPayListener;
	
	private String wechatKey;
	
	
	private static final String TAG = "WXPayEntryActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPayListener = PayUtils.getPayListener();
		wechatKey = PayConst.getWechatKey();
		wxapi = WXAPIFactory.createWXAPI(this, wechatKey);
		wxapi.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Updates the stored intent so getIntent matches the intent being handled.
		setIntent(intent);
		wxapi.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		int type = req.getType();
		Log.d(TAG, "微信发送请求到第三方onReq:" + type);
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "微信支付回调代码:errCode=" + resp.errCode + ",type="+resp.getType());
		
		// Type 5 is the SDK's pay response type; other types skip both the listener and finish().
		if(resp.getType() == 5){
			switch (resp.errCode) {
			// Only code 0 reaches onSuccess. -1, -2 and -5 each get their own code, and any other
			// value is reported as WECHAT_PAY_CANCEL, the same as -2.
			case 0:
				
				Log.d(TAG, "支付成功");
				mPayListener.onSuccess("WECHAT_PAY_SUCCESS");
				break;
			case -1:
				mPayListener.onError("WECHAT_PAY_ERROR");
				Log.d(TAG,"支付错误 微信文档说明：可能的原因有签名错误、未注册APPID、项目设置APPID不正确、注册的APPID与设置的不匹配、其他异常等。");
				break;
			case -2:
				Log.d(TAG, "支付取消");
				mPayListener.onError("WECHAT_PAY_CANCEL");
				break;

			case -5:
				mPayListener.onError("WECHAT_ERR_UNSUPPORT");
				Log.d(TAG,"未知错误");
				break;
			default: 
				mPayListener.onError("WECHAT_PAY_CANCEL");
				break;
			}
			finish();
		}
	}
}
