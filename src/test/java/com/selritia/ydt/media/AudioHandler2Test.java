/*
 * Records about half a second to a WAV file through AudioHandler2, with RUNNING updates left out
 * of the listener's record. It checks that the listener hears STARTING and then STOPPED, each with
 * value 0, and that the file is larger than the 44-byte WAV header.
 */
package com.selritia.ydt.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selritia.ydt.cordova.plugin.Microphone;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioHandler2Test {
    @Test
    public void aRecordingReportsItsStartAndStopOnly() throws Exception {
        Microphone.hear(null);
        // A copy-on-write list lets the listener add entries while the test thread reads the list.
        final List<String> states = new CopyOnWriteArrayList<>();
        AudioHandler2 handler = new AudioHandler2();
        handler.setRecordStatusListener((state, value) -> {
            if (state != AudioHandler2.State.RUNNING) {
                states.add(state + " " + value);
            }
        });
        File wav = new File(RuntimeEnvironment.getApplication().getCacheDir(), "take.wav");
        handler.startRecord(wav.getPath());
        Thread.sleep(500);
        handler.stopRecord();
        // Waits up to 100 × 20 ms for both the start and the stop to be reported.
        for (int i = 0; i < 100 && states.size() < 2; i++) {
            Thread.sleep(20);
        }
        assertEquals("[STARTING 0, STOPPED 0]", states.toString());
        // More than 44 bytes means audio data follows the standard WAV header.
        assertTrue(wav.length() > 44);
    }
}
