/*
 * Checks how ServerConfigManager.getBridgeInfo chooses the start page. With a config served under
 * 3.8.0/app.config.js, it keeps the config, applies its urlWhiteList and loads the online page
 * over HTTP. Without one, it falls back to the local bundle recorded through
 * OfflineResourceManager. startPage is shared with OfflineResourceUpdateTest, and the server's
 * records() show the launch reports the app sends.
 */
package com.selritia.ydt.service.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selritia.server.ServerFolder;
import com.selritia.ydt.cordova.whitelist.Whitelist;
import com.selritia.ydt.data.html.BridgeInfo;
import com.selritia.ydt.utils.FileUtils;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerConfigManagerTest {

    @Rule
    public final ServerFolder server = new ServerFolder();

    /** What the main web screen asks for when it starts. */
    static BridgeInfo startPage() throws Exception {
        // The callback stores its result in the array, and the wait ends once one has arrived.
        final BridgeInfo[] started = new BridgeInfo[1];
        ServerConfigManager.getBridgeInfo(info -> started[0] = info, true);
        ServerFolder.await(() -> started[0] != null);
        return started[0];
    }

    @Test
    public void serverConfigIsKeptSetsTheWhitelistAndChoosesTheOnlineUrl() throws Exception {
        // The served file wraps the JSON in a "var appConfig = ...;" assignment, yet what is kept
        // on disk parses as a plain JSON object.
        server.put("3.8.0/app.config.js", "var appConfig = {\"h5ResourceBundlesVersion\":\"1.0.1\",\"loadUrlTimeoutValue\":20000,"
                + "\"h5ResourceBundlesUpdateInfo\":[],\"urlWhiteList\":[\"http://127.0.0.1:18080/*\"],\"config\":{\"isDebug\":false}};");

        BridgeInfo page = startPage();

        // Only plain HTTP answers here, so the online page is asked for over HTTP.
        assertEquals("http://127.0.0.1:18080/ydt/3.8.0/index.html", page.getLoadUrl());
        assertTrue(page.isOnline());
        assertEquals(20000, page.getLoadUrlTimeoutValue());
        assertEquals("1.0.1", new JSONObject(ServerConfigManager.getGlobalDataFromFile()).getString("h5ResourceBundlesVersion"));
        // The whitelist pattern from the config admits the page on the served origin, and a page
        // on another host stays out.
        assertTrue(Whitelist.getInstance().isInWhitelist("http://127.0.0.1:18080/ydt/3.8.0/index.html"));
        assertFalse(Whitelist.getInstance().isInWhitelist("http://other.example/index.html"));
        // The launch report is sent in the background, so the test waits for it before checking
        // which protocol it names.
        ServerFolder.await(() -> server.records().contains("\"Remark\":\"launch\""));
        assertTrue(server.records().contains("\"Protocol\":\"http\""));
    }

    @Test
    public void withoutAConfigFromTheServerTheOfflinePageLoads() throws Exception {
        String dir = OfflineResourceManager.getParentDirectory() + "/1.0.0";
        FileUtils.writeFile("<html></html>", dir + "/index.html");
        // Registers a local 1.0.0 bundle, so the fallback has a page to load.
        OfflineResourceManager.setLocalRecord(dir, "1.0.0");

        BridgeInfo page = startPage();

        // With no config, the start page is the local bundle's index as a file URL and is marked
        // offline.
        assertEquals("file://" + dir + "/index.html", page.getLoadUrl());
        assertFalse(page.isOnline());
        // The report records the config timeout and the file protocol, and both are awaited
        // because they arrive asynchronously.
        ServerFolder.await(() -> server.records().contains("\"Remark\":\"loadConfigTimeout\""));
        ServerFolder.await(() -> server.records().contains("\"Protocol\":\"file\""));
    }
}
