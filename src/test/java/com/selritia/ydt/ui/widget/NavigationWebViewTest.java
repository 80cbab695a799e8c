/*
 * Builds a NavigationWebView in a bare activity and gives it ShareParams. Clicking its share
 * button must start ShareActivity with that same ShareParams object under the "ShareParams" extra.
 */
package com.selritia.ydt.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import air.com.selritia.ydt.R;

import android.app.Activity;
import android.content.Intent;

import com.selritia.ydt.thirdparty.share.ShareActivity;
import com.selritia.ydt.thirdparty.share.ShareParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationWebViewTest {

    @Test
    public void shareOpensTheShareScreenWithTheGivenParams() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NavigationWebView bar = new NavigationWebView(activity, null);
        ShareParams params = new ShareParams();
        bar.setOnShareListener(params, null);

        bar.findViewById(R.id.navigation_bar_share).performClick();

        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // assertSame, not assertEquals: Robolectric records the started intent without parceling
        // it, so the very instance passed to the bar comes back.
        assertSame(params, share.getSerializableExtra("ShareParams"));
    }
}
