/*
 * Checks the plugin actions that report on the device, the app, the signed-in user, storage and
 * the ROM, and those that mark the page ready or write a log line. Each test calls through a new
 * page and reads errCode, resp and extra from the reply body. The user tests first write a Base64
 * XML login file, the ROM test overrides a system property, and the ready test reads a field of
 * the page's activity by reflection.
 */
package com.selritia.ydt.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Base64;

import com.selritia.ydt.cordova.Page;
import com.selritia.ydt.utils.FileUtils;
import com.selritia.ydt.utils.data.flash.UserInfoXmlTools;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

/** YdtPlugin actions that report the device, the app, the user and the page's state. */
@RunWith(RobolectricTestRunner.class)
public class YdtPluginInfoTest {

    /**
     * A field initializer, so each test method gets its own page.
     */
    private final Page page = Page.open();

    private JSONObject call(String action, String args) {
        return Page.body(page.call("YdtPlugin", action, args));
    }

    @Test
    public void deviceInfoDescribesThePhoneAndThisWebView() throws Exception {
        JSONObject body = call("getDeviceInfo", "{}");
        JSONObject info = body.getJSONObject("resp");
        assertEquals(1, body.getInt("errCode"));
        assertEquals("Android", info.getString("clientSystem"));
        assertEquals(Build.MODEL, info.getString("clientModel"));
        assertFalse(info.getString("clientMachineNo").isEmpty());
        // Only the presence of the width is checked, not its value.
        assertTrue(info.has("clientWebViewWidth"));
        // The same kyt key that the screen tests pass between web screens.
        assertEquals("kyt", info.getString("clientWebViewExtrasMethodKey"));
    }

    @Test
    public void appInfoNamesThisApp() throws Exception {
        JSONObject info = call("getAppInfo", "{}").getJSONObject("resp");
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), info.getString("appPackage"));
        // The version the server tests also see sent as PackageVersion.
        assertEquals("3.8.0", info.getString("appVersion"));
        assertFalse(info.getString("appName").isEmpty());
    }

    @Test
    public void userInfoReadsTheStoredLogin() throws Exception {
        // With no login file written yet, the action answers errCode 0.
        assertEquals(0, call("getUserInfo", "{}").getInt("errCode"));

        // The asserts map account to account, username to name, confirmType to a number and userid
        // to confirmUser.userId.
        String xml = "<root><item account=\"a1\" password=\"p1\" username=\"Ann\" appuserid=\"7\""
                + " IsConfirm=\"true\" confirmType=\"2\" platkey=\"k\" userid=\"u7\"/></root>";
        // The login file is stored Base64-encoded under the synchronous class path.
        File file = new File(FileUtils.getSynchronousClassPath() + "/server/userLoginInfo.nl");
        assertTrue(FileUtils.writeFile(Base64.encodeToString(xml.getBytes(), Base64.DEFAULT), file.getPath()));

        JSONObject body = call("getUserInfo", "{}");
        // Users arrive as an array under resp.val; the one item here is its first entry.
        JSONObject user = body.getJSONObject("resp").getJSONArray("val").getJSONObject(0);
        assertEquals(1, body.getInt("errCode"));
        assertEquals("a1", user.getString("account"));
        assertEquals("Ann", user.getString("name"));
        assertEquals(2, user.getInt("confirmType"));
        assertEquals("u7", user.getJSONObject("confirmUser").getString("userId"));
    }

    @Test
    public void userInfoOfACutOffLoginFileHoldsTheUsersBeforeTheCut() throws Exception {
        // The text breaks off inside a second item element, so the XML is not well formed.
        String xml = "<root><item account=\"a1\" password=\"p1\" appuserid=\"7\" IsConfirm=\"true\""
                + " confirmType=\"2\"/><it";
        File file = new File(FileUtils.getSynchronousClassPath() + "/server/userLoginInfo.nl");
        assertTrue(FileUtils.writeFile(Base64.encodeToString(xml.getBytes(), Base64.DEFAULT), file.getPath()));

        JSONObject body = call("getUserInfo", "{}");
        assertEquals(1, body.getInt("errCode"));
        assertEquals("a1", body.getJSONObject("resp").getJSONArray("val").getJSONObject(0)
                .getString("account"));
        // The parser itself is also checked, and it keeps the complete first item.
        assertEquals("a1", UserInfoXmlTools.parse(xml).get(0).getAccount());
    }

    @Test
    public void storagePathIsTheSdCardWhileMounted() throws Exception {
        // In the default mounted state the path is the external storage root; once unmounted, the
        // action gives errCode 0.
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(),
                call("getStoragePath", "{}").getString("resp"));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals(0, call("getStoragePath", "{}").getInt("errCode"));
    }

    @Test
    public void romTypeAndPermissionSettingFollowTheRom() throws Exception {
        // With no ROM property set the type is OTHER, and the setting screen is the platform's app
        // details page for this package.
        assertEquals("OTHER", call("getRomType", "{}").getString("resp"));
        assertEquals(1, call("openPermissionSetting", "{}").getInt("errCode"));
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + RuntimeEnvironment.getApplication().getPackageName(), settings.getDataString());

        // Setting this ROM version property changes both the reported type and the intent that
        // opens the permission editor.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V12");
        assertEquals("MIUI", call("getRomType", "{}").getString("resp"));
        call("openPermissionSetting", "{}");
        Intent miui = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("miui.intent.action.APP_PERM_EDITOR", miui.getAction());
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), miui.getStringExtra("extra_pkgname"));
    }

    @Test
    public void webpageReadyIsKeptByTheScreen() throws Exception {
        // The flag lives on the activity and is read by reflection; it starts false and the action
        // sets it.
        assertFalse((Boolean) ReflectionHelpers.getField(page.activity, "isWebpageReady"));
        assertEquals(1, call("onWebpageReady", "{}").getInt("errCode"));
        assertTrue((Boolean) ReflectionHelpers.getField(page.activity, "isWebpageReady"));
    }

    @Test
    public void loggerWritesTheMessageToTheH5LogWithoutReplying() throws Exception {
        // send returns at once and the line may land later, so the loop reads every file under the
        // log folder every 20 ms, up to 250 times, 5 s in all.
        page.send("YdtPlugin", "logger", "{\"tag\":\"Quiz\",\"msg\":\"page 3 shown\",\"isSaveFile\":true}");
        File logDir = new File(FileUtils.getH5DataPath(), "log");
        String text = "";
        for (int i = 0; i < 250 && !text.contains("page 3 shown"); i++) {
            Thread.sleep(20);
            text = readAll(logDir);
        }
        // Tag and message are each bracketed and joined by --.
        assertTrue(text, text.contains("[Quiz]--[page 3 shown]"));
        // logger queues no reply.
        assertNull(page.poll());
    }

    /**
     * Joins the text of every file below dir, depth first; a missing folder gives an empty string.
     */
    private static String readAll(File dir) {
        StringBuilder text = new StringBuilder();
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            text.append(files[i].isDirectory() ? readAll(files[i]) : FileUtils.getString(files[i]));
        }
        return text.toString();
    }
}
