/*
 * Follows an offline-bundle update end to end. serveVersion200 publishes a config naming version
 * 2.0.0 and its zip link, and ServerConfigManagerTest.startPage fetches that config.
 * OfflineResourceManager.startUpdate, or OfflineResourceUpdateService.start directly, then
 * downloads and unzips the bundle. Each test begins with leftover missions cancelled and a resumed
 * BaseActivity on connected wifi. Results are read from the local version record, the unpacked
 * files, the first notification's text and the latest alert dialog.
 */
package com.selritia.ydt.service.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.selritia.server.ServerFolder;
import com.selritia.ydt.data.html.ServerAppConfigInfo;
import com.selritia.ydt.utils.FileUtils;
import com.selritia.ydt.utils.activity.BaseActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class OfflineResourceUpdateTest {

    @Rule
    public final ServerFolder server = new ServerFolder();
    private Activity screen;

    @Before
    public void aLiveScreenOnWifi() {
        // As when the previous screen ended: no update mission left over.
        OfflineResourceManager.cancel();
        // setup takes the screen to resumed, so it can show the dialogs and notifications the
        // update produces.
        screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED));
    }

    private void serveVersion200(boolean showUI) throws Exception {
        // The config is served under the 3.8.0 path; showUI fills h5ResourceBundlsiIsShowUI, and
        // the test that sets it true must confirm a dialog before the update continues.
        server.put("3.8.0/app.config.js", "{\"h5ResourceBundlesVersion\":\"2.0.0\",\"h5ResourceBundlesName\":\"Lessons\","
                + "\"h5ResourceBundlesLinkForAndroid\":\"" + ServerFolder.URL + "h5/2.0.0.zip\",\"h5ResourceBundlsiIsShowUI\":" + showUI
                + ",\"h5ResourceBundlesUpdateInfo\":[\"New lessons\"],\"urlWhiteList\":[],\"config\":{\"isDebug\":false}}");
    }

    private String notificationText() {
        List<Notification> shown = shadowOf((NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // Only the first notification's text is read; with none shown it returns "", so the
        // contains checks in the waits stay false.
        return shown.isEmpty() ? "" : String.valueOf(shadowOf(shown.get(0)).getContentText());
    }

    @Test
    public void zipIsDownloadedUnzippedRecordedAndLoadedOnTheNextStart() throws Exception {
        serveVersion200(false);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // A bundle with the single entry dist/index.html, unpacked under the version's folder.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("dist/index.html"));
            out.write("<html>2.0.0</html>".getBytes(StandardCharsets.UTF_8));
        }
        server.put("h5/2.0.0.zip", zip.toByteArray());
        // The config must be fetched before the update starts, because the update reads the
        // version and link from it.
        assertTrue(ServerConfigManagerTest.startPage().isOnline());

        // The main web screen starts the update once its page has loaded.
        OfflineResourceManager.startUpdate(screen, 0);
        // The version record changes only after the download and unzip are done, so this wait
        // covers the whole update.
        ServerFolder.await(() -> "2.0.0".equals(OfflineResourceManager.getLocalVersion()));

        String dir = OfflineResourceManager.getParentDirectory() + "/2.0.0/dist";
        assertEquals("<html>2.0.0</html>", FileUtils.getString(dir + "/index.html"));
        // The downloaded zip is deleted once it has been unpacked.
        assertFalse(FileUtils.isFileExist(OfflineResourceManager.getParentDirectory() + "/2.0.0.zip"));
        // The next start loads the unpacked page as a file URL instead of the online one.
        assertEquals("file://" + dir + "/index.html", ServerConfigManagerTest.startPage().getLoadUrl());
    }

    @Test
    public void brokenZipIsNotRecordedAndReportsFailure() throws Exception {
        serveVersion200(true);
        // Text that is not a zip lets the download succeed but makes the unzip fail.
        server.put("h5/2.0.0.zip", "not a zip");
        ServerConfigManagerTest.startPage();

        OfflineResourceManager.startUpdate(screen, 0);
        ServerFolder.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog askToUpdate = ShadowAlertDialog.getLatestAlertDialog();
        // Confirms the update the dialog offers; without this the download does not begin.
        askToUpdate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for the notification to show either of the two outcome words, so a success could
        // not make the test hang.
        ServerFolder.await(() -> notificationText().contains("失败") || notificationText().contains("完成"));
        // Runs the main-thread work queued at the end, so a follow-up dialog would already be
        // showing when the checks run.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("解压失败,请稍后再试...", notificationText());
        // A failed unzip leaves no version recorded.
        assertEquals("", OfflineResourceManager.getLocalVersion());
        // No "restart now?" question follows a failed unzip.
        assertSame(askToUpdate, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void silentUpdateEndsFinishedOrFailed() throws Exception {
        // The config is built directly, without a fetch from the server, and handed straight to
        // the service.
        ServerAppConfigInfo info = new ServerAppConfigInfo(new JSONObject("{\"h5ResourceBundlesVersion\":\"2.0.0\","
                + "\"h5ResourceBundlesLinkForAndroid\":\"" + ServerFolder.URL + "h5/2.0.0.zip\",\"h5ResourceBundlesUpdateInfo\":[],"
                + "\"urlWhiteList\":[],\"config\":{}}"));
        // The info is marked as needing an update before the service sees it.
        info.setResourceShouldUpdate(true);
        // No zip on the server yet: the download fails.
        assertEquals(OfflineResourceUpdateService.STATE.FAILED, update(info));
        server.put("h5/2.0.0.zip", "not a zip");
        assertEquals(OfflineResourceUpdateService.STATE.FAILED, update(info));
        // Even a zip whose one entry is empty is enough for the update to finish.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("dist/index.html"));
        }
        server.put("h5/2.0.0.zip", zip.toByteArray());
        assertEquals(OfflineResourceUpdateService.STATE.FINISH, update(info));
    }

    private OfflineResourceUpdateService.STATE update(ServerAppConfigInfo info) throws Exception {
        // A new service for each run, so no state from a previous run carries over.
        OfflineResourceUpdateService service = new OfflineResourceUpdateService();
        service.start(screen, info);
        // Waits until the service has left RUNNING for either end state.
        ServerFolder.await(() -> service.getState() != OfflineResourceUpdateService.STATE.RUNNING);
        return service.getState();
    }
}
