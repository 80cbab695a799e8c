/*
 * Checks the plugin actions that start other apps, open and close web screens, run script in
 * another screen and drive the splash screen. Replies come two ways: call waits for the reply,
 * while the send helper queues the action, idles the main looper so posted work runs, and leaves
 * any reply for page.next or page.poll. Started intents are read from Robolectric's application
 * and activity shadows. Several tests open extra pages to see which activities finish or run
 * script.
 */
package com.selritia.ydt.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import com.selritia.bridge.SelectServiceActivity;
import com.selritia.ydt.cordova.AssistWebViewActivity;
import com.selritia.ydt.cordova.MainWebViewActivity;
import com.selritia.ydt.cordova.Page;
import com.selritia.ydt.ui.splashscreen.SplashScreenManager;
import com.selritia.ydt.utils.FileUtils;
import com.selritia.ydt.utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

/** YdtPlugin actions that open, close and drive screens and other apps. */
@RunWith(RobolectricTestRunner.class)
public class YdtPluginScreenTest {

    /**
     * A field initializer, so each test method gets its own page.
     */
    private final Page page = Page.open();

    /**
     * Static and taking the page, so tests can also call from a second or third page.
     */
    private static JSONObject call(Page page, String action, String args) {
        return Page.body(page.call("YdtPlugin", action, args));
    }

    /** The throttled actions refuse a second call within their window; each call here is a first one. */
    private static void send(Page page, String action, String args) {
        // Zeroing the shared last click time makes the throttle treat this call as the first.
        ReflectionHelpers.setStaticField(Utils.class, "lastClickTime", 0L);
        page.send("YdtPlugin", action, args);
        // Runs whatever the action posted to the main thread before the test checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pops the next intent started from the application context, or null when none was started.
     */
    private Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void otherAppIsReportedAndLaunchedWhenInstalled() throws Exception {
        // action true asks for a launch; for a package that is not installed nothing starts.
        JSONObject missing = call(page, "otherAppHandler", "{\"action\":true,\"packageName\":\"com.example.reader\"}");
        assertEquals("this app is not installed", missing.getString("extra"));
        assertNull(started());

        // Registers the reader app with an activity under a MAIN and LAUNCHER filter, which is
        // what the later launch starts.
        ComponentName reader = new ComponentName("com.example.reader", "com.example.reader.Main");
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.addActivityIfNotPresent(reader);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(reader, launcher);

        // Without action the package is only checked, and nothing starts.
        JSONObject installed = call(page, "otherAppHandler", "{\"packageName\":\"com.example.reader\"}");
        assertEquals(1, installed.getInt("errCode"));
        assertEquals("this app is installed", installed.getString("extra"));
        assertNull(started());
        call(page, "otherAppHandler", "{\"action\":true,\"packageName\":\"com.example.reader\"}");
        assertEquals(reader, started().getComponent());
    }

    @Test
    public void atyControlorOpensAWebScreenWithItsBarSettings() {
        // type 1 opens the named class; extra.isShowNavigation and extra.title become the
        // isTopBarVisible and topBarTitle extras.
        send(page, "atyControlor", "{\"type\":1,\"class\":\"" + AssistWebViewActivity.class.getName()
                + "\",\"openUrl\":\"file:///android_asset/b.html\",\"extra\":{\"isShowNavigation\":true,\"title\":\"Lesson\"}}");
        Intent intent = started();
        assertEquals(AssistWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("file:///android_asset/b.html", intent.getStringExtra("url"));
        assertTrue(intent.getBooleanExtra("isTopBarVisible", false));
        assertEquals("Lesson", intent.getStringExtra("topBarTitle"));
        // Unlike openExternalLink, this route sets no back-button extra.
        assertFalse(intent.hasExtra("getIsShowTopBarBack"));
        // Opening a screen this way queues no reply.
        assertNull(page.poll());
    }

    @Test
    public void atyControlorOpensOtherScreensForAResult() {
        ShadowActivity screen = shadowOf(page.activity);
        // MainWebViewActivity is started for a result with request code 200, and extra is passed
        // on as its JSON text.
        send(page, "atyControlor", "{\"type\":1,\"class\":\"" + MainWebViewActivity.class.getName()
                + "\",\"openUrl\":\"http://h.example/a\",\"extra\":{\"k\":1}}");
        ShadowActivity.IntentForResult main = screen.getNextStartedActivityForResult();
        assertEquals(200, main.requestCode);
        assertEquals("http://h.example/a", main.intent.getStringExtra("url"));
        assertEquals("{\"k\":1}", main.intent.getStringExtra("extra"));

        // The select service screen is started for a result with its own request code and
        // ACTION_PLUGIN.
        send(page, "atyControlor", "{\"type\":1,\"class\":\"" + SelectServiceActivity.class.getName() + "\"}");
        ShadowActivity.IntentForResult select = screen.getNextStartedActivityForResult();
        assertEquals(538378752, select.requestCode);
        assertEquals(SelectServiceActivity.ACTION_PLUGIN, select.intent.getAction());
    }

    @Test
    public void atyControlorClosesByClassTheCurrentOneOrAll() {
        // type 2 finishes the activities of the named class: the second page finishes and the
        // first does not.
        Page second = Page.open();
        send(page, "atyControlor", "{\"type\":2,\"class\":\"" + AssistWebViewActivity.class.getName() + "\"}");
        assertTrue(second.activity.isFinishing());
        assertFalse(page.activity.isFinishing());

        // type 4 finishes only the calling screen; type 3, sent next from the same page, also
        // finishes the first page.
        Page third = Page.open();
        send(third, "atyControlor", "{\"type\":4}");
        assertTrue(third.activity.isFinishing());
        assertFalse(page.activity.isFinishing());

        send(third, "atyControlor", "{\"type\":3}");
        assertTrue(page.activity.isFinishing());
    }

    @Test
    public void atyControlorReportsAnUnknownClassOrType() throws Exception {
        // An unknown class or type each gets a reply, which next takes from the queue.
        send(page, "atyControlor", "{\"type\":1,\"class\":\"com.example.Missing\"}");
        assertEquals("\"class\" is invalid", Page.body(page.next()).getString("extra"));
        send(page, "atyControlor", "{\"type\":7}");
        assertEquals("\"type\" is invalid", Page.body(page.next()).getString("extra"));
    }

    @Test
    public void externalLinkOpensAWebScreenAndNeedsAUrl() throws Exception {
        // This link starts AssistWebViewActivity in a new task, with the top bar, the back button
        // and the kyt extras key set.
        send(page, "openExternalLink", "{\"url\":\"https://news.example/1\",\"title\":\"News\",\"isShowNavigation\":true}");
        assertEquals(1, Page.body(page.next()).getInt("errCode"));
        Intent intent = started();
        assertEquals(AssistWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("https://news.example/1", intent.getStringExtra("url"));
        assertEquals("News", intent.getStringExtra("topBarTitle"));
        assertTrue(intent.getBooleanExtra("isTopBarVisible", false));
        assertTrue(intent.getBooleanExtra("getIsShowTopBarBack", false));
        assertEquals("kyt", intent.getStringExtra("acceptExtrasMethodKey"));

        // Without a url the reply is errCode 0 and no screen starts.
        send(page, "openExternalLink", "{\"title\":\"News\"}");
        assertEquals(0, Page.body(page.next()).getInt("errCode"));
        assertNull(started());
    }

    @Test
    public void externalWebViewMethodRunsInTheScreenBelow() throws Exception {
        // Called from the page above; with key kyt the script runs in the page below, and another
        // key gives errCode 0.
        Page above = Page.open();
        assertEquals(1, call(above, "invokeExternalWebViewMethod", "{\"key\":\"kyt\",\"javascript\":\"onBack(1)\"}").getInt("errCode"));
        WebView below = (WebView) page.activity.getCordovaWebView().getView();
        assertEquals("onBack(1)", shadowOf(below).getLastEvaluatedJavascript());

        assertEquals(0, call(above, "invokeExternalWebViewMethod", "{\"key\":\"other\",\"javascript\":\"x()\"}").getInt("errCode"));
    }

    @Test
    public void splashTimeIsReadAndKeptInTheConfig() throws Exception {
        // Without a config file the time reads 30000, and a write fails.
        assertEquals("30000", call(page, "splashScreenHandle", "{\"action\":0}").getString("resp"));
        assertEquals("error to set splash screen time",
                call(page, "splashScreenHandle", "{\"action\":1,\"time\":5000}").getString("extra"));

        // A minimal config, Base64-encoded like the login file; the read returns its
        // splash_screen_time and the write replaces it.
        String xml = "<config><app_version>3.8.0</app_version><server_config><online_url>u</online_url>"
                + "<splash_screen_time>3000</splash_screen_time></server_config><share_config><platform_key>"
                + "<wechat>w</wechat><tencent>t</tencent><yixin>y</yixin><weibo>b</weibo></platform_key></share_config></config>";
        FileUtils.writeFile(Base64.encodeToString(xml.getBytes(), Base64.DEFAULT), FileUtils.getH5ConfigPath());
        assertEquals("3000", call(page, "splashScreenHandle", "{\"action\":0}").getString("resp"));
        assertEquals(1, call(page, "splashScreenHandle", "{\"action\":1,\"time\":5000}").getInt("errCode"));
        assertEquals("5000", call(page, "splashScreenHandle", "{\"action\":0}").getString("resp"));

        // A missing action is refused with this text.
        assertEquals("invalid param", call(page, "splashScreenHandle", "{\"time\":5000}").getString("extra"));
    }

    @Test
    public void splashIsShownAndHiddenWithoutReplies() {
        // action 2 shows the splash and action 3 hides it; neither queues a reply.
        send(page, "splashScreenHandle", "{\"action\":2,\"time\":3000}");
        assertTrue(SplashScreenManager.isShowing());
        send(page, "splashScreenHandle", "{\"action\":3}");
        assertFalse(SplashScreenManager.isShowing());
        assertNull(page.poll());
    }
}
