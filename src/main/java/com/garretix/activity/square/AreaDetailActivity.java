/*
 * Shows one area's details on three swipeable pages and lets the user favourite the area and
 * filter the first two pages with a seek bar. onCreate reads the Area passed in the intent, binds
 * the views and wires the listeners. init then builds the pager and hands the three inflated page
 * views to AreaDetailController, which loads page content and applies filters. The page listener,
 * the tab click listener and the seek bar listener share currentPage, isTime, isDistance and the
 * remembered positions timePro and distancePro, and setCurrentPage restyles the tabs from
 * currentPage. Favourite changes are sent through ProtocolManager and come back on handler, which
 * updates the label and the list kept by SysConfigTool.
 */
package com.garretix.activity.square;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.garretix.controller.AreaDetailController;
import com.garretix.entity.Area;
import com.garretix.protocol.ProtocolManager;
import com.garretix.tools.CommonTool;
import com.garretix.tools.ListTool;
import com.garretix.tools.SysConfigTool;
import com.garretix.view.ProgressSeekBar;

import java.util.ArrayList;
import java.util.List;

public class AreaDetailActivity extends BaseActivity {
	
	private ImageButton back;
	private TextView area_detail_title;
	private TextView area_detail_collection;
	private ViewPager viewPager;
	private FragmentViewPagerAdapter adapter;
	/**
	 * Index of the shown pager page, 0 to 2. Every tab and page branch reads it, so it must be set
	 * before setCurrentPage is called.
	 */
	private int currentPage = 0;
	private List<View> viewList;
	private View timeView;
	private View distanceView;
	private View hotsView;
	private String areaID;
	private Area intentArea;
	
	private ImageView line1;
	private ImageView line2;
	private ImageView line3;
	private RelativeLayout rl1;
	private RelativeLayout rl2;
	private RelativeLayout rl3;
	private TextView timeTitle;
	private TextView distanceTitle;
	private TextView hotsTitle;
	private ImageView timeMore;
	private ImageView distanceMore;
	/**
	 * isTime and isDistance are true while the filter panel is open from tab one or tab two.
	 * setCurrentPage clears both, and onStopTrackingTouch picks its value table from isTime.
	 */
	private boolean isTime = false;
	private boolean isDistance = false;
	
	private RelativeLayout screen;  // 筛选布局
	private TextView screenContent; // 筛选布局中间内容
	private TextView screenSeekBarMin;
	private TextView screenSeekBarMAX;
	private Button screenBack;      // 回退
	private ProgressSeekBar screenSeekBar;
	
	private AreaDetailController controller;
	
	// 收藏
	private final static int FAVORITE_DELETE = 0x11111;
	private final static int FAVORITE_POST = 0x11112;
	/**
	 * Cached copy of the saved favourite list. init replaces null with an empty list so that
	 * handler can add to it.
	 */
	private List<Area> myAreaList;
	private boolean isCollect = false;
	/**
	 * arg1 of the last favourite reply, where 1 means success.
	 */
	private int result;
	// 筛选
	private int timePro;
	/**
	 * Together with timePro, this holds the raw seek bar position for each page, so screenPro can
	 * restore the bar when the panel reopens or the page is revisited. A value of 0 means no
	 * filter, and the hint text is shown instead.
	 */
	private int distancePro;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.area_detail_activity);
		// intentArea is null if the extra is missing. init then skips the title, the id and the
		// favourite check, and areaID stays null.
		intentArea = (Area) getIntent().getSerializableExtra("area");
		initView();
		initChooseView();      // 处理选择切换块的控件
		init();
	}
	
	/**
	 * Must run after initView and initChooseView because it uses the views they bind.
	 * setCurrentPage comes last because it needs the controller and the panel ready.
	 */
	private void init() {
		if (intentArea != null) {
			area_detail_title.setText(intentArea.getName());
			areaID = intentArea.getId();
			myAreaList = SysConfigTool.getMyAreaList();
			if (myAreaList == null) {
				myAreaList = new ArrayList<Area>();
			}
			// isCollect sets the label now and later decides whether the collection button deletes
			// or posts.
			if (ListTool.existMyList(myAreaList, areaID)) {
				isCollect = true;
			} 
		}
		if (isCollect) {
			area_detail_collection.setText(context.getResources().getString(R.string.already_collection));
		} else {
			area_detail_collection.setText(context.getResources().getString(R.string.collection));
		}
		// The pages are added in the order time, distance, hots, so their pager indexes 0, 1 and 2
		// match the currentPage values used throughout.
		if (viewList == null) {
			viewList = new ArrayList<View>();
		}
		viewList.add(timeView);
		viewList.add(distanceView);
		viewList.add(hotsView);
		viewPager.setOnPageChangeListener(onPageChangeListener);
		adapter = new FragmentViewPagerAdapter(viewList);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(currentPage);
		// The controller gets the same three views the pager shows. initTime loads page 0 here,
		// matching the starting currentPage of 0.
		controller = new AreaDetailController(context,areaID);
		controller.initView(timeView, distanceView, hotsView);
		controller.initTime();
		setCurrentPage();
	}
	
	private void initView() {
		back = (ImageButton) findViewById(R.id.area_detail_title_back);// 返回
		area_detail_title = (TextView) findViewById(R.id.area_detail_title); // 标题
		area_detail_collection = (TextView)findViewById(R.id.area_detail_collection);// 收藏
		back.setOnClickListener(this);
		area_detail_collection.setOnClickListener(this);
		viewPager = (ViewPager)findViewById(R.id.area_detail_viewpager);
		LayoutInflater inflater = LayoutInflater.from(context);
		// The views are inflated with no parent, and the adapter places them in the pager.
		timeView = inflater.inflate(R.layout.area_detail_time_view, null);
		distanceView = inflater.inflate(R.layout.area_detail_distance_view, null);
		hotsView = inflater.inflate(R.layout.area_detail_hots_view, null);
		// With three pages, a limit of 2 keeps every page attached whichever one is shown, so
		// swiping does not rebuild them.
		viewPager.setOffscreenPageLimit(2); // 防止重新加载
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
		
		// The hint starts visible. setIshide(true) is called once the bar moves.
		screenSeekBar.setIshide(false);
		screenSeekBar.setTextSize(32);
		screenSeekBar.setTextColor(context.getResources().getColor(R.color.bendi_green_text));
		
		rl1.setOnClickListener(titleClicker);
		rl2.setOnClickListener(titleClicker);
		rl3.setOnClickListener(titleClicker);
		screenBack.setOnClickListener(titleClicker);
		screenSeekBar.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
	}
	
	/**
	 * Restyles the tab row for currentPage. It enables that tab's underline, colours its title
	 * green and the others gray, shows the arrow only for tab one or tab two, and closes the
	 * filter panel. Both open flags are reset first because the panel is always hidden here.
	 */
	private void setCurrentPage() {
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
			timeTitle.setTextColor(getResources().getColor(R.color.bendi_green_bg));
			distanceTitle.setTextColor(getResources().getColor(R.color.bendi_gray_text_tab));
			hotsTitle.setTextColor(getResources().getColor(R.color.bendi_gray_text_tab));
			// Reloads the bar with this page's remembered filter so it is correct when the panel
			// next opens.
			screenPro();  // 筛选记忆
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
			timeTitle.setTextColor(getResources().getColor(R.color.bendi_gray_text_tab));
			distanceTitle.setTextColor(getResources().getColor(R.color.bendi_green_bg));
			hotsTitle.setTextColor(getResources().getColor(R.color.bendi_gray_text_tab));
			screenPro(); // 筛选记忆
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
			timeTitle.setTextColor(getResources().getColor(R.color.bendi_gray_text_tab));
			distanceTitle.setTextColor(getResources().getColor(R.color.bendi_gray_text_tab));
			hotsTitle.setTextColor(getResources().getColor(R.color.bendi_green_bg));
			// The third page has no filter, so screenPro is not called.
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sets the bar type for the current page and restores its saved position. For example, timePro
	 * 4 puts the bar at 4 and hides the hint, while 0 resets the bar to 0 and shows the range
	 * hint. Pages other than 0 and 1 leave the bar unchanged.
	 */
	private void screenPro() {
		switch (currentPage) {
		case 0:
			screenSeekBar.setType(0x11111);
			if (timePro > 0) {
				screenContent.setVisibility(View.GONE);
				screenSeekBar.setProgress(timePro);
			} else {
				screenSeekBar.setProgress(0);
				screenSeekBar.setIshide(false);
				screenContent.setVisibility(View.VISIBLE);
				screenContent.setText(context.getResources().getString(R.string.screen_range_distance));
			}
			break;
		case 1:
			screenSeekBar.setType(0x11112);
			if (distancePro > 0) {
				screenContent.setVisibility(View.GONE);
				screenSeekBar.setProgress(distancePro);
			} else {
				screenSeekBar.setProgress(0);
				screenSeekBar.setIshide(false);
				screenContent.setVisibility(View.VISIBLE);
				screenContent.setText(context.getResources().getString(R.string.screen_range_time));
			}
			break;
		}
	}
	
	/**
	 * Turns a released bar position into a filter value, saves the position for the page and asks
	 * the controller to filter again.
	 */
	SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		// Last released position, 0 to 10 in the tables below.
		int seekProgress;

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			screenSeekBar.setIshide(true);
			int progressEnd = 0;
			seekProgress = seekBar.getProgress();
			// The table is chosen by isTime, which is set when the panel was opened from tab one.
			// For example, position 4 gives 8 here, while in the other table position 6 gives 168.
			// A position outside 0 to 10 leaves progressEnd at 0.
			if (isTime) {
				switch (seekProgress) {
				case 0:
					progressEnd = 1;
					break;
				case 1:
					progressEnd = 2;
					break;
				case 2:
					progressEnd = 3;
					break;
				case 3:
					progressEnd = 5;
					break;
				case 4:
					progressEnd = 8;
					break;
				case 5:
					progressEnd = 10;
					break;
				case 6:
					progressEnd = 20;
					break;
				case 7:
					progressEnd = 30;
					break;
				case 8:
					progressEnd = 50;
					break;
				case 9:
					progressEnd = 80;
					break;
				case 10:
					progressEnd = 100;
					break;
				default:
					break;
				}
			} else {
				switch (seekProgress) {
				case 0:
					progressEnd = 1;
					break;
				case 1:
					progressEnd = 6;
					break;
				case 2:
					progressEnd = 12;
					break;
				case 3:
					progressEnd = 24;
					break;
				case 4:
					progressEnd = 48;
					break;
				case 5:
					progressEnd = 96;
					break;
				case 6:
					progressEnd = 168;
					break;
				case 7:
					progressEnd = 336;
					break;
				case 8:
					progressEnd = 720;
					break;
				case 9:
					progressEnd = 1440;
					break;
				case 10:
					progressEnd = 8640;
					break;
				default:
					break;
				}
			}
			// The bar is set to the mapped value, not the raw position.
			seekBar.setProgress(progressEnd);
			int type = -1;
			// The raw position, not progressEnd, is remembered so screenPro can put the bar back
			// on the same step. On page 2, type stays -1 and no position is stored.
			if (currentPage == 0) {
				timePro = seekProgress;
				type = 0;
			} else if (currentPage == 1) {
				distancePro = seekProgress;
				type = 1;
			}
			// Closes whichever panel was open and turns its arrow back down.
			if (isTime) {
				isTime = false;
				timeMore.setImageResource(R.drawable.area_detail_down);
				screen.setVisibility(View.GONE);
			} else if (isDistance) {
				isDistance = false;
				distanceMore.setImageResource(R.drawable.area_detail_down);
				screen.setVisibility(View.GONE);
			}
			// 保存数据
			controller.setScreenData(type, progressEnd,true);
			controller.screen(type);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			screenContent.setVisibility(View.GONE);
			screenSeekBar.setIshide(true);
		}
	};
	
	// 点击
	View.OnClickListener titleClicker = new View.OnClickListener() {

		// Handles the three tab rows and the panel's reset button. A click is acted on only when
		// isFastDoubleClick(800) returns false.
		@Override
		public void onClick(View v) {
			if (!CommonTool.isFastDoubleClick(800)) {
				switch (v.getId()) {
				case R.id.area_detail_rl1:
					if (currentPage == 0) {
						// Tapping the active tab toggles its filter panel, while tapping another
						// tab switches to that page instead.
						if (isTime) {
							isTime = false;
							timeMore.setImageResource(R.drawable.area_detail_down);
							screen.setVisibility(View.GONE);
						} else {
							isTime = true;
							timeMore.setImageResource(R.drawable.area_detail_up);
							screen.setVisibility(View.VISIBLE);
							// These fixed bound labels are set each time the panel opens from this
							// tab.
							screenSeekBarMin.setText("1km");
							screenSeekBarMAX.setText("100km");
							screenPro(); // 筛选记忆
						}
					} else {
						currentPage = 0;
						viewPager.setCurrentItem(currentPage);
						setCurrentPage();
					}
					break;
				case R.id.area_detail_rl2:
					if (currentPage == 1) {
						if (isDistance) {
							isDistance = false;
							distanceMore.setImageResource(R.drawable.area_detail_down);
							screen.setVisibility(View.GONE);
						} else {
							isDistance = true;
							distanceMore.setImageResource(R.drawable.area_detail_up);
							screen.setVisibility(View.VISIBLE);
							screenSeekBarMin.setText("1h");
							screenSeekBarMAX.setText("1"+ context.getResources().getString(R.string.year));
							screenPro(); // 筛选记忆
						}
					} else {
						currentPage = 1;
						viewPager.setCurrentItem(currentPage);
						setCurrentPage();
					}
					break;
				// The third tab has no panel, so tapping it only switches to it.
				case R.id.area_detail_rl3:
					if (currentPage != 2) {
						currentPage = 2;
						viewPager.setCurrentItem(currentPage);
						setCurrentPage();
					}
					break;
				// Reset moves the bar to 0, shows the hint and hides the panel. For page 0 or 1 it
				// also forgets the saved position and tells the controller through setReback with
				// that page's type.
				case R.id.area_detail_screen_reback:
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
						screenContent.setText(context.getResources().getString(R.string.screen_range_time));
					} else if (currentPage == 1) {
						isDistance = false;
						distancePro = 0;
						controller.setReback(1);
						screenContent.setText(context.getResources().getString(R.string.screen_range_distance));
					}
					break;
				}
			}
		}
	};
	
	//Viewpager监听
	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			currentPage = position;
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
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
	
	@Override
	public void onClick(View v) {
		if (!CommonTool.isFastDoubleClick(800)) {
			switch (v.getId()) {
			case R.id.area_detail_title_back:
				finish();
				break;
			case R.id.area_detail_collection:
				// An area already favourited is removed, otherwise a post is sent. Both paths show
				// a loading view that handler dismisses.
				if (isCollect) {
					showLoading(getWindow().getDecorView(), true, context.getResources().getString(R.string.crop_wait));
					ProtocolManager.getAreaFavoriteDelete(handler, FAVORITE_DELETE, areaID);
				} else {
					// Once the saved list holds 20 or more areas, adding is refused with a toast
					// and no request is sent.
					if (SysConfigTool.getMyAreaList() != null
							&& SysConfigTool.getMyAreaList().size() >= 20) {
						CommonTool.showToast(context,context.getResources().getString(R.string.area_mylist_somore));
					} else {
						showLoading(getWindow().getDecorView(),true, context.getResources().getString(R.string.crop_wait));
						ProtocolManager.getAreaFavoritePost(handler,FAVORITE_POST, areaID);
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Receives replies from ProtocolManager on the thread that created the activity, keyed by the
	 * what codes passed in onClick.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// When context is null, nothing is done, not even dismissing the loading view.
			if (context != null) {
				dismissLoading();
				switch (msg.what) {
				case FAVORITE_DELETE:
					result = msg.arg1;
					// On success, the area is removed from the cached list and the list is saved.
					// On failure nothing changes and no message is shown.
					if (result == 1) {
						area_detail_collection.setText(getResources().getString(R.string.collection));
						isCollect = false;
						myAreaList = ListTool.removeMyList(myAreaList,intentArea);
						SysConfigTool.saveMyAreaList(myAreaList);
					}
					break;
				case FAVORITE_POST:
					result = msg.arg1; 
					if (result == 1) {
						area_detail_collection.setText(getResources().getString(R.string.already_collection));
						isCollect = true;
						// The area is added at the front and the whole list is saved, so the 20
						// area check in onClick counts it.
						myAreaList.add(0, intentArea);
						SysConfigTool.saveMyAreaList(myAreaList);
					} else {
						CommonTool.showToast(context,getResources().getString(R.string.collection_failure));
					}
					break;
				default:
					// Any other what value goes to processError, with msg.obj cast to String.
					processError(msg.what,(String) msg.obj);
					break;
				}
			}
		};
	};
}
