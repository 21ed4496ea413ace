package com.garretix.adapter;

import android.view.View;

import java.util.List;

/**
 * 表情页: one GridView page per face page.
 */
public class ViewPagerAdapter extends FragmentViewPagerAdapter {

	public ViewPagerAdapter(List<View> views) {
		super(views);
	}
}
