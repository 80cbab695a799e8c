/*
 * Drives YdtPlugin's status actions through a Page and reads the replies the plugin pushes back.
 * Each test changes the state the plugin watches (the connectivity shadow, the activity lifecycle
 * or the global auto-time setting). With action 0 or no action, an action reports the current
 * state once. Action 1 subscribes: its first reply carries an id and keepCallback, and each later
 * change arrives through next(). Action 2 with that id removes the subscription; the test checks
 * this by making one more change and seeing poll return null.
 */
package com.selritia.ydt.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.selritia.ydt.cordova.Page;
import com.selritia.ydt.utils.AppUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** YdtPlugin actions that report the app's, the network's and the clock's state, once or on every change. */
@RunWith(RobolectricTestRunner.class)
public class YdtPluginStatusTest {

    /**
     * JUnit builds a new instance for every test method, so each test gets its own page and its
     * own set of subscriptions.
     */
    private final Page page = Page.open();

    /**
     * Unwraps the plugin's reply to the object holding errCode, resp and extra; the subscription
     * tests read keepCallback from the unwrapped reply instead.
     */
    private JSONObject call(String action, String args) {
        return Page.body(page.call("YdtPlugin", action, args));
    }

    /**
     * Takes the next reply the plugin pushes on its own, which is how a subscription reports each
     * change.
     */
    private JSONObject next() {
        return Page.body(page.next());
    }

    /**
     * Sets the active network to the given type, subtype and connection state, then announces the
     * change the way the system does.
     */
    private void network(int type, int subType, boolean connected) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                        connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                        type, subType, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        // Setting the shadow only changes what later queries return; receivers the plugin
        // registered hear of the change only through this broadcast.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Runs queued main-thread work, including delivery of the broadcast, so the plugin has
        // reacted before the method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void networkTypeNamesWifiFoldsBluetoothAndFailsOffline() throws Exception {
        network(ConnectivityManager.TYPE_WIFI, 0, true);
        assertEquals("wifi", call("getNetworkType", "{}").getString("resp"));
        network(ConnectivityManager.TYPE_BLUETOOTH, 0, true);
        // A connected network that is neither wifi nor mobile is named "unknown".
        assertEquals("unknown", call("getNetworkType", "{}").getString("resp"));
        network(ConnectivityManager.TYPE_WIFI, 0, false);
        // With no connection the action fails (errCode 0) instead of naming a type.
        assertEquals(0, call("getNetworkType", "{}").getInt("errCode"));
    }

    @Test
    public void networkReceiverReportsEachChangeUntilRemoved() throws Exception {
        network(ConnectivityManager.TYPE_WIFI, 0, true);
        // The subscribing call already answers with the current type, so the first state needs no
        // change to be heard.
        JSONObject first = page.call("YdtPlugin", "networkReceiver", "{\"action\":1}");
        assertTrue(first.getBoolean("keepCallback"));
        // The id ties each later push to this subscription and is the only way to remove it.
        String id = Page.body(first).getJSONObject("resp").getString("id");
        assertEquals("wifi", Page.body(first).getJSONObject("resp").getString("type"));

        network(ConnectivityManager.TYPE_WIFI, 0, false);
        JSONObject lost = next();
        assertEquals(0, lost.getInt("errCode"));
        // Losing the network is pushed as a normal reply with type "disconnect", not as the error
        // that getNetworkType gives for the same state.
        assertEquals("{\"id\":\"" + id + "\",\"type\":\"disconnect\"}", lost.getJSONObject("resp").toString());
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true);
        // A mobile network with the LTE subtype is named "4g".
        assertEquals("4g", next().getJSONObject("resp").getString("type"));

        // send issues the call without reading a reply, since removal is checked by what no longer
        // arrives.
        page.send("YdtPlugin", "networkReceiver", "{\"action\":2,\"id\":\"" + id + "\"}");
        network(ConnectivityManager.TYPE_WIFI, 0, true);
        assertNull(page.poll());
        // networkReceiver accepts only subscribe and remove; action 0 is rejected.
        assertEquals("invalid param", call("networkReceiver", "{\"action\":0}").getString("extra"));
    }

    @Test
    public void appRunningStatusReportsOnceAndEachChangeUntilRemoved() throws Exception {
        // Screens of earlier tests stay started; count only this one.
        ReflectionHelpers.setField(AppUtils.getInstance(), "mStatusCount", 1);
        // With no action the reply is the bare state string; with action 0 it is an object with an
        // empty id and the state as code.
        assertEquals("onForeground", call("appRunningStatus", "{}").getString("resp"));
        assertEquals("{\"id\":\"\",\"code\":\"onForeground\"}", call("appRunningStatus", "{\"action\":0}").getJSONObject("resp").toString());

        JSONObject created = call("appRunningStatus", "{\"action\":1}").getJSONObject("resp");
        assertEquals("onForeground", created.getString("code"));
        // Pausing and then stopping the only counted screen moves the app to the background, which
        // the subscription pushes.
        page.controller.pause().stop();
        JSONObject away = next().getJSONObject("resp");
        assertEquals(created.getString("id"), away.getString("id"));
        assertEquals("onBackground", away.getString("code"));

        page.send("YdtPlugin", "appRunningStatus", "{\"action\":2,\"id\":\"" + created.getString("id") + "\"}");
        // Bringing the screen back would be pushed if the subscription were still registered.
        page.controller.start();
        assertNull(page.poll());
        // Removal without an id fails with its own message, not "invalid param".
        assertEquals("\"id\" is invalid", call("appRunningStatus", "{\"action\":2}").getString("extra"));
    }

    /**
     * Writes the global auto-time setting and then calls notifyChange on its URI, so content
     * observers registered on that setting are told of the write.
     */
    private void autoTime(int value) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Settings.Global.putInt(resolver, Settings.Global.AUTO_TIME, value);
        resolver.notifyChange(Settings.Global.getUriFor(Settings.Global.AUTO_TIME), null);
    }

    @Test
    public void autoDateStatusReportsOnceAndEachChangeUntilRemoved() throws Exception {
        autoTime(1);
        // code is the setting's value as written by autoTime, here 1.
        assertEquals("{\"id\":\"\",\"code\":1}", call("onAutoDateStatus", "{\"action\":0}").getJSONObject("resp").toString());
        JSONObject created = call("onAutoDateStatus", "{\"action\":1}").getJSONObject("resp");
        assertEquals(1, created.getInt("code"));

        autoTime(0);
        JSONObject changed = next().getJSONObject("resp");
        assertEquals(created.getString("id"), changed.getString("id"));
        assertEquals(0, changed.getInt("code"));

        page.send("YdtPlugin", "onAutoDateStatus", "{\"action\":2,\"id\":\"" + created.getString("id") + "\"}");
        autoTime(1);
        assertNull(page.poll());
        // Unlike appRunningStatus, this action needs an explicit action and rejects a call without
        // one.
        assertEquals("invalid param", call("onAutoDateStatus", "{}").getString("extra"));
    }

    @Test
    public void networkPingReportsLossOnceOrUntilCancelled() throws Exception {
        // Action 0 pings the local address once and returns the address as ip and the loss as the
        // string "0.0".
        JSONObject once = call("networkPing", "{\"action\":0,\"address\":\"127.0.0.1\"}").getJSONObject("resp");
        assertEquals("127.0.0.1", once.getString("ip"));
        assertEquals("0.0", once.getString("loss"));

        // Action 1 keeps the callback open and repeats rounds; the first reply already carries the
        // address.
        JSONObject round = page.call("YdtPlugin", "networkPing", "{\"action\":1,\"address\":\"127.0.0.1\"}");
        assertTrue(round.getBoolean("keepCallback"));
        assertEquals("127.0.0.1", Page.body(round).getJSONObject("resp").getString("ip"));
        // Cancelling takes no id.
        page.send("YdtPlugin", "networkPing", "{\"action\":2}");
        // Gives any round still running enough time to push a reply if the cancel had not stopped
        // it.
        Thread.sleep(5000);
        assertNull(page.poll());
        // An empty address with no action is rejected.
        assertEquals("invalid param", call("networkPing", "{\"address\":\"\"}").getString("extra"));
    }
}
