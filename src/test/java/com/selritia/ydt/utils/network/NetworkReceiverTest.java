/*
 * Drives NetworkReceiver with fake connectivity broadcasts. connect sets the active NetworkInfo on
 * the shadow ConnectivityManager, broadcasts CONNECTIVITY_ACTION and idles the main looper so any
 * resulting messages arrive. The first test checks that a handler is told of a network type only
 * when it changes, and of a disconnect. The second opens a page and subscribes twice through
 * YdtPlugin's networkReceiver action; each reply's callbackId=id pair must come back when the
 * network drops.
 */
package com.selritia.ydt.utils.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.selritia.ydt.cordova.Page;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class NetworkReceiverTest {

    private final List<String> heard = new ArrayList<>();

    private void connect(Application app, int type, int subType, boolean connected) {
        // Arguments: detailed state, type, subtype, available = true, then state; both states
        // follow the connected flag.
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                type, subType, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Application.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void subscriberHearsEachNewNetworkTypeOnce() {
        Application app = RuntimeEnvironment.getApplication();
        NetworkReceiver receiver = new NetworkReceiver(app, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // CONNECT messages carry the type name in obj; any other message is recorded as
                // "disconnect".
                heard.add(msg.what == NetworkReceiver.NETWORK_CONNECT ? (String) msg.obj : "disconnect");
            }
        });
        receiver.registerReceiver();

        connect(app, ConnectivityManager.TYPE_WIFI, 0, true);
        connect(app, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true);
        // The same LTE network a second time yields no message, which is why "4g" appears only
        // once before the disconnect.
        connect(app, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true);
        connect(app, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, false);
        // Trace: wifi gives "wifi", LTE gives "4g", LTE again nothing, the drop gives
        // "disconnect", and LTE after it gives "4g" again.
        connect(app, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true);

        assertEquals("[wifi, 4g, disconnect, 4g]", heard.toString());
        receiver.unregisterReceiver();
    }

    private static String idOf(JSONObject reply) throws Exception {
        // Pairs the reply's callbackId with the id in its body's resp object.
        return reply.getString("callbackId") + "=" + Page.body(reply).getJSONObject("resp").getString("id");
    }

    @Test
    public void eachNetworkReceiverSubscriberGetsItsOwnId() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The network is up before the page subscribes, so the later drop is a change.
        connect(app, ConnectivityManager.TYPE_WIFI, 0, true);
        Page page = Page.open();
        Set<String> created = new HashSet<>();
        created.add(idOf(page.call("YdtPlugin", "networkReceiver", "{\"action\":1}")));
        created.add(idOf(page.call("YdtPlugin", "networkReceiver", "{\"action\":1}")));

        connect(app, ConnectivityManager.TYPE_WIFI, 0, false);
        // The two messages after the drop may come in either order, so they are compared as a set
        // with the pairs made when subscribing.
        assertEquals(created, new HashSet<>(Arrays.asList(idOf(page.next()), idOf(page.next()))));
    }
}
