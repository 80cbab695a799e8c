/*
 * Serves a splash image and an app config from a local server folder, then starts
 * MainWebViewActivity so the splash manager fetches the image. The test waits for the manager's
 * check and confirms the image was saved under the offline resource folder. It then tears that
 * activity down and starts a second one with the same intent, whose splash dialog must show the
 * downloaded 60 x 100 picture.
 */
package com.selritia.ydt.ui.splashscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.com.selritia.ydt.R;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.widget.ImageView;

import com.selritia.bridge.BridgeInfoManager;
import com.selritia.server.ServerFolder;
import com.selritia.ydt.cordova.MainWebViewActivity;
import com.selritia.ydt.utils.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenManagerTest {

    @Rule
    public final ServerFolder server = new ServerFolder();

    @Test
    public void imageListedByTheServerIsDownloadedAndShownOnTheNextStart() throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        long now = System.currentTimeMillis();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(60, 100, BufferedImage.TYPE_INT_RGB), "png", png);
        server.put("splash/7_" + day.format(new Date(now - 86400000L)) + "_" + day.format(new Date(now + 30 * 86400000L)) + ".png",
                png.toByteArray());
        // The config is served under 3.8.0, the AppVersion the crash test finds in its log, and
        // holds only empty lists and an empty config object.
        server.put("3.8.0/app.config.js", "var appConfig = {\"h5ResourceBundlesUpdateInfo\":[],\"urlWhiteList\":[],\"config\":{}};");

        // The first start loads its page under the splash and fetches the image; its screen ends, the app starts again.
        Context app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the IsFirst flag is stored before the activity reads it.
        app.getSharedPreferences("data", Context.MODE_PRIVATE).edit().putBoolean("IsFirst", false).commit();
        // The BridgeInfo extra is built from an empty Bundle, and this one intent serves both
        // starts.
        Intent start = new Intent(app, MainWebViewActivity.class).putExtra("BridgeInfo", new BridgeInfoManager().getBridgeInfo(new Bundle()));
        ActivityController<MainWebViewActivity> first = Robolectric.buildActivity(MainWebViewActivity.class, start).setup();
        // Waits until SplashScreenManager.isChecked holds before looking for the file, because
        // checking earlier could find no saved image yet.
        ServerFolder.await(SplashScreenManager::isChecked);
        assertTrue(FileUtils.isFileExist(FileUtils.getOfflineResourceDir() + "/splash/image/7"));
        // The first activity is finished and driven through pause, stop and destroy before the
        // second start, as a full restart would do.
        first.get().finish();
        first.pause().stop().destroy();

        Robolectric.buildActivity(MainWebViewActivity.class, start).setup();
        // Idling runs the work the second start posted, which includes showing the splash dialog
        // read below.
        shadowOf(Looper.getMainLooper()).idle();
        ImageView shown = ShadowDialog.getLatestDialog().findViewById(R.id.iv_content);
        Bitmap image = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        // The placeholder splash_screen is 90 x 160.
        assertEquals(60, image.getWidth());
        assertEquals(100, image.getHeight());
    }
}
