/*
 * A Button that calls performLongClick once a finger has stayed down for three seconds without
 * lifting or moving past TOUCH_SLOP. The down event records the start point, clears the flags and
 * posts a delayed Runnable. Move and up events only set flags, which the Runnable reads when it
 * runs.
 */
package com.selritia.ydt.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.Button;

public class LongPressButton extends Button {
	/**
	 * Count of posted checks that have not yet run; each down adds one and each run removes one,
	 * so only the check from the latest down can reach zero.
	 */
	private int mCounter;
	private Runnable mLongPressRunnable;
	private boolean isReleased;
	private boolean isMoved;
	private static final String TAG = "LongPressButton";
	private static final int TOUCH_SLOP = 20;
	private int mLastMotionX;
	private int mLastMotionY;

	public LongPressButton(Context context) {
		this(context, null);
	}

	/**
	 * Here is the key: On constructing, we define a runnable, which triggers a
	 * long click when the counter is down to zero.
	 */
	public LongPressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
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

	/**
	 * On touch down, the long-press check is posted to run after 3 seconds;
	 * releasing or moving the finger before then cancels the long click.
	 */
	@SuppressWarnings("static-access")
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every event is consumed and none is passed to super. mCounter screens out earlier
		// presses: a down at 0 s, up at 1 s and down at 2 s leave it at 2. The check at 3 s drops
		// it to 1 and does nothing, while the one at 5 s reaches 0 and fires if the finger is
		// still held and still.
		int x = (int) ev.getX();
		int y = (int) ev.getY();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			Log.d(TAG, "dispatchTouchEvent ACTION_DOWN");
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
