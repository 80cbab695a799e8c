package air.com.selritia.ydt.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.selritia.ydt.thirdparty.auth.AuthCallback;
import com.selritia.ydt.thirdparty.auth.AuthManager;
import com.selritia.ydt.thirdparty.pay.PayListener;
import com.selritia.ydt.thirdparty.pay.WechatPayFuns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void wechatLoginReachesCallbackWithCodeThroughWXEntryActivity() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        final StringBuilder got = new StringBuilder();
        AuthManager am = AuthManager.getInstance();
        am.setKey("wx0123456789");
        am.setCallback(new AuthCallback() {
            public void onAuthSuccess(String result) {
                got.append("code:").append(result);
            }

            public void onAuthFail(String error, String result) {
                got.append("fail:").append(error);
            }
        });
        am.sendRequest(caller, AuthManager.ACTION_LOGIN);

        Intent answer = shadowOf(caller).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        assertTrue(got.toString(), got.toString().matches("code:\\w{8,}"));
    }

    @Test
    public void wechatPayAnswersUnpaidThroughWXPayEntryActivity() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        final StringBuilder got = new StringBuilder();
        PayListener listener = new PayListener() {
            public void onSuccess(String message) {
                got.append(message);
            }

            public void onError(String message) {
                got.append(message);
            }
        };
        new WechatPayFuns(caller, listener, "wx0123456789").pay("{appid:'wx0123456789',partnerid:'p',"
                + "prepayid:'wx1',noncestr:'n',timestamp:'1',package:'Sign=WXPay',sign:'s'}", listener);

        Intent answer = shadowOf(caller).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
        assertEquals("WECHAT_PAY_CANCEL", got.toString());
    }
}
