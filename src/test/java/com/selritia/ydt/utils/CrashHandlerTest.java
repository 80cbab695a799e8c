/*
 * Starts MyAppInitService so it installs the app's crash handler over a recording handler, then
 * hands uncaught exceptions to the current default handler. A normal crash must be written to the
 * day's log under the H5 data path, with the app version and the exception, and must not be passed
 * on. When a plain file stands where the crash folder goes, the exception must reach the previous
 * handler instead. A security manager turns the handler's System.exit into an exception.
 */
package com.selritia.ydt.utils;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import air.com.selritia.ydt.MyAppInitService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.security.Permission;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    /**
     * Acts as the handler installed before the app's. It only records what reaches it, so handedOn
     * shows whether the crash handler forwarded an exception.
     */
    private final Thread.UncaughtExceptionHandler previous = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            handedOn = ex;
        }
    };
    private Throwable handedOn;

    @Before
    public void startTheAppWithStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Set before the service starts, so the crash handler finds this one as the default it
        // replaces.
        Thread.setDefaultUncaughtExceptionHandler(previous);
        // Statics outlive a test class: the crash folder may be kept from a run without storage.
        ReflectionHelpers.setStaticField(CrashHandler.class, "mFileFolder", null);
        // The app starts MyAppInitService, which installs the crash handler.
        Application app = RuntimeEnvironment.getApplication();
        // The application has already requested the service; the recorded intent is reused so the
        // service gets exactly what the app sent.
        Intent init = shadowOf(app).getNextStartedService();
        // create then startCommand with flags 0 and start id 1 runs the service as the system
        // would for its first start.
        Robolectric.buildService(MyAppInitService.class, init).create().startCommand(0, 1);
        // The handler ends the process after writing; keep the test JVM alive.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // Throwing here makes System.exit fail with a SecurityException instead of ending
                // the JVM.
                throw new SecurityException("exit " + status);
            }
        });
    }

    @After
    public void restore() {
        // Both globals are cleared so later tests run with no security manager and no default
        // handler.
        System.setSecurityManager(null);
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    private File crashFile() {
        // The file the handler must write: <H5 data path>/crash/<today>.log.
        return new File(FileUtils.getH5DataPath() + "/crash/" + DateUtils.getToday() + ".log");
    }

    @Test
    public void uncaughtExceptionIsWrittenToTheDaysCrashFile() {
        Thread.getDefaultUncaughtExceptionHandler()
                .uncaughtException(Thread.currentThread(), new IllegalStateException("broken page state"));

        String log = FileUtils.getString(crashFile());
        assertTrue(log.contains("AppVersion=3.8.0"));
        assertTrue(log.contains("java.lang.IllegalStateException: broken page state"));
        // A successful write must not forward the crash, so the previous handler has seen nothing.
        assertSame(null, handedOn);
    }

    @Test
    public void whenTheCrashFileCannotBeWrittenThePreviousHandlerGetsTheException() {
        // A file where the crash folder should be makes the write fail.
        File folder = crashFile().getParentFile();
        FileUtils.deleteFile(folder, false);
        // Writes an empty file at the folder's own path, so the handler cannot create the crash
        // folder there.
        FileUtils.writeFile("", folder.getPath());
        IllegalStateException crash = new IllegalStateException("no room");

        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

        assertSame(crash, handedOn);
    }
}
