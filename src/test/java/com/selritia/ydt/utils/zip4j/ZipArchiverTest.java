/*
 * Writes a text file named lessons.zip to the cache folder and unpacks it with ZipArchiver. Once
 * the main looper is idled, the listener must have heard nothing, so a file that is no zip reports
 * neither start, progress nor end.
 */
package com.selritia.ydt.utils.zip4j;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.selritia.ydt.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ZipArchiverTest {

    @Test
    public void aFileThatIsNoZipDoesNotEndAsExtracted() {
        String dir = RuntimeEnvironment.getApplication().getCacheDir().getPath();
        // Plain text under a .zip name, so it cannot be read as an archive.
        FileUtils.writeFile("not a zip", dir + "/lessons.zip");
        final List<String> heard = new ArrayList<>();

        new ZipArchiver().doUnArchiver(dir + "/lessons.zip", dir + "/lessons", null, new IArchiverListener() {
            public void onStartArchiver(String head) { heard.add("start"); }
            public void onProgressArchiver(int current, int total) { heard.add("progress"); }
            public void onEndArchiver(String head) { heard.add("end"); }
        });
        // Idling delivers any callbacks posted to the main looper before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[]", heard.toString());
    }
}
