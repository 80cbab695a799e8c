/*
 * Robolectric tests of SelectServiceActivity, the server screen that BridgeActivity opens in debug
 * mode. open builds a default BridgeInfo, points it at a local URL, starts the screen with
 * ACTION_LOCAL, and waits past the double-tap guard so the first click counts. Saving the config
 * and measuring or clearing the cache finish later than the click that starts them. waitFor covers
 * this by polling and draining the main looper until the expected state appears.
 */
package com.selritia.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import air.com.selritia.ydt.R;

import com.selritia.ydt.cordova.AssistWebViewActivity;
import com.selritia.ydt.data.html.BridgeInfo;
import com.selritia.ydt.data.html.ConfigXmlInfo;
import com.selritia.ydt.utils.FileUtils;
import com.selritia.ydt.utils.data.html.ConfigXmlTools;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The debug server screen. */
@RunWith(RobolectricTestRunner.class)
public class SelectServiceActivityTest {

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private SelectServiceActivity open() throws InterruptedException {
        // Passing null to getBridgeInfo gives the default info, whose load URL is then replaced so
        // the edit field has a known starting text.
        BridgeInfo info = new BridgeInfoManager().getBridgeInfo(null);
        info.setLoadUrl("http://127.0.0.1:18080/ydt/3.8.0/index.html");
        Intent intent = new Intent(SelectServiceActivity.ACTION_LOCAL).putExtra("BridgeInfo", info)
                .setClass(RuntimeEnvironment.getApplication(), SelectServiceActivity.class);
        SelectServiceActivity activity = Robolectric.buildActivity(SelectServiceActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Taps closer than the app's double-tap time (on the wall clock) are dropped.
        Thread.sleep(600);
        return activity;
    }

    /**
     * Polls up to 150 times at 100 ms, about 15 s. Each round idles the main looper so results
     * posted back from other threads are delivered. The final assert fails the test if the
     * condition never held.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void typedServerIsSavedAndOpened() throws Exception {
        SelectServiceActivity activity = open();
        EditText url = activity.findViewById(R.id.et_edit_url);
        assertEquals("http://127.0.0.1:18080/ydt/3.8.0/index.html", url.getText().toString());
        url.setText("http://127.0.0.1:18080/ydt/dev/index.html");
        // Confirm opens an alert, and only its positive button commits the typed URL.
        activity.findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent web = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AssistWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1:18080/ydt/dev/index.html", web.getStringExtra("url"));
        // The debug web screen gets isWhitelistEnable false, so the typed address is opened with
        // the whitelist off.
        assertFalse(web.getBooleanExtra("isWhitelistEnable", true));
        assertTrue(activity.isFinishing());
        // The config is stored after the web screen starts, so showSelect turning true is awaited
        // before the online URL is read back.
        waitFor(() -> ConfigXmlTools.getConfigXmlInfo().isShowSelect());
        ConfigXmlInfo config = ConfigXmlTools.getConfigXmlInfo();
        assertEquals("http://127.0.0.1:18080/ydt/dev/index.html", config.getOnlineUrl());
    }

    @Test
    public void cacheSizeAndCleaning() throws Exception {
        SelectServiceActivity activity = open();
        File cached = new File(activity.getCacheDir(), "page.cache");
        assertTrue(FileUtils.writeFile("cached page", cached.getPath()));
        // The size button reports through a toast whose text starts with the cache-size label
        // matched below.
        activity.findViewById(R.id.btn_clean_size).performClick();
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("应用数据缓存大小:"));

        // Waits out the double-tap window again so the clean click is not dropped as a repeat of
        // the size click.
        Thread.sleep(400);
        activity.findViewById(R.id.btn_clean_cache_data).performClick();
        waitFor(() -> "清理完成".equals(ShadowToast.getTextOfLatestToast()));
        // Cleaning empties the activity's cache dir, including the file written above.
        assertFalse(cached.exists());
    }
}
