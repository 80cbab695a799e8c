/*
 * Checks the plugin actions that go to the network, against a local folder served at
 * ServerFolder.URL through the ServerFolder rule. Each test puts files into that folder, calls the
 * action through a new page and reads the whole reply, whose status is OK on success and whose
 * body holds errCode and resp. Downloads and the config fetch end on other threads, so the tests
 * wait with ServerFolder.await and idle the main looper before checking notifications.
 */
package com.selritia.ydt.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.selritia.server.ServerFolder;
import com.selritia.ydt.cordova.Page;
import com.selritia.ydt.data.html.BridgeInfo;
import com.selritia.ydt.service.system.AppUpdateListener;
import com.selritia.ydt.service.system.AppUpdateManager;
import com.selritia.ydt.service.system.ServerConfigManager;
import com.selritia.ydt.utils.FileUtils;
import com.selritia.ydt.utils.Utils;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** YdtPlugin actions that reach the server, called from a web page against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class YdtPluginServerTest {

    /**
     * A JUnit rule, so the folder is set up around every test; put adds files and records returns
     * what uploads sent.
     */
    @Rule
    public final ServerFolder server = new ServerFolder();
    private Page page;

    @Before
    public void openPage() {
        page = Page.open();
    }

    /**
     * Returns the whole reply, not just the body, so the tests can check status.
     */
    private JSONObject call(String action, String args) {
        return page.call("YdtPlugin", action, args);
    }

    @Test
    public void appUpdateDownloadsTheApkWithANotificationAndAnswers() throws Exception {
        server.put("apk/ydt-3.9.0.apk", "apk bytes");
        // The action takes one call in 3 s, counted from any double-click check before it in the run.
        ReflectionHelpers.setStaticField(Utils.class, "lastClickTime", 0L);

        // The file is read right after the call returns, so the download must be complete by then.
        JSONObject reply = call("appUpdate", "{\"downloadUrl\":\"" + ServerFolder.URL + "apk/ydt-3.9.0.apk\"}");

        assertEquals("OK", reply.getString("status"));
        assertEquals("apk bytes", FileUtils.getString(FileUtils.getSelriTiaDataPath() + "/ydt-3.9.0.apk"));
        // The notification only shows after the main looper has run.
        shadowOf(Looper.getMainLooper()).idle();
        Notification shown = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        assertEquals("下载完成，点击此处即可进行安装", shadowOf(shown).getContentText());
    }

    @Test
    public void appUpdateOfAnApkAlreadyDownloadedEnds() throws Exception {
        server.put("apk/ydt-3.9.1.apk", "apk bytes");
        // The APK already sits at its target path with the same bytes.
        FileUtils.writeFile("apk bytes", FileUtils.getSelriTiaDataPath() + "/ydt-3.9.1.apk");
        final String[] ended = new String[1];
        // FileProvider keeps the storage root of the first test that used it; this test has its own.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();

        // What appUpdate starts (the action itself takes one call in 3 s).
        AppUpdateManager.start(ServerFolder.URL + "apk/ydt-3.9.1.apk", "ydt-3.9.1.apk", false, true, new AppUpdateListener() {
            public void onFinish() { ended[0] = "finish"; }
            public void onFailure() { ended[0] = "failure"; }
        });
        // Waits for either listener callback to fire.
        ServerFolder.await(() -> ended[0] != null);

        assertEquals("finish", ended[0]);
        // Finishing also clears the running flag.
        assertFalse(AppUpdateManager.isRunning());
    }

    @Test
    public void clientInfoUploadIsKeptByTheServerAndAnswered() throws Exception {
        // The server keeps the sent fields together with PackageVersion 3.8.0, which the app adds.
        JSONObject reply = call("clientInfoUpload", "{\"Remark\":\"pageOpened\",\"PageName\":\"home\"}");

        assertEquals("OK", reply.getString("status"));
        // The server's answer is passed on as resp.
        assertEquals(1, Page.body(reply).getJSONObject("resp").getInt("ResultState"));
        String record = server.records();
        assertTrue(record, record.contains("\"Remark\":\"pageOpened\"") && record.contains("\"PageName\":\"home\""));
        assertTrue(record, record.contains("\"PackageVersion\":\"3.8.0\""));
    }

    @Test
    public void getHtmlAppConfigAnswersFromTheServersConfig() throws Exception {
        // The config is script text that assigns a JSON object to window.appConfig, served from a
        // folder named by the app version.
        server.put("3.8.0/app.config.js", "window.appConfig = {\"h5ResourceBundlesName\":\"Lessons\","
                + "\"h5ResourceBundlesUpdateInfo\":[],\"urlWhiteList\":[],\"config\":{\"isDebug\":false}};");
        // The main web screen fetches the config when it starts.
        final BridgeInfo[] started = new BridgeInfo[1];
        ServerConfigManager.getBridgeInfo(info -> started[0] = info, true);
        ServerFolder.await(() -> started[0] != null);

        JSONObject reply = call("getHtmlAppConfig", "[\"h5ResourceBundlesName\"]");

        // The argument names a key, and resp holds that key's value from the fetched config.
        assertEquals("Lessons", Page.body(reply).getString("resp"));
    }

    @Test
    public void networkFileHandleDownloadsIntoTheMediaFolder() throws Exception {
        server.put("media/cover.png", "png bytes");

        // fileType 0 saves the file into the image subfolder under the given file name.
        JSONObject reply = call("networkFileHandle",
                "{\"action\":1,\"fileType\":0,\"fileName\":\"cover.png\",\"downloadUrl\":\"" + ServerFolder.URL + "media/cover.png\"}");

        assertEquals("OK", reply.getString("status"));
        String path = Page.body(reply).getString("resp");
        assertEquals(FileUtils.getOfflineResourceDir() + "/media/image/cover.png", path);
        assertEquals("png bytes", FileUtils.getString(path));
    }
}
