/*
 * Makes a widget the activity's content, feeds it touch events at (10, 10), then advances the main
 * looper clock 3 seconds and counts long clicks. A lone ACTION_DOWN on LongPressButton must give
 * exactly one long click. DOWN followed by CANCEL must give none, on both LongPressButton and
 * LongPressView.
 */
package com.selritia.ydt.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** LongPressButton and LongPressView: a touch held 3 seconds long-clicks the view. */
@RunWith(RobolectricTestRunner.class)
public class LongPressButtonTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Shared by every touch call in a test, so a count covers all the widgets touched in it.
     */
    private int longClicks;

    private void touch(View view, int... actions) {
        activity.setContentView(view);
        // The pre-increment makes the result always true, which tells the view the long click was
        // consumed.
        view.setOnLongClickListener(v -> ++longClicks > 0);
        for (int action : actions) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
        }
        // idleFor runs every task due within the next 3 seconds, the length of the hold being
        // tested.
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
    }

    @Test
    public void aButtonMadeInCodeLongClicksAfterAHoldOf3Seconds() {
        touch(new LongPressButton(activity), MotionEvent.ACTION_DOWN);
        assertEquals(1, longClicks);
    }

    @Test
    public void aCancelledTouchDoesNotLongClick() {
        touch(new LongPressButton(activity, null), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL);
        touch(new LongPressView(activity), MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL);
        // One count spans both widgets, so 0 shows that neither of them long-clicked.
        assertEquals(0, longClicks);
    }
}
