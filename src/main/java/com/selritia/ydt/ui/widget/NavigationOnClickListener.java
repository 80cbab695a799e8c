/*
 * Callback contract for the back, title and share actions of a navigation bar.
 */
package com.selritia.ydt.ui.widget;

public interface NavigationOnClickListener {
	/** 返回事件 */
	void OnBack();

	/** 标题事件 */
	void OnTitleChange();

	/** 共享事件 */
	void OnShare();
}
