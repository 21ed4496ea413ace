/*
 * Runs a search screen with three pages in a ViewPager that share one text field: page 0 shows
 * userView and searches with controller.findUser, page 1 shows areaView with findArea, and page 2
 * shows tagView with findTag. The text watcher keeps the trimmed text in edtContent and stores it
 * as the current page's query. Pressing Enter searches the current page with that stored query.
 * Switching pages through setCurrentPage searches the new page when the text differs from its
 * stored query. init must run first, because every listener and the handler use the views and
 * controller it creates.
 */
package com.garretix.activity.square;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.activity.main.BaseActivity;
import com.garretix.adapter.EmptyAdapter;
import com.garretix.adapter.FragmentViewPagerAdapter;
import com.garretix.controller.SearchController;
import com.garretix.tools.CommonTool;
import com.garretix.tools.ViewTool;
import com.garretix.view.ClearAutoCompleteText;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索
 * 
 */
public class SearchActivity extends BaseActivity {

	private ClearAutoCompleteText search_edt;
	private TextView search_canle;
	private RelativeLayout rl1, rl2, rl3;
	private TextView areaTitle, userTitle,tagTitle;
	private ImageView line1, line2,line3;
	private ViewPager viewPager;
	private List<View> viewList;
	private View userView, areaView,tagView;
	private EmptyAdapter emptyAdapter;
	private FragmentViewPagerAdapter pagerAdapter;
	/**
	 * Index of the selected page, 0 to 2; every switch below uses it to pick the styling, hint,
	 * stored query and controller call.
	 */
	private int currentPage = 0;
	/**
	 * contentUser, contentArea and contentTag hold the last query applied to each page, and
	 * edtContent holds the latest trimmed field text; all start null, which TextUtils treats as
	 * empty.
	 */
	private  String contentUser,contentArea,contentTag,edtContent;
	private SearchController controller;

	/**
	 * Sent only by init and handled only by the handler below, to focus the field.
	 */
	private static final int EDT_SUCCUSS =0x11111;

	private  Handler handler =new Handler(){

		public void handleMessage(android.os.Message msg) {

			switch (msg.what){
			case EDT_SUCCUSS:
				// Runs 200 ms after init through the delayed message, so ViewTool.edtFocusable
				// acts after onCreate has returned.
				ViewTool.edtFocusable(search_edt);
				break;

			default:
				break;
			}

		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_area_and_user_activity);
		init();
	}

	private void init() {

		search_canle = (TextView) findViewById(R.id.search_tv_canle);
		search_edt = (ClearAutoCompleteText)findViewById(R.id.etSerach);
		// Shows a search action on the soft keyboard; the Enter press is handled by onKeyListener.
		search_edt.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

		rl1 = (RelativeLayout) findViewById(R.id.search_area_user_rl1);
		rl2 = (RelativeLayout) findViewById(R.id.search_area_user_rl2);
		rl3 =(RelativeLayout) findViewById(R.id.search_area_user_rl3);

		search_canle.setOnClickListener(this);
		rl1.setOnClickListener(this);
		rl2.setOnClickListener(this);
		rl3.setOnClickListener(this);

		search_edt.addTextChangedListener(mTextWatcher);
		search_edt.setOnKeyListener(onKeyListener);

		areaTitle = (TextView) findViewById(R.id.search_screen_title_area);
		userTitle = (TextView) findViewById(R.id.search_screen_title_user);
		tagTitle = (TextView)findViewById(R.id.search_screen_title_tag);
		line1 = (ImageView) findViewById(R.id.search_screen_title_line1);
		line2 = (ImageView) findViewById(R.id.search_screen_title_line2);
		line3 =(ImageView) findViewById(R.id.search_screen_title_line3);

		viewPager = (ViewPager) findViewById(R.id.search_viewpager);
		// With three pages, a limit of 2 keeps every page attached whichever one is shown.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setOnPageChangeListener(onPageChangeListener);

		if (viewList == null) {
			viewList = new ArrayList<View>();
		}
		userView = LayoutInflater.from(context).inflate(R.layout.search_user_view, null);
		areaView = LayoutInflater.from(context).inflate(R.layout.search_area_view, null);
		tagView = LayoutInflater.from(context).inflate(R.layout.search_tag_view, null);

		// List order fixes the page indices (user 0, area 1, tag 2), which every switch in this
		// class relies on.
		viewList.add(userView);
		viewList.add(areaView);
		viewList.add(tagView);

		pagerAdapter = new FragmentViewPagerAdapter(viewList);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(currentPage);
		controller = new SearchController(context);
		// The controller takes the views in the order area, user, tag, which differs from the list
		// order.
		controller.initView(areaView, userView ,tagView);
		// Loads page 0 here because setting the starting item does not fire onPageSelected.
		controller.initUser();

		// Applies page 0 styling and hint; edtContent is still null, so no search runs yet.
		setCurrentPage();

		handler.sendEmptyMessageDelayed(EDT_SUCCUSS, 200L);

	}

	/**
	 * Sets the tab strip for currentPage (one enabled line, a green title, gray titles otherwise)
	 * and the field hint, then searches when the field holds text this page has not searched yet.
	 * Example: after typing abc on page 0, contentUser is already abc; switching to page 1 finds
	 * contentArea null, stores abc and calls findArea("abc"); going back to page 0 runs no search
	 * because contentUser equals abc.
	 */
	private void setCurrentPage() {
		
		switch (currentPage) {
		case 0:

			line1.setEnabled(true);
			line2.setEnabled(false);
			line3.setEnabled(false);
			areaTitle.setTextColor(getResources().getColor(R.color.bendi_green_bg));
			userTitle.setTextColor(getResources().getColor(R.color.bendi_gray_text_tab));
			tagTitle.setTextColor(getResources().getColor(R.color.bendi_gray_text_tab));

			search_edt.setHint(context.getResources().getString(R.string.search_remind));
			if(!TextUtils.isEmpty(edtContent)&&!TextUtils.equals(edtContent, contentUser)){// 避免edittext状态改变触发多次监听
				contentUser =edtContent;
				controller.findUser(edtContent);
			}
			break;
		case 1:

			line1.setEnabled(false);
			line2.setEnabled(true);
			line3.setEnabled(false);
			areaTitle.setTextColor(getResources().getColor(R.color.bendi_gray_text_tab));
			userTitle.setTextColor(getResources().getColor(R.color.bendi_green_bg));
			tagTitle.setTextColor(getResources().getColor(R.color.bendi_gray_text_tab));

			search_edt.setHint(context.getResources().getString(R.string.new_status_search));
			if(!TextUtils.isEmpty(edtContent)&&!TextUtils.equals(edtContent, contentArea)){// 避免edittext状态改变触发多次监听
				contentArea =edtContent;
				controller.findArea(edtContent);
			}
			break;

		case 2:

			line1.setEnabled(false);
			line2.setEnabled(false);
			line3.setEnabled(true);
			areaTitle.setTextColor(getResources().getColor(R.color.bendi_gray_text_tab));
			userTitle.setTextColor(getResources().getColor(R.color.bendi_gray_text_tab));
			tagTitle.setTextColor(getResources().getColor(R.color.bendi_green_bg));
			search_edt.setHint(context.getResources().getString(R.string.search_tag));

			if(!TextUtils.isEmpty(edtContent)&&!TextUtils.equals(edtContent, contentTag)){// 避免edittext状态改变触发多次监听
				contentTag =edtContent;
				controller.findTag(edtContent);
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		// Clicks are ignored while CommonTool.isFastDoubleClick(500) returns true.
		if (!CommonTool.isFastDoubleClick(500)) {
			switch (v.getId()) {
			case R.id.search_tv_canle:// 取消

				finish();

				break;
			case R.id.search_area_user_rl1:// tab1

				if (currentPage != 0) {
					currentPage = 0;
					// setCurrentItem also makes the pager call onPageSelected, which calls
					// setCurrentPage again; the stored-query check there keeps that second call
					// from searching twice.
					viewPager.setCurrentItem(currentPage);
					setCurrentPage();
				}

				break;

			case R.id.search_area_user_rl2:// tab2

				if (currentPage != 1) {
					currentPage = 1;
					viewPager.setCurrentItem(currentPage);
					setCurrentPage();
				}
				break;

			case R.id.search_area_user_rl3:// tab3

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

	/**
	 * Handles both swipes and tab clicks that change the item. After styling, pages 0 and 2 call
	 * their init method every time, after setCurrentPage may already have searched. Page 1 calls
	 * initArea only while the field is empty.
	 */
	ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			
				currentPage = position;
				setCurrentPage();
				switch (currentPage) {
				case 0:// user

					controller.initUser();

					break;
				case 1:// area

					if(TextUtils.isEmpty(edtContent)){
						controller.initArea();
					}

					break;
				case 2://tag

					controller.initTag();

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

	private TextWatcher mTextWatcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		// Only records text and never searches: a non-empty trimmed value becomes the current
		// page's stored query, so only Enter searches the page you are on. Clearing the field
		// leaves all stored queries unchanged.
		public void afterTextChanged(Editable s) {
			edtContent = search_edt.getText().toString().trim();
            if (!TextUtils.isEmpty(edtContent)) {
            	
				  switch (currentPage) {
				case 0://用户
					
					 contentUser =edtContent;
					 break;
                  case 1://区域
					
                	 contentArea=edtContent;
                	 break;
                  case 2:
					
                	contentTag=edtContent;
                	 break;

				default:
					break;
				}
            }
			
		}
	};

	private View.OnKeyListener onKeyListener = new View.OnKeyListener() {
		public boolean onKey(View v, int keyCode, KeyEvent event) { // 当按下回车键时
			// Acts only on the Enter key-down. It hides the keyboard and searches the current page
			// with its stored query rather than the raw field text. Returning true consumes the
			// press; other keys and the Enter key-up return false, so the field still handles
			// them.
			if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) { // 隐藏键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
				}

				switch (currentPage) {
				case 0://用户

					controller.findUser(contentUser);

					break;
				case 1://区域

					controller.findArea(contentArea);

					break;
				case 2://tag

					controller.findTag(contentTag);
							
					break;

				default:
					break;
				}
		

				return true;
			}
			return false;

		}
	};
	

	/**
	 * Only delegates to Activity.finish.
	 */
	@Override
	public void finish() {
		super.finish();

	}

}
