/*
 * Shows a set of swipeable intro pages with a row of indicator dots, plus buttons that lead to
 * login, registration and the terms and privacy pages. onCreate builds everything in initView. The
 * pages come from two parallel resource arrays, one of layouts and one of images, read by the same
 * index. They reach StartViewPagerAdapter through the shared pagers list. Each page selection
 * rebuilds the dots from page_ids, so that array stays open until onDestroy, which releases both
 * arrays and the decoded bitmaps. A handler handed to the application in onResume closes the
 * screen when it receives FINISH_ACTIVITY.
 */
package com.garretix.activity.main;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.common.BendiApp;
import com.garretix.entity.SysConfig;
import com.garretix.tools.BitmapTool;
import com.garretix.tools.CommonTool;
import com.garretix.tools.SysConfigTool;
import com.garretix.tools.UrlTools;

import java.util.ArrayList;
import java.util.List;

/**
 * @action 引导界面，第一次进来有登录注册
 * 
 */
public class GuideActivity extends BaseActivity {

	public static Boolean D = true;

	private BendiApp app; // 程序全局app

	private List<View> pagers;
	private LinearLayout layout_yindao;
	private Button in;
	private Button loginbtn, register;
	private List<Bitmap> arrBit;
	private TextView main_login_or_register_provision;
	private TextView main_login_or_register_privacy;

	private ViewPager viewPager;
	private StartViewPagerAdapter adapter;
	private ImageView icon, bgIv;

	/**
	 * Static, so every instance of this activity shares it; once onDestroy recycles it and sets it
	 * to null, initDianDian adds no dots.
	 */
	private static TypedArray page_ids;
	private TypedArray image_ids;

	/**
	 * Only FINISH_ACTIVITY has an effect; any other what value is ignored.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BendiApp.FINISH_ACTIVITY:
				finish();
				break;
			default:
				break;
			}
		};
	};

	/** 界面刚被创建的时候进行初始化 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_guide_activity);
		initView();

	}

	private void initView() {

		layout_yindao = (LinearLayout) findViewById(R.id.main_start_strip);
		layout_yindao.setVisibility(View.VISIBLE);
		viewPager = (ViewPager) findViewById(R.id.main_start_viewpager);
		pagers = new ArrayList<View>();

		// The adapter holds this same list object, so the pages added by the loop below are the
		// ones it serves; it is set on the pager only after the loop fills the list.
		adapter = new StartViewPagerAdapter(pagers);

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// 其实page里面还是id 还是根据id去获取的
		page_ids = getResources()
				.obtainTypedArray(R.array.start_page_layout_ids);
		image_ids = getResources().obtainTypedArray(R.array.image_guid_ids);

		arrBit = new ArrayList<Bitmap>();
		for (int i = 0; i < page_ids.length(); i++) {
			// Index i of both arrays describes one page, so the image array needs at least as many
			// entries as the layout array; a missing entry yields resource id 0.
			int id = page_ids.getResourceId(i, 0);
			int imageId = image_ids.getResourceId(i, 0);
			// Inflated without a parent; the adapter attaches it to the ViewPager when the page is
			// instantiated.
			View v = inflater.inflate(id, null);
			ImageView imageView = (ImageView) v.findViewById(R.id.img_viewpager);

			// The converted bitmap is kept in arrBit as well as shown, so onDestroy can recycle
			// it.
			arrBit.add(i,
					BitmapTool.bitmap2Bitmap((BitmapFactory.decodeResource(
							context.getResources(), imageId))));
			imageView.setImageBitmap(arrBit.get(i));
			pagers.add(v);
		}

		viewPager.setAdapter(adapter);
		// Each selected page calls initDianDian, which moves the highlighted dot.
		viewPager.setOnPageChangeListener(pageChangeListener);

		initDianDian();

		loginbtn = (Button) findViewById(R.id.main_start_login_btn);
		register = (Button) findViewById(R.id.main_start_register_btn);
		main_login_or_register_provision = (TextView) findViewById(R.id.main_login_or_register_provision);
		main_login_or_register_privacy = (TextView) findViewById(R.id.main_login_or_register_privacy);

		// setPaintFlags replaces the view's existing paint flags with the underline flag alone.
		main_login_or_register_provision.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		main_login_or_register_privacy.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);

		loginbtn.setOnClickListener(this);
		register.setOnClickListener(this);
		main_login_or_register_provision.setOnClickListener(this);
		main_login_or_register_privacy.setOnClickListener(this);
	}

	/** 初始化底部指示点 */
	private void initDianDian() {
		// Old dots are removed first, so calling this on every page change never stacks a second
		// row. Example with three pages and page 1 current: white, green, white.
		if (layout_yindao != null) {
			layout_yindao.removeAllViews();
		}
		if (page_ids != null) {
			LinearLayout.LayoutParams lp;
			for (int i = 0; i < page_ids.length(); i++) {
				Drawable drawable;
				// LayoutParams and margins take raw pixels: each dot is 20 by 20 px with 10 px on
				// each side.
				lp = new LinearLayout.LayoutParams(20, 20);
				if (i == viewPager.getCurrentItem()) {
					drawable = getResources().getDrawable(
							R.drawable.start_cirlce_green_bg);
				} else {
					drawable = getResources().getDrawable(
							R.drawable.start_cirlce_white_bg);
				}

				ImageView img = new ImageView(this);
				img.setImageDrawable(drawable);
				img.setScaleType(ImageView.ScaleType.CENTER_CROP);
				lp.rightMargin = 10;
				lp.leftMargin = 10;
				lp.gravity = android.view.Gravity.CENTER_VERTICAL;
				img.setLayoutParams(lp);
				layout_yindao.addView(img);
			}
		}
	}

	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		// Rebuilds every dot rather than toggling just the two that changed.
		public void onPageSelected(int index) {
			initDianDian();
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageScrollStateChanged(int arg0) {
		}

	};

	/** 界面显示的时候设置BendiApp对象 */
	@Override
	protected void onResume() {
		super.onResume();
		app = (BendiApp) getApplication();
		// The application object is fetched and given this screen's handler each time the screen
		// resumes.
		app.addHandler(handler);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null checks and the isRecycled test keep anything from being released twice.
		if (page_ids != null) {
			page_ids.recycle();
			page_ids = null;
		}
		if (image_ids != null) {
			image_ids.recycle();
			image_ids = null;
		}
		if (arrBit != null) {
			for (Bitmap b : arrBit) {
				if (b != null) {
					if (!b.isRecycled()) {
						b.recycle();
					}
				}
			}
		}
	}

	public void finish() {
		super.finish();
	}

	/**
	 * Serves prebuilt page views from a fixed list instead of creating them, so ViewPager gets the
	 * same view object each time it asks for a position.
	 */
	public class StartViewPagerAdapter extends PagerAdapter {

		private View currentView;

		@Override
		public int getItemPosition(Object object) {
			// POSITION_UNCHANGED tells ViewPager that no page ever moves or disappears, so
			// notifyDataSetChanged does not rebuild existing pages.
			return POSITION_UNCHANGED;
		}

		private List<View> mListViews;

		public StartViewPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;// 构造方法，参数是页卡
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View collection, int position) {// 这个方法用来实例化页卡
			((ViewPager) collection).addView(mListViews.get(position), 0);// 添加页卡
			currentView = mListViews.get(position);
			// The page view itself is the key object, which is why isViewFromObject compares by
			// identity.
			return mListViews.get(position);
		}

		public void startUpdate(View arg0) {
		}

		/**
		 * Only detaches the view; it stays in mListViews, so instantiateItem can add it back
		 * later.
		 */
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView(mListViews.get(position));
		}

		public void finishUpdate(View arg0) {
		}

		public boolean isViewFromObject(View view, Object object) {// 来判断是否由对象生成界面
			return (view == object);
		}

		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		public Parcelable saveState() {
			return null;
		}

	}

	@Override
	public void onClick(View v) {

		// The whole click is skipped when isFastDoubleClick(800) returns true.
		if (!CommonTool.isFastDoubleClick(800)) {
			SysConfig sysConfig = (SysConfig) SysConfigTool.getSysConfig();
			switch (v.getId()) {
			case R.id.main_start_login_btn:
				// Login and registration open only when isNetworkAvailable returns true; otherwise
				// a no-network toast is shown.
				if (CommonTool.isNetworkAvailable()) {
					Intent intent = new Intent("com.garretix.main.login");
					startActivity(intent);
				} else {
					CommonTool.showToast(context, getResources().getString(
							R.string.no_network_text));
				}
				break;
			case R.id.main_start_register_btn:
				if (CommonTool.isNetworkAvailable()) {
					Intent intent3 = new Intent("com.garretix.main.register");
					startActivity(intent3);
				} else {
					CommonTool.showToast(context, getResources().getString(
							R.string.no_network_text));
				}
				break;
			// The terms and privacy links both start the same auth_protocol screen and differ only
			// in the url and title extras.
			case R.id.main_login_or_register_provision:
				Intent intent1 = new Intent(
						"com.garretix.me.setting.auth_protocol");
				intent1.putExtra("url", UrlTools.getUrlTerms());
				intent1.putExtra(
						"title",
						getResources().getString(
								R.string.software_license_and_services_agreement));
				startActivity(intent1);
				break;
			case R.id.main_login_or_register_privacy:
				Intent intent2 = new Intent(
						"com.garretix.me.setting.auth_protocol");
				intent2.putExtra("url", UrlTools.getUrlPrivacy());
				intent2.putExtra("title",
						getResources().getString(R.string.privacy_policy));
				startActivity(intent2);
				break;

			default:
				break;
			}
		}
	}
}
