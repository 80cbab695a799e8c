/*
 * Sends JPush's "notification opened" broadcast with a JSON extra and reads the activity it
 * starts. A valid payload must start BridgeActivity, with pushType, pushUrl and title taken from
 * the JSON fields type, h5Url and title. Malformed JSON must start nothing.
 */
package com.selritia.ydt.thirdparty.jiguang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.selritia.bridge.BridgeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A tapped push notification, as JPush broadcasts it, opens the router with its extras. */
@RunWith(RobolectricTestRunner.class)
public class PushBroadcastReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private Intent tap(String extra) {
        // The package name is added as a category, so only intent filters that declare this app's
        // package match the broadcast.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .addCategory(app.getPackageName()).putExtra("cn.jpush.android.EXTRA", extra));
        // Idling the main looper delivers the broadcast; without it the receiver has not run and
        // getNextStartedActivity would find nothing.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void tappedNotificationOpensBridgeWithPushTypeAndUrl() {
        Intent started = tap("{\"type\":1,\"h5Url\":\"http://127.0.0.1/ydt/news.html\",\"title\":\"News\"}");
        // Each getNextStartedActivity call removes the intent it returns, so the second tap below
        // cannot see this one.
        assertEquals(BridgeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(1, started.getIntExtra("pushType", -1));
        assertEquals("http://127.0.0.1/ydt/news.html", started.getStringExtra("pushUrl"));
        assertEquals("News", started.getStringExtra("title"));

        // "{type:" is cut-off JSON, and null means no activity was started for it.
        assertNull(tap("{type:"));
    }
}
