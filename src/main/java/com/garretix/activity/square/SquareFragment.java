/*
 * Shows three pages in a ViewPager under a tab strip and hands their loading to a
 * SquareController. onCreateView inflates the pages and binds the strip. onActivityCreated then
 * attaches the adapter, creates the controller from the host activity and loads page 0. Later
 * selections, by swipe or tab click, restyle the strip through setCurrentPage and ask the
 * controller to load the selected page. The search bar opens the search screen.
 */
package com.garretix.activity.square;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.activity.main.BaseFragment;
import com.garretix.adapter.FragmentViewPagerAdapter;
import com.garretix.controller.SquareController;
import com.garretix.tools.CommonTool;

import java.util.ArrayList;
import java.util.List;

public class SquareFragment extends BaseFragment {

	private ViewPager viewPager;
	/**
	 * Selected page index, 0 to 2, shared by the styling switch, the click handler and the page
	 * listener.
	 */
	private int currentPage = 0;
	private View localSquareView;
	private View allSquareView;
	private View areaSquareView;


	private TextView localTitle;
	private TextView areaTitle;
	private TextView allTitle;
	private ImageView line0;
	private ImageView line1;
	private ImageView line2;
    private RelativeLayout square_search_top;

	private List<View> viewList;
	private FragmentViewPagerAdapter adapter;
	private SquareController mSquareController;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View exploreFragmentLayout = inflater.inflate(R.layout.square_fragment, container, false);

		// Inflated with no parent; these become the pager pages and are also handed to the
		// controller.
		areaSquareView = inflater.inflate(R.layout.square_view_area, null);
		allSquareView = inflater.inflate(R.layout.square_view_all, null);
		localSquareView =inflater.inflate(R.layout.square_view_local, null);

		localTitle = (TextView) exploreFragmentLayout.findViewById(R.id.square_fragment_title_local);
		areaTitle = (TextView) exploreFragmentLayout.findViewById(R.id.square_fragment_title_nearby);
		allTitle = (TextView) exploreFragmentLayout.findViewById(R.id.square_fragment_title_all);
		line0 = (ImageView) exploreFragmentLayout.findViewById(R.id.square_fragment_title_line0);
		line1 = (ImageView) exploreFragmentLayout.findViewById(R.id.square_fragment_title_line1);
		line2 = (ImageView) exploreFragmentLayout.findViewById(R.id.square_fragment_title_line2);
       		
        // The nearby title selects page 1 and the all title selects page 2; see onClick.
        areaTitle.setOnClickListener(this);
		allTitle.setOnClickListener(this);
		localTitle.setOnClickListener(this);
		
		square_search_top = (RelativeLayout) exploreFragmentLayout.findViewById(R.id.square_search_top);
		square_search_top.setOnClickListener(this);
		
		if(viewList==null){
			viewList =new ArrayList<View>();
		}
		// clear() stops a second onCreateView on the same instance from adding the pages again.
		viewList.clear();
		// List order sets the page indices: local 0, all 1, area 2, matching the controller calls
		// in onPageSelected.
		viewList.add(localSquareView);
		viewList.add(allSquareView);
		viewList.add(areaSquareView);
		viewPager = (ViewPager) exploreFragmentLayout.findViewById(R.id.square_fragment_viewpager);
		// With three pages, a limit of 2 keeps all of them attached.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setOnPageChangeListener(onPageChangeListener);
		// Only styles the strip here; the adapter is not set until onActivityCreated.
		setCurrentPage();
		return exploreFragmentLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new FragmentViewPagerAdapter(viewList);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(currentPage);

		// Built here, where getActivity() is attached. initView takes local, area, all, which
		// differs from the list order. initLocal loads page 0 because setting the starting item
		// fires no selection callback.
		mSquareController = new SquareController(getActivity());
		mSquareController.initView(localSquareView, areaSquareView, allSquareView);
		mSquareController.initLocal();

	}

	/**
	 * Enables only the indicator line of currentPage and colors its title green, the others gray:
	 * page 0 is localTitle, page 1 areaTitle, page 2 allTitle. Any other value leaves the strip
	 * unchanged.
	 */
	private void setCurrentPage() {
		switch (currentPage) {
		case 0:
			line0.setEnabled(true);
			line1.setEnabled(false);
			line2.setEnabled(false);
			localTitle.setTextColor(getResources().getColor(
					R.color.bendi_green_bg));
			areaTitle.setTextColor(getResources().getColor(
					R.color.bendi_gray_text_tab));
			allTitle.setTextColor(getResources().getColor(
					R.color.bendi_gray_text_tab));

			break;
		case 1:
			line1.setEnabled(true);
			line0.setEnabled(false);
			line2.setEnabled(false);
			localTitle.setTextColor(getResources().getColor(
					R.color.bendi_gray_text_tab));
			areaTitle.setTextColor(getResources().getColor(
					R.color.bendi_green_bg));
			allTitle.setTextColor(getResources().getColor(
					R.color.bendi_gray_text_tab));

			break;

		case 2:

			line0.setEnabled(false);
			line1.setEnabled(false);
			line2.setEnabled(true);
			localTitle.setTextColor(getResources().getColor(
					R.color.bendi_gray_text_tab));
			areaTitle.setTextColor(getResources().getColor(
					R.color.bendi_gray_text_tab));
			allTitle.setTextColor(getResources().getColor(
					R.color.bendi_green_bg));

			break;
		default:
			break;
		}
	}

	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		// Reloads the selected page through the controller on each selection: page 1 with
		// initAllSquare and page 2 with initNeabySquare. A tab click therefore styles the strip
		// twice but loads the page once.
		@Override
		public void onPageSelected(int position) {

				currentPage = position;
				setCurrentPage();
				switch (currentPage) {
				case 0:
					mSquareController.initLocal();
					break;
				case 1:

					mSquareController.initAllSquare();
					break;
				case 2:

					mSquareController.initNeabySquare();

					break;
				}

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	@Override
	public void onClick(View v) {
		// Clicks are dropped while CommonTool.isFastDoubleClick(500) returns true.
		if (!CommonTool.isFastDoubleClick(500)) {
			switch (v.getId()) {
			
			case R.id.square_search_top://搜索
				
				// Opens the search screen by action string rather than by class.
				Intent intent = new Intent("com.garretix.square.search");
				startActivity(intent);
				
				break;
			case R.id.square_fragment_title_local:

				if (currentPage != 0) {
					currentPage = 0;
					// setCurrentItem fires onPageSelected, which loads the page; the guard makes a
					// click on the current tab do nothing.
					viewPager.setCurrentItem(currentPage);
					setCurrentPage();
				}

				break;
				
			case R.id.square_fragment_title_nearby:

				if (currentPage != 1) {
					currentPage = 1;
					viewPager.setCurrentItem(currentPage);
					setCurrentPage();
				}

				break;

			case R.id.square_fragment_title_all:

				if (currentPage != 2) {
					currentPage = 2;
					viewPager.setCurrentItem(currentPage);
					setCurrentPage();
				}

				break;
			default:
				break;
			}
		}
	}

}
