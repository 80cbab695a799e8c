/*
 * Tests the launcher MainActivity under Robolectric, with external storage reported as mounted.
 * MyAppInitService is expected to have started before any activity is built. The answer helper
 * replays the permission dialog's outcome. Granting finishes the launcher and starts
 * BridgeActivity, which in turn starts MainWebViewActivity. Refusing shows the ll_body layout,
 * whose button leads to the settings holder activity from easypermissions.
 */
package com.selritia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;

import air.com.selritia.ydt.MyAppInitService;
import air.com.selritia.ydt.R;

import com.selritia.bridge.BridgeActivity;
import com.selritia.ydt.cordova.MainWebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;

/** The launcher asks for storage; granted leads on to the router and the main web screen. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void mountStorage() {
        // Runs before each test, so the state is already set when the activity is built.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /**
     * Builds a fresh MainActivity and checks that its first requested permission is storage write.
     * It then feeds the same result for every requested permission back through
     * onRequestPermissionsResult. On a grant it also grants them in the shadow application, so
     * that later permission checks by the activity agree with the reported result.
     */
    private MainActivity answer(int result) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        if (result == PackageManager.PERMISSION_GRANTED) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        // For example, two requested permissions with PERMISSION_DENIED (-1) give the results {-1,
        // -1}.
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, result);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return activity;
    }

    @Test
    public void grantedStorageOpensRouterThenMainWebScreen() {
        assertEquals(MyAppInitService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        MainActivity activity = answer(PackageManager.PERMISSION_GRANTED);
        assertTrue(activity.isFinishing());
        Intent router = shadowOf(app).getNextStartedActivity();
        assertEquals(BridgeActivity.class.getName(), router.getComponent().getClassName());
        // Setting up the router with the intent the launcher gave it is what must start the main
        // web screen.
        Robolectric.buildActivity(BridgeActivity.class, router).setup();
        assertEquals(MainWebViewActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedStorageShowsBodyWhoseButtonOpensSettings() {
        MainActivity activity = answer(PackageManager.PERMISSION_DENIED);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_body).getVisibility());
        // Drains every activity start queued so far, so the next start read after the click is the
        // one the button caused.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the settings dialog that a refusal for good opens by itself
        }
        activity.findViewById(R.id.btn_).performClick();
        assertEquals(AppSettingsDialogHolderActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
