/*
 * Extends the ViewPager page-change callbacks with methods to bind a pager and set its page;
 * GuidePage implements it.
 */
package com.selritia.ydt.ui.guidepage;

import androidx.viewpager.widget.ViewPager;

public interface GuidePageIndicator extends ViewPager.OnPageChangeListener {
	void setViewPager(ViewPager view);

	void setViewPager(ViewPager view, int initialPosition);

	void setCurrentItem(int item);

	void notifyDataSetChanged();

	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
