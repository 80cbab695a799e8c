/*
 * Checks the ALIPAY call on an AirHost bound to AppEntry. With no com.alipay.android.app package
 * installed, it reports only ALIPAY_SERVICE_UNINSTALLED. Once a package of that name is added to
 * the shadow package manager, it reports running followed by cancel.
 */
package com.selritia.funs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Looper;

import air.com.selritia.ydt.AppEntry;

import com.selritia.AirHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlipayFunsTest {

	@Test
	public void alipayAnswersUnpaid() {
		AppEntry activity = Robolectric.buildActivity(AppEntry.class).setup().get();
		AirHost host = new AirHost(activity, "ALIPAY");
		host.call("ALIPAY", "partner=\"p\"&total_fee=\"1.00\"");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[ALIPAY_SERVICE_UNINSTALLED()]", host.events.toString());

		PackageInfo service = new PackageInfo();
		service.packageName = "com.alipay.android.app";
		shadowOf(activity.getPackageManager()).installPackage(service);
		// Events from the first call are cleared so the second assertion sees only the new run.
		host.events.clear();
		host.call("ALIPAY", "partner=\"p\"&total_fee=\"1.00\"");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[ALIPAY_PAYING_RUNNING(), ALIPAY_PAY_CANCEL()]", host.events.toString());
	}
}
