/*
 * A singleton download registry that manages DownloadTask objects and runs them on its own cached
 * thread pool with a per-start timeout. Its state lives in static fields, so one id counter, task
 * map and pool are shared process-wide. Tasks are registered by createBlankTask or createTask and
 * started by id or by reference. They are then either cancelled in place or cancelled and removed.
 */
package com.selritia.ydt.service.download;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadManager2 {

    /**
     * These codes differ from DownloadManager's: here -2 is RUNNING and -3 is CANCEL.
     */
    public static final int DOWNLOAD_ERROR = -1;
    public static final int DOWNLOAD_ERROR_RUNNING = -2;
    public static final int DOWNLOAD_ERROR_CANCEL = -3;
    public static final int DOWNLOAD_ERROR_TIMEOUT = -4;

    private static volatile int mDownloadId = 0;
    private static ConcurrentHashMap<Integer, DownloadTask> mDownloadTask;
    private static ExecutorService mDownloadThreadPool;

    /**
     * Private so the only instance comes from SingletonHolder.
     */
    private DownloadManager2() {

    }

    /**
     * @return 获取单例实例
     */
    public static DownloadManager2 getInstance() {
        // The holder class is initialised on first call, and JVM class initialisation guarantees
        // the instance is built once.
        return SingletonHolder.instance;
    }

    /**
     * @return 获取系统分发的任务ID.
     */
    private int createId() {
        return mDownloadId++;
    }

    /**
     * @return 下载线程池.
     */
    public ExecutorService getThreadPool() {
        // Lazy creation holds the class lock so two first callers cannot build two pools; the pool
        // has no queue, unbounded threads and a 60-second idle exit.
        synchronized (DownloadManager2.class) {
            if (mDownloadThreadPool == null) {
                mDownloadThreadPool = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
                        60L, TimeUnit.SECONDS,
                        new SynchronousQueue<Runnable>());
            }
        }
        return mDownloadThreadPool;
    }

    /**
     * @return 下载任务队列
     */
    public ConcurrentHashMap<Integer, DownloadTask> getDownloadTasks() {
        // Uses the same class-level lock as the pool, so concurrent first use yields a single map.
        synchronized (DownloadManager2.class) {
            if (mDownloadTask == null) {
                mDownloadTask = new ConcurrentHashMap<Integer, DownloadTask>();
            }
        }
        return mDownloadTask;
    }

    /**
     * @return 获取下载任务
     */
    public DownloadTask getDownloadTask(int id) {
        return getDownloadTasks().get(id);
    }

    /**
     * 创建新的下载任务
     *
     * @return 下载任务对象, 空任务
     */
    public DownloadTask createBlankTask() {
        int downloadId = createId();
        final DownloadTask task = new DownloadTask(downloadId);
        getDownloadTasks().put(downloadId, task);
        return task;
    }


    /**
     * 创建新的下载任务
     *
     * @return 下载任务对象
     */
    public DownloadTask createTask(String sourceUrl, String targetDir, String targetName, DownloadListener listener) {
        int downloadId = createId();
        final DownloadTask task = new DownloadTask(downloadId);
        task.setSourceUrl(sourceUrl)
                .setTargetDir(targetDir)
                .setTargetName(targetName)
                .setDownloadListener(listener);
        getDownloadTasks().put(downloadId, task);
        return task;
    }

    /**
     * 开始下载任务
     *
     * @param downloadId 下载任务的ID
     * @param timeout    请求超时
     * @return 下载任务对象
     */
    public DownloadTask start(int downloadId, final int timeout) {
        DownloadTask task = getDownloadTasks().get(downloadId);
        // Any status other than RUNNING is submitted, and execute(timeout) then runs on a pool
        // thread rather than the caller's.
        if (task != null && task.getStatus() != DownloadTask.Status.RUNNING) {
            final DownloadTask taskTmp = task;
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    taskTmp.execute(timeout);
                }
            };
            getThreadPool().execute(runnable);
        }
        return task;
    }

    /**
     * 开始下载任务
     *
     * @return 下载任务ID
     */
    public int start(DownloadTask task, final int timeout) {
        if (task != null) {
            ConcurrentHashMap<Integer, DownloadTask> downloadTasks = getDownloadTasks();
            // Registers a task created outside this manager under its own id.
            if (!downloadTasks.containsValue(task)) {
                downloadTasks.put(task.getId(), task);
            }

            if (task.getStatus() != DownloadTask.Status.RUNNING) {
                int id = task.getId();
                final DownloadTask taskTmp = task;
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        taskTmp.execute(timeout);
                    }
                };
                getThreadPool().execute(runnable);
                return id;
            }
        }
        // -1 when the task is null or already running; otherwise its id after submission.
        return -1;
    }

    /**
     * 取消任务.
     *
     * @param downloadId 下载任务ID
     * @return 下载任务对象
     */
    public DownloadTask cancel(int downloadId) {
        DownloadTask task = getDownloadTasks().get(downloadId);
        if (task != null) {
            // Only cancels; the task stays in the map and can still be fetched by id.
            task.cancel();
        }
        return task;
    }

    /**
     * 取消任务.
     *
     * @param task 下载任务对象
     */
    public void cancel(DownloadTask task) {
        if (task != null) {
            task.cancel();
        }
    }

    /**
     * 删除任务.
     *
     * @param downloadId 下载任务ID
     * @return 下载任务对象
     */
    public DownloadTask remove(int downloadId) {
        // Cancels before removing, and returns the map's removed value, which is null for an
        // unknown id.
        DownloadTask task = getDownloadTasks().get(downloadId);
        if (task != null) {
            task.cancel();
        }
        return getDownloadTasks().remove(downloadId);
    }

    /**
     * 删除任务.
     *
     * @param task 下载任务对象
     */
    public void remove(DownloadTask task) {
        if (task != null) {
            task.cancel();
            getDownloadTasks().remove(task.getId());
        }
    }

    /**
     * 取消所有任务.
     */
    public void clear() {
        if (!getDownloadTasks().isEmpty()) {
            // ConcurrentHashMap iteration tolerates concurrent changes, so tasks are cancelled
            // without extra locking before the map is emptied.
            for (DownloadTask task : getDownloadTasks().values()) {
                if (task != null) {
                    task.cancel();
                }
            }
            getDownloadTasks().clear();
        }
    }

    /**
     * 单例holder
     */
    private static final class SingletonHolder {
        private static final DownloadManager2 instance = new DownloadManager2();
    }

}
