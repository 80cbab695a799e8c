/*
 * Tests the ORALEVAL commands through an AirHost: 1 initializes with a folder name, 2 records a
 * sentence into a file, 3 stops recording and 4 plays a file. init runs command 1 before each
 * test, so the folder on external storage and the unpacked model file exist. await pumps the main
 * looper until the wanted callback event arrives. Recording reads from ShadowAudioRecord, whose
 * source one test replaces and clearSource resets after each test.
 */
package com.selritia.funs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import air.com.selritia.ydt.AppEntry;

import com.selritia.AirHost;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class OralevalFunsTest {
	private AppEntry activity;
	private AirHost host;
	private File dir;

	@Before
	public void init() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity = Robolectric.buildActivity(AppEntry.class).setup().get();
		host = new AirHost(activity, "OralevalCont");
		host.call("ORALEVAL", 1, "oral");
		dir = new File(Environment.getExternalStorageDirectory(), "oral");
	}

	@After
	public void clearSource() {
		// Without this reset, a source set by one test would keep feeding the recorder in the
		// next.
		ShadowAudioRecord.clearSource();
	}

	/** Main-looper time runs until an event starting with code has come, or 5 s have passed. */
	private String await(String code) throws InterruptedException {
		// Matching the code plus an opening parenthesis keeps a code from matching a longer name
		// that starts with it. For an event onStop({...}), the substring from after the
		// parenthesis up to the last character returns the JSON inside.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			for (String event : host.events) {
				if (event.startsWith(code + "(")) {
					return event.substring(code.length() + 1, event.length() - 1);
				}
			}
			Thread.sleep(10);
		}
		throw new AssertionError(code + " not in " + host.events);
	}

	@Test
	public void initUnpacksTheModelAndRecordScoresSilenceUntilVad() throws Exception {
		assertTrue(dir.isDirectory());
		assertTrue(new File(activity.getFilesDir(), "model.dat").isFile());
		host.call("ORALEVAL", 2, "good morning", "a.mp3");
		// The onStart payload is parsed only to require that it is an integer.
		Integer.parseInt(await("onStart"));
		JSONObject result = new JSONObject(await("onStop"));
		assertEquals("good morning", result.getString("text"));
		// The default shadow source gives silence, so the score is 0 and recording runs at least
		// 5000 ms before voice detection stops it.
		assertEquals(0, result.getInt("score"));
		assertTrue(result.getInt("duration") >= 5000);
		// The saved file holds 32 bytes per millisecond of duration; for example, 5000 ms gives
		// 160000 bytes.
		assertEquals(result.getInt("duration") * 32L, new File(dir, "a.mp3").length());
		assertTrue(host.events.toString(), !host.events.toString().contains("onInitError"));
	}

	@Test
	public void stopRecordEndsASpokenRecording() throws Exception {
		// Fills the high byte of each 16-bit little-endian sample alternately with 0x40 and 0xC0,
		// giving a loud square wave. Each read sleeps 5 ms so the recording proceeds at a steady
		// pace, and an interrupt ends the read with 0 bytes.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] buf, int offset, int size, boolean blocking) {
				for (int i = offset; i < offset + size; i += 2) {
					buf[i + 1] = (byte) (i % 4 == 0 ? 0x40 : 0xC0);
				}
				try {
					Thread.sleep(5);
				} catch (InterruptedException e) {
					return 0;
				}
				return size;
			}
		});
		host.call("ORALEVAL", 2, "hello", "b.mp3");
		await("onStart");
		// Command 3 ends the spoken recording without waiting for voice detection. The loud signal
		// scores 100 and produces an onVolume event above 40.
		host.call("ORALEVAL", 3);
		assertEquals(100, new JSONObject(await("onStop")).getInt("score"));
		assertTrue(Integer.parseInt(await("onVolume")) > 40);
	}

	@Test
	public void playAndArgumentErrors() throws Exception {
		File wav = new File(dir, "c.mp3");
		wav.createNewFile();
		// The shadow player needs media info registered for this data source: 100 ms long with no
		// preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Uri.fromFile(wav)),
				new ShadowMediaPlayer.MediaInfo(100, 0));
		// Paths are relative to external storage. oral/c.mp3 plays twice; none.mp3 does not exist
		// and gives ioError; the empty path gives onArgumentError(path); and command 2 names
		// whichever argument is empty.
		host.call("ORALEVAL", 4, "oral/c.mp3");
		host.call("ORALEVAL", 4, "oral/c.mp3");
		host.call("ORALEVAL", 4, "oral/none.mp3");
		host.call("ORALEVAL", 4, "");
		host.call("ORALEVAL", 2, "", "d.mp3");
		host.call("ORALEVAL", 2, "hi", "");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[onPlaying(), onPlaying(), ioError(), onArgumentError(path), onArgumentError(setence),"
				+ " onArgumentError(waveFileName)]", host.events.toString());
		// Advancing one second is enough for the 100 ms clip to finish.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		// The second play let the first player go: one sound completes.
		assertEquals(1, java.util.Collections.frequency(host.events, "onPlayComplete()"));
	}
}
