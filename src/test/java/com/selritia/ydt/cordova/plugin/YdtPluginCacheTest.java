/*
 * Drives the plugin's response cache and offline media files through Page, which calls a YdtPlugin
 * action with a JSON argument string and hands back a reply whose body carries errCode, resp and
 * extra. Cache commands use action 1 to store, 0 to look up, 2 to remove named targets and 3 to
 * clear, here under storage u1. Media commands use actions 0, 2, 3 and 4 on files the tests write
 * straight into the media folder. Before each test the static response path is reset and a new
 * page opened, so each test starts on a fresh cache root.
 */
package com.selritia.ydt.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selritia.ydt.cordova.Page;
import com.selritia.ydt.cordova.plugin.resources.HttpResponseHandler;
import com.selritia.ydt.utils.FileUtils;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** httpResponseHandle (a response cache) and networkFileHandle (the offline media files), called from a web page. */
@RunWith(RobolectricTestRunner.class)
public class YdtPluginCacheTest {
    /**
     * The stored request, with its keys in the order CMD, page, size; tests look it up both as
     * written and with the keys reordered.
     */
    private static final String REQUEST = "{\"CMD\":\"list\",\"page\":1,\"size\":10}";
    private Page page;

    @Before
    public void openPage() {
        // Each test runs as a new process would, on its own storage.
        ReflectionHelpers.setStaticField(HttpResponseHandler.class, "responsePath", null);
        // A new page for each test, opened only after the static path has been cleared.
        page = Page.open();
    }

    /**
     * Wraps one command in a JSON array, the form httpResponseHandle accepts
     * (aCommandNotInAnArrayIsRefused shows a bare object being refused), and returns only the
     * reply body.
     */
    private JSONObject http(JSONObject command) {
        return Page.body(page.call("YdtPlugin", "httpResponseHandle", new JSONArray().put(command).toString()));
    }

    /**
     * Stores the rows response for REQUEST under storage u1; putOpt drops timeLimit when it is
     * null, the case the stale-entry test uses, while -1 keeps the entry for the look-ups that
     * follow.
     */
    private JSONObject set(Object timeLimit) throws Exception {
        JSONObject data = new JSONObject().put("request", REQUEST).put("response", "{\"rows\":[1]}").putOpt("timeLimit", timeLimit);
        return http(new JSONObject().put("action", 1).put("storage", "u1").put("data", data));
    }

    /**
     * Looks a request string up in storage u1 with action 0; errCode 1 means found, with the
     * cached text in resp.
     */
    private JSONObject get(String request) throws Exception {
        return http(new JSONObject().put("action", 0).put("storage", "u1").put("data", new JSONObject().put("request", request)));
    }

    /**
     * Passes the argument text unchanged, so tests can send any JSON to networkFileHandle.
     */
    private JSONObject media(String args) {
        return Page.body(page.call("YdtPlugin", "networkFileHandle", args));
    }

    /**
     * The name carries the type subfolder, such as audio/ or image/, and may hold deeper folders,
     * as image/sub/b.png does.
     */
    private static File mediaFile(String name, String text) {
        String path = FileUtils.getOfflineResourceDir() + "/media/" + name;
        FileUtils.writeFile(text, path);
        return new File(path);
    }

    @Test
    public void aResponseIsFoundByItsRequestInAnyKeyOrder() throws Exception {
        // The entry's folder is named by the MD5 of its CMD value, list, not of the whole request
        // text.
        assertEquals(1, set(-1).optInt("errCode"));
        assertTrue(new File(FileUtils.getH5DataPath() + "/response/u1/" + FileUtils.getMD5("list")).isDirectory());

        // The same keys and values in another order still hit, while changing page to 2 misses.
        JSONObject got = get("{\"size\":10,\"page\":1,\"CMD\":\"list\"}");
        assertEquals(1, got.optInt("errCode"));
        assertEquals("{\"rows\":[1]}", got.optString("resp"));
        assertEquals(0, get("{\"CMD\":\"list\",\"page\":2,\"size\":10}").optInt("errCode"));
    }

    @Test
    public void aResponseWithoutTimeLimitIsStaleAtOnceAndDropped() throws Exception {
        set(null);
        assertEquals(0, get(REQUEST).optInt("errCode"));
        // The stale entry is deleted on look-up, leaving the list folder present but empty.
        assertEquals(0, new File(FileUtils.getH5DataPath() + "/response/u1/" + FileUtils.getMD5("list")).list().length);
    }

    @Test
    public void removeDeletesItsTargetsAndReportsOneThatIsNotThere() throws Exception {
        set(-1);
        // Targets are the MD5 folder names under the storage, the same names that set creates.
        JSONObject remove = new JSONObject().put("action", 2).put("storage", "u1")
                .put("targets", new JSONArray().put(FileUtils.getMD5("list")));
        assertEquals(1, http(remove).optInt("errCode"));
        assertEquals(0, get(REQUEST).optInt("errCode"));
        // A second remove of the same target finds nothing and reports errCode 0.
        assertEquals(0, http(remove).optInt("errCode"));
    }

    @Test
    public void clearDropsEveryStorage() throws Exception {
        set(-1);
        // Action 3 needs no storage name and empties every storage.
        assertEquals(1, http(new JSONObject().put("action", 3)).optInt("errCode"));
        assertEquals(0, get(REQUEST).optInt("errCode"));
    }

    @Test
    public void aCommandNotInAnArrayIsRefused() throws Exception {
        // The same clear command sent as a bare object rather than an array gets errCode 0 and
        // this extra text.
        JSONObject reply = Page.body(page.call("YdtPlugin", "httpResponseHandle", "{\"action\":3}"));
        assertEquals(0, reply.optInt("errCode"));
        assertEquals("can not invoke native method", reply.optString("extra"));
    }

    @Test
    public void mediaFileIsFoundAndDeleted() {
        // The look-up runs before the file exists, yet resp already holds the path the file will
        // have; errCode 0 marks it missing.
        JSONObject got = media("{\"action\":0,\"fileType\":1,\"fileName\":\"a.mp3\"}");
        assertEquals(0, got.optInt("errCode"));
        File file = mediaFile("audio/a.mp3", "abc");
        assertEquals(file.getPath(), got.optString("resp"));
        // Once the file is written, the same look-up reports errCode 1.
        assertEquals(1, media("{\"action\":0,\"fileType\":1,\"fileName\":\"a.mp3\"}").optInt("errCode"));

        assertEquals(1, media("{\"action\":2,\"fileType\":1,\"fileName\":\"a.mp3\"}").optInt("errCode"));
        assertFalse(file.exists());
        // Deleting a file that is no longer there reports errCode 0.
        assertEquals(0, media("{\"action\":2,\"fileType\":1,\"fileName\":\"a.mp3\"}").optInt("errCode"));
    }

    @Test
    public void mediaItemsListEveryFileOfTheTypeAsAnArray() throws Exception {
        mediaFile("image/a.png", "abc");
        mediaFile("image/sub/b.png", "de");
        mediaFile("audio/c.mp3", "fghij");
        // fileType 0 lists the image folder with its subfolders and leaves the audio file out, so
        // totalSize is 3 + 2 = 5 bytes; the order of the two names is not fixed.
        JSONObject resp = media("{\"action\":4,\"fileType\":0}").getJSONObject("resp");
        assertEquals(5, resp.getLong("totalSize"));
        JSONArray list = resp.getJSONArray("list");
        assertEquals(2, list.length());
        assertTrue((list.getJSONObject(0).getString("name") + list.getJSONObject(1).getString("name")).matches("a.pngb.png|b.pnga.png"));
    }

    @Test
    public void mediaClearEmptiesOnlyItsType() {
        File image = mediaFile("image/a.png", "abc");
        File audio = mediaFile("audio/c.mp3", "fghij");
        // fileType 1 clears audio by removing its folder itself, while the image file stays.
        assertEquals(1, media("{\"action\":3,\"fileType\":1}").optInt("errCode"));
        assertFalse(audio.getParentFile().exists());
        assertTrue(image.exists());
    }

    @Test
    public void mediaNameOutsideItsFolderIsRefused() {
        File other = mediaFile("image/a.png", "abc");
        // A name that climbs out of its folder with .. is rejected, and the image file it points
        // at survives.
        JSONObject reply = media("{\"action\":2,\"fileType\":1,\"fileName\":\"../image/a.png\"}");
        assertEquals("file name is invalid", reply.optString("extra"));
        assertTrue(other.exists());
    }
}
