package com.selritia.ydt.ui.splashscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import air.com.selritia.ydt.R;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.selritia.server.ServerFolder;
import com.selritia.ydt.utils.FileUtils;
import com.selritia.ydt.utils.activity.BaseActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
    public void imageListedByTheServerIsDownloadedAndShownByTheNextSplash() throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        long now = System.currentTimeMillis();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(60, 100, BufferedImage.TYPE_INT_RGB), "png", png);
        server.put("splash/7_" + day.format(new Date(now - 86400000L)) + "_" + day.format(new Date(now + 30 * 86400000L)) + ".png",
                png.toByteArray());

        SplashScreenManager.checkUpdate();
        ServerFolder.await(SplashScreenManager::isChecked);
        assertTrue(FileUtils.isFileExist(FileUtils.getOfflineResourceDir() + "/splash/image/7"));

        Activity screen = Robolectric.buildActivity(BaseActivity.class).setup().get();
        SplashScreenManager.show(screen, 3000);
        shadowOf(Looper.getMainLooper()).idle();
        ImageView shown = ShadowDialog.getLatestDialog().findViewById(R.id.iv_content);
        Bitmap image = ((BitmapDrawable) shown.getDrawable()).getBitmap();
        // The placeholder splash_screen is 90 x 160.
        assertEquals(60, image.getWidth());
        assertEquals(100, image.getHeight());
    }
}
