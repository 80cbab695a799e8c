/*
 * Runs a Yixin text share end to end under Robolectric. The ShareManager instance gets params and
 * a callback, and sendShare starts ShareActivity from a plain caller activity. ShareActivity must
 * then start YXEntryActivity, and setting up that activity with the same intent must report
 * success to the callback. The outgoing intent appears only after background work and main looper
 * idling, so the test polls for it.
 */
package air.com.selritia.ydt.yxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.selritia.ydt.thirdparty.share.ShareActivity;
import com.selritia.ydt.thirdparty.share.ShareCallback;
import com.selritia.ydt.thirdparty.share.ShareManager;
import com.selritia.ydt.thirdparty.share.ShareParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class YXEntryActivityTest {

    @Test
    public void yixinShareResultReachesShareCallbackThroughYXEntryActivity() throws InterruptedException {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Collects whatever the callback receives, so the final assertion shows either the success
        // marker or the failure code.
        final StringBuilder got = new StringBuilder();
        ShareParams params = new ShareParams();
        params.setPlatform(ShareManager.SHARE_PLATFORM_YIXIN);
        params.setKey("yx0123456789");
        params.setType(ShareManager.SHARE_TYPE_TEXT);
        params.setSummary("hello");
        ShareManager sm = ShareManager.getInstance();
        sm.setParams(params);
        sm.setCallback(new ShareCallback() {
            public void onShareSuccess() {
                got.append("SHARE_SUCCESS");
            }

            public void onShareFail(String errorCode, String errorMsg) {
                got.append(errorCode);
            }
        });
        sm.sendShare(caller);

        Intent toShare = shadowOf(caller).getNextStartedActivity();
        Activity share = Robolectric.buildActivity(ShareActivity.class, toShare).setup().get();
        // The request is built on the thread pool and sent from the UI thread.
        Intent answer = null;
        // Up to 100 rounds of 50 ms, about five seconds, each idling the main looper so that
        // posted work runs before checking for a started activity.
        for (int i = 0; answer == null && i < 100; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            answer = shadowOf(share).getNextStartedActivity();
        }
        assertNotNull(answer);
        assertEquals(YXEntryActivity.class.getName(), answer.getComponent().getClassName());
        // Building the entry activity with the intent ShareActivity produced is expected to
        // deliver the result to the callback synchronously.
        Robolectric.buildActivity(YXEntryActivity.class, answer).setup();
        assertEquals("SHARE_SUCCESS", got.toString());
    }
}
