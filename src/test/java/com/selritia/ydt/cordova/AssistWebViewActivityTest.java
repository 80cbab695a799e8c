/*
 * Drives AssistWebViewActivity under Robolectric from intents that carry a page URL and display
 * extras, then checks what the screen shows and does. Most tests build the activity through open,
 * which runs the full setup and idles the main looper, and then assert on the web view's last
 * loaded URL, the top bar's views and the requested orientation. The share test follows control
 * from the bar's share button, through the popup's own window, to the started ShareActivity intent
 * and the ShareParams it carries.
 */
package com.selritia.ydt.cordova;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.webkit.WebView;
import android.widget.TextView;

import air.com.selritia.ydt.R;

import com.selritia.ydt.thirdparty.share.ShareActivity;
import com.selritia.ydt.thirdparty.share.ShareParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** The assist web screen, its top bar and the share popup. */
@RunWith(RobolectricTestRunner.class)
public class AssistWebViewActivityTest {
    /**
     * getLastLoadedUrl reports the URL handed to the web view, so nothing has to answer at this
     * address.
     */
    private static final String URL = "http://127.0.0.1/ydt/notice.html";

    /**
     * Runs before each test, so every activity starts with external storage reported as mounted.
     */
    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * setClass and putExtra return the same intent, so the caller's extras stay on it and the URL
     * is added to them.
     */
    private AssistWebViewActivity open(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), AssistWebViewActivity.class).putExtra("url", URL);
        AssistWebViewActivity activity = Robolectric.buildActivity(AssistWebViewActivity.class, intent).setup().get();
        // setup runs the lifecycle up to visible; idling then runs the work it posted before any
        // assertion reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void loadsUrlUnderTopBarWithTitleBackAndShare() {
        AssistWebViewActivity activity = open(new Intent().putExtra("topBarTitle", "Notice")
                .putExtra("getIsShowTopBarBack", true).putExtra("getIsShowTopBarShare", true));
        assertEquals(URL, shadowOf((WebView) activity.getCordovaWebView().getView()).getLastLoadedUrl());
        assertEquals("Notice", ((TextView) activity.findViewById(R.id.navigation_bar_title)).getText().toString());
        // One assert covers the bar and both of its buttons, since all three extras were given.
        assertTrue(activity.isTopBarVisible() && activity.isTopBarBackVisible() && activity.isTopBarShareVisible());
        // Without isLandscape the screen asks for no fixed orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());

        activity.findViewById(R.id.navigation_bar_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void landscapeOptionTurnsTheScreen() {
        AssistWebViewActivity activity = open(new Intent().putExtra("isLandscape", true));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        // No top-bar extras are given here, and the bar is expected hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.view_top_bar).getVisibility());
    }

    @Test
    public void noUrlClosesTheScreen() {
        // The intent has no url extra, so open is not used; the activity is expected to finish
        // during setup itself.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AssistWebViewActivity.class);
        assertTrue(Robolectric.buildActivity(AssistWebViewActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void shareOpensPopupWhosePlatformStartsShareActivity() throws InterruptedException {
        AssistWebViewActivity activity = open(new Intent().putExtra("topBarTitle", "Notice")
                .putExtra("getIsShowTopBarShare", true));
        // Taps closer than the app's double-tap time (1 s, on the wall clock) are dropped.
        Thread.sleep(1100);
        activity.findViewById(R.id.navigation_bar_share).performClick();
        View qq = null;
        // The popup is a separate window and not in the activity's view tree, so every root view
        // is searched; the last root holding the QQ item wins.
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            View found = WindowManagerGlobal.getInstance().getRootView(name).findViewById(R.id.ll_share_qq);
            qq = found != null ? found : qq;
        }
        // The QQ tap follows the share tap and falls under the same one-second gap.
        Thread.sleep(1100);
        qq.performClick();

        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        ShareParams params = (ShareParams) share.getSerializableExtra("ShareParams");
        // The QQ item is expected to give platform 1, with the page's URL and the bar title as the
        // shared link and title.
        assertEquals(1, params.getPlatform());
        assertEquals(URL, params.getActionUrl());
        assertEquals("Notice", params.getTitle());
    }
}
