/*
 * Tests the share commands an AirHost forwards: WEIXIN, SINA and TENCENT each start a sharing
 * screen whose answer comes back as an event on the host. The tests play both sides in the
 * sandbox. They take the intent the host or a screen started, build that screen from it, and then
 * check the events and which screens finish.
 */
package com.selritia.funs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import air.com.selritia.ydt.AppEntry;
import air.com.selritia.ydt.wxapi.WXEntryActivity;

import com.selritia.AirHost;
import com.selritia.funs.share.sina.WeiboActivity;
import com.tencent.tauth.QQActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ShareContTest {
	private AppEntry activity;
	private AirHost host;

	@Before
	public void create() {
		activity = Robolectric.buildActivity(AppEntry.class).setup().get();
		host = new AirHost(activity, "SHARE");
	}

	@Test
	public void weixinSendsTheShareToWeChat() {
		// Type 1 is a text share. The answer is started toward the ydt WXEntryActivity with a
		// transaction id beginning with text.
		host.call("WEIXIN", 1, "hello", "", "t", "d", "", "", false);
		Intent answer = shadowOf(activity).getNextStartedActivity();
		assertEquals("air.com.selritia.ydt.wxapi.WXEntryActivity", answer.getComponent().getClassName());
		assertTrue(answer.getStringExtra("wxapi_resp_transaction").startsWith("text"));
		// Building the entry screen from that answer delivers the success event and closes the
		// screen.
		assertTrue(Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get().isFinishing());
		// An empty text fails the argument check, so WX_TEXT_ARGSERROR follows the success event.
		host.call("WEIXIN", 1, "", "", "t", "d", "", "", true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[WX_SHARE_SUCCESS(), WX_TEXT_ARGSERROR()]", host.events.toString());
	}

	@Test
	public void weixinScreensOfTheOtherAppsReportOnceAndClose() {
		// The entry screens of the yjkyt and dgkyt packages report to the same host. A sender
		// built with a text share starts an answer, which is sent back to the same class and
		// reported once. A type 1 share with no text reports the argument error, and both
		// reporting screens close.
		host.call("WEIXIN", 6, "", "", "", "", "", "", false); // a voice share: sends nothing
		Class<? extends Activity> yjkyt = air.com.selritia.yjkyt.wxapi.WXEntryActivity.class;
		Intent share = new Intent().putExtra("type", 1).putExtra("text", "hi");
		Activity sender = Robolectric.buildActivity(yjkyt, share).setup().get();
		Intent answer = shadowOf(sender).getNextStartedActivity().setClass(activity, yjkyt);
		Activity receiver = Robolectric.buildActivity(yjkyt, answer).setup().get();
		Activity noText = Robolectric.buildActivity(air.com.selritia.dgkyt.wxapi.WXEntryActivity.class,
				new Intent().putExtra("type", 1)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[WX_SHARE_SUCCESS(), WX_TEXT_ARGSERROR()]", host.events.toString());
		assertTrue(receiver.isFinishing() && noText.isFinishing());
	}

	@Test
	public void sinaSendsNothingToClearTheTokenOrForAnInvalidShare() {
		// Type 0 starts nothing. Type 5 without an action URL still opens WeiboActivity, which
		// reports the webpage argument error and starts nothing further.
		host.call("SINA", 0, "", "", "", "", "", "");
		assertNull(shadowOf(activity).getNextStartedActivity());
		host.call("SINA", 5, "hi", "", "t", "d", "", "");
		Intent share = shadowOf(activity).getNextStartedActivity();
		WeiboActivity screen = Robolectric.buildActivity(WeiboActivity.class, share).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[SINA_WEBPAGE_ARGSERROR()]", host.events.toString());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void sinaSignsInSharesAndReturnsToTheHost() {
		host.call("SINA", 5, "hi", "", "t", "d", "https://example.org/a", "");
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(WeiboActivity.class.getName(), share.getComponent().getClassName());
		// Type, text, title and action URL are forwarded to WeiboActivity as extras.
		assertEquals("5 hi t https://example.org/a", share.getIntExtra("type", 0) + " "
				+ share.getStringExtra("text") + " " + share.getStringExtra("title") + " "
				+ share.getStringExtra("actionUrl"));
		ActivityController<WeiboActivity> screen = Robolectric.buildActivity(WeiboActivity.class, share).setup();
		// The screen's own next start is fed back to it as a new intent, standing in for the reply
		// to its sign-in and share. It then reports success with its message, starts AppEntry and
		// finishes.
		screen.newIntent(shadowOf(screen.get()).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[SINA_SHARE_SUCCESS(分享成功)]", host.events.toString());
		assertEquals(AppEntry.class.getName(),
				shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.get().isFinishing());
	}

	@Test
	public void tencentSharesThroughQqAndTellsTheHost() {
		host.call("TENCENT", 1, "hi", "pics/a.png", "t", "d", "https://example.org/a");
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(QQActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("t hi https://example.org/a", share.getStringExtra("title") + " "
				+ share.getStringExtra("summary") + " " + share.getStringExtra("targetUrl"));
		// Only the ending of the image path is checked, because the extra holds a longer path that
		// ends in the given one.
		assertTrue(share.getStringExtra("imageUrl").endsWith("/pics/a.png"));
		// Destroying QQActivity right after setup is what produces the reply with ret 0 as the
		// host event.
		Robolectric.buildActivity(QQActivity.class, share).setup().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[TENCENT-SEND-SUCCESS({\"ret\":0})]", host.events.toString());
	}
}
