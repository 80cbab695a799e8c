/*
 * Tests the UMENG analytics and UMENGPUSH commands of an AirHost. Analytics calls are checked
 * through MobclickAgent.RECORDS, which is static and so is cleared first. The push test registers,
 * reads the token back, then adds a tag and an alias and polls until the tag list arrives.
 */
package com.selritia.funs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import air.com.selritia.ydt.AppEntry;

import com.selritia.AirHost;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UmengContTest {

	@Test
	public void analyticsSessionAndErrors() {
		MobclickAgent.RECORDS.clear();
		AirHost host = new AirHost(Robolectric.buildActivity(AppEntry.class).setup().get(), "UMENG");
		// Commands 1 and 2 record resume and pause under the application class name. Command 3
		// records error:boom when given a message and a page, but the call with only one argument
		// leaves no record.
		host.call("UMENG", 1, "", "main");
		host.call("UMENG", 2, "", "main");
		host.call("UMENG", 3, "boom", "main");
		host.call("UMENG", 3, "short");
		assertEquals("[resume:air.com.selritia.ydt.MyApplication, pause:air.com.selritia.ydt.MyApplication,"
				+ " error:boom]", MobclickAgent.RECORDS.toString());
	}

	@Test
	public void pushRegistersThenKeepsTagsAndAliases() throws Exception {
		AppEntry activity = Robolectric.buildActivity(AppEntry.class).setup().get();
		AirHost host = new AirHost(activity, "PUSH");
		// Before registration, tag command 20000 answers false.
		assertFalse(host.call("UMENGPUSH", 20000, "grade1").getAsBool());
		// 10000 registers. Its onInit event carries the device token, which 40000 returns and
		// which is also stored in the UMENGPUSH preferences.
		host.call("UMENGPUSH", 10000);
		shadowOf(Looper.getMainLooper()).idle();
		String token = host.call("UMENGPUSH", 40000).getAsString();
		assertEquals("[onInit(" + token + ")]", host.events.toString());
		assertEquals(token, activity.getSharedPreferences("UMENGPUSH", 0).getString("device_token", null));
		host.call("UMENGPUSH", 20000, "grade1");
		// 30000 and 30001, given an alias and its type, both answer true.
		assertTrue(host.call("UMENGPUSH", 30000, "u1", "uid").getAsBool());
		assertTrue(host.call("UMENGPUSH", 30001, "u1", "uid").getAsBool());
		String list = "onGetList({\"list\":[\"grade1\"]})";
		// The tag list arrives later than the request, so 20002 is asked again every 20 ms, up to
		// 100 times, until onGetList with grade1 shows up.
		for (int i = 0; i < 100 && !host.events.contains(list); i++) {
			host.call("UMENGPUSH", 20002);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(host.events.toString(), host.events.contains(list));
	}
}
