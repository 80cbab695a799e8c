/*
 * Shows a splash screen and keeps a local, remotely configured set of splash images. show, hide
 * and isShowing track one SplashScreen through a weak reference. checkUpdate waits three seconds,
 * then on a background thread posts a request to the API, compares the sorted remote image list
 * with the saved config, downloads in-date images into the image directory, deletes other files
 * there, and saves the config as JSON; it sets mIsChecked when it finishes. getCheckUpdateState
 * reports that flag through a Handler, and getConfigOrDefaultImage rotates through cached images
 * or falls back to a bundled drawable. The config is cached in mConfig and read and written under
 * mConfigLock.
 */
package com.selritia.ydt.ui.splashscreen;

import air.com.selritia.ydt.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.TextUtils;

import com.selritia.ydt.data.api.request.CMD10456RequestModel;
import com.selritia.ydt.data.api.response.CMD10456ResponseModel;
import com.selritia.ydt.utils.DateUtils;
import com.selritia.ydt.utils.FileUtils;
import com.selritia.ydt.utils.JsonUtils;
import com.selritia.ydt.utils.Logger;
import com.selritia.ydt.utils.Utils;
import com.selritia.ydt.utils.network.HttpUtils;
import com.selritia.ydt.utils.network.NetworkUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class SplashScreenManager {

    /** 是否等待图片下载完成后再进入应用,true：是,false：否 */
    public static final boolean WAIT_IMAGE_DOWNLOAD = false;

    /**
     * Milliseconds, used as both the connect and the read timeout in request().
     */
    private static final int REQUEST_TIMEOUT_VALUE = 1000;
    /**
     * Weak, so hide and isShowing treat a cleared reference as no splash screen showing.
     */
    private static WeakReference<SplashScreen> mWeakReference;
    /**
     * Loaded from config.json on first use by getSplashScreenConfig and replaced on each save.
     */
    private static SplashScreenConfigModel mConfig;
    private static final Object mConfigLock = new Object();
    /**
     * Computed once by getConfigFilesDir.
     */
    private static String mSplashFileDir;
    /**
     * Volatile because the scheduled update thread writes it while callers and the polling
     * runnable read it.
     */
    private static volatile boolean mIsChecked = false;

    private SplashScreenManager() {

    }

    public static void show(Context context, int duration) {
        show(context, duration, null);
    }

    public static void show(Context context, int duration, SplashScreenListener listener) {
        // A zero or negative duration shows nothing and leaves any current splash screen
        // untouched.
        if (duration <= 0) {
            return;
        }
        // Only one splash screen is tracked, so the previous one is removed before the reference
        // is replaced.
        if (isShowing()) {
            hide();
        }

        SplashScreen splashScreen = new SplashScreen(context);
        splashScreen.setSplashScreenListener(listener);
        splashScreen.show(duration);
        mWeakReference = new WeakReference<SplashScreen>(splashScreen);
    }

    public static void hide() {
        if (mWeakReference == null) {
            return;
        }
        SplashScreen splashScreen = mWeakReference.get();
        if (splashScreen == null) {
            return;
        }
        splashScreen.remove();
    }

    public static boolean isShowing() {
        if (mWeakReference == null) {
            return false;
        }
        SplashScreen splashScreen = mWeakReference.get();
        if (splashScreen == null) {
            return false;
        }
        return splashScreen.isRunning() ? true : false;
    }

    /**
     * 检查更新
     */
    public static void checkUpdate() {
        // Cleared so getCheckUpdateState waits for this run rather than reporting an earlier one.
        mIsChecked = false;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Without a network the flag is still set below, so waiters are not held until
                // their maximum wait.
                if (NetworkUtils.isNetworkConnected()) {
                    SplashScreenConfigModel config = checkUpdateConfig();
                    if (config != null) {
                        // Images are synced before the new config is saved.
                        checkUpdateImage(config);
                        saveSplashScreenConfig(config);
                    }
                }
                // Marks completion, not success: it is set after a failed request or an unchanged
                // config too.
                mIsChecked = true;
            }
        };
        // Each call creates its own single-thread executor.
        Executors.newSingleThreadScheduledExecutor().schedule(runnable, 3,
                TimeUnit.SECONDS);
    }

    /** 是否检查过更新 */
    public static boolean isChecked() {
        return mIsChecked;
    }

    /** 获取检查更新的结果 */
    public static void getCheckUpdateState(final Handler handler,
                                           final int maxAwaitTime) {
        // Already checked, so report 1 at once without starting a thread.
        if (mIsChecked) {
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(1));
            }
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // Polls every 100 ms and stops once recycleCount * 100 exceeds maxAwaitTime. With
                // maxAwaitTime 250, counts 1 and 2 sleep and count 3 gives 300 > 250, so it waits
                // about 200 ms; with 0 it never sleeps.
                int recycleCount = 0;
                while (!mIsChecked) {
                    ++recycleCount;
                    if (recycleCount * 100 > maxAwaitTime) {
                        break;
                    }
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                // The message's what is 1 if the check finished, 0 after a timeout or interrupt.
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(mIsChecked ? 1
                            : 0));
                }
            }
        };
        Utils.getThreadPool().execute(runnable);
    }

    /** 获取默认图片 */
    public static Bitmap getDefaultImage() {
        // 普通手机和平板使用不同的启动图片
        BitmapDrawable drawable;
        if (Utils.isPad()) {
            drawable = (BitmapDrawable) Utils.getAppContext().getResources()
                    .getDrawable(R.drawable.splash_screen_pad);
        } else {
            drawable = (BitmapDrawable) Utils.getAppContext().getResources()
                    .getDrawable(R.drawable.splash_screen);
        }
        // Rotated only when the display is landscape.
        return getPortraitImage(drawable.getBitmap());
    }

    /** 获取远程配置的图片，若没有或加载失败则加载默认图片 */
    public static Bitmap getConfigOrDefaultImage() {
        Bitmap bitmap = getConfigImage();
        return bitmap == null ? getDefaultImage() : bitmap;
    }

    /** 横屏时将图片旋转270度 */
    private static Bitmap getPortraitImage(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // Portrait or square displays get the bitmap back unchanged; landscape ones get a new
        // bitmap rotated 270 degrees.
        if (Utils.getDisplayWidth() <= Utils.getDisplayHeight()) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(270);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
    }

    /** 将图片缩放处理以占满屏幕 */
    private static void fitImage(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return;
        }
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int displayWidth = Utils.getDisplayWidth();
        int displayHeight = Utils.getDisplayHeight();
        float scaleWidth = 0;
        float scaleHeight = 0;
        // 仅在图片宽高都大于屏幕时缩小
        if (bitmapWidth > displayWidth && bitmapHeight > displayHeight) {
            scaleWidth = (float) displayWidth / bitmapWidth;
            scaleHeight = (float) displayHeight / bitmapHeight;

            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleHeight);
            Bitmap resultImgBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                    bitmapWidth, bitmapHeight, matrix, true);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // Re-encoded as PNG at quality 100 and written over the same path.
            resultImgBitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            FileUtils.writeFile(
                    new ByteArrayInputStream(output.toByteArray()), path);
            if (!resultImgBitmap.isRecycled()) {
                resultImgBitmap.recycle();
            }
        }
    }

    /** 获得远程配置的图片 */
    private static Bitmap getConfigImage() {
        SplashScreenConfigModel config = getSplashScreenConfig();
        List<SplashScreenImageModel> images = config.getList();
        if (images == null || config.getList().isEmpty()) {
            return null;
        }
        Bitmap bitmap = null;
        String imagePath;
        SplashScreenImageModel image;
        // Starts at the saved index, reset to 0 when it is past the end, and tries images in order
        // until one is in date and exists on disk. With 3 images and index 1, if image 1 has
        // expired and image 2 loads, index 3 is saved and the next call starts again at 0.
        int i = config.getIndex();
        i = i >= images.size() ? 0 : i;
        while (bitmap == null && i < images.size()) {
            image = images.get(i);
            imagePath = String.format("%s/%s", getImageDir(), String.valueOf(image.getId()));
            if (isInDate(image) && FileUtils.isFileExist(imagePath)) {
                bitmap = BitmapFactory.decodeFile(imagePath);
            }
            ++i;
        }
        // Saved even when nothing loaded; the index then equals the list size, so the next call
        // restarts at 0.
        config.setIndex(i);
        saveSplashScreenConfig(config);
        return getPortraitImage(bitmap);
    }

    /** 首先检查配置信息，若有更新则同步图片 */
    private static SplashScreenConfigModel checkUpdateConfig() {
        CMD10456ResponseModel model = request();
        // A failed request or a result state other than 1 yields null, which leaves the current
        // config and images as they are.
        if ((model == null) || (model.getResultState() != 1)) {
            return null;
        }
        List<SplashScreenImageModel> images = model.getList();
        if (images == null || images.isEmpty()) {
            // An empty remote list yields an empty config, and checkUpdateImage then clears the
            // image directory.
            return new SplashScreenConfigModel();
        }
        // Sorted newest first so that comparing the first elements below compares the most
        // recently updated images.
        sortList(images);
        SplashScreenConfigModel config = getSplashScreenConfig();
        List<SplashScreenImageModel> list = config.getList();
        if (list == null || list.isEmpty()) {
            return new SplashScreenConfigModel(0, images);
        }
        // A different count means a change; with equal counts only the newest image's id and
        // update time are compared, and a match returns null so nothing is downloaded or saved.
        // Each new config starts at index 0.
        if (list.size() != images.size()) {
            return new SplashScreenConfigModel(0, images);
        }
        SplashScreenImageModel localImage = list.get(0);
        SplashScreenImageModel remoteImage = images.get(0);
        if (localImage.getId() == remoteImage.getId()
                && TextUtils.equals(localImage.getUpdateTime(),
                remoteImage.getUpdateTime())) {
            return null;
        } else {
            return new SplashScreenConfigModel(0, images);
        }
    }

    /** 将远程配置的图片保存到本地 */
    private static void checkUpdateImage(SplashScreenConfigModel config) {
        // No images configured, so the image directory is cleared.
        if (config.getList() == null || config.getList().isEmpty()) {
            FileUtils.deleteFile(getImageDir(), false);
            return;
        }
        final List<Long> idList = new ArrayList<Long>();
        try {
            String imagePath;
            for (SplashScreenImageModel image : config.getList()) {
                // Only the end date is checked here, so images whose start date lies ahead are
                // still fetched. The current time is formatted and reparsed with the same format,
                // so both sides share its precision.
                Date endTime = DateUtils.getDateByDateFormat((image.getEndTime()));
                Date currentTime = DateUtils.getDateByDateFormat(DateUtils.getDateFormat(new Date()));
                if (endTime != null && endTime.getTime() >= currentTime.getTime()) {
                    imagePath = String.format("%s/%s", getImageDir(), String.valueOf(image.getId()));
                    // Files are named by image id; an existing file with that id is reused as is.
                    if (!FileUtils.isFileExist(imagePath)
                            && NetworkUtils.isNetworkConnected()) {
                        if (HttpUtils.download(image.getDownloadUrl(), imagePath)) {
                            fitImage(imagePath);
                        }
                    }
                    // The id is kept whether or not the download succeeded.
                    idList.add(image.getId());
                }
            }
        } catch (Exception e) {
        }
        String imageDir = getImageDir();
        // Selects files to delete: those whose numeric name is not a kept id. Non-numeric names
        // make Long.valueOf throw and are kept.
        FilenameFilter filenameFilter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                try {
                    return !idList.contains(Long.valueOf(filename));
                } catch (Exception e) {
                    return false;
                }
            }
        };
        FileUtils.deleteFileFilter(imageDir, filenameFilter, false);
    }

    /** 检查此图片是否在有效期内 */
    private static boolean isInDate(SplashScreenImageModel image) {
        // In date means the current time lies between start and end, both inclusive; a missing or
        // unparsable date counts as out of date.
        if (image == null) {
            return false;
        }
        Date startTime = DateUtils.getDateByDateFormat(image.getStartTime());
        Date endTime = DateUtils.getDateByDateFormat(image.getEndTime());
        if (startTime == null || endTime == null) {
            return false;
        }
        Date currentTime = DateUtils.getDateByDateFormat(DateUtils
                .getDateFormat(new Date()));

        if (currentTime.getTime() >= startTime.getTime()
                && currentTime.getTime() <= endTime.getTime()) {
            return true;
        } else {
            return false;
        }
    }

    /** 对图片按照更新时间进行降序排列 */
    private static void sortList(List<SplashScreenImageModel> images) {
        if (images == null || images.isEmpty()) {
            return;
        }
        // Orders by update time, newest first, with ties put the larger id first; if a time cannot
        // be parsed the pair compares as equal.
        Comparator<SplashScreenImageModel> comparator = new Comparator<SplashScreenImageModel>() {
            @Override
            public int compare(SplashScreenImageModel lhs,
                               SplashScreenImageModel rhs) {
                try {
                    long leftValue = DateUtils.getDateByDateTimeFormat(
                            lhs.getUpdateTime()).getTime();
                    long rightValue = DateUtils.getDateByDateTimeFormat(
                            rhs.getUpdateTime()).getTime();
                    if (leftValue == rightValue) {
                        return (lhs.getId() > rhs.getId()) ? -1 : 1;
                    }
                    return (leftValue > rightValue) ? -1 : 1;
                } catch (Exception e) {
                    return 0;
                }
            }
        };
        Collections.sort(images, comparator);
    }

    /** 获取配置 */
    private static SplashScreenConfigModel getSplashScreenConfig() {
        // A missing or unparsable file gives an empty config, and a null list is replaced by an
        // empty one.
        synchronized (mConfigLock) {
            if (mConfig == null) {
                SplashScreenConfigModel config = JsonUtils.fromJson(
                        FileUtils.getString(getConfigPath()),
                        SplashScreenConfigModel.class);
                mConfig = config == null ? new SplashScreenConfigModel()
                        : config;
                mConfig.setList(mConfig.getList() == null ? new ArrayList<SplashScreenImageModel>()
                        : mConfig.getList());
            }
            return mConfig;
        }
    }

    /** 保存配置 */
    private static void saveSplashScreenConfig(SplashScreenConfigModel config) {
        synchronized (mConfigLock) {
            if (config == null) {
                return;
            }
            // The in-memory copy is replaced before the write, so later reads see the new config
            // even if the write fails.
            mConfig = config;
            FileUtils.writeFile(JsonUtils.toJson(config), getConfigPath());
        }
    }

    /** 获取配置文件路径 */
    private static String getConfigPath() {
        return getConfigFilesDir() + "/config.json";

    }

    /** 获取自定义图片目录 */
    private static String getImageDir() {
        return getConfigFilesDir() + "/image";
    }

    /** 获取配置文件父目录 */
    private static String getConfigFilesDir() {
        // Not locked, but any thread computes the same path.
        if (mSplashFileDir == null) {
            mSplashFileDir = FileUtils.getOfflineResourceDir() + "/splash";
        }
        return mSplashFileDir;
    }

    /** 请求远程配置 */
    private static CMD10456ResponseModel request() {
        HttpURLConnection connection = null;
        try {
            // The body is one form field, request, holding the URL-encoded JSON of a new request
            // model.
            String request = String
                    .format("request=%s", URLEncoder.encode(JsonUtils
                            .toJson(new CMD10456RequestModel()), "UTF-8"));
            byte[] requestBytes = request.getBytes();
            connection = (HttpURLConnection) new URL(
                    Utils.getAppContext().getString(R.string.server_url_api))
                    .openConnection();
            connection.setConnectTimeout(REQUEST_TIMEOUT_VALUE);
            connection.setReadTimeout(REQUEST_TIMEOUT_VALUE);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            // Content-Length comes from the same bytes that are written below.
            connection.setRequestProperty("Content-Length", ""
                    + requestBytes.length);
            connection.connect();
            DataOutputStream os = new DataOutputStream(
                    connection.getOutputStream());
            os.write(requestBytes);
            os.flush();
            os.close();

            // The body is read as UTF-8 and URL-decoded before parsing. Other status codes throw
            // into the catch, so every failure is logged and returns null.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                request = URLDecoder.decode(FileUtils.getString(
                        connection.getInputStream(), "UTF-8"), "UTF-8");
                return JsonUtils.fromJson(request,
                        CMD10456ResponseModel.class);
            } else {
                throw new RuntimeException("ResponseCode:"
                        + connection.getResponseCode() + ",Message:"
                        + connection.getResponseMessage());
            }
        } catch (Exception e) {
            Logger.e(e);
            return null;
        } finally {
            // Runs on success and failure alike.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
