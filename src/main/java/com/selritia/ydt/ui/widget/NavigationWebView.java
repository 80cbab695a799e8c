/*
 * A navigation bar view. The constructor inflates cordova_webview_navigation_bar into this
 * RelativeLayout and keeps its back button, title and share button, which the public setters then
 * show, hide, label or wire up. Sharing is handed to ShareActivity through an Intent.
 */
package com.selritia.ydt.ui.widget;

import air.com.selritia.ydt.R;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selritia.ydt.thirdparty.share.ShareActivity;
import com.selritia.ydt.thirdparty.share.ShareParams;

public class NavigationWebView extends RelativeLayout {

	private View back;
	private TextView title;
	private View share;
	private Context context;

	/**
	 * The only constructor takes an AttributeSet, as used when inflating from XML; initView must
	 * run before any setter, because every setter uses the views it finds.
	 */
	public NavigationWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}

	private void initView() {
		LayoutInflater.from(context).inflate(
				R.layout.cordova_webview_navigation_bar, this);
		back = this.findViewById(R.id.navigation_bar_back);
		title = this.findViewById(R.id.navigation_bar_title);
		share = this.findViewById(R.id.navigation_bar_share);
	}

	/** 设置后退按钮是否可见 */
	public void setGoBackVisibility(boolean visibility) {
		// Hidden means INVISIBLE, not GONE, so the view keeps its space; the title and share
		// setters behave the same way.
		back.setVisibility(visibility ? VISIBLE : INVISIBLE);
	}

	/** 添加返回监听 */
	public void setOnGoBackListener(final OnGoBackListener listener) {
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With a null listener the click is still taken but does nothing.
				if (null != listener) {
					listener.OnGoBack();
				}
			}
		});
	}

	/** 设置标题中可见 */
	public void setTitleVisibility(boolean visibility) {
		title.setVisibility(visibility ? VISIBLE : INVISIBLE);
	}

	/** 设置标题 */
	public void setTitle(int resid) {
		title.setText(resid);
	}

	/** 设置标题 */
	public void setTitle(CharSequence text) {
		title.setText(text);
	}

	/** 设置分享按钮是否可见 */
	public void setShareVisibility(boolean visibility) {
		share.setVisibility(visibility ? VISIBLE : INVISIBLE);
	}

	/** 添加分享功能监听 */
	public void setOnShareListener(final ShareParams params,
			final OnShareListener listener) {
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context,ShareActivity.class);
				// params goes under the extra key ShareParams. The listener is then told false
				// with no message right after the activity starts, not when sharing ends.
				intent.putExtra("ShareParams", params);
				context.startActivity(intent);
				if (null != listener) {
					listener.OnResult(false, null);
				}
			}
		});
	}

	public interface OnShareListener {
		public void OnResult(boolean success, String errMsg);
	}

	public interface OnGoBackListener {
		public void OnGoBack();
	}

	public interface OnTitleChangeListener {
		public void OnChange();
	}
}
