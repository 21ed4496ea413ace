/*
 * Shows nearby content on three swipeable pages (time, distance and hots) with a tab bar above
 * them and a slide-down filter panel for the first two. onCreate inflates the page views, binds
 * the tab bar and panel, then builds the pager and a BendiDetailController that loads data into
 * the three views. Changing page, by swipe or tab click, restyles the tabs through setCurrentPage
 * and asks the controller to load that page. Opening a tab's panel shows a seek bar; releasing it
 * maps the bar position through a fixed table, passes the value to the controller and closes the
 * panel.
 */
package com.garretix.activity.square;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.activity.main.BaseActivity;
import com.garretix.adapter.FragmentViewPagerAdapter;
import com.garretix.controller.BendiDetailController;
import com.garretix.tools.CommonTool;
import com.garretix.view.ProgressSeekBar;

import java.util.ArrayList;
import java.util.List;

public class NearbyDetailActivity extends BaseActivity {

	private ImageButton back;
	private BendiDetailController controller;
	/**
	 * Used only as the seek bar type on page 0; FAVORITE_POST is the type on page 1.
	 */
	private static final int FAVORITE_DELETE = 69905;
	private static final int FAVORITE_POST = 69906;

	private RelativeLayout rl1, rl2, rl3, screen;
	private TextView timeTitle, distanceTitle, hotsTitle, screenContent;
	private TextView screenSeekBarMin, screenSeekBarMAX;
	private Button screenBack;
	private ImageView line1, line2, line3, timeMore, distanceMore;
	private ProgressSeekBar screenSeekBar;
	private ViewPager viewPager;
	private List<View> viewList;
	private View timeView, distanceView, hotsView;

	private FragmentViewPagerAdapter adapter;
	/**
	 * currentPage is 0 for time, 1 for distance and 2 for hots, kept in step with the pager.
	 */
	private int result, currentPage = 0;

	/**
	 * True while the filter panel of page 0 (isTime) or page 1 (isDistance) is open; isTime also
	 * picks the value table when the bar is released.
	 */
	private boolean isTime = false, isDistance = false;
	/**
	 * Raw seek bar positions saved per page so reopening a panel restores the bar; 0 counts as no
	 * filter.
	 */
	private int timePro, distancePro;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bendi_detail_activity);
		// Order matters: init needs the page views inflated by initView, and setCurrentPage inside
		// init uses the views bound by initChooseView.
		initView();
		initChooseView();
		init();
	}

	private void init() {
		if (viewList == null) {
			viewList = new ArrayList<View>();
		}
		viewList.add(timeView);
		viewList.add(distanceView);
		viewList.add(hotsView);
		viewPager.setOnPageChangeListener(onPageChangeListener);
		adapter = new FragmentViewPagerAdapter(viewList);
		viewPager.setAdapter(adapter);
		// The pager already sits at page 0, so this fires no onPageSelected; initTime is therefore
		// called directly below.
		viewPager.setCurrentItem(currentPage);
		controller = new BendiDetailController(context);
		controller.initView(timeView, distanceView, hotsView);
		controller.initTime();
		setCurrentPage();
	}

	private void initView() {
		back = (ImageButton) findViewById(R.id.area_detail_title_back);
		back.setOnClickListener(this);

		viewPager = (ViewPager) findViewById(R.id.area_detail_viewpager);
		LayoutInflater inflater = LayoutInflater.from(context);
		timeView = inflater.inflate(R.layout.area_detail_time_view, null);
		distanceView = inflater.inflate(R.layout.area_detail_distance_view,
				null);
		hotsView = inflater.inflate(R.layout.area_detail_hots_view, null);
		// With three pages, a limit of 2 keeps every page view attached whichever page is shown.
		viewPager.setOffscreenPageLimit(2);
	}

	private void initChooseView() {
		line1 = (ImageView) findViewById(R.id.area_detail_jump_line1);
		line2 = (ImageView) findViewById(R.id.area_detail_jump_line2);
		line3 = (ImageView) findViewById(R.id.area_detail_jump__line3);
		rl1 = (RelativeLayout) findViewById(R.id.area_detail_rl1);
		rl2 = (RelativeLayout) findViewById(R.id.area_detail_rl2);
		rl3 = (RelativeLayout) findViewById(R.id.area_detail_rl3);
		timeTitle = (TextView) findViewById(R.id.area_detail_jump_time);
		distanceTitle = (TextView) findViewById(R.id.area_detail_jump_distance);
		hotsTitle = (TextView) findViewById(R.id.area_detail_jump_hots);
		timeMore = (ImageView) findViewById(R.id.area_detail_jump_time_more);
		distanceMore = (ImageView) findViewById(R.id.area_detail_jump_distance_more);
		screen = (RelativeLayout) findViewById(R.id.area_detail_screen);
		screenContent = (TextView) findViewById(R.id.area_detail_screen_content);

		screenSeekBarMin = (TextView) findViewById(R.id.seekBar_min_tv);
		screenSeekBarMAX = (TextView) findViewById(R.id.seekBar_max_tv);

		screenBack = (Button) findViewById(R.id.area_detail_screen_reback);

		screenSeekBar = (ProgressSeekBar) findViewById(R.id.seekBar);
		screenSeekBar.setIshide(false);
		screenSeekBar.setTextSize(32);
		screenSeekBar.setTextColor(context.getResources().getColor(
				R.color.bendi_green_text));

		rl1.setOnClickListener(titleClicker);
		rl2.setOnClickListener(titleClicker);
		rl3.setOnClickListener(titleClicker);

		screenBack.setOnClickListener(titleClicker);

		screenSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);

	}

	private void setCurrentPage() {
		// A page change clears both panels' open state, and each case below hides the panel.
		isTime = false;
		isDistance = false;
		switch (currentPage) {
		case 0:
			line1.setEnabled(true);
			line2.setEnabled(false);
			line3.setEnabled(false);
			timeMore.setVisibility(View.VISIBLE);
			distanceMore.setVisibility(View.GONE);
			screen.setVisibility(View.GONE);

			timeMore.setImageResource(R.drawable.area_detail_down);
			distanceMore.setImageResource(R.drawable.area_detail_down);

			timeTitle.setTextColor(getResources().getColor(
					R.color.bendi_green_bg));
			distanceTitle.setTextColor(getResources().getColor(
					R.color.bendi_gray_text_tab));
			hotsTitle.setTextColor(getResources().getColor(
					R.color.bendi_gray_text_tab));
			// Restores this page's saved bar position or hint so the next panel open shows it.
			screenPro();
			break;
		case 1:
			line1.setEnabled(false);
			line2.setEnabled(true);
			line3.setEnabled(false);

			timeMore.setVisibility(View.GONE);
			distanceMore.setVisibility(View.VISIBLE);
			screen.setVisibility(View.GONE);

			timeMore.setImageResource(R.drawable.area_detail_down);
			distanceMore.setImageResource(R.drawable.area_detail_down);

			timeTitle.setTextColor(getResources().getColor(
					R.color.bendi_gray_text_tab));
			distanceTitle.setTextColor(getResources().getColor(
					R.color.bendi_green_bg));
			hotsTitle.setTextColor(getResources().getColor(
					R.color.bendi_gray_text_tab));
			screenPro();
			break;
		case 2:
			line1.setEnabled(false);
			line2.setEnabled(false);
			line3.setEnabled(true);

			timeMore.setVisibility(View.GONE);
			distanceMore.setVisibility(View.GONE);
			screen.setVisibility(View.GONE);

			timeMore.setImageResource(R.drawable.area_detail_down);
			distanceMore.setImageResource(R.drawable.area_detail_down);

			timeTitle.setTextColor(getResources().getColor(
					R.color.bendi_gray_text_tab));
			distanceTitle.setTextColor(getResources().getColor(
					R.color.bendi_gray_text_tab));
			hotsTitle.setTextColor(getResources().getColor(
					R.color.bendi_green_bg));
			// Hots has no filter, so screenPro is not called here.
			break;
		}
	}

	private void screenPro() {
		switch (currentPage) {
		case 0:
			screenSeekBar.setType(FAVORITE_DELETE);
			// Example: after releasing at position 3 on page 0, timePro is 3 and this sets the bar
			// back to 3; a saved 0 shows the hint text instead.
			if (timePro > 0) {
				screenContent.setVisibility(View.GONE);
				screenSeekBar.setProgress(timePro);
			} else {
				// If setProgress changes the value, the seek listener hides the hint and sets
				// ishide true; the next lines run after it and restore both, so they must stay
				// after setProgress.
				screenSeekBar.setProgress(0);
				screenSeekBar.setIshide(false);
				screenContent.setVisibility(View.VISIBLE);
				screenContent.setText(context.getResources().getString(
						R.string.screen_range_distance));
			}
			break;
		case 1:
			screenSeekBar.setType(FAVORITE_POST);
			if (distancePro > 0) {
				screenContent.setVisibility(View.GONE);
				screenSeekBar.setProgress(distancePro);
			} else {
				screenSeekBar.setProgress(0);
				screenSeekBar.setIshide(false);
				screenContent.setVisibility(View.VISIBLE);
				screenContent.setText(context.getResources().getString(
						R.string.screen_range_time));
			}
			break;
		}
	}

	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int index) {
			// Swipes and the setCurrentItem calls in titleClicker both land here, so this is where
			// the controller loads the new page.
			currentPage = index;
			setCurrentPage();
			switch (currentPage) {
			case 0:
				controller.initTime();
				break;
			case 1:
				controller.initDistance();
				break;
			case 2:
				controller.initHots();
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

	View.OnClickListener titleClicker = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (!CommonTool.isFastDoubleClick(800)) {
				switch (v.getId()) {
				case R.id.area_detail_rl1:
					// Tapping the active tab toggles its filter panel; tapping another tab only
					// switches page.
					if (currentPage == 0) {
						if (isTime) {
							isTime = false;
							timeMore.setImageResource(R.drawable.area_detail_down);
							screen.setVisibility(View.GONE);
						} else {
							isTime = true;
							timeMore.setImageResource(R.drawable.area_detail_up);
							screen.setVisibility(View.VISIBLE);

							// Page 0's bar is labelled 1km to 100km, the ends of the table used
							// while isTime is true.
							screenSeekBarMin.setText("1km");
							screenSeekBarMAX.setText("100km");
							screenPro();
						}
					} else {
						currentPage = 0;
						// setCurrentItem fires onPageSelected, which restyles and loads the page;
						// setCurrentPage then repeats the same styling.
						viewPager.setCurrentItem(currentPage);
						setCurrentPage();
					}
					break;
				case R.id.area_detail_rl2:
					if (currentPage == 1) {
						if (isDistance) {
							isDistance = false;
							distanceMore
									.setImageResource(R.drawable.area_detail_down);
							screen.setVisibility(View.GONE);
						} else {
							isDistance = true;
							distanceMore
									.setImageResource(R.drawable.area_detail_up);
							screen.setVisibility(View.VISIBLE);

							// Page 1's bar runs from 1h to one year, the ends of the other table.
							screenSeekBarMin.setText("1h");
							screenSeekBarMAX.setText("1"
									+ context.getResources().getString(
											R.string.year));
							screenPro();
						}
					} else {
						currentPage = 1;
						viewPager.setCurrentItem(currentPage);
						setCurrentPage();
					}
					break;
				case R.id.area_detail_rl3:
					if (currentPage != 2) {
						currentPage = 2;
						viewPager.setCurrentItem(currentPage);
						setCurrentPage();
					}
					break;
				case R.id.area_detail_screen_reback:
					// Clears the current page's filter: bar to 0, hint shown, panel closed, and on
					// pages 0 and 1 the saved position reset and the controller told through
					// setReback which page to reset.
					screenSeekBar.setProgress(0);
					screenSeekBar.setIshide(false);
					screenContent.setVisibility(View.VISIBLE);
					timeMore.setImageResource(R.drawable.area_detail_down);
					distanceMore.setImageResource(R.drawable.area_detail_down);
					screen.setVisibility(View.GONE);
					if (currentPage == 0) {
						isTime = false;
						timePro = 0;
						controller.setReback(0);
						screenContent.setText(context.getResources().getString(
								R.string.screen_range_distance));
					} else if (currentPage == 1) {
						isDistance = false;
						distancePro = 0;
						controller.setReback(1);
						screenContent.setText(context.getResources().getString(
								R.string.screen_range_time));
					}
					break;
				}
			}

		}
	};

	SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		int seekProgress;

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			screenSeekBar.setIshide(true);
			// The position indexes one of two 11-entry tables: with page 0's panel open, values 1
			// to 100; otherwise 1 to 8640. Example: position 3 gives 5 with isTime and 24 without;
			// position 10 gives 100 or 8640. Positions outside 0 to 10 leave proI at 0.
			seekProgress = seekBar.getProgress();
			int proI = 0;
			if (isTime) {
				switch (seekProgress) {
				case 0:
					proI = 1;
					break;
				case 1:
					proI = 2;
					break;
				case 2:
					proI = 3;
					break;
				case 3:
					proI = 5;
					break;
				case 4:
					proI = 8;
					break;
				case 5:
					proI = 10;
					break;
				case 6:
					proI = 20;
					break;
				case 7:
					proI = 30;
					break;
				case 8:
					proI = 50;
					break;
				case 9:
					proI = 80;
					break;
				case 10:
					proI = 100;
					break;
				}
			} else {
				switch (seekProgress) {
				case 0:
					proI = 1;
					break;
				case 1:
					proI = 6;
					break;
				case 2:
					proI = 12;
					break;
				case 3:
					proI = 24;
					break;
				case 4:
					proI = 48;
					break;
				case 5:
					proI = 96;
					break;
				case 6:
					proI = 168;
					break;
				case 7:
					proI = 336;
					break;
				case 8:
					proI = 720;
					break;
				case 9:
					proI = 1440;
					break;
				case 10:
					proI = 8640;
					break;
				}
			}

			// The bar stays at the raw position read above, which is also what timePro and
			// distancePro save.
			seekBar.setProgress(seekProgress);

			// type stays -1 only on page 2, where no panel opens.
			int type = -1;
			if (currentPage == 0) {
				timePro = seekProgress;
				type = 0;
			} else if (currentPage == 1) {
				distancePro = seekProgress;
				type = 1;
			}
			// Closes whichever panel was open, since releasing the bar applies the filter.
			if (isTime) {
				isTime = false;
				timeMore.setImageResource(R.drawable.area_detail_down);
				screen.setVisibility(View.GONE);
			} else if (isDistance) {
				isDistance = false;
				distanceMore.setImageResource(R.drawable.area_detail_down);
				screen.setVisibility(View.GONE);
			}
			// The controller gets the page type and mapped value, then applies the filter for that
			// page.
			controller.setScreenData(type, proI,true);
			controller.screen(type);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Any change, from the user or from setProgress, hides the hint text.
			screenContent.setVisibility(View.GONE);
			screenSeekBar.setIshide(true);
		}
	};

	@Override
	public void onClick(View v) {
		// Clicks that CommonTool.isFastDoubleClick(800) flags are ignored; titleClicker uses the
		// same guard.
		if (!CommonTool.isFastDoubleClick(800)) {
			switch (v.getId()) {
			case R.id.area_detail_title_back:
				finish();
				break;
			}
		}
	}

}
