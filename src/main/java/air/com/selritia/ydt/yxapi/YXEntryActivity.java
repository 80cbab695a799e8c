/*
 * Takes Yixin SDK callbacks and builds its IYXAPI from the key YXAppRegister holds at the time.
 * Type 1 responses, logged as shares, are mapped to ShareManager success or failure codes; type 2
 * and other response types produce no callback. Each response and request first logs the message
 * content extra, then finishes the activity.
 */
package air.com.selritia.ydt.yxapi;

import com.selritia.ydt.thirdparty.share.ShareManager;
import com.selritia.ydt.utils.Logger;

import im.yixin.sdk.api.BaseReq;
import im.yixin.sdk.api.BaseResp;
import im.yixin.sdk.api.BaseYXEntryActivity;
import im.yixin.sdk.api.IYXAPI;
import im.yixin.sdk.api.YXAPIFactory;

public class YXEntryActivity extends BaseYXEntryActivity{

    private void receiveIntent(){
        // Used only for logging; a missing extra logs as "null".
        String content=getIntent().getStringExtra("_yxmessage_content");
        Logger.d("KEY_CONTENT:"+content);
    }

    @Override
    public void onResp(BaseResp resp)
    {
    	receiveIntent();
        Logger.d("errCode:"+resp.errCode + ",errStr:" + resp.errStr + ",transaction:" + resp.transaction);
        ShareManager shareManager = ShareManager.getInstance();
        
        switch (resp.getType()) {
        case 1: 
        	// 判断错误码
            switch (resp.errCode)
            {
	            // Codes are matched as literal values. -3 and -1 pass errStr as the detail while
	            // cancel passes null, and any unlisted code also reports SHARE_FAILED with errStr.
	            case 0:
	                Logger.d("易信分享-分享成功");
	                shareManager.sendSuccessCallback();
	                break;
	            case -2:
	                Logger.d("易信分享-分享取消");
	                shareManager.sendFailCallback("SHARE_CANCEL", null);
	                break;
	            case -3:
	                Logger.d("易信分享-发送失败");
	                shareManager.sendFailCallback("SHARE_SENT_FAILED", resp.errStr);
	                break;
	            case -1:
	                Logger.d("易信分享-发生错误");
	                shareManager.sendFailCallback("SHARE_FAILED", resp.errStr);
	                break;
			default:
				Logger.d("易信分享-分享失败");
				shareManager.sendFailCallback("SHARE_FAILED", resp.errStr);
            }
        	break;
        // Type 2 responses are accepted but send no callback, because the inner switch has only an
        // empty default.
        case 2:
        	switch (resp.errCode)
            {
            default:
                break;
            }
        	break;
        default:
        	break;
		}
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    	receiveIntent();
        Logger.d("transaction:" + req.transaction);
        req.getType();
        finish();
    }

    @Override
    protected IYXAPI getIYXAPI() {
        // The key is read on each call, so it reflects whatever YXAppRegister last stored,
        // including a value set by a Yixin start broadcast.
        return YXAPIFactory.createYXAPI(this, YXAppRegister.getKey());
    }

}
