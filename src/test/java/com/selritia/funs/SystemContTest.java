/*
 * Tests the SYSTEM commands of an AirHost bound to AppEntry: logging, device info, network type,
 * settings and link screens, sending and receiving SMS, and WAV recording. Commands that open
 * screens are checked through next, which pops the activity's next started intent, so each call
 * pairs with one start in order. smsReceived builds the broadcast the phone sends for an incoming
 * message, so the RECEIVE_SMS listener can be driven in the sandbox.
 */
package com.selritia.funs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.provider.Telephony;

import air.com.selritia.ydt.AppEntry;

import com.selritia.AirHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SystemContTest {
	private AppEntry activity;
	private AirHost host;

	@Before
	public void create() {
		activity = Robolectric.buildActivity(AppEntry.class).setup().get();
		host = new AirHost(activity, "SYSTEM");
	}

	private Intent next() {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void commandInfoAndNetwork() throws Exception {
		host.call("SYSTEM_COMMAND", "AS3", "hello");
		// SYSTEM_COMMAND logs its second argument under the tag given first.
		assertEquals("hello", ShadowLog.getLogsForTag("AS3").get(0).msg);
		JSONObject info = new JSONObject(host.call("SYSTEM_INFO").getAsString());
		assertEquals(Build.MODEL, info.getString("AndroidModel"));
		assertEquals(Build.VERSION.RELEASE, info.getString("AndroidVersion"));
		assertTrue(info.getString("DeviceId").length() > 0);
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// An active Wi-Fi connection reads as wifi. With no active network the answer is an empty
		// string.
		assertEquals("wifi", host.call("NETCONNECTION").getAsString());
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("", host.call("NETCONNECTION").getAsString());
	}

	@Test
	public void settingsUriAndSmsScreens() {
		host.call("SYSTEM_SETUP");
		assertEquals(Settings.ACTION_LOCALE_SETTINGS, next().getAction());
		host.call("SET_NETWORK");
		assertEquals(Settings.ACTION_SETTINGS, next().getAction());
		host.call("SYSTEM_URI", "https://example.org/a");
		Intent view = next();
		assertEquals(Intent.ACTION_VIEW + " https://example.org/a", view.getAction() + " " + view.getData());
		host.call("SMS", "10086", "hi");
		Intent sms = next();
		assertEquals("smsto:10086 hi", sms.getData() + " " + sms.getStringExtra("sms_body"));
	}

	/** The broadcast of a received SMS, as the phone sends it, of the PDU given in hex (also used by the start). */
	public static Intent smsReceived(String hex) {
		// Each pair of hex digits becomes one byte. With an odd length the last digit is ignored
		// because the length is halved with integer division.
		byte[] pdu = new byte[hex.length() / 2];
		for (int i = 0; i < pdu.length; i++) {
			pdu[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		Intent sms = new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION);
		sms.putExtra("pdus", new Object[] {pdu});
		// The format extra tells the platform parser which PDU encoding the bytes use.
		sms.putExtra("format", "3gpp");
		return sms;
	}

	@Test
	public void receivedSmsBecomesAnEvent() {
		// RECEIVE_SMS must register the listener before the broadcast is sent. The event carries
		// the sender and the body joined by a colon.
		host.call("RECEIVE_SMS");
		activity.sendBroadcast(smsReceived("00040B911346610089F60000993092516195800CC8F71D14969741F977FD07"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[RECEIVE_SMS(+31641600986:How are you?)]", host.events.toString());
	}

	@Test
	public void recordWritesAWavFile() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Command 1 starts recording to the named file under selritia/h5/record on external
		// storage and answers true.
		assertTrue(host.call("RECORD", 1, "r.wav").getAsBool());
		File wav = new File(Environment.getExternalStorageDirectory(), "selritia/h5/record/r.wav");
		// A WAV header is 44 bytes, so a longer file means samples have been written. The loop
		// waits up to about 2 s.
		for (int i = 0; i < 200 && wav.length() <= 44; i++) {
			Thread.sleep(10);
		}
		assertEquals(wav.getPath(), host.call("RECORD", 2).getAsString());
		assertTrue(wav.length() > 44);
		// A second stop, with nothing recording, answers an empty string.
		assertEquals("", host.call("RECORD", 2).getAsString());
	}
}
