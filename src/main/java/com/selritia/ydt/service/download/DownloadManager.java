/*
 * Keeps a static, process-wide registry of DownloadAsyncTask objects keyed by ids from a rising
 * counter, and starts or cancels them by id or by reference. create registers a task, and start
 * executes a pending one on the UI thread. cancel and clear stop tasks and drop them from the map.
 * Tasks also remove themselves from the same map when their download ends, so the registry holds
 * tasks that have not yet ended.
 */
package com.selritia.ydt.service.download;

import android.os.AsyncTask;

import com.selritia.ydt.utils.Utils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadManager {

    /**
     * DOWNLOAD_ERROR is the code DownloadAsyncTask passes to onFailure; these values overlap
     * DownloadManager2's, but -2 and -3 mean different things there.
     */
    public static final int DOWNLOAD_ERROR = -1;
    public static final int DOWNLOAD_ERROR_CANCEL = -2;
    public static final int DOWNLOAD_ERROR_TIMEOUT = -3;

    private static volatile int mDownloadCount = 0;
    /**
     * Created lazily and shared with DownloadAsyncTask, which removes its own entry when its
     * download ends.
     */
    private static ConcurrentHashMap<Integer, DownloadAsyncTask> mDownloadTask;
    private static ExecutorService mDownloadThreadPool;

    /**
     * @return 下载线程池.
     */
    public static ExecutorService getThreadPool() {
        if (mDownloadThreadPool == null) {
            // With no core threads and a SynchronousQueue, nothing is queued: each submission goes
            // to an idle thread or a new one, and idle threads exit after 60 seconds.
            mDownloadThreadPool = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
                    60L, TimeUnit.SECONDS,
                    new SynchronousQueue<Runnable>());
        }
        return mDownloadThreadPool;
    }

    /**
     * @return 下载任务队列.
     */
    public static ConcurrentHashMap<Integer, DownloadAsyncTask> getDownloadTasks() {
        if (mDownloadTask == null) {
            mDownloadTask = new ConcurrentHashMap<Integer, DownloadAsyncTask>();
        }
        return mDownloadTask;
    }

    /**
     * @return 获取下载任务
     */
    public static DownloadAsyncTask getDownloadTask(int id) {
        return getDownloadTasks().get(id);
    }

    /**
     * 创建新的下载异步任务.
     *
     * @return 下载任务对象.
     */
    public static DownloadAsyncTask create() {
        int id = createId();
        final DownloadAsyncTask task = new DownloadAsyncTask(id);
        // Registered before it runs so that start(int) and cancel(int) can find it.
        getDownloadTasks().put(id, task);
        return task;
    }

    /**
     * 创建新的下载异步任务.
     *
     * @return 下载任务对象.
     */
    public static DownloadAsyncTask create(String sourceUrl, String targetDir, String targetName,
                                           DownloadListener listener) {
        int id = createId();
        final DownloadAsyncTask task = new DownloadAsyncTask(id);
        task.setSourceUrl(sourceUrl)
                .setTargetDir(targetDir)
                .setTargetName(targetName)
                .setDownloadListener(listener);
        getDownloadTasks().put(id, task);
        return task;
    }

    /**
     * 运行下载任务.
     *
     * @param id 下载任务的ID.
     */
    public static DownloadAsyncTask start(int id) {
        DownloadAsyncTask task = getDownloadTasks().get(id);
        if (task != null) {
            final DownloadAsyncTask taskTmp = task;
            AsyncTask.Status status = task.getStatus();
            // An AsyncTask can execute only once and must be started from the main thread, so only
            // a PENDING task is posted to the UI thread; the lookup result is returned either way,
            // possibly null.
            if (status != AsyncTask.Status.RUNNING && status != AsyncTask.Status.FINISHED) {
                Utils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        taskTmp.execute();
                    }
                });
            }
        }
        return task;
    }

    /**
     * 运行下载任务.
     *
     * @param task 下载任务.
     * @return 任务ID.
     */
    public static int start(DownloadAsyncTask task) {
        if (task != null) {
            ConcurrentHashMap<Integer, DownloadAsyncTask> downloadTasks = getDownloadTasks();
            // Re-registers a task whose entry was dropped, e.g. after a cancel or its own
            // completion; containsValue scans every entry.
            if (!downloadTasks.containsValue(task)) {
                downloadTasks.put(task.getId(), task);
            }

            AsyncTask.Status status = task.getStatus();
            if (status != AsyncTask.Status.RUNNING && status != AsyncTask.Status.FINISHED) {
                int id = task.getId();
                final DownloadAsyncTask taskTmp = task;
                Utils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        taskTmp.execute();
                    }
                });
                return id;
            }
        }
        // -1 means the task was null or already running or finished; otherwise the id is returned
        // as soon as execution is posted.
        return -1;
    }

    /**
     * 取消任务.
     *
     * @param id 任务ID.
     */
    public static void cancel(int id) {
        DownloadAsyncTask task = getDownloadTasks().get(id);
        if (task != null) {
            // cancel(true) interrupts the worker, and the copy loop then sees isCancelled and
            // stops.
            task.cancel(true);
        }
        // The entry is removed even when no task was found; the task's own later removal of the
        // same key does nothing.
        getDownloadTasks().remove(id);
    }

    /**
     * 取消任务.
     *
     * @param task 任务对象.
     */
    public static void cancel(DownloadAsyncTask task) {
        if (task != null) {
            task.cancel(true);
            getDownloadTasks().remove(task.getId());
        }
    }

    /**
     * 取消所有任务.
     */
    public static void clear() {
        if (!getDownloadTasks().isEmpty()) {
            for (DownloadAsyncTask task : getDownloadTasks().values()) {
                if (task != null) {
                    task.cancel(true);
                }
            }
            getDownloadTasks().clear();
        }
    }

    /**
     * @return 获取系统分发的任务ID.
     */
    private static int createId() {
        // Ids start at 0 and rise with each create.
        return mDownloadCount++;
    }

}
