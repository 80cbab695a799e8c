package com.selritia.server;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.selritia.ydt.utils.FileUtils;

import org.junit.rules.ExternalResource;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The stand-in server on the port that strings.xml names, serving a fresh folder that the test
 * fills. A run that finds the port taken (another run's server) waits for it.
 */
public class ServerFolder extends ExternalResource {
    public static final String URL = "http://127.0.0.1:18080/ydt/";

    private final TemporaryFolder folder = new TemporaryFolder();
    private AppServer server;

    @Override
    protected void before() throws Throwable {
        // The app keeps its first Application, so each test starts (and leaves) an empty offline folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FileUtils.deleteFile(FileUtils.getOfflineResourceDir(), false);
        folder.create();
        for (long end = System.currentTimeMillis() + 120000; server == null; ) {
            try {
                server = new AppServer(folder.getRoot(), AppServer.DEFAULT_PORT).start();
            } catch (BindException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    @Override
    protected void after() {
        server.stop();
        folder.delete();
        FileUtils.deleteFile(FileUtils.getOfflineResourceDir(), false);
    }

    public File put(String path, byte[] content) throws Exception {
        File file = new File(folder.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return file;
    }

    public File put(String path, String content) throws Exception {
        return put(path, content.getBytes(StandardCharsets.UTF_8));
    }

    /** The client records that the server has kept, one JSON a line. */
    public String records() {
        try {
            return new String(Files.readAllBytes(new File(folder.getRoot(), "clientinfo.log").toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Runs the main looper (background work posts to it) until done holds; fails after 20 s. */
    public static void await(Condition done) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !done.holds(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
