/*
 * Same three-second long-press detection as LongPressButton, on a plain View whose only
 * constructor takes no attributes, so it is created from code.
 */
package com.selritia.ydt.ui.widget;

import android.content.Context;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class LongPressView extends View {
	private int mCounter;
	private Runnable mLongPressRunnable;
	private boolean isReleased;
	private boolean isMoved;
	private static final String TAG = "LongPressView";
	private static final int TOUCH_SLOP = 20;
	private int mLastMotionX;
	private int mLastMotionY;

	public LongPressView(Context context) {
		super(context);
		Log.d(TAG, "context1" + context.toString());
		mLongPressRunnable = new Runnable() {
			public void run() {
				Log.d(TAG, "thread");
				Log.d(TAG, "mCounter:" + mCounter);
				Log.d(TAG, "isReleased:" + isReleased);
				Log.d(TAG, "isMoved:" + isMoved);
				mCounter--;
				if (mCounter <= 0 && !isReleased && !isMoved) {
					performLongClick();
				}

			}
		};

	}

	@SuppressWarnings("static-access")
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Moves are measured from the down point only. A move of more than TOUCH_SLOP (20) on
		// either axis, such as from (100,100) to (115,125) with dy 25, sets isMoved, and it stays
		// set until the next down. getAction() is not masked, so events for extra fingers match no
		// case.
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			Log.d(TAG, "dispatchTouchEvent ACTION_DOWN");
			mLastMotionX = x;
			mLastMotionX = x;
			mLastMotionY = y;
			mCounter++;
			isReleased = false;
			isMoved = false;
			postDelayed(mLongPressRunnable, 3 * 1000);
			break;
		}
		case MotionEvent.ACTION_MOVE:
			Log.d(TAG, "dispatchTouchEvent ACTION_MOVE");
			if (!isMoved) {
				if (Math.abs(mLastMotionX - x) <= TOUCH_SLOP
						&& Math.abs(mLastMotionY - y) <= TOUCH_SLOP) {
					break;
				}
				isMoved = true;
			}
			break;

		// Cancel counts as a release, so an intercepted gesture also stops the long click.
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			Log.d(TAG, "dispatchTouchEvent ACTION_UP");
			isReleased = true;
			break;
		}
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			Log.d(TAG, "onTouchEvent ACTION_MOVE");
			break;
		case MotionEvent.ACTION_UP:
			Log.d(TAG, "onTouchEvent ACTION_UP");
			break;
		case MotionEvent.ACTION_DOWN:
			Log.d(TAG, "onTouchEvent ACTION_DOWN");
			break;
		}
		return super.onTouchEvent(event);
	}

}
