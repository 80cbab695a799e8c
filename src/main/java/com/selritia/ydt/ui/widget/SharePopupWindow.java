/*
 * A bottom share sheet in a PopupWindow. Picking one of five targets writes the platform, key and
 * scene into the ShareParams given by setShareParams, and ShareManager then sends the share with
 * this window as its callback. mIsShareSent locks the sheet from the send until destroy runs,
 * blocking new picks and outside-tap closing while a loading overlay fades in. The window closes
 * on the share result or five seconds after the fade ends, whichever comes first, and any result
 * is passed on to the caller's ShareCallback.
 */
package com.selritia.ydt.ui.widget;

import air.com.selritia.ydt.R;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.PopupWindow;

import com.selritia.ydt.thirdparty.share.ShareCallback;
import com.selritia.ydt.thirdparty.share.ShareManager;
import com.selritia.ydt.thirdparty.share.ShareParams;
import com.selritia.ydt.utils.Logger;
import com.selritia.ydt.utils.Utils;

public class SharePopupWindow extends PopupWindow implements View.OnClickListener,ShareCallback{
	private ShareCallback mShareCallback;
	private Context mContext;
	private ShareParams mShareParams;
	private View mShareView;
	private View mLoadingView;
	private boolean mIsShareSent;

	public  SharePopupWindow(Context context) {
		mContext=context;
		initView();
	}
	
	private void initView() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view=inflater.inflate(R.layout.popup_window_share, null);
		mShareView=view.findViewById(R.id.ll_share_entity);
		mShareView.findViewById(R.id.ll_share_wechat_chat).setOnClickListener(this);
		mShareView.findViewById(R.id.ll_share_wechat_timeline).setOnClickListener(this);
		mShareView.findViewById(R.id.ll_share_qq).setOnClickListener(this);
		mShareView.findViewById(R.id.ll_share_yixin_chat).setOnClickListener(this);
		mShareView.findViewById(R.id.ll_share_yixin_timeline).setOnClickListener(this);
		mShareView.setVisibility(View.VISIBLE);
		mLoadingView=view.findViewById(R.id.ll_share_loading);
		mLoadingView.setVisibility(View.GONE);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setBackgroundDrawable(new BitmapDrawable());
		setAnimationStyle(R.style.PopupWindowAnim);
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Touch y and the panel top share the root view's coordinates, so a release above
				// the panel closes the sheet. With the panel top at 300, lifting at y 120 closes
				// it, while lifting at 400 does nothing. Every touch on the root is consumed.
				int viewTop=mShareView.getTop();
				int popupWindowTop=(int)event.getY();
				if(event.getAction()== MotionEvent.ACTION_UP&&popupWindowTop<viewTop&&!mIsShareSent){
					destroy(0);
				}
				return true;
			}
		});
	}
	
	public void show(View parent,int gravity,int x,int y){
		showAtLocation(parent,gravity,x,y);
	}
	
	public void setShareParams(ShareParams params){
		mShareParams=params;
	}
	
	public void setShareCallback(ShareCallback callback) {
		mShareCallback=callback;
	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored while a share is in flight or when Utils.isFastDoubleClick(1000)
		// reports a repeat. setShareParams must be called first, or the setters below throw
		// NullPointerException.
		if(Utils.isFastDoubleClick(1000)||mIsShareSent){
			return;
		}
		int resId=v.getId();
		// Each target sets its platform and its key from string resources; friend scene is true
		// only for the two timeline entries.
		if(resId==R.id.ll_share_wechat_chat){//微信
			mShareParams.setPlatform(ShareManager.SHARE_PLATFORM_WECHAT);
			mShareParams.setKey(mContext.getResources().getString(R.string.wechat_key));
			mShareParams.setFriendScene(false);
		}else if(resId==R.id.ll_share_wechat_timeline){//朋友圈
			mShareParams.setPlatform(ShareManager.SHARE_PLATFORM_WECHAT);
			mShareParams.setKey(mContext.getResources().getString(R.string.wechat_key));
			mShareParams.setFriendScene(true);
		}else if(resId==R.id.ll_share_qq){//QQ
			mShareParams.setPlatform(ShareManager.SHARE_PLATFORM_TENCENT);
			mShareParams.setKey(mContext.getResources().getString(R.string.tencent_key));
			mShareParams.setFriendScene(false);
		}else if(resId==R.id.ll_share_yixin_chat){//易信
			mShareParams.setPlatform(ShareManager.SHARE_PLATFORM_YIXIN);
			mShareParams.setKey(mContext.getResources().getString(R.string.yixin_key));
			mShareParams.setFriendScene(false);
		}else if(resId==R.id.ll_share_yixin_timeline){//易信圈
			mShareParams.setPlatform(ShareManager.SHARE_PLATFORM_YIXIN);
			mShareParams.setKey(mContext.getResources().getString(R.string.yixin_key));
			mShareParams.setFriendScene(true);
		}
		// The shared ShareManager gets these params and this window as its callback, so the result
		// comes back to onShareSuccess or onShareFail.
		ShareManager shareManager=ShareManager.getInstance();
		shareManager.setParams(mShareParams);
		shareManager.setCallback(this);
		shareManager.sendShare(mContext);
		mIsShareSent=true;
		// The overlay fades in over 100 ms, and when the fade ends a fallback close is scheduled
		// 5000 ms later.
		final AlphaAnimation alphaAnimation=new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setInterpolator(new DecelerateInterpolator());
		alphaAnimation.setDuration(100);
		mLoadingView.setVisibility(View.VISIBLE);
		mLoadingView.startAnimation(alphaAnimation);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				destroy(5000);
			}
		});

	}
	
	/**
	 * Runs on the UI thread after delayMillis and dismisses only if the window is still showing,
	 * then clears mIsShareSent. A fallback that fires after a result-driven close therefore only
	 * clears the flag again.
	 */
	private void destroy(long delayMillis){
		Utils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if(mContext!=null&&isShowing()){
						dismiss();
					}
					mIsShareSent=false;
				} catch (Exception e) {
					Logger.e(e.getMessage());
				}
			}
		},delayMillis);
	}

	@Override
	public void onShareSuccess() {
		destroy(0);
		if(mShareCallback!=null){
			mShareCallback.onShareSuccess();
		}
	}

	@Override
	public void onShareFail(String code, String message) {
		destroy(0);
		if(mShareCallback!=null){
			mShareCallback.onShareFail(code, message);
		}
	}


}
