package com.selritia.ydt.cordova.plugin;

import static org.junit.Assert.assertTrue;

import org.robolectric.shadows.ShadowAudioRecord;

/** Test helper: a microphone that hears a loud tone at the pace of real time (20 ms a read). */
final class Microphone {
    private static volatile int reads;

    private Microphone() {
    }

    static void hearTone() {
        reads = 0;
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                reads++;
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = offset + 1; i < offset + size; i += 2) {
                    data[i] = (byte) (i / 32 % 2 == 0 ? 0x20 : 0xE0);
                }
                return size;
            }
        });
    }

    /** Waits until something is recording. */
    static void awaitRead() throws InterruptedException {
        for (int i = 0; i < 500 && reads == 0; i++) {
            Thread.sleep(20);
        }
        assertTrue(reads > 0);
    }
}
