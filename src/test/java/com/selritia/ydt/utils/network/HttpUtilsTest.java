/*
 * Serves a file of 22 MiB of zero bytes and downloads it with HttpUtils.downloadWithProgress,
 * using a main-looper handler that records what it is sent. The last two messages must be progress
 * 100 and the end code.
 */
package com.selritia.ydt.utils.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.selritia.server.ServerFolder;
import com.selritia.ydt.utils.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {

    @Rule
    public final ServerFolder server = new ServerFolder();

    @Test
    public void progressOfALargeDownloadRisesToItsEnd() throws Exception {
        // 22 * 1024 * 1024 = 23,068,672 bytes.
        server.put("media/big.bin", new byte[22 * 1024 * 1024]);
        final List<Object> heard = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Progress messages record their obj, the percent; any other message records its
                // what code, so the list mixes both.
                heard.add(msg.what == HttpUtils.HANDLER_DOWNLOAD_PROGRESS_LOADING ? msg.obj : msg.what);
            }
        };

        HttpUtils.downloadWithProgress(handler, ServerFolder.URL + "media/big.bin", FileUtils.getOfflineResourceDir() + "/big.bin");
        // Idling delivers the messages the download posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        // assertEquals(Object, Object) boxes 100 to an Integer, so the progress obj must be an
        // Integer of 100; a Long would not match.
        assertEquals(100, heard.get(heard.size() - 2));
        assertEquals(HttpUtils.HANDLER_DOWNLOAD_PROGRESS_END, heard.get(heard.size() - 1));
    }
}
