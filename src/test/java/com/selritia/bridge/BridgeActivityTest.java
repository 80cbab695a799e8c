/*
 * Robolectric tests that start BridgeActivity with different intents and check which screen it
 * starts next and what BridgeInfo it hands over. Each test goes through route, which builds the
 * activity, requires it to be finishing at once, and returns the intent it started. info then
 * requires that intent to target MainWebViewActivity and unpacks its serialized BridgeInfo.
 * External storage is mounted before each test because the config and account files involved live
 * under FileUtils storage paths.
 */
package com.selritia.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.selritia.ydt.cordova.AssistWebViewActivity;
import com.selritia.ydt.cordova.MainWebViewActivity;
import com.selritia.ydt.data.html.BridgeInfo;
import com.selritia.ydt.data.html.ConfigXmlInfo;
import com.selritia.ydt.data.html.H5UserInfo;
import com.selritia.ydt.utils.FileUtils;
import com.selritia.ydt.utils.data.html.ConfigXmlTools;
import com.selritia.ydt.utils.data.html.H5UserInfoXmlTools;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** What BridgeActivity opens for each way in. */
@RunWith(RobolectricTestRunner.class)
public class BridgeActivityTest {

    @Before
    public void mountStorage() {
        // The mounted state is set before any activity is built, so the storage-based files that
        // BridgeActivity and these tests read and write are reachable from the start.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Gives the bare intent an explicit component, runs the full create, start and resume setup,
     * and requires BridgeActivity to be finishing, since it acts as a router.
     * getNextStartedActivity pops from the application's queue, so each call returns the start
     * made by that run. That is why debugModeOpensServerSelection can discard the result of its
     * first call without leaving it behind for the second.
     */
    private Intent route(Intent in) {
        in.setClass(RuntimeEnvironment.getApplication(), BridgeActivity.class);
        assertTrue(Robolectric.buildActivity(BridgeActivity.class, in).setup().get().isFinishing());
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Bundle form for the third-party login and push cases, where the start carries no action or
     * data, only extras.
     */
    private Intent route(Bundle extras) {
        return route(new Intent().putExtras(extras));
    }

    /**
     * Fails unless the forward targets the main web screen. The BridgeInfo travels as a
     * Serializable extra under the key BridgeInfo.
     */
    private static BridgeInfo info(Intent out) {
        assertEquals(MainWebViewActivity.class.getName(), out.getComponent().getClassName());
        return (BridgeInfo) out.getSerializableExtra("BridgeInfo");
    }

    @Test
    public void plainStartOpensMainWebScreenAndCreatesConfig() {
        // A fresh sandbox has no H5 config. The version read back after routing therefore comes
        // from the file BridgeActivity created during this run.
        assertFalse(new File(FileUtils.getH5ConfigPath()).exists());
        BridgeInfo info = info(route(new Intent()));
        assertEquals(BridgeInfoManager.WEBVIEW_FLAG_MAIN, info.getWebViewFlag());
        assertEquals(60000, info.getSplashTime());
        assertEquals("3.8.0", ConfigXmlTools.getConfigXmlInfo().getAppVersion());
    }

    @Test
    public void deepLinkOnServerHostIsLoadedOthersDropped() {
        String url = "http://127.0.0.1/ydt/news.html?id=7";
        BridgeInfo info = info(route(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
        assertEquals(BridgeInfoManager.WEBVIEW_FLAG_BROWSER, info.getWebViewFlag());
        assertEquals(url, info.getLoadUrl());

        info = info(route(new Intent(Intent.ACTION_VIEW, Uri.parse("http://elsewhere.example/a.html"))));
        assertEquals(BridgeInfoManager.WEBVIEW_FLAG_MAIN, info.getWebViewFlag());
        assertEquals("", info.getLoadUrl());
    }

    @Test
    public void thirdPartyLoginExtrasBecomeUrlParams() {
        // An access_token alone marks a third-party login. The token goes into the accesstoken
        // param, followed by a default platformkey and the bridge param, with from set to
        // commonbythirdparty.
        Bundle extras = new Bundle();
        extras.putString("access_token", "T1");
        BridgeInfo info = info(route(extras));
        assertEquals(BridgeInfoManager.WEBVIEW_FLAG_THIRDPARTY, info.getWebViewFlag());
        assertEquals("?from=commonbythirdparty&accesstoken=T1&platformkey=JY210000&zhxybridge=2016-03-02",
                info.getUrlParams());

        // With platformKey and requestToken but no loginType, from is ssobyyxt. Adding loginType
        // sso to the same bundle switches from to commonbythirdparty and keeps the other params in
        // the same order.
        extras = new Bundle();
        extras.putString("platformKey", "P2");
        extras.putString("requestToken", "R2");
        assertEquals("?from=ssobyyxt&platformkey=P2&requesttoken=R2", info(route(extras)).getUrlParams());
        extras.putString("loginType", "sso");
        assertEquals("?from=commonbythirdparty&platformkey=P2&requesttoken=R2", info(route(extras)).getUrlParams());
    }

    @Test
    public void pushOpensMainWithParamsOrAssistWithTopBar() {
        // pushType 0 keeps the push on the main screen. The hash route passes through unchanged as
        // the URL params, and the info is flagged as a push.
        Bundle extras = new Bundle();
        extras.putString("pushUrl", "#/notice?id=3");
        extras.putInt("pushType", 0);
        BridgeInfo info = info(route(extras));
        assertTrue(info.getIsPush());
        assertEquals("#/notice?id=3", info.getUrlParams());

        // pushType 1 opens AssistWebViewActivity instead, with url, title and back flag copied
        // into its own extra names. The share flag is false even though the read defaults to true,
        // so it was written explicitly.
        extras = new Bundle();
        extras.putString("pushUrl", "http://127.0.0.1/ydt/notice.html");
        extras.putInt("pushType", 1);
        extras.putString("title", "Notice");
        extras.putBoolean("isShowBack", true);
        Intent out = route(extras);
        assertEquals(AssistWebViewActivity.class.getName(), out.getComponent().getClassName());
        assertEquals("http://127.0.0.1/ydt/notice.html", out.getStringExtra("url"));
        assertEquals("Notice", out.getStringExtra("topBarTitle"));
        assertTrue(out.getBooleanExtra("getIsShowTopBarBack", false));
        assertFalse(out.getBooleanExtra("getIsShowTopBarShare", true));

        // An assist push to another host is dropped: the main screen opens without it.
        extras.putString("pushUrl", "http://elsewhere.example/notice.html");
        assertFalse(info(route(extras)).getIsPush());
    }

    @Test
    public void savedAccountGivesAutoLoginParams() {
        // The parent directory is created before the save so the XML has a folder to go into. The
        // saved account then outranks the access_token extra, turning what would be a third-party
        // start into a main-screen auto-login.
        new File(FileUtils.getH5UserInfoXmlPath()).getParentFile().mkdirs();
        H5UserInfo user = new H5UserInfo();
        user.setAccount("pupil");
        user.setPassword("secret");
        assertTrue(H5UserInfoXmlTools.saveXml(FileUtils.getH5UserInfoXmlPath(), user, "UTF-8", true));
        Bundle extras = new Bundle();
        extras.putString("access_token", "T1");
        BridgeInfo info = info(route(extras));
        assertEquals(BridgeInfoManager.WEBVIEW_FLAG_MAIN, info.getWebViewFlag());
        // The account and password become query values on the login route, with
        // isautoclicklogin=true appended.
        assertEquals("#/base-auth-common-login2?account=pupil&password=secret&isautoclicklogin=true", info.getUrlParams());
    }

    @Test
    public void legacyAccountFileIsTheFallback() {
        // With no H5 user XML, an account,password line in serInfo.xml under the synchronous class
        // folder yields the same auto-login route.
        String path = FileUtils.getSynchronousClassPath() + FileUtils.SEP + "serInfo.xml";
        new File(path).getParentFile().mkdirs();
        assertTrue(FileUtils.writeFile("pupil,secret", path));
        assertEquals("#/base-auth-common-login2?account=pupil&password=secret&isautoclicklogin=true",
                info(route(new Intent())).getUrlParams());
    }

    @Test
    public void debugModeOpensServerSelection() {
        // The first run creates the config with defaults. The test then turns on showSelect and
        // sets an online URL, so the second run goes to SelectServiceActivity with ACTION_LOCAL
        // and that URL as the load URL, and BridgeActivity still finishes.
        route(new Intent());
        ConfigXmlInfo config = ConfigXmlTools.getConfigXmlInfo();
        config.setShowSelect(true);
        config.setOnlineUrl("http://127.0.0.1:18080/ydt/dev/index.html");
        ConfigXmlTools.saveXml(config);
        Intent out = route(new Intent());
        assertEquals(SelectServiceActivity.class.getName(), out.getComponent().getClassName());
        assertEquals(SelectServiceActivity.ACTION_LOCAL, out.getAction());
        assertEquals("http://127.0.0.1:18080/ydt/dev/index.html",
                ((BridgeInfo) out.getSerializableExtra("BridgeInfo")).getLoadUrl());
    }
}
