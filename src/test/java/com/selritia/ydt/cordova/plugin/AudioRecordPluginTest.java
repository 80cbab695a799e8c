/*
 * Calls AudioRecordPlugin through Page, with RECORD_AUDIO granted and Microphone feeding the
 * shadow AudioRecord, then checks each reply's errCode and resp and the WAV file left on disk. The
 * tests start a recording, wait with Microphone.awaitRead until data flows, and then stop. One
 * test checks that a second start while recording is refused; another checks that both header
 * sizes are final when a new start comes right after a stop.
 */
package com.selritia.ydt.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.selritia.ydt.cordova.Page;
import com.selritia.ydt.utils.FileUtils;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** AudioRecordPlugin actions, called from a web page, with a microphone that hears a tone. */
@RunWith(RobolectricTestRunner.class)
public class AudioRecordPluginTest {
    private Page page;

    @Before
    public void openPage() {
        // The permission is granted before the page opens, so startRecord is allowed to record.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Microphone.hearTone();
        page = Page.open();
    }

    private JSONObject call(String action, String args) {
        return Page.body(page.call("AudioRecordPlugin", action, args));
    }

    @Test
    public void recordsAWaveFileAndReportsTheVolumeMeanwhile() throws Exception {
        JSONObject first = page.call("AudioRecordPlugin", "getCurrentVolume", "[]");
        // Page numbers callbacks from 1, so the first call of a fresh page replies to cb1.
        assertEquals("cb1", first.getString("callbackId"));
        // While nothing is recording, the volume is reported as -1.
        assertEquals("-1", Page.body(first).optString("resp"));
        assertEquals(1, call("startRecord", "[\"note.wav\"]").optInt("errCode"));
        // A start while a recording runs is refused with errCode 0, and the first recording goes
        // on.
        assertEquals(0, call("startRecord", "[\"other.wav\"]").optInt("errCode"));
        Microphone.awaitRead();
        // The short wait after the first read gives the recorder time to measure a volume.
        Thread.sleep(100);
        assertNotEquals("-1", call("getCurrentVolume", "[]").optString("resp"));

        String path = call("stopRecord", "[]").optString("resp");
        assertEquals(FileUtils.getH5DataPath() + "/record/note.wav", path);
        File wave = new File(path);
        // A canonical WAV header is 44 bytes, so a longer file holds samples. With ISO-8859-1 each
        // byte maps to one char, and each dot matches one byte of the RIFF size field.
        assertTrue(wave.length() > 44);
        assertTrue(new String(Files.readAllBytes(wave.toPath()), StandardCharsets.ISO_8859_1).matches("(?s)RIFF....WAVEfmt .*"));
        assertEquals("-1", call("getCurrentVolume", "[]").optString("resp"));
    }

    @Test
    public void aStartRightAfterAStopLeavesTheFirstFileFinished() throws Exception {
        Microphone.hear(null); // 250 ms a read: the stop and the new start come within one
        assertEquals(1, call("startRecord", "[\"first.wav\"]").optInt("errCode"));
        Microphone.awaitRead();
        Thread.sleep(100);
        File first = new File(call("stopRecord", "[]").optString("resp"));
        assertEquals(1, call("startRecord", "[\"second.wav\"]").optInt("errCode"));
        // 400 ms covers more than one 250 ms read, so the second recording has read while the
        // first file was closed.
        Thread.sleep(400);
        ByteBuffer header = ByteBuffer.wrap(Files.readAllBytes(first.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        assertTrue(first.length() > 44);
        // The RIFF size at offset 4 is the file length minus 8, and the data size at offset 40 is
        // the length minus 44. For example, a 4044-byte file needs 4036 and 4000.
        assertEquals(first.length() - 8, header.getInt(4));
        assertEquals(first.length() - 44, header.getInt(40));
        call("stopRecord", "[]");
    }

    @Test
    public void startWithoutAFileNameFails() {
        // Without a file name the start is refused, and the stop that follows has no path to give
        // back.
        assertEquals(0, call("startRecord", "[]").optInt("errCode"));
        assertEquals("", call("stopRecord", "[]").optString("resp"));
    }
}
