/*
 * Shows a full-screen, non-cancelable dialog holding a ViewPager of four guide images, chosen for
 * tablet or phone, that the user pages through by swipe or D-pad. show posts the dialog build to
 * the UI thread, and initViewPager fills the pager and registers this object as its page listener,
 * so onPageSelected keeps mCurrentPosition current for the key handler. Pressing Enter or tapping
 * the confirm button on the last page calls remove. remove fades the pager out, notifies the
 * OnGuideListener as the fade begins, and calls destroyDialog when it ends, which clears
 * mIsRunning so show can run again.
 */
package com.selritia.ydt.ui.guidepage;

import air.com.selritia.ydt.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import androidx.viewpager.widget.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.selritia.ydt.utils.Logger;
import com.selritia.ydt.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 欢迎页面
 */
public class GuidePage implements GuidePageIndicator {
	private ViewPager mViewPager;
	private Dialog mDialog;
	/**
	 * Number of guide pages, set in initViewPager; it is 4 for both image sets.
	 */
	private int mViewSize;
	/**
	 * Index of the selected page, written only by onPageSelected.
	 */
	private int mCurrentPosition;
	/**
	 * True from show until destroyDialog finishes; it blocks a second dialog.
	 */
	private boolean mIsRunning;
	private OnGuideListener mListener;
	private Activity mActivity;

	public void show(Context context, OnGuideListener listener) {
		this.mListener = listener;
		// The context must be an Activity or this cast throws; the listener and activity are
		// replaced before the running check, even when the call is then refused.
		this.mActivity = (Activity) context;
		if (mIsRunning) {
			Logger.w("guide page is running");
			return;
		}
		// Set before posting to the UI thread, so a second show that arrives before the dialog
		// exists is still refused.
		mIsRunning = true;
		Utils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					mDialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar);
					mDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
					mDialog.getWindow().setBackgroundDrawableResource(R.drawable.bg_webview_launch);
					mDialog.setContentView(R.layout.guide_page);
					// Not cancelable, so Back never dismisses the dialog; keys go through the
					// listener below instead.
					mDialog.setCancelable(false);
					initViewPager(mDialog);
					mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							int action = event.getAction();
							switch (keyCode) {
							// Left and Right act on key release, while Enter acts on key press and
							// only on the last page, e.g. with 4 pages only at index 3.
							case android.view.KeyEvent.KEYCODE_DPAD_LEFT: // 左
								if (action == KeyEvent.ACTION_UP && mCurrentPosition > 0) {
									mViewPager.setCurrentItem(mCurrentPosition - 1);// 减1页
									mViewPager.getAdapter().notifyDataSetChanged();
								}
								break;
							case android.view.KeyEvent.KEYCODE_DPAD_RIGHT: // 右
								if (action == KeyEvent.ACTION_UP && mCurrentPosition < mViewSize) {
									mViewPager.setCurrentItem(mCurrentPosition + 1);// 加1页
									mViewPager.getAdapter().notifyDataSetChanged();
								}
								break;
							case android.view.KeyEvent.KEYCODE_ENTER: // 中心
								if (action == KeyEvent.ACTION_DOWN && mCurrentPosition == mViewSize - 1) {
									remove();
								}
								break;
							// Back sends the user to the home screen and leaves the guide open
							// underneath.
							case android.view.KeyEvent.KEYCODE_BACK:
								if (action == KeyEvent.ACTION_UP) {
									Intent intent = new Intent(Intent.ACTION_MAIN);
									intent.addCategory(Intent.CATEGORY_HOME);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									mActivity.startActivity(intent);
								}
								break;
							}
							// Every key is consumed, so none reaches the dialog's default
							// handling.
							return true;
						}
					});
					mDialog.show();
				} catch (Exception ex) {
					Logger.e(ex.getMessage(), ex);
				}
			}
		});
	}

	public boolean isRunning() {
		return mIsRunning;
	}

	@SuppressWarnings("deprecation")
	private void initViewPager(Dialog dialog) throws Exception {
		List<View> listViews = new ArrayList<View>();
		List<Integer> listImage = new ArrayList<Integer>();
		// Both branches add four images, so mViewSize is always 4.
		if (Utils.isPad()) {
			listImage.add(R.drawable.guide_page_1_pad);
			listImage.add(R.drawable.guide_page_2_pad);
			listImage.add(R.drawable.guide_page_3_pad);
			listImage.add(R.drawable.guide_page_4_pad);
		} else {
			listImage.add(R.drawable.guide_page_1);
			listImage.add(R.drawable.guide_page_2);
			listImage.add(R.drawable.guide_page_3);
			listImage.add(R.drawable.guide_page_4);
		}

		mViewSize = listImage.size();
		for (int i = 0; i < mViewSize; i++) {
			View view = LayoutInflater.from(mActivity).inflate(R.layout.guide_page_view_pager, null);
			ImageView imageView = view.findViewById(R.id.iv_content);

			imageView.setMaxWidth(Utils.getDisplayWidth());
			imageView.setMaxHeight(Utils.getDisplayHeight());
			imageView.setImageResource(listImage.get(i));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);

			// 加载显示离开这一屏的页面
			if (i == (mViewSize - 1)) {
				TextView confirm = view.findViewById(R.id.tv_confirm);
				confirm.setVisibility(View.VISIBLE);
				confirm.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						remove();
					}
				});
			}
			listViews.add(view);
		}
		mViewPager = (ViewPager) dialog.getWindow().findViewById(R.id.vp_images);
		// Registering this object is what feeds onPageSelected, which the key handler depends on.
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setAdapter(new GuidePagerAdapter(listViews));
		mViewPager.setCurrentItem(0);
		mViewPager.getAdapter().notifyDataSetChanged();
	}

	private void remove() {
		// Fades the pager from opaque to transparent over 500 ms, slowing toward the end.
		AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
		anim.setInterpolator(new DecelerateInterpolator());
		anim.setDuration(500);
		mViewPager.startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// The listener hears OnFinish as soon as the fade starts, before the dialog is
				// dismissed.
				if (mListener != null) {
					mListener.OnFinish();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				destroyDialog();
			}
		});
	}

	/**
	 * Dismisses the dialog and detaches the page listener, logging any failure; the state reset
	 * after the try runs in every case, so a later show is not blocked.
	 */
	private void destroyDialog() {
		try {
			mDialog.dismiss();
			mViewPager.getAdapter().notifyDataSetChanged();
			mViewPager.setOnPageChangeListener(null);
		} catch (Exception ex) {
			Logger.w(ex.getMessage(), ex);
		}
		mIsRunning = false;
		mViewPager = null;
		mDialog = null;
	}

	@Override
	public void onPageScrollStateChanged(int scrollState) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Read by the D-pad handler in show.
		mCurrentPosition = position;
	}

	/**
	 * The remaining indicator methods take no action here.
	 */
	@Override
	public void setViewPager(ViewPager view) {
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
	}

	@Override
	public void notifyDataSetChanged() {
		Logger.d("");
	}

	@Override
	public void setCurrentItem(int item) {
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
	}

}
