package com.selritia.ydt.cordova.plugin;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import org.robolectric.shadows.ShadowAudioRecord;

/** Test helper: a microphone that hears a loud tone (20 ms a read) or a WAV file, at the pace of real time. */
public final class Microphone {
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

    /** From now on the microphone hears the 16-bit PCM WAV file once (silence when null), then silence; each read lasts its time. */
    public static void hear(File wav) throws IOException {
        final ByteBuffer in = ByteBuffer.wrap(wav == null ? new byte[44] : Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        int chunk = 12;
        while (wav != null && in.getInt(chunk) != 0x61746164) { // "data"
            chunk += 8 + in.getInt(chunk + 4);
        }
        final int start = chunk + 8, end = Math.min(in.limit(), start + in.getInt(chunk + 4)), rate = in.getInt(24), block = in.getShort(32);
        final long[] heard = {0}; // samples heard so far, at the file's rate
        ShadowAudioRecord.setSourceProvider(recorder -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                reads++;
                try {
                    Thread.sleep(size * 500L / recorder.getSampleRate());
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = 0; i < size / 2; i++) {
                    long at = start + (heard[0] + (long) i * rate / recorder.getSampleRate()) * block;
                    short sample = at + 1 < end ? in.getShort((int) at) : 0;
                    data[offset + 2 * i] = (byte) sample;
                    data[offset + 2 * i + 1] = (byte) (sample >> 8);
                }
                heard[0] += (long) size / 2 * rate / recorder.getSampleRate();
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
