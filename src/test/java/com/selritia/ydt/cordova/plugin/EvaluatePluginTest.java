/*
 * Calls EvaluatePlugin through Page, with a microphone playing a tone, and checks the scored
 * result, the saved wave file, fetching a result again by its id, and the error replies. Each test
 * starts from a page whose engine oralInit has set up. record sends oralRecord, lets about 300 ms
 * of tone in, and reads the result from oralStopRecord's reply.
 */
package com.selritia.ydt.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.selritia.ydt.cordova.Page;
import com.selritia.ydt.utils.FileUtils;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** EvaluatePlugin (speech evaluation) actions, called from a web page, with a microphone that hears a tone. */
@RunWith(RobolectricTestRunner.class)
public class EvaluatePluginTest {
    private Page page;

    @Before
    public void openPageWithEngine() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Microphone.hearTone();
        page = Page.open();
        // The assert makes every test stop early if the engine did not start.
        assertEquals(1, call("oralInit", "[]").optInt("errCode"));
    }

    private JSONObject call(String action, String args) {
        return Page.body(page.call("EvaluatePlugin", action, args));
    }

    private JSONObject record(String waveName) throws Exception {
        // send is used because call would wait for a reply. The next reply read is then expected
        // to be the stop's result, so oralRecord must not have queued a reply of its own first.
        page.send("EvaluatePlugin", "oralRecord", "{\"sentence\":\"good morning\",\"waveName\":\"" + waveName + "\"}");
        Thread.sleep(300);
        JSONObject reply = call("oralStopRecord", "[]");
        assertEquals(1, reply.optInt("errCode"));
        return reply.getJSONObject("resp");
    }

    @Test
    public void aRecordingIsScoredSavedAndGivenAgainByItsId() throws Exception {
        JSONObject result = record("take1.wav");
        JSONObject line = result.getJSONArray("lines").getJSONObject(0);
        assertEquals("good morning", line.getString("sample"));
        // Both words of "good morning" are expected to be scored.
        assertEquals(2, line.getJSONArray("words").length());
        File wave = new File(result.getString("wavePath"));
        assertEquals("take1.wav", wave.getName());
        assertTrue(FileUtils.getString(wave).startsWith("RIFF"));

        // The result fetched by its resultId must match the first one exactly as JSON text.
        JSONObject again = call("oralCallResult", "{\"resultId\":\"" + result.getString("resultId") + "\"}");
        assertEquals(1, again.optInt("errCode"));
        assertEquals(result.toString(), again.getJSONObject("resp").toString());
    }

    @Test
    public void cancelDropsTheTakeAndLeavesTheEngineReady() throws Exception {
        page.send("EvaluatePlugin", "oralRecord", "{\"sentence\":\"apple\",\"waveName\":\"dropped.wav\"}");
        // Waiting for the first read makes sure the take is under way before it is cancelled.
        Microphone.awaitRead();
        assertEquals(1, call("oralCancelRecord", "[]").optInt("errCode"));

        File wave = new File(record("kept.wav").getString("wavePath"));
        assertTrue(wave.exists());
        // The cancelled file is looked for in the same folder as the kept one and must not be
        // there.
        assertFalse(new File(wave.getParentFile(), "dropped.wav").exists());
    }

    @Test
    public void anEngineErrorRepliesItsType() {
        JSONObject reply = call("oralCallResult", "{\"resultId\":\"unknown\"}");
        // An unknown resultId gets errCode 0, with the engine's error type given as resp.
        assertEquals(0, reply.optInt("errCode"));
        assertEquals("error_result", reply.optString("resp"));
    }

    @Test
    public void aRecordWithoutWaveNameIsRefused() {
        JSONObject reply = call("oralRecord", "{\"sentence\":\"apple\"}");
        assertEquals(0, reply.optInt("errCode"));
        // The refusal names the missing field in extra.
        assertTrue(reply.optString("extra").contains("waveName"));
    }
}
