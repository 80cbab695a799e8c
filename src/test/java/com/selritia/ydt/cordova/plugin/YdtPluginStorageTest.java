/*
 * Calls YdtPlugin's storage actions from a new Page per test and checks both the replies and the
 * files behind them. In every action, action 0 reads and action 1 writes. localStorageHandle also
 * has action 2 to remove a key, 3 to clear all keys and 4 to list them. Replies carry errCode 1 on
 * success and 0 on failure, and the tests open the files directly to confirm what was written or
 * deleted.
 */
package com.selritia.ydt.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.selritia.ydt.cordova.Page;
import com.selritia.ydt.cordova.plugin.resources.LocalStorageHandler;
import com.selritia.ydt.utils.FileUtils;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** accountHandle, sessionIdHandle and localStorageHandle, called from a web page. */
@RunWith(RobolectricTestRunner.class)
public class YdtPluginStorageTest {
    private Page page;

    @Before
    public void openPage() {
        // Runs before each test, so no test reads a reply left over from another test's page.
        page = Page.open();
    }

    private JSONObject call(String action, String args) {
        return Page.body(page.call("YdtPlugin", action, args));
    }

    @Test
    public void accountKeepsEachRecordInItsOwnFile() {
        // dataKey 0 and 1 select separate records; the data value is itself a JSON string, escaped
        // twice inside the args.
        assertEquals(1, call("accountHandle", "{\"action\":1,\"dataKey\":0,\"data\":\"[\\\"amy\\\"]\"}").optInt("errCode"));
        assertEquals(1, call("accountHandle", "{\"action\":1,\"dataKey\":1,\"data\":\"amy\"}").optInt("errCode"));

        assertEquals("[\"amy\"]", call("accountHandle", "{\"action\":0,\"dataKey\":0}").optString("resp"));
        assertEquals("amy", call("accountHandle", "{\"action\":0,\"dataKey\":1}").optString("resp"));
        // The dataKey 1 record sits in the H5 user-login file as Base64 text, so decoding the raw
        // file gives back the stored "amy".
        String stored = FileUtils.getString(FileUtils.getH5BaseUserLoginPath());
        assertEquals("amy", new String(Base64.decode(stored, Base64.DEFAULT)));
    }

    @Test
    public void accountSetWithoutDataStoresNothing() {
        // A set without data fails with "data is null", and the get that follows fails too,
        // showing nothing was written.
        JSONObject reply = call("accountHandle", "{\"action\":1,\"dataKey\":1}");
        assertEquals(0, reply.optInt("errCode"));
        assertEquals("data is null", reply.optString("extra"));
        assertEquals(0, call("accountHandle", "{\"action\":0,\"dataKey\":1}").optInt("errCode"));
    }

    @Test
    public void sessionIdIsKeptAndClearedByAnEmptySet() {
        assertEquals(1, call("sessionIdHandle", "{\"action\":1,\"sessionId\":\"s-42\"}").optInt("errCode"));
        JSONObject got = call("sessionIdHandle", "{\"action\":0}");
        assertEquals(1, got.optInt("errCode"));
        assertEquals("s-42", got.optString("resp"));

        // A set without a sessionId clears the stored value: the next get still succeeds but
        // returns an empty string.
        call("sessionIdHandle", "{\"action\":1}");
        got = call("sessionIdHandle", "{\"action\":0}");
        assertEquals(1, got.optInt("errCode"));
        assertEquals("", got.optString("resp"));

        // A call with no action is rejected even when a sessionId is given.
        assertEquals("invalid param", call("sessionIdHandle", "{\"sessionId\":\"s\"}").optString("extra"));
    }

    @Test
    public void localStorageSetsGetsListsAndRemovesKeys() {
        assertEquals(1, call("localStorageHandle", "{\"action\":1,\"dataKey\":\"theme\",\"dataValue\":\"dark\"}").optInt("errCode"));
        // Each key is a file named after the key inside the storage folder, holding the raw value.
        File file = new File(LocalStorageHandler.getFileDirectory(), "theme");
        assertEquals("dark", FileUtils.getString(file));
        assertEquals("dark", call("localStorageHandle", "{\"action\":0,\"dataKey\":\"theme\"}").optString("resp"));
        // Listing returns text that contains each stored key in quotes.
        assertTrue(call("localStorageHandle", "{\"action\":4}").optString("resp").contains("\"theme\""));

        assertEquals(1, call("localStorageHandle", "{\"action\":2,\"dataKey\":\"theme\"}").optInt("errCode"));
        assertFalse(file.exists());
        // Getting a key whose file is gone fails with errCode 0.
        assertEquals(0, call("localStorageHandle", "{\"action\":0,\"dataKey\":\"theme\"}").optInt("errCode"));
    }

    @Test
    public void localStorageClearDropsEveryKey() {
        call("localStorageHandle", "{\"action\":1,\"dataKey\":\"a\",\"dataValue\":\"1\"}");
        assertEquals(1, call("localStorageHandle", "{\"action\":3}").optInt("errCode"));
        // Clearing deletes the whole storage folder, so a later list fails instead of returning
        // nothing.
        assertFalse(new File(LocalStorageHandler.getFileDirectory()).exists());
        assertEquals(0, call("localStorageHandle", "{\"action\":4}").optInt("errCode"));
    }

    @Test
    public void localStorageRefusesAKeyOutsideItsFolder() {
        // A key that climbs out of the folder is refused, and no file appears beside the folder.
        assertEquals(0, call("localStorageHandle", "{\"action\":1,\"dataKey\":\"../escape\",\"dataValue\":\"x\"}").optInt("errCode"));
        assertFalse(new File(new File(LocalStorageHandler.getFileDirectory()).getParentFile(), "escape").exists());
    }
}
