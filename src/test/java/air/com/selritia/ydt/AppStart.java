package air.com.selritia.ydt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selritia.MainActivity;
import com.selritia.funs.SystemContTest;
import com.selritia.qrcode.QRCodeTest;
import com.selritia.qrcode.activity.CaptureActivity;
import com.selritia.server.AppServer;
import com.selritia.ydt.cordova.plugin.Microphone;
import com.selritia.ydt.cordova.plugin.YdtPluginDeviceDataTest;
import com.selritia.ydt.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: boots the app under Robolectric, grants storage as a user would, launches the
 * launcher, follows each started activity and service, prints each screen, then plays the page's
 * part with the lines of the file named by -Dstart.script (see README).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStart.ShadowLoadingWebView.class)
public class AppStart {
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    private final Application app = RuntimeEnvironment.getApplication();
    /** The request code each screen was started with (-1: not for a result). */
    private final Map<Activity, Integer> requests = new HashMap<>();
    /** The count of load calls of each web view whose page events the start has played. */
    private final Map<WebView, Integer> pages = new HashMap<>();
    private int callbackId;
    private int toasts;
    /** The analytics records printed so far. */
    private int records;
    /** The message of the latest reply, whose values $NAME in a line names. */
    private String latest = "";
    private Phones phones;

    @Test
    public void start() throws Exception {
        // -Dstart.server=FOLDER: the server stand-in serves that folder while the app runs.
        String folder = System.getProperty("start.server");
        AppServer server = folder == null ? null : new AppServer(new File(folder), AppServer.DEFAULT_PORT).start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Microphone.hear(null);
        // A device's decoder: each file played lasts as long as its 16 kHz 16-bit mono sound.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String path = ReflectionHelpers.getField(source, "dataSource");
            File file = new File(path.startsWith("file:") ? Uri.parse(path).getPath() : path);
            return file.isFile() ? new ShadowMediaPlayer.MediaInfo((int) (file.length() / 32), 0) : null;
        });
        follow();
        start(new Intent(Intent.ACTION_MAIN).setClass(app, MainActivity.class));
        String script = System.getProperty("start.script", "start/example.txt");
        List<String> lines = Files.readAllLines(Paths.get(script));
        // A first line "deny": the user refuses the permission that the launcher asks for.
        boolean deny = lines.stream().map(String::trim).filter(l -> !l.isEmpty() && !l.startsWith("#")).findFirst().orElse("").equals("deny");
        ShadowActivity.PermissionsRequest request = shadowOf(top()).getLastRequestedPermission();
        if (request != null) {
            System.out.println((deny ? "> deny " : "> grant ") + String.join(", ", request.requestedPermissions));
            int[] results = new int[request.requestedPermissions.length];
            if (deny) {
                // A first refusal, not "never ask again": the app may still explain why it asks.
                Arrays.fill(results, PackageManager.PERMISSION_DENIED);
                for (String permission : request.requestedPermissions) {
                    shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
                }
            } else {
                shadowOf(app).grantPermissions(request.requestedPermissions);
            }
            top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            settle(500);
        }
        records = MobclickAgent.RECORDS.size();
        for (String line : lines) {
            line = values(line.trim());
            if (!line.isEmpty() && !line.startsWith("#")) {
                System.out.println("> " + line);
                run(line);
                print();
                // What the analytics stand-in received during the line.
                if (MobclickAgent.RECORDS.size() > records) {
                    System.out.println("  analytics: " + new ArrayList<>(MobclickAgent.RECORDS.subList(records, MobclickAgent.RECORDS.size())));
                    records = MobclickAgent.RECORDS.size();
                }
            }
        }
        // The app's background work (a server config fetch and the client record after it) ends
        // before the run does, as it would on a phone (the fetch's timeout is 5 s); at most 10 s.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) Utils.getThreadPool();
        for (long end = System.currentTimeMillis() + 10000; pool.getActiveCount() > 0 && System.currentTimeMillis() < end;) {
            settle(100);
        }
        if (server != null) {
            server.stop();
        }
    }

    private void run(String line) throws Exception {
        String[] words = line.split("\\s+", 4);
        if (screens.isEmpty() && Arrays.asList("back", "key", "tap").contains(words[0])) {
            System.out.println(words[0] + ": no screen of the app is left");
            return;
        }
        switch (words[0]) {
        case "plugin": // plugin SERVICE ACTION JSON
            if (screens.isEmpty() || !(top() instanceof CordovaActivity)) {
                System.out.println("plugin: the top screen is not a web screen");
                break;
            }
            String id = words[1] + (++callbackId);
            bridge().exec(words[1], words[2], id, words.length > 3 ? words[3] : "[]");
            settle(1000);
            break;
        case "broadcast": // broadcast ACTION key=value ... (the key "category" adds a category)
            app.sendBroadcast(intent(new Intent(words[1]), words, 2));
            settle(500);
            break;
        case "open": // open [URI] [key=value ...]: another app or the browser opens the app's router
            app.startActivity(intent(new Intent().setClassName(app, "com.selritia.bridge.BridgeActivity")
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), words, 1));
            settle(1000);
            break;
        case "file": // file PATH TEXT: another app has written the file PATH of the shared storage with TEXT
            File file = new File(Environment.getExternalStorageDirectory(), words[1]);
            file.getParentFile().mkdirs();
            String[] parts = line.split("\\s+", 3);
            Files.write(file.toPath(), (parts.length > 2 ? parts[2] : "").getBytes(StandardCharsets.UTF_8));
            break;
        case "install": // install PACKAGE: an app is installed on the device
            PackageInfo info = new PackageInfo();
            info.packageName = words[1];
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = words[1];
            shadowOf(app.getPackageManager()).installPackage(info);
            break;
        case "deny": // deny: played at launch, as the script's first line
            break;
        case "back":
            key(KeyEvent.KEYCODE_BACK);
            settle(300);
            break;
        case "key": // key NAME: a key of the device, as KEYCODE_NAME (DPAD_RIGHT, ENTER, ...)
            key(KeyEvent.keyCodeFromString("KEYCODE_" + words[1]));
            settle(300);
            break;
        case "tap": // tap TEXT: clicks the shown view with that text
            String text = String.join(" ", words).substring(4);
            for (View view : shownViews()) {
                if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                    view.performClick();
                    break;
                }
            }
            settle(500);
            break;
        case "air": // air CONTEXT FUNCTION [json args]: the AIR host creates a context and calls a function
            com.selritia.AirHost.line(top(), String.join(" ", words));
            settle(500);
            break;
        case "wait": // wait MS: lets the clock and the background work run
            settle(Long.parseLong(words[1]));
            break;
        case "net": // net wifi|mobile|none: the active network changes and Android broadcasts it
            network(words[1]);
            settle(500);
            break;
        case "frame": // frame TEXT: the camera of the QR scanner on top sees a QR code of TEXT
            frame(String.join(" ", words).substring(6));
            settle(1000);
            replies(); // the page below gets the text once the scanner has closed
            break;
        case "mic": // mic FILE: from now on the microphone hears the 16-bit PCM WAV FILE, then silence
            Microphone.hear(new File(words[1]));
            break;
        case "grant": // grant PERMISSION: the user grants it in the settings (READ_CONTACTS or a full name)
            shadowOf(app).grantPermissions(words[1].contains(".") ? words[1] : "android.permission." + words[1]);
            break;
        case "contact": // contact NAME NUMBER: a contact in the phone's address book
            if (phones == null) {
                phones = Robolectric.setupContentProvider(Phones.class, ContactsContract.AUTHORITY);
            }
            phones.contacts.add(new Object[] {words[1], String.join(" ", words).split("\\s+", 3)[2]});
            break;
        case "setting": // setting NAME VALUE: a global setting (auto_time) changes and its observers are told
            Settings.Global.putString(app.getContentResolver(), words[1], words[2]);
            app.getContentResolver().notifyChange(Settings.Global.getUriFor(words[1]), null);
            settle(500);
            break;
        case "home": // home: the app goes to the background
            screens.peek().userLeaving().pause().stop();
            settle(300);
            break;
        case "resume": // resume: the app comes back to the top screen
            screens.peek().restart().resume();
            settle(300);
            break;
        case "sms": // sms FROM TEXT: the phone receives a text message
            app.sendBroadcast(SystemContTest.smsReceived(pdu(words[1], String.join(" ", words).split("\\s+", 3)[2])));
            settle(500);
            break;
        default:
            System.out.println("unknown line: " + words[0]);
        }
    }

    /**
     * intent with the line's parts from index from: each key=value a string extra (the key
     * "category" adds a category), any other part a URI, as a tapped link's view data.
     */
    private static Intent intent(Intent intent, String[] words, int from) {
        String[] parts = String.join(" ", words).split("\\s+");
        for (int i = from; i < parts.length; i++) {
            String[] pair = parts[i].split("=", 2);
            if (!parts[i].matches("[^=:]+=.*")) {
                intent.setAction(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE).setData(Uri.parse(parts[i]));
            } else if (pair[0].equals("category")) {
                intent.addCategory(pair[1]);
            } else {
                intent.putExtra(pair[0], pair[1]);
            }
        }
        return intent;
    }

    /** The active network becomes Wi-Fi, LTE or none, and the connectivity broadcast says so. */
    private void network(String type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean wifi = type.equals("wifi");
        NetworkInfo info = type.equals("none") ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE,
                wifi ? 0 : TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, info == null));
    }

    /** The camera of the scanner on top (opened when its preview surface appears) sees a frame with a QR code. */
    private void frame(String text) throws Exception {
        CaptureActivity capture = (CaptureActivity) top();
        if (!capture.getCameraManager().isOpen()) {
            shadowOf((SurfaceView) capture.findViewById(R.id.capture_preview)).getFakeSurfaceHolder().emitSurfaceChanged(0, 320, 470);
        }
        Camera camera = ReflectionHelpers.getField(capture.getCameraManager(), "camera");
        shadowOf(camera).invokePreviewCallback(QRCodeTest.frame(camera.getParameters().getPreviewSize(), text));
    }

    /** The phone's address book, served as the tests serve it, with the contacts of the start's lines. */
    public static class Phones extends YdtPluginDeviceDataTest.Phones {
        private final List<Object[]> contacts = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER});
            for (Object[] contact : contacts) {
                cursor.addRow(contact);
            }
            return cursor;
        }
    }

    /** An SMS-DELIVER PDU in hex, as a phone receives it: from (digits, "+" when international), text in UCS-2. */
    private static String pdu(String from, String text) {
        String digits = from.replace("+", "");
        String swapped = digits.length() % 2 == 0 ? digits : digits + "F";
        StringBuilder pdu = new StringBuilder(String.format("0004%02X%s", digits.length(), from.startsWith("+") ? "91" : "81"));
        for (int i = 0; i < swapped.length(); i += 2) {
            pdu.append(swapped.charAt(i + 1)).append(swapped.charAt(i));
        }
        pdu.append(String.format("000899309251619580%02X", text.length() * 2));
        for (char c : text.toCharArray()) {
            pdu.append(String.format("%04X", (int) c));
        }
        return pdu.toString();
    }

    /** Each $NAME in line becomes the value named NAME in the latest reply's message. */
    private String values(String line) {
        Matcher name = Pattern.compile("\\$(\\w+)").matcher(line);
        StringBuffer out = new StringBuffer();
        while (name.find()) {
            Matcher value = Pattern.compile("\"" + name.group(1) + "\":\"?([^\",}]*)").matcher(latest);
            name.appendReplacement(out, Matcher.quoteReplacement(value.find() ? value.group(1) : name.group()));
        }
        return name.appendTail(out).toString();
    }

    private void start(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            screens.push(Robolectric.buildActivity(cls, intent).setup());
            shadowOf(Looper.getMainLooper()).idle();
            page();
            print();
        } catch (ClassNotFoundException e) {
            System.out.println("started outside the app: " + intent);
        }
    }

    /** Runs the main looper and the clock for ms, then follows what was started or finished. */
    private void settle(long ms) throws Exception {
        for (long t = 0; t <= ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            frame();
            page();
            Thread.sleep(50);
            replies();
        }
        follow();
        // What the ending screens posted (a share's answer on destroy) belongs to this line too.
        shadowOf(Looper.getMainLooper()).idle();
        replies();
    }

    private void follow() {
        Intent service;
        while ((service = shadowOf(app).getNextStartedService()) != null) {
            try {
                Service s = Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service).create().get();
                System.out.println("service: " + s.getClass().getName());
                s.onStartCommand(service, 0, 1);
            } catch (Exception e) {
                System.out.println("service not started: " + service + " " + e);
            }
        }
        List<ActivityController<? extends Activity>> ending = new ArrayList<>();
        while (!screens.isEmpty() && top().isFinishing()) {
            // As Android does: the result reaches the screen below before the finished one ends.
            ActivityController<? extends Activity> done = screens.pop();
            ending.add(done);
            Integer request = requests.remove(done.get());
            if (request != null && request >= 0 && !screens.isEmpty()) {
                System.out.println("result " + shadowOf(done.get()).getResultCode() + " for request " + request + " to " + top().getClass().getName());
                shadowOf(top()).callOnActivityResult(request, shadowOf(done.get()).getResultCode(), shadowOf(done.get()).getResultIntent());
            }
        }
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            // Robolectric logs each start in both lists (one log for the whole app), newest last: this is the same start's
            // request code. Any screen reads it; with none left, a bare one does.
            int request = shadowOf(screens.isEmpty() ? Robolectric.buildActivity(Activity.class).get() : top())
                    .getNextStartedActivityForResult().requestCode;
            if (intent.getComponent() == null) {
                System.out.println("started outside the app: " + intent);
            } else if (singleTop(intent)) {
                System.out.println("new intent: " + intent);
                screens.peek().newIntent(intent);
                follow();
                break;
            } else {
                start(intent);
                requests.putIfAbsent(top(), request);
                follow();
                break;
            }
        }
        // The finished screens end once the screens they started are up, as on a device.
        for (ActivityController<? extends Activity> done : ending) {
            done.pause().stop().destroy();
        }
    }

    /** Whether the screen on top takes intent as a new intent (single top by launch mode or flag). */
    private boolean singleTop(Intent intent) {
        ActivityInfo info = intent.resolveActivityInfo(app.getPackageManager(), 0);
        return !screens.isEmpty() && info != null && top().getClass().getName().equals(info.name)
                && (info.launchMode != ActivityInfo.LAUNCH_MULTIPLE || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
    }

    private Activity top() {
        return screens.peek().get();
    }

    private void print() {
        if (screens.isEmpty()) {
            System.out.println("screen: none (the app has ended)");
            return;
        }
        Activity activity = top();
        System.out.println("screen: " + activity.getClass().getName());
        if (activity instanceof CordovaActivity) {
            System.out.println("  url: " + shadowOf(webView()).getLastLoadedUrl());
        }
        List<String> texts = new ArrayList<>();
        for (View view : shownViews()) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        System.out.println("  texts: " + texts);
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** The views shown in the top screen and in the dialogs over it. */
    private List<View> shownViews() {
        List<View> views = new ArrayList<>();
        if (screens.isEmpty()) {
            return views;
        }
        collect(top().getWindow().getDecorView(), views);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && onTop(dialog.getContext())) {
                collect(dialog.getWindow().getDecorView(), views);
            }
        }
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        if (popup != null && popup.isShowing() && onTop(popup.getContentView().getContext())) {
            collect(popup.getContentView(), views);
        }
        return views;
    }

    /** Whether a window's context, unwrapped through getBaseContext(), is the top screen. */
    private boolean onTop(Context context) {
        while (context instanceof ContextWrapper && context != top()) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context == top();
    }

    private void collect(View view, List<View> views) {
        if (!view.isShown()) {
            return;
        }
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }

    /** A frame as a screen would draw it: the views' animations step to the clock's time. */
    private void frame() {
        for (View view : shownViews()) {
            Animation animation = view.getAnimation();
            if (animation != null && !animation.hasEnded()) {
                animation.getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
            }
        }
    }

    /**
     * Robolectric's WebView has no engine, so the start tells the top web screen's web view client
     * of each load call: started and finished, or an error when an http(s) address does not answer
     * or a file:// file is missing. javascript: URLs are no pages.
     */
    private void page() {
        if (screens.isEmpty() || !(top() instanceof CordovaActivity)) {
            return;
        }
        WebView view = webView();
        String url = shadowOf(view).getLastLoadedUrl();
        // Every load call counts, so a reload of the same address does too.
        int loads = ((ShadowLoadingWebView) Shadow.extract(view)).loads;
        if (url == null || Integer.valueOf(loads).equals(pages.put(view, loads)) || url.startsWith("javascript:")) {
            return;
        }
        WebViewClient client = shadowOf(view).getWebViewClient();
        String error = error(url);
        System.out.println("  page " + url + ": " + (error == null ? "started, finished" : error));
        if (error == null) {
            client.onPageStarted(view, url, null);
            client.onPageFinished(view, url);
        } else {
            client.onReceivedError(view, url.startsWith("file:") ? WebViewClient.ERROR_FILE_NOT_FOUND : WebViewClient.ERROR_CONNECT, error, url);
        }
    }

    /** Why the page at url cannot load (a GET fails or gives an error status, a file is missing), or null. */
    private String error(String url) {
        if (url.startsWith("file:")) {
            return new File(Uri.parse(url).getPath()).exists() ? null : "file not found";
        } else if (!url.startsWith("http")) {
            return null;
        }
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(3000);
            connection.setReadTimeout(3000);
            int status = connection.getResponseCode();
            connection.disconnect();
            return status < 400 ? null : "HTTP " + status;
        } catch (IOException e) {
            return e.toString();
        }
    }

    private void key(int code) {
        Dialog dialog = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown.isShowing() && onTop(shown.getContext())) {
                dialog = shown;
            }
        }
        // A focusable popup over the top screen takes the keys first.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        boolean popupKeys = popup != null && popup.isShowing() && popup.isFocusable() && onTop(popup.getContentView().getContext());
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent event = new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, code, 0);
            if (popupKeys) {
                popup.getContentView().getRootView().dispatchKeyEvent(event);
            } else if (dialog != null) {
                dialog.dispatchKeyEvent(event);
            } else {
                top().dispatchKeyEvent(event);
            }
        }
    }

    private WebView webView() {
        return (WebView) ((CordovaActivity) top()).getCordovaWebView().getView();
    }

    private CordovaWebView.Bridge bridge() {
        return (CordovaWebView.Bridge) shadowOf(webView()).getJavascriptInterface(CordovaWebView.BRIDGE_NAME);
    }

    /** Prints the replies that the page of the top screen would get. */
    private void replies() throws Exception {
        if (screens.isEmpty() || !(top() instanceof CordovaActivity)) {
            return;
        }
        JSONArray messages = new JSONArray(bridge().retrieveJsMessages());
        for (int i = 0; i < messages.length(); i++) {
            JSONObject message = messages.getJSONObject(i);
            System.out.println("  reply " + message);
            latest = String.valueOf(message.opt("message"));
        }
    }

    /** Robolectric's WebView, counting the load calls: each is a page load to the start. */
    @Implements(WebView.class)
    public static class ShadowLoadingWebView extends ShadowWebView {
        private int loads;

        @Override
        @Implementation
        protected void loadUrl(String url, Map<String, String> headers) {
            loads++;
            super.loadUrl(url, headers);
        }
    }
}
