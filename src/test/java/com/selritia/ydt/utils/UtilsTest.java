/*
 * Checks two Utils features. isDeviceNavBarExist must report a navigation bar only once the
 * display's real height exceeds its height. installApk and FileUtils.openFileByExternal must each
 * start an activity with a content URI for the APK, the package-archive MIME type and read
 * permission granted. Static caches kept from earlier tests are reset first.
 */
package com.selritia.ydt.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.Display;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    @Test
    public void aNavigationBarIsFoundWhenTheScreenIsTallerThanTheWindow() {
        // AppUtils keeps the first test's application; this test's display belongs to its own.
        ReflectionHelpers.setField(AppUtils.getInstance(), "mApplication", RuntimeEnvironment.getApplication());
        // On the default shadow display the real height equals the height, so no bar is found.
        assertFalse(Utils.isDeviceNavBarExist());
        Display display = ShadowDisplay.getDefaultDisplay();
        // A real height 96 px above the window's height is enough to count as a navigation bar.
        shadowOf(display).setRealHeight(display.getHeight() + 96);
        assertTrue(Utils.isDeviceNavBarExist());
    }

    @Test
    public void theInstallerGetsTheDownloadedApkAsAContentUriItMayRead() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // FileProvider keeps the storage root of the first test that used it; this test has its own.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        Application app = RuntimeEnvironment.getApplication();
        // No file is written at this path; the test checks only the intents built for it.
        String apk = FileUtils.getSelriTiaDataPath() + "/ydt-3.9.0.apk";
        Utils.installApk(app, apk);
        FileUtils.openFileByExternal(app, new File(apk));
        // Two passes, one for each call above, taken in the order the activities were started.
        for (int i = 0; i < 2; i++) {
            Intent install = shadowOf(app).getNextStartedActivity();
            assertEquals("content", install.getData().getScheme());
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The read-grant bit must be set, or the receiving installer could not open the
            // content URI.
            assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        }
    }
}
