/*
 * Opens MainWebViewActivity the way BridgeActivity does, with a BridgeInfo built from extras, and
 * checks the first-run guide, the load of stored offline pages, the network error view with its
 * refresh button, and leaving through two back presses. Each test first clears the shared activity
 * stack and the offline folder. offlinePages writes and registers a version folder, and
 * notFirstRun sets the preference that skips the guide. loadedUrl then idles the looper until a
 * URL loads or the error view shows, because no server answers the config request here.
 */
package com.selritia.ydt.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.webkit.WebView;

import air.com.selritia.ydt.R;

import com.selritia.bridge.BridgeInfoManager;
import com.selritia.ydt.data.html.BridgeInfo;
import com.selritia.ydt.service.system.OfflineResourceManager;
import com.selritia.ydt.utils.FileUtils;
import com.selritia.ydt.utils.activity.ActivityHandler;
import com.selritia.ydt.utils.data.html.ConfigXmlTools;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The main web screen. */
@RunWith(RobolectricTestRunner.class)
public class MainWebViewActivityTest {
    /**
     * JUnit builds a new instance for each test, so this field is read again every time.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void freshStart() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // getInstance hands back one shared handler, so activities from earlier tests would still
        // be on its stack.
        ActivityHandler.getInstance().getStack().clear();
        // Deleting the offline folder means the only pages found are the ones a test writes.
        FileUtils.deleteFile(OfflineResourceManager.getParentDirectory(), false);
    }

    /** As BridgeActivity opens it, from the extras given. */
    private MainWebViewActivity open(Bundle extras) {
        // An empty Bundle gives the default BridgeInfo, which the screen opens on its own start
        // page.
        BridgeInfo info = new BridgeInfoManager().getBridgeInfo(extras);
        Intent intent = new Intent(app, MainWebViewActivity.class).putExtra("BridgeInfo", info);
        return Robolectric.buildActivity(MainWebViewActivity.class, intent).setup().get();
    }

    private static void notFirstRun(Context context) {
        // commit writes at once rather than later, so the flag is stored before the activity is
        // built and reads it.
        context.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putBoolean("IsFirst", false).commit();
    }

    /** The offline pages of version 1.0.0, as an update leaves them. */
    private static String offlinePages() {
        // Pages go in a folder named after the version, and setLocalRecord ties that folder to the
        // version so the activity finds it.
        File dir = new File(OfflineResourceManager.getParentDirectory(), "1.0.0");
        dir.mkdirs();
        FileUtils.writeFile("<html></html>", dir + "/index.html");
        OfflineResourceManager.setLocalRecord(dir.getAbsolutePath(), "1.0.0");
        // Returns the file URL that the activity is expected to load.
        return "file://" + dir.getAbsolutePath() + "/index.html";
    }

    /** Waits for the server config (none answers here) and the load that follows it. */
    private static String loadedUrl(WebViewActivity activity) throws InterruptedException {
        WebView view = (WebView) activity.getCordovaWebView().getView();
        // Polls at most 150 times at 100 ms, about 15 s. It stops early once a URL has loaded or
        // the error view shows, and in the latter case it returns null.
        for (int i = 0; i < 150 && shadowOf(view).getLastLoadedUrl() == null && !activity.isNetworkErrorVisible(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(view).getLastLoadedUrl();
    }

    @Test
    public void firstRunShowsGuideThenLoadsOfflinePages() throws Exception {
        String url = offlinePages();
        MainWebViewActivity activity = open(new Bundle());
        // Idling lets the activity show the guide dialog, which getLatestDialog then picks up.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog guide = ShadowDialog.getLatestDialog();
        View pager = guide.findViewById(R.id.vp_images);
        // Each key goes in as a down and an up, the way a remote sends it: three moves right, then
        // enter.
        for (int key : new int[] {KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_ENTER}) {
            guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            guide.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        // The guide fades out; its first frame finishes it.
        pager.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());

        // The offline pages load only after the guide closes. The first-run flag is then stored as
        // false, and the config records that the app has been guided.
        assertEquals(url, loadedUrl(activity));
        assertFalse(activity.getSharedPreferences("data", Context.MODE_PRIVATE).getBoolean("IsFirst", true));
        assertTrue(ConfigXmlTools.getConfigXmlInfo().isAppGuided());

        // One permission request at a time: the location request follows the phone-state answer.
        Intent ask = shadowOf(activity).getNextStartedActivity();
        // Robolectric turns each permission request into a started intent that lists the requested
        // names under this platform extra.
        assertEquals(Manifest.permission.READ_PHONE_STATE, ask.getStringArrayExtra(PERMISSION_NAMES)[0]);
        // Replies with a denial for phone state; the location request is only started once this
        // answer arrives.
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(PERMISSION_NAMES, new String[] {Manifest.permission.READ_PHONE_STATE})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] {PackageManager.PERMISSION_DENIED}));
        ask = shadowOf(activity).getNextStartedActivity();
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, ask.getStringArrayExtra(PERMISSION_NAMES)[0]);
    }

    /**
     * Both extra keys are Android's own names for the permission request intent and its answer.
     */
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";

    @Test
    public void withoutPagesErrorViewShowsAndRefreshRetries() throws Exception {
        notFirstRun(app);
        MainWebViewActivity activity = open(new Bundle());
        // With no offline pages and no server, nothing loads and the error view is shown instead.
        assertEquals(null, loadedUrl(activity));
        assertTrue(activity.isNetworkErrorVisible());

        // The pages are written only after the error shows, so the refresh tap must run the load
        // again to find them.
        String url = offlinePages();
        activity.findViewById(R.id.btn_error_network_refresh).performClick();
        assertEquals(url, loadedUrl(activity));
        assertFalse(activity.isNetworkErrorVisible());
    }

    @Test
    public void backTwiceExits() throws Exception {
        notFirstRun(app);
        Bundle extras = new Bundle();
        // The browser URL given in the extras is loaded in place of the offline pages.
        extras.putString(BridgeInfoManager.KEY_BROWSERURL, "http://127.0.0.1/ydt/index.html");
        MainWebViewActivity activity = open(extras);
        assertEquals("http://127.0.0.1/ydt/index.html", loadedUrl(activity));
        // The first press only shows the exit hint and leaves the screen open; the same hint is
        // expected after the second press, and the screen is finishing after it.
        for (int i = 0; i < 2; i++) {
            assertFalse(activity.isFinishing());
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("再按一次退出Ydt", ShadowToast.getTextOfLatestToast());
        }
        assertTrue(activity.isFinishing());
    }
}
