/*
 * Tests YdtPlugin's actions that hand work to other activities and reply later. page.send issues
 * the request, follow acts as the system by starting the activity the page asked for, and
 * page.next reads the reply once that activity reports back. StandInWXAPI.paid and PayTask.paid
 * decide whether a payment succeeds; they are static, so the @After method resets them. Alipay and
 * the argument errors answer directly from page.call, and no activity starts for them.
 */
package com.selritia.ydt.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import air.com.selritia.ydt.wxapi.WXEntryActivity;
import air.com.selritia.ydt.wxapi.WXPayEntryActivity;

import com.alipay.sdk.app.PayTask;
import com.selritia.qrcode.activity.CaptureActivity;
import com.selritia.ydt.cordova.Page;
import com.selritia.ydt.thirdparty.share.ShareActivity;
import com.selritia.ydt.utils.Utils;
import com.tencent.mm.sdk.openapi.StandInWXAPI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** barcode, share, wechatLogin, wechatPay and alipayPay, called from a web page; answers come back as the system brings them. */
@RunWith(RobolectricTestRunner.class)
public class YdtPluginThirdPartyTest {
    /**
     * The WeChat order as JSON text, sent as a string under "order"; its appid equals the key
     * passed next to it.
     */
    private static final String WECHAT_ORDER = "{\"appid\":\"wxkey\",\"partnerid\":\"p1\",\"prepayid\":\"pre1\","
            + "\"noncestr\":\"n1\",\"timestamp\":\"1700000000\",\"package\":\"Sign=WXPay\",\"sign\":\"s1\"}";
    private Page page;

    @Before
    public void openPage() {
        page = Page.open();
    }

    @After
    public void unpaid() {
        // Both flags are static and would otherwise keep a test's paid setting for the tests after
        // it.
        StandInWXAPI.paid = false;
        PayTask.paid = false;
    }

    /** Starts the activity that {@code from} asked for, as the system would, once it has asked. */
    private static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) throws Exception {
        Intent intent = null;
        // Checks up to 500 times, running queued main-thread work before each check and sleeping
        // 20 ms after every check but the first. That allows about 10 s for a start request to
        // appear.
        for (int i = 0; i < 500 && intent == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(from).getNextStartedActivity();
            Thread.sleep(i == 0 ? 0 : 20);
        }
        // The first activity started must be the one expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup takes the new activity through create, start and resume with the page's intent, as
        // the system would.
        return Robolectric.buildActivity(type, intent).setup();
    }

    @Test
    public void barcodeRepliesTheScannedTextAndIgnoresACallWhileScanning() throws Exception {
        page.send("YdtPlugin", "barcode", "[]");
        ActivityController<CaptureActivity> scanner = follow(page.activity, CaptureActivity.class);
        // A second scan request while the scanner is open starts no new activity.
        page.send("YdtPlugin", "barcode", "[]");
        assertNull(shadowOf(page.activity).getNextStartedActivity());

        // The scanned text is delivered, and the reply is read only after the scanner has been
        // taken down.
        scanner.get().handleDecode("https://example.org/q?1");
        scanner.pause().stop().destroy();
        JSONObject reply = Page.body(page.next());
        assertEquals(1, reply.optInt("errCode"));
        assertEquals("https://example.org/q?1", reply.optString("resp"));
    }

    @Test
    public void barcodeClosedWithoutACodeRepliesNothingAndCanScanAgain() throws Exception {
        page.send("YdtPlugin", "barcode", "[]");
        // Closing the scanner without a code sends no reply, yet the next request opens a scanner
        // again, so the scan-in-progress state was cleared.
        follow(page.activity, CaptureActivity.class).pause().stop().destroy();
        assertNull(page.poll());
        page.send("YdtPlugin", "barcode", "[]");
        follow(page.activity, CaptureActivity.class);
    }

    @Test
    public void shareToWechatRepliesSuccessFromTheEntryActivity() throws Exception {
        // Static state outlives each test; zeroing it gives every share test the same starting
        // value.
        ReflectionHelpers.setStaticField(Utils.class, "lastClickTime", 0L);
        // Platform "2" leads from ShareActivity on to WXEntryActivity, whose result becomes the
        // reply.
        page.send("YdtPlugin", "share", "{\"platform\":\"2\",\"key\":\"wxkey\",\"type\":2,\"title\":\"T\",\"summary\":\"hello\"}");
        ActivityController<ShareActivity> share = follow(page.activity, ShareActivity.class);
        follow(share.get(), WXEntryActivity.class);
        // ShareActivity finishes itself once it has handed off to the entry activity.
        assertTrue(share.get().isFinishing());
        assertEquals("SHARE_SUCCESS", Page.body(page.next()).optString("resp"));
    }

    @Test
    public void shareToAnUnknownPlatformFails() throws Exception {
        ReflectionHelpers.setStaticField(Utils.class, "lastClickTime", 0L);
        // An unknown platform still opens ShareActivity, which then replies SHARE_ERROR with
        // errCode 0.
        page.send("YdtPlugin", "share", "{\"platform\":\"9\",\"key\":\"k\",\"title\":\"T\"}");
        follow(page.activity, ShareActivity.class);
        JSONObject reply = Page.body(page.next());
        assertEquals(0, reply.optInt("errCode"));
        assertEquals("SHARE_ERROR", reply.optString("resp"));
    }

    @Test
    public void wechatLoginRepliesTheCodeFromTheEntryActivity() throws Exception {
        // The argument is the key as a JSON string.
        page.send("YdtPlugin", "wechatLogin", "\"wxkey\"");
        follow(page.activity, WXEntryActivity.class);
        JSONObject reply = Page.body(page.next());
        assertEquals(1, reply.optInt("errCode"));
        // The login code comes back as 32 lowercase hex characters.
        assertTrue(reply.optString("resp").matches("[0-9a-f]{32}"));
        // Without a key the call fails at once with LOGIN_ERROR.
        assertEquals("LOGIN_ERROR", Page.body(page.call("YdtPlugin", "wechatLogin", "")).optString("resp"));
    }

    @Test
    public void wechatPayIsCancelledUnlessPaid() throws Exception {
        JSONObject order = new JSONObject().put("key", "wxkey").put("order", WECHAT_ORDER);
        page.send("YdtPlugin", "wechatPay", order.toString());
        follow(page.activity, WXPayEntryActivity.class);
        // Unless paid is set, the pay entry activity reports a cancel.
        assertEquals("WECHAT_PAY_CANCEL", Page.body(page.next()).optString("resp"));

        StandInWXAPI.paid = true;
        page.send("YdtPlugin", "wechatPay", order.toString());
        follow(page.activity, WXPayEntryActivity.class);
        JSONObject reply = Page.body(page.next());
        assertEquals(1, reply.optInt("errCode"));
        assertEquals("WECHAT_PAY_SUCCESS", reply.optString("resp"));
    }

    @Test
    public void wechatPayWithoutOrderIsRefused() {
        // Without an order the call is refused at once, and no activity is started.
        JSONObject reply = Page.body(page.call("YdtPlugin", "wechatPay", "{\"key\":\"wxkey\"}"));
        assertEquals("WECHAT_ORDERINFO_ARGSERROR", reply.optString("resp"));
        assertNull(shadowOf(page.activity).getNextStartedActivity());
    }

    @Test
    public void alipayIsCancelledUnlessPaid() {
        // Alipay answers from the call itself; no activity has to be followed.
        assertEquals("ALIPAY_PAY_CANCEL", Page.body(page.call("YdtPlugin", "alipayPay", "{\"order\":\"out_trade_no=1\"}")).optString("resp"));
        PayTask.paid = true;
        JSONObject reply = Page.body(page.call("YdtPlugin", "alipayPay", "{\"order\":\"out_trade_no=1\"}"));
        assertEquals(1, reply.optInt("errCode"));
        assertEquals("ALIPAY_PAY_SUCCESS", reply.optString("resp"));
        // Args without an order are refused with their own code.
        assertEquals("ALIPAY_ORDERINFO_ARGSERROR", Page.body(page.call("YdtPlugin", "alipayPay", "{}")).optString("resp"));
    }
}
