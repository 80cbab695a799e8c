/*
 * Checks the plugin actions that read contacts and the position and that measure or delete the
 * app's stored data, each through a page opened for the test. Contacts come from the Phones
 * provider registered under the contacts authority, and the position from a system property the
 * location test sets and the After method clears. Robolectric shadows grant the read permission
 * and show whether the web view's cache was cleared. Replies are read from the body's errCode,
 * resp and extra fields.
 */
package com.selritia.ydt.cordova.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.webkit.WebView;

import com.selritia.ydt.cordova.Page;
import com.selritia.ydt.utils.AppUtils;
import com.selritia.ydt.utils.FileUtils;

import java.io.File;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** YdtPlugin actions that read the phone's contacts and position and measure or wipe the app's data. */
@RunWith(RobolectricTestRunner.class)
public class YdtPluginDeviceDataTest {

    /**
     * A field initializer, so each test method gets its own page, as JUnit builds one instance per
     * method.
     */
    private final Page page = Page.open();

    private JSONObject call(String action, String args) {
        return Page.body(page.call("YdtPlugin", action, args));
    }

    /** The phone's address book with three numbers, one of them without a name. */
    public static class Phones extends ContentProvider {
        /**
         * Returning true lets Robolectric finish setting the provider up.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Ignores the URI, projection, selection and sort order and gives the same three rows
         * every time, so the reply keeps this row order.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            cursor.addRow(new Object[] {"Li Lei", "138 0000 0001"});
            // A number without a name; the reply keeps the entry but leaves name out.
            cursor.addRow(new Object[] {null, "137 0000 0003"});
            cursor.addRow(new Object[] {"Han Mei", "139 0000 0002"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * The provider only serves reads: insert, delete and update change nothing.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void contactsAreListedOnlyWithPermission() throws Exception {
        // The provider is registered before the first call, yet without READ_CONTACTS the action
        // refuses with this extra.
        Robolectric.setupContentProvider(Phones.class, ContactsContract.AUTHORITY);
        assertEquals("no permission to read contacts", call("getContacts", "{}").getString("extra"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        JSONObject body = call("getContacts", "{}");
        assertEquals(1, body.getInt("errCode"));
        // Spaces are taken out of both names and numbers, and the nameless row carries only
        // number.
        assertEquals("[{\"name\":\"LiLei\",\"number\":\"13800000001\"},{\"number\":\"13700000003\"},{\"name\":\"HanMei\",\"number\":\"13900000002\"}]",
                body.getString("resp"));
    }

    @After
    public void noPosition() {
        // System properties are shared by the whole process, so the position is cleared after
        // every test; the timeout test needs it unset.
        System.clearProperty("baidu.location");
    }

    @Test
    public void locationReportsTheFirstFix() throws Exception {
        // Comma-separated fields; the asserts read latitude first, longitude second, the city as a
        // text field, 131 as the city code and the street as the name.
        System.setProperty("baidu.location", "39.9,116.4,China,CN,Beijing,Beijing,131,Chang'an Avenue");
        JSONObject body = call("getLocation", "[\"gcj02\"]");
        JSONObject place = body.getJSONObject("resp");
        assertEquals(1, body.getInt("errCode"));
        assertEquals(39.9, place.getDouble("latitude"), 1e-9);
        assertEquals(116.4, place.getDouble("longitude"), 1e-9);
        assertEquals("Chang'an Avenue", place.getString("name"));
        assertEquals("Beijing", place.getString("city"));
        assertEquals("131", place.getString("cityCode"));
    }

    @Test
    public void locationTimesOutAfterTenSecondsWithoutAFix() throws Exception {
        // send does not wait for a reply, so the loop polls every 100 ms up to 150 times, 15 s in
        // all, which covers the 10 s timeout.
        page.send("YdtPlugin", "getLocation", "[]");
        JSONObject reply = null;
        for (int i = 0; i < 150 && reply == null; i++) {
            Thread.sleep(100);
            reply = page.poll();
        }
        // The timeout reply carries this fixed text with errCode 0.
        assertEquals("定位超时", Page.body(reply).getString("extra"));
        assertEquals(0, Page.body(reply).getInt("errCode"));
    }

    /**
     * Writes ten bytes, so each file adds 10 to a measured size; writeFile must report true, which
     * it does here even where the parent folder c/ is new.
     */
    private static File file(File dir, String name) {
        File file = new File(dir, name);
        assertTrue(FileUtils.writeFile("0123456789", file.getPath()));
        return file;
    }

    @Test
    public void clientDataIsMeasuredAndWipedByKind() throws Exception {
        Context context = AppUtils.getInstance().getAppContext();
        File cached = file(context.getCacheDir(), "c/a.bin");
        File kept = file(context.getFilesDir(), "b.bin");
        File web = file(new File(context.getApplicationInfo().dataDir, "app_webview"), "w.bin");

        // type 1 with no action measures only the cache folder: one 10-byte file gives 10 B, while
        // the files and app_webview copies are not counted.
        assertEquals("10 B", call("clientDataHandle", "{\"type\":1}").getString("resp"));
        // action 2 deletes that kind only, and the files folder is untouched.
        assertEquals(1, call("clientDataHandle", "{\"type\":1,\"action\":2}").getInt("errCode"));
        assertFalse(cached.exists());
        assertTrue(kept.exists());

        // type 5 removes the app_webview folder and also clears the web view's cache, which shows
        // only after the main looper has run, hence the idle.
        assertEquals(1, call("clientDataHandle", "{\"type\":5,\"action\":2}").getInt("errCode"));
        assertFalse(web.exists());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf((WebView) page.activity.getCordovaWebView().getView()).wasClearCacheCalled());

        // type 6 reaches the files folder.
        assertEquals(1, call("clientDataHandle", "{\"type\":6,\"action\":2}").getInt("errCode"));
        assertFalse(kept.exists());

        // A missing type is read as 0 and refused; an unknown action is reported by its value in
        // the same form.
        assertEquals("\"type=0\" is invalid", call("clientDataHandle", "{\"action\":2}").getString("extra"));
        assertEquals("\"action=9\" is invalid", call("clientDataHandle", "{\"type\":3,\"action\":9}").getString("extra"));
    }
}
