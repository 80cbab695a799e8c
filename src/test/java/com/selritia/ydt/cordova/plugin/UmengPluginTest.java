/*
 * Calls UmengPlugin through Page and checks what it reports, by reading MobclickAgent.RECORDS,
 * where each report is a string such as "event:tap:ok". Most actions go with send and give no
 * reply, so await polls that list. The calls that do reply either succeed at once or point to the
 * invalid field in extra.
 */
package com.selritia.ydt.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.selritia.ydt.cordova.Page;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** UmengPlugin analytics actions, called from a web page; what reaches Umeng is read from the stand-in's records. */
@RunWith(RobolectricTestRunner.class)
public class UmengPluginTest {
    /**
     * The list is static and lasts across tests, so it is cleared before each one.
     */
    private static final List<String> SENT = MobclickAgent.RECORDS;
    private Page page;

    @Before
    public void openPage() {
        page = Page.open();
        // Clearing after the page opens keeps anything recorded while opening out of the checks.
        SENT.clear();
    }

    private static void await(String record) throws InterruptedException {
        // Polls at most 500 times at 20 ms, about 10 s, and the failure message shows the whole
        // list.
        for (int i = 0; i < 500 && !SENT.contains(record); i++) {
            Thread.sleep(20);
        }
        assertTrue(SENT + " lacks " + record, SENT.contains(record));
    }

    @Test
    public void initOnlyReplies() {
        assertEquals(1, Page.body(page.call("UmengPlugin", "uAnalyInit", "[]")).optInt("errCode"));
        // Init replies with success but reports nothing.
        assertTrue(SENT.isEmpty());
    }

    @Test
    public void errorsAndPagesAreReportedWithoutReply() throws Exception {
        // Each argument is a bare JSON string, not an array.
        page.send("UmengPlugin", "uAnalyReportError", "\"page crashed\"");
        page.send("UmengPlugin", "uAnalyPageStart", "\"home\"");
        page.send("UmengPlugin", "uAnalyPageEnd", "\"home\"");
        await("pageEnd:home");
        // The reports keep the order the calls were sent in.
        assertEquals("[error:page crashed, pageStart:home, pageEnd:home]", SENT.toString());
        // A null poll shows that none of the three calls queued a reply.
        assertNull(page.poll());
    }

    @Test
    public void eventsAreReportedWithOrWithoutLabel() throws Exception {
        page.send("UmengPlugin", "uAnalyEvent", "{\"eventId\":\"tap\",\"label\":\"ok\"}");
        // A label is added after a colon when it is given.
        await("event:tap:ok");
        page.send("UmengPlugin", "uAnalyEvent", "{\"eventId\":\"tap\"}");
        await("event:tap");

        JSONObject reply = Page.body(page.call("UmengPlugin", "uAnalyEvent", "{\"label\":\"ok\"}"));
        // Without eventId the call replies and names that field in extra.
        assertEquals("\"eventId\" is invalid", reply.optString("extra"));
    }

    @Test
    public void keyValueEventsCarryTheirMapAndDuration() throws Exception {
        page.send("UmengPlugin", "uAnalyKVEvent", "{\"eventId\":\"buy\",\"map\":{\"n\":3},\"duration\":5}");
        // A map with a duration is reported as eventValue. A map given as JSON text is parsed, and
        // without a duration it is reported as a plain event.
        await("eventValue:buy:{n=3}:5");
        page.send("UmengPlugin", "uAnalyKVEvent", "{\"eventId\":\"buy\",\"map\":\"{\\\"n\\\":4}\"}");
        await("event:buy:{n=4}");

        JSONObject reply = Page.body(page.call("UmengPlugin", "uAnalyKVEvent", "{\"eventId\":\"buy\",\"map\":\"n=4\"}"));
        // Text that is not JSON is refused as an invalid map.
        assertEquals("\"map\" is invalid", reply.optString("extra"));
    }
}
