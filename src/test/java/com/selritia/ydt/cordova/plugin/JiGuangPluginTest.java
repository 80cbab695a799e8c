/*
 * Calls JiGuangPlugin through Page and checks the registration id, stopping and resuming push,
 * clearing notifications, and keeping tags and an alias. Replies are read through Page.body,
 * except where the raw reply's status is checked. The state set by one call, such as the stopped
 * flag, the tag set or the alias, is read back by a later call in the same test.
 */
package com.selritia.ydt.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import air.com.selritia.ydt.MyAppInitService;

import com.selritia.ydt.cordova.Page;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** JiGuangPlugin (JPush) actions, called from a web page; tag and alias answers come back through PushResultReceiver. */
@RunWith(RobolectricTestRunner.class)
public class JiGuangPluginTest {
    private Page page;

    @Before
    public void openPage() {
        page = Page.open();
    }

    private JSONObject call(String action, String args) {
        return Page.body(page.call("JiGuangPlugin", action, args));
    }

    @Test
    public void registrationIdIsTheOneGivenAtAppStart() {
        Application app = RuntimeEnvironment.getApplication();
        // The app queues MyAppInitService when it starts. It is built from that started intent,
        // and its init is run with create and startCommand before the id is asked for.
        Robolectric.buildService(MyAppInitService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        JSONObject reply = call("getRegistrationId", "[]");
        assertEquals(1, reply.optInt("errCode"));
        // Only the id's length, 19, is checked.
        assertEquals(19, reply.optString("resp").length());
        // The app's crash handler ends the JVM: a later class's stray thread must not reach it.
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    @Test
    public void pushStopsResumesAndClearsNotifications() {
        assertEquals(1, call("stopPush", "[]").optInt("errCode"));
        // isPushStopped gives a JSON boolean, so the assert compares it with the boxed true and
        // false.
        assertEquals(true, call("isPushStopped", "[]").opt("resp"));
        assertEquals(1, call("resumePush", "[]").optInt("errCode"));
        assertEquals(false, call("isPushStopped", "[]").opt("resp"));

        NotificationManager manager = (NotificationManager) page.activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // An id is needed to post the notification; clearing must leave the manager with none.
        manager.notify(7, new Notification());
        assertEquals(1, call("clearPushNotifications", "[]").optInt("errCode"));
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void tagsAreSetAddedDeletedAndCleaned() {
        // The duplicate "a" appears once in the resp, and the first order is kept; add appends and
        // delete removes, and each reply lists the whole set.
        assertEquals("[\"a\",\"b\"]", call("setPushTags", "[[\"a\",\"b\",\"a\"]]").optJSONArray("resp").toString());
        assertEquals("[\"a\",\"b\",\"c\"]", call("addPushTags", "[[\"c\"]]").optJSONArray("resp").toString());
        assertEquals("[\"b\",\"c\"]", call("deletePushTags", "[[\"a\"]]").optJSONArray("resp").toString());
        assertEquals("[\"b\",\"c\"]", call("getAllPushTags", "[]").optJSONArray("resp").toString());

        // Cleaning replies with an empty resp and leaves no tags behind.
        JSONObject cleaned = call("cleanPushTags", "[]");
        assertEquals(1, cleaned.optInt("errCode"));
        assertEquals("", cleaned.optString("resp"));
        assertEquals("[]", call("getAllPushTags", "[]").optJSONArray("resp").toString());
    }

    @Test
    public void aliasIsSetReadAndDeleted() {
        assertEquals("amy", call("setPushAlias", "[\"amy\"]").optString("resp"));
        assertEquals("amy", call("getPushAlias", "[]").optString("resp"));
        assertEquals(1, call("deletePushAlias", "[]").optInt("errCode"));
        // After deletion the alias reads back as an empty string.
        assertEquals("", call("getPushAlias", "[]").optString("resp"));
    }

    @Test
    public void argumentsNotInAnArrayGetAnInvalidActionError() {
        // Push is resumed first, so the later false shows that the refused stopPush changed
        // nothing.
        call("resumePush", "[]");
        // An object in place of an array is refused at the bridge, so the raw reply's status is
        // read instead of a body.
        assertEquals("INVALID_ACTION", page.call("JiGuangPlugin", "stopPush", "{}").optString("status"));
        assertEquals(false, call("isPushStopped", "[]").opt("resp"));
    }

    @Test
    public void noTagsGetJPushsInvalidSettingError() {
        JSONObject reply = call("setPushTags", "[]");
        assertEquals(0, reply.optInt("errCode"));
        // An empty array has no tags, and the reply carries errCode 0 with a code in resp.
        assertEquals(6001, reply.optInt("resp"));
    }
}
