/*
 * Serves a fixed list of prebuilt views to a ViewPager and uses each view itself as its page key,
 * so isViewFromObject needs only an equality check. instantiateItem inserts the page at index 0 of
 * the container, and destroyItem removes it.
 */
package com.selritia.ydt.ui.guidepage;

import androidx.viewpager.widget.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 欢迎页面 适配器
 */
public class GuidePagerAdapter extends PagerAdapter {

	private List<View> list = null;

	public GuidePagerAdapter(List<View> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(list.get(position), 0);
		return list.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(list.get(position));
		notifyDataSetChanged();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view.equals(object);
	}

}
