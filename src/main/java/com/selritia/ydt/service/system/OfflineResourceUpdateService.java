/*
 * Checks a server config for a newer offline resource package, downloads its zip into the offline
 * resource parent directory, extracts it into a folder named after the server version, and records
 * that folder as the local version only when an index.html is found there. start optionally asks
 * the user first, then update hands off to download, whose finish callback calls unZip, so the
 * steps always run in that order. When the update UI flag is set, an inner notification helper
 * shows progress and the result. The volatile state field tracks the run from RUNNING to FINISH,
 * FAILED, CANCELLED or back to IDLE.
 */
package com.selritia.ydt.service.system;

import android.content.Context;
import android.graphics.BitmapFactory;
import androidx.core.app.NotificationCompat;
import android.text.TextUtils;

import com.selritia.ydt.data.html.ServerAppConfigInfo;
import com.selritia.ydt.service.download.DownloadAsyncTask;
import com.selritia.ydt.service.download.DownloadListener;
import com.selritia.ydt.service.download.DownloadManager;
import com.selritia.ydt.ui.widget.DialogsUtil;
import com.selritia.ydt.utils.FileUtils;
import com.selritia.ydt.utils.Logger;
import com.selritia.ydt.utils.Utils;
import com.selritia.ydt.utils.zip4j.ZipListener;
import com.selritia.ydt.utils.zip4j.ZipManager;

import org.json.JSONArray;

/**
 * One instance holds the context, directory, task ids and progress counters of a single run; each
 * call to start overwrites them.
 */
public class OfflineResourceUpdateService
{
    /** The notification manager. */
    private MyNotificationManager mNotificationManager;

    /** The download percent. */
    private int mDownloadProgress;

    /** The parent dir. */
    private String mParentDir;

    /** Whether the update UI is shown. */
    private boolean mIsShowUI;

    /**
     * Id that ZipManager.create returns in unZip; cancel passes it to ZipManager.cancel.
     */
    private int mZipId;

    /**
     * Id of the download task, stored before the task starts so that cancel can reach it.
     */
    private int mDownloadId;

    /** The context. */
    private Context mContext;

    /** The zip percent. */
    private int mZipProgress;

    /**
     * Returns the context stored by the last start call, or null if start was never called.
     */
    public Context getContext()
    {
        return mContext;
    }

    /**
     * mState is volatile, so a state written from a callback is visible to other threads reading
     * it here.
     */
    public STATE getState()
    {
        return mState;
    }

    public void setState(STATE mState)
    {
        this.mState = mState;
    }

    // 当前更新的状态
    private volatile STATE mState = STATE.IDLE;

    /**
     * IDLE is set when no update is needed, the user declines, or clean runs; FAILED is set by a
     * parse exception or a failed download or extraction; FINISH is set after extraction even if
     * index.html was missing.
     */
    public enum STATE
    {
        IDLE, // 空闲
        RUNNING, // 运行中
        CANCELLED, // 取消
        FINISH, // 完成
        FAILED // 失败
    }

    /**
     * Removes the notification through its posted task and resets to IDLE, but stops no running
     * download or extraction.
     */
    public void clean()
    {
        if (mNotificationManager != null)
        {
            mNotificationManager.clean();
        }
        //清理资源
        setState(STATE.IDLE);
    }

    /**
     * Both ids are cancelled because either phase may be active; the id of a phase not yet reached
     * in this run still holds its earlier value.
     */
    public void cancel()
    {
        DownloadManager.cancel(mDownloadId);
        ZipManager.cancel(mZipId);
        setState(STATE.CANCELLED);
    }

    /**
     * 启动下载任务.
     *  
     * @param context the context 
     * @param config the config 
     */
    public void start(Context context, final ServerAppConfigInfo config)
    {
        // Context and directory are stored before the update check, so they are set even when no
        // update follows.
        mContext = context;
        mParentDir = OfflineResourceManager.getParentDirectory();
        boolean shouldUpdate = config.isResourceShouldUpdate();
        if (!shouldUpdate)
        {
            //不需要更新
            setState(STATE.IDLE);
            return;
        }
        // RUNNING is set before any dialog, so the state stays RUNNING while the user decides.
        setState(STATE.RUNNING);
        try
        {
            //获取升级信息
            final String serverVersion = config.getResourceVersion();
            final String downloadUrl = config.getResourceDownloadUrl();
            final String title = config.getResourceName();

            // The update info is parsed before the UI flag is read, so malformed JSON ends in
            // FAILED even when no dialog would be shown.
            JSONArray jsonInfo = new JSONArray(config.getResourceUpdateInfo());
            mIsShowUI = config.isShowResourceUpdateUI();
            if (mIsShowUI)
            {
                int length = jsonInfo.length();
                String updateInfo = "";
                // Joins the entries with newlines and no trailing one, e.g. ["fix a","fix b"]
                // gives "fix a\nfix b".
                for (int index = 0; index < length; index++)
                {
                    updateInfo += jsonInfo.getString(index);
                    if (index != length - 1)
                    {
                        updateInfo += "\n";
                    }
                }
                final String message = updateInfo;
                // Android dialogs must be shown on the UI thread, so the dialog is posted there.
                Utils.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        DialogsUtil.showMandatory(mContext, title, message,
                                new DialogsUtil.OnClickResult()
                                {
                                    @Override
                                    public void gotResult(boolean isOKBtn, String searchString)
                                    {
                                        // Confirming starts the download; declining returns to
                                        // IDLE without downloading.
                                        if (isOKBtn)
                                        {
                                            update(downloadUrl, serverVersion);
                                        }
                                        else
                                        {
                                            setState(STATE.IDLE);
                                        }
                                    }
                                });
                    }
                });
            }
            else
            {
                update(downloadUrl, serverVersion);
            }
        }
        catch (Exception ex)
        {
            Logger.w(ex.getMessage(), ex);
            setState(STATE.FAILED);
        }
    }

    private void update(String downloadUrl, String serverVersion)
    {
        Logger.d("downloadUrl:" + downloadUrl + ",serverVersion:" + serverVersion);
        if (mIsShowUI)
        {
            // The notification helper exists only in UI mode, which is why every later use of it
            // is guarded by mIsShowUI.
            mNotificationManager = new MyNotificationManager(mContext);
            mNotificationManager.init("离线资源包", "正在连接...");
        }
        download(downloadUrl, serverVersion);
    }

    /** 
     * 下载资源包
     * @param downloadUrl
     * @param serverVersion 
     */
    private void download(final String downloadUrl, final String serverVersion)
    {
        // Resets the step counter so a new download starts its notification updates from zero.
        mDownloadProgress = 0;
        DownloadListener listener = new DownloadListener()
        {

            @Override
            public void onProgress(int alreadyRead, int total, String targetName)
            {
                Logger.d("current:" + alreadyRead + ",total:" + total);
                if (mIsShowUI)
                {
                    // Percent of bytes read, truncated, e.g. 512 of 2048 gives 25.
                    int progress = (int) (alreadyRead * 1.0f / total * 1.0f * 100.0f);
                    Logger.d("current:" + alreadyRead + ",total:" + total + ",progress:" + progress);
                    // The counter grows by one per posted update rather than jumping to progress,
                    // so after a jump from 0 to 25 each following callback posts again until the
                    // counter reaches 25.
                    if (progress - mDownloadProgress >= 1)
                    {
                        mDownloadProgress++;
                        mNotificationManager.updateProgress(progress, "正在下载", false);
                    }
                }
            }

            @Override
            public void onFinish(String fileName)
            {
                Logger.d("fileName:" + fileName);
                // A finished download goes straight into extraction, and the state stays RUNNING.
                unZip(fileName, serverVersion);
            }

            @Override
            public void onFailure(int code, String fileName)
            {
                Logger.d("fileName:" + fileName);
                setState(STATE.FAILED);
                if (mIsShowUI)
                {
                    // The failure text stays visible for the delay passed to clean before the
                    // notification is removed.
                    mNotificationManager.finish("下载失败", "下载失败,请稍后再试...", false);
                    mNotificationManager.clean(10000);
                }
            }

            @Override
            public void onExistApp(String targetName)
            {

            }
        };
        // The task is configured to save into the parent directory, and its id is read before
        // start so cancel can use it.
        DownloadAsyncTask downloadAsyncTask = DownloadManager.create();
        downloadAsyncTask.setSourceUrl(downloadUrl).setTargetDir(mParentDir)
                .setDownloadListener(listener);
        mDownloadId = downloadAsyncTask.getId();
        DownloadManager.start(mDownloadId);
    }

    /** 
     * 解压资源包
     * @param fileName
     * @param serverVersion 
     */
    private void unZip(final String fileName, final String serverVersion)
    {
        Logger.d("fileName:" + fileName);
        // The zip sits in the parent directory and extracts into a sibling named by version, e.g.
        // P/res.zip into P/1.2.
        final String sourceFile = mParentDir + "/" + fileName;
        final String versionDir = mParentDir + "/" + serverVersion;
        mZipProgress = 0;
        // Storing the returned id lets cancel stop the extraction.
        mZipId = ZipManager.create(sourceFile, versionDir, new ZipListener()
        {

            @Override
            public void OnProgress(int current, int total)
            {
                Logger.d("current:" + current + ",total:" + total);
                if (mIsShowUI)
                {
                    // Same truncated percent as the download, over extracted items, e.g. 3 of 12
                    // gives 25.
                    int progress = (int) (current * 1.0f / total * 1.0f * 100.0f);
                    Logger.d("current:" + current + ",total:" + total + ",progress:" + progress);
                    // The same one-step counter keeps updates to at most one per callback.
                    if (progress - mZipProgress >= 1)
                    {
                        mZipProgress++;
                        mNotificationManager.updateProgress(progress, "正在解压", false);
                    }
                }
            }

            @Override
            public void OnFinish(String directory)
            {
                Logger.d("headDirectory:" + directory);
                String targetDir = versionDir;
                // A non-empty head directory from the extractor is appended, e.g. "dist" gives
                // P/1.2/dist.
                if (!TextUtils.isEmpty(directory))
                {
                    targetDir = targetDir + "/" + directory;
                }
                //通过文件判断资源包是否解压正确
                if (FileUtils.isFileExist(targetDir + "/index.html"))
                {
                    //更新本地资源包版本信息
                    OfflineResourceManager.setLocalRecord(targetDir, serverVersion);
                }
                //删除zip包 
                FileUtils.deleteFile(sourceFile, false);
                if (mIsShowUI)
                {
                    //刷新UI
                    mNotificationManager.finish("更新完成", "更新完成,在重启应用后生效.", true);
                    // The success notification is removed after this delay unless the restart
                    // choice removes it first.
                    mNotificationManager.clean(15000); //延时执行
                    Utils.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            DialogsUtil.showMandatory(mContext, "温馨提示",
                                    "离线资源包更新完成,是否立即重启应用？", new DialogsUtil.OnClickResult()
                            {
                                @Override
                                public void gotResult(boolean isOKBtn, String searchString)
                                {
                                    if (isOKBtn)
                                    {
                                        // The notification is cleared and FINISH set before the
                                        // restart, since the process is restarted next.
                                        mNotificationManager.clean();
                                        setState(STATE.FINISH);
                                        //重启应用
                                        Utils.restartApp();
                                    }
                                    else
                                    {
                                        setState(STATE.FINISH);
                                    }
                                }
                            });
                        }
                    });
                }
                else
                {
                    // Without UI, FINISH is set as soon as extraction ends, with no restart
                    // prompt.
                    setState(STATE.FINISH);
                }
            }

            @Override
            public void OnFailure()
            {
                //删除zip包 
                FileUtils.deleteFile(sourceFile, false);
                // FAILED is set after the zip is deleted, so a retry downloads it again.
                setState(STATE.FAILED);
                if (mIsShowUI)
                {
                    mNotificationManager.finish("解压失败", "解压失败,请稍后再试...", false);
                    mNotificationManager.clean(10000);
                }
            }
        });
    }

    /**
     * Wraps one notification, with each method posting its work through Utils.runOnUiThread;
     * updateProgress and finish use the builder and manager that the task posted by init creates,
     * so init must be called first.
     */
    public class MyNotificationManager
    {
        private Context mContext;
        private int mNotificationId;
        private android.app.NotificationManager mNotificationManager;
        private NotificationCompat.Builder mNotificationBuilder;

        public MyNotificationManager(Context context)
        {
            mContext = context;
        }

        public void init(final String title, final String content)
        {
            Utils.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // A new notification id for each init, so this notification stays separate
                    // from others in the app.
                    mNotificationId = Utils.createNotificationId();
                    mNotificationManager = (android.app.NotificationManager) mContext
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    mNotificationBuilder = new NotificationCompat.Builder(mContext);

                    mNotificationBuilder.setContentTitle(title);
                    mNotificationBuilder.setContentText(content);
                    // Auto cancel is off, so only clean removes the notification.
                    mNotificationBuilder.setAutoCancel(false);//不能取消
                    mNotificationBuilder.setLargeIcon(BitmapFactory.decodeResource(
                            mContext.getResources(),
                            FileUtils.getDrawableId(mContext, "ic_launcher")));
                    mNotificationBuilder
                            .setPriority(NotificationCompat.PRIORITY_MAX);
                    mNotificationBuilder.setSmallIcon(
                            FileUtils.getDrawableId(mContext, "ic_launcher"), 0);
                    // An indeterminate bar is shown while connecting, before any progress is
                    // known.
                    mNotificationBuilder.setProgress(100, 100, true);

                    //启动notification
                    mNotificationManager.notify(mNotificationId, mNotificationBuilder.build());
                }
            });
        }

        public void updateProgress(final int progress, final String content,
                final boolean indeterminate)
        {
            Utils.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // The indeterminate path ignores progress and shows only the content text.
                    if (indeterminate)
                    {
                        mNotificationBuilder.setProgress(100, 100, true);
                        mNotificationBuilder.setContentText(
                                TextUtils.isEmpty(content) ? "" : content);
                    }
                    else
                    {
                        mNotificationBuilder.setProgress(100, progress, false);
                        // Text is content, a space and the percent, e.g. "正在下载" at 25 gives "正在下载
                        // 25%", or "25%" if content is empty.
                        mNotificationBuilder.setContentText((TextUtils.isEmpty(content) ? ""
                                : content + " ") + progress + "%");
                    }
                    mNotificationManager.notify(mNotificationId, mNotificationBuilder.build());
                }
            });
        }

        public void finish(final String ticker, final String content, final boolean isSuccess)
        {
            Utils.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    //结束进度
                    if (isSuccess)
                    {
                        mNotificationBuilder.setProgress(100, 100, false);
                    }
                    if (!TextUtils.isEmpty(ticker))
                    {
                        mNotificationBuilder.setTicker(ticker);
                    }
                    mNotificationBuilder.setContentText(content);
                    mNotificationManager.notify(mNotificationId, mNotificationBuilder.build());
                }
            });
        }

        public void clean()
        {
            Utils.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // The manager is set to null after cancelling, so a later clean call does
                    // nothing.
                    if (mNotificationManager != null)
                    {
                        mNotificationManager.cancel(mNotificationId);
                    }
                    mNotificationManager = null;
                }
            });
        }

        /**
         * Posts clean after delayTime through Utils.runOnUiThread, so the notification stays
         * visible until then.
         */
        public void clean(long delayTime)
        {
            Utils.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    //延时清理notification
                    clean();
                }
            }, delayTime);
        }
    }
}
