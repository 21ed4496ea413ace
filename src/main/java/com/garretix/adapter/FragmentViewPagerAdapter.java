package com.garretix.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of a ViewPager given as ready-made views (the tab pages of the local, square, search and
 * area screens).
 * Pages are never reordered, so a page's view is its own key.
 */
public class FragmentViewPagerAdapter extends PagerAdapter {

	private List<View> views;

	public FragmentViewPagerAdapter(List<View> views) {
		this.views = views == null ? new ArrayList<View>() : views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// A page destroyed and re-created may still sit in its old parent
		ViewParent parent = view.getParent();
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		int index = views.indexOf(object);
		return index == -1 ? POSITION_NONE : index;
	}
}
