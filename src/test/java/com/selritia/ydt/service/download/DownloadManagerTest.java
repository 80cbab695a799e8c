/*
 * Runs DownloadAsyncTask instances against the ServerFolder rule, which serves whatever each test
 * puts into it at ServerFolder.URL. download registers a task through DownloadManager.create,
 * starts it by id and blocks until the AsyncTask reaches FINISHED. heard records which end each
 * listener reported, and JUnit gives each test a fresh list.
 */
package com.selritia.ydt.service.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import com.selritia.server.ServerFolder;
import com.selritia.ydt.utils.FileUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Downloads from the server stand-in through DownloadManager. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    @Rule
    public final ServerFolder server = new ServerFolder();
    /**
     * A copy-on-write list lets listener callbacks add entries while the test reads the list.
     */
    private final List<String> heard = new CopyOnWriteArrayList<>();
    private final String dir = FileUtils.getSelriTiaDataPath();

    /** Keeps each end the listener hears; cancels the task at its first progress when told to. */
    private DownloadAsyncTask download(String path, final boolean cancel) throws Exception {
        final DownloadAsyncTask task = DownloadManager.create();
        task.setSourceUrl(ServerFolder.URL + path).setTargetDir(dir).setDownloadListener(new DownloadListener() {
            public void onFinish(String targetName) { heard.add("finish " + targetName); }
            public void onExistApp(String targetName) { heard.add("exist " + targetName); }
            public void onFailure(int code, String msg) { heard.add("failure " + code); }
            public void onProgress(int current, int total, String targetName) {
                if (cancel) {
                    // Cancels by the id the manager handed out, at the first progress report, so
                    // the file is only partly written.
                    DownloadManager.cancel(task.getId());
                }
            }
        });
        DownloadManager.start(task.getId());
        // A cancelled AsyncTask also reaches FINISHED, so this wait ends in both cases.
        ServerFolder.await(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        return task;
    }

    @Test
    public void aMissingFileIsReportedOnceAsAnError() throws Exception {
        download("apk/missing.bin", false);
        // A missing file gives exactly one failure, with the DOWNLOAD_ERROR code.
        assertEquals("[failure " + DownloadManager.DOWNLOAD_ERROR + "]", heard.toString());
    }

    @Test
    public void aCancelledDownloadLeavesNoFileAndNoReport() throws Exception {
        server.put("apk/big.bin", new byte[100000]);
        // After the cancel the partial file is gone, and no finish, exist or failure was reported;
        // progress is not recorded.
        assertTrue(download("apk/big.bin", true).isCancelled());
        assertFalse(new File(dir, "big.bin").exists());
        assertEquals("[]", heard.toString());
    }

    @Test
    public void aTaskStartedUnregisteredIsCancelledByTheIdStartGives() {
        // Built directly rather than through create; start(task) registers it and returns the id
        // that cancel then accepts.
        DownloadAsyncTask task = new DownloadAsyncTask(1000).setSourceUrl(ServerFolder.URL + "apk/missing.bin").setTargetDir(dir);
        DownloadManager.cancel(DownloadManager.start(task));
        assertTrue(task.isCancelled());
    }
}
