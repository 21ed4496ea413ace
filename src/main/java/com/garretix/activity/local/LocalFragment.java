/*
 * Hosts a three-page ViewPager (status, circle and notify pages) whose tab titles and underline
 * images follow the currentPage index. onCreateView inflates the pages and fills viewList.
 * onActivityCreated then builds the adapter and the LocalController that the page listener,
 * updateStatus, setUpdateCallback and scrollToTopAndRefresh depend on. Posting runs from a guide
 * dialog to a photo-choose activity, whose result extras are stored in fields and turned into a
 * NewStatus by doUpload. A Handler polls for new notifications and reschedules itself while the
 * fragment's view exists.
 */
package com.garretix.activity.local;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretix.INDModules.share.WeiboShare;
import com.garretix.R;
import com.garretix.activity.main.BaseFragment;
import com.garretix.activity.main.MainActivity.UpdateStatusCallback;
import com.garretix.adapter.FragmentViewPagerAdapter;
import com.garretix.controller.LocalController;
import com.garretix.entity.NewStatus;
import com.garretix.protocol.ProtocolManager;
import com.garretix.tools.CommonTool;
import com.garretix.tools.SysConfigTool;
import com.garretix.view.GuideDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocalFragment extends BaseFragment {
	
	/**
	 * NEW_STATUS is the request code for the photo-choose activity, and TIME is the 1000 ms delay
	 * before the first notification poll.
	 */
	private static final int NEW_STATUS = 0x111;
	private static final int NOTIFY_SUCCESS = 0x113;
	private static final int REFRESH_NOTIFY = 0x112;
	private static final int TIME = 1000;
	/**
	 * NOTIFY_GONE is public, and the handler is exposed through getHandler, so outside code can
	 * hide the badge by sending this what-code.
	 */
	public static final int NOTIFY_GONE = 0x114;
	private LocalController controller;
	private WeiboShare weboShare;
	private String newStatusImagePath;
	private String newStatusContent;
	private List<View> viewList;
	private View statusView;
	private View circleView;
	private View notifyView;
	private View newStatusView;
	private ViewPager viewPager;
	/**
	 * Tab index from 0 to 2. It lives on the fragment rather than the view, so a recreated view
	 * restores the last tab.
	 */
	private int currentPage = 0;
	private TextView localTitle;
	private TextView circleTitle;
	private TextView notifyTitle;
	private ImageView line1;
	private ImageView line2;
	private ImageView line3;
	private TextView notifyCount;
	private FragmentViewPagerAdapter adapter;

	/**
	 * Must be called before onActivityCreated, because the controller is built with whatever value
	 * is set at that point.
	 */
	public void setWeiboShare(WeiboShare weboShare) {
		this.weboShare = weboShare;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View localFragmentLayout = inflater.inflate(R.layout.local_fragment,container, false);
		initView(inflater, localFragmentLayout);
		
		localTitle.setOnClickListener(this);
		circleTitle.setOnClickListener(this);
		notifyTitle.setOnClickListener(this);
		
		setCurrentPage();
		
		// The list is reused across view recreation, so it is cleared first to avoid duplicate
		// pages. The order of adds fixes the indexes: 0 is status, 1 is circle and 2 is notify.
		if (null == viewList) {
			viewList = new ArrayList<View>();
		}
		viewList.clear();
		viewList.add(statusView);
		viewList.add(circleView);
		viewList.add(notifyView);
		
		viewPager.setOnPageChangeListener(onPageChangeListener);
		return localFragmentLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new FragmentViewPagerAdapter(viewList);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(currentPage);	
		// The controller is null until this runs, so every method that calls it needs
		// onActivityCreated to have run first.
		controller = new LocalController(context,weboShare);
		controller.initView(statusView, circleView, notifyView,newStatusView);
		controller.initStatus();
		// Starts the poll loop; later polls are scheduled from the NOTIFY_SUCCESS case.
		handler.sendEmptyMessageDelayed(REFRESH_NOTIFY, TIME);
	}

	@Override
	public void onDestroyView() {
		// Drops pending polls and replies so they cannot touch views that are gone. A reply
		// already in flight is still handled, but getView() is then null, so no new poll is
		// scheduled.
		handler.removeMessages(REFRESH_NOTIFY);
		handler.removeMessages(NOTIFY_SUCCESS);
		super.onDestroyView();
	}

	@Override
	public void onClick(View v) {
		// Ignores a tap that CommonTool reports as a fast repeat within 500 ms.
		if(CommonTool.isFastDoubleClick(500))
			return;
		switch (v.getId()) {
		case R.id.local_fragment_title_local:
			// A changed item makes the ViewPager call onPageSelected, which also reloads that
			// page's content through the controller.
			if(currentPage!=0){
				currentPage = 0;
				viewPager.setCurrentItem(currentPage);
				setCurrentPage();
			}
			break;
		case R.id.local_fragment_title_circle:
			if(currentPage!=1){
				currentPage = 1;
				viewPager.setCurrentItem(currentPage);
				setCurrentPage();
			}
			break;
		case R.id.local_fragment_title_notify:
			if(currentPage!=2){
				currentPage = 2;
				viewPager.setCurrentItem(currentPage);
				setCurrentPage();
			}
			break;
		}
	}

	OnPageChangeListener onPageChangeListener = new OnPageChangeListener() {
		@Override
		public void onPageSelected(int arg0) {
			// Every selection, whether by swipe or by tab tap, reloads the chosen page's data.
			currentPage = arg0;
			setCurrentPage();
			switch (currentPage) {
			case 0:
				controller.initStatus();
				break;
			case 1:
				controller.initCircle();
				break;
			case 2:
				controller.initNotify();
				break;
			default:
				break;
			}
		}
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}
		@Override
		public void onPageScrollStateChanged(int arg0) {}
	};

	@SuppressWarnings("deprecation")
	public void updateStatus() {
		// Once the controller reports too many pending new statuses, a toast is shown and the
		// guide dialog is not opened.
		if (controller.tooMoreNewStatus()) {
			CommonTool.showToast(context, getResources().getString(R.string.new_status_limit));
			return;
		}
		GuideDialog.show(context, new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				GuideDialog.dim();
				toPhotoChoose();
			}

		});
	}

	/**
	 * Wraps the caller's callback so the pager returns to the status page before the callback is
	 * forwarded.
	 */
	public void setUpdateCallback(final UpdateStatusCallback callback) {
		controller.setUpdateCallback(new UpdateStatusCallback() {

			@Override
			public void callback() {
				viewPager.setCurrentItem(0);
				callback.callback();
			}
		});

	}

	private void toPhotoChoose() {
		Intent intent = new Intent("com.garretix.local.photo_choose");
		startActivityForResult(intent, NEW_STATUS);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK. Missing extras fall back to 0 for the numbers and null for the
		// strings.
		if (null != data && -1 == resultCode) {
			newStatusImagePath = data.getStringExtra("image_path");
			newStatusContent = data.getStringExtra("content");
			latitude = data.getDoubleExtra("latitude", 0);
			longitude = data.getDoubleExtra("longitude", 0);
			conceal = data.getIntExtra("conceal", 0);
			areaId = data.getStringExtra("areaid");
			doUpload();
		}
	}
	/**
	 * These fields are filled by onActivityResult and read by doUpload.
	 */
	private double latitude;
	private double longitude;
	private int conceal;
	private String areaId;
	/**
	 * Returns null when the file cannot be opened, and BitmapFactory also yields null for
	 * undecodable data. The stream is closed in finally on both paths.
	 */
	public static Bitmap getLoacalBitmap(String url) {
		Bitmap bitmap;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(url);
			bitmap = BitmapFactory.decodeStream(fis);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			bitmap = null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	public void doUpload() {
		File file = new File(newStatusImagePath);
		// Only an existing image file produces a NewStatus; otherwise the user gets an error
		// toast.
		if (null != file && file.exists()) {
			NewStatus status = new NewStatus();
			status.setLatitude(latitude);
			status.setLongitude(longitude);
			status.setPicFile(file);
			status.setContent(newStatusContent);
			status.setPicture(newStatusImagePath);
			status.setConceal(conceal);
			status.setAreaID(areaId);
			controller.addNewStatus(status);
		} else {
			CommonTool.showToast(context, context.getResources().getString(R.string.error_to_select));
		}
	}

	public android.os.Handler getHandler() {
		return handler;
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_NOTIFY:
				// The request is given this handler and NOTIFY_SUCCESS, and the case below reads
				// the count from arg1.
				ProtocolManager.getUserNewNotifys(handler, NOTIFY_SUCCESS, SysConfigTool.getNewNotify());
				break;
			case NOTIFY_SUCCESS:
				// Negative counts are clamped to 0, so an arg1 of -3 hides the badge. Any positive
				// count only shows the badge; its text is not set here.
				int notCount = msg.arg1;
				if(notCount<0){
					notCount = 0;
				}
					if ( notCount==0) {
						notifyCount.setVisibility(View.GONE);
					}else {
						notifyCount.setVisibility(View.VISIBLE);
					}
				// poll again for new notifications
				handler.removeMessages(REFRESH_NOTIFY);
				// Removing REFRESH_NOTIFY first keeps at most one poll pending. After
				// onDestroyView, getView() returns null, which ends the loop.
				if (getView() != null) {
					handler.sendEmptyMessageDelayed(REFRESH_NOTIFY, NOTIFY_REFRESH_TIME);
				}
				break;
			case NOTIFY_GONE:
				if (notifyCount!=null) {
					notifyCount.setVisibility(View.GONE);
				}
				
			default:
				break;
			}
			
		}
	};
	
	/**
	 * 3*60*1000 = 180000 ms, so polls repeat every three minutes.
	 */
	private static final int NOTIFY_REFRESH_TIME = 3*60*1000;
	
	/**
	 * The enabled underline and the green title mark the selected tab. Indexes outside 0 to 2
	 * change nothing.
	 */
	private void setCurrentPage() {
		switch (currentPage) {
		case 0:
			line1.setEnabled(true);
			line2.setEnabled(false);
			line3.setEnabled(false);
			localTitle.setTextColor(getResources().getColor(R.color.bendi_green_bg));
			circleTitle.setTextColor(getResources().getColor(R.color.bendi_gray_text_tab));
			notifyTitle.setTextColor(getResources().getColor(R.color.bendi_gray_text_tab));
			break;
		case 1:
			line1.setEnabled(false);
			line2.setEnabled(true);
			line3.setEnabled(false);
			localTitle.setTextColor(getResources().getColor(R.color.bendi_gray_text_tab));
			circleTitle.setTextColor(getResources().getColor(R.color.bendi_green_bg));
			notifyTitle.setTextColor(getResources().getColor(R.color.bendi_gray_text_tab));
			break;
		case 2:
			line1.setEnabled(false);
			line2.setEnabled(false);
			line3.setEnabled(true);
			localTitle.setTextColor(getResources().getColor(R.color.bendi_gray_text_tab));
			circleTitle.setTextColor(getResources().getColor(R.color.bendi_gray_text_tab));
			notifyTitle.setTextColor(getResources().getColor(R.color.bendi_green_bg));
			break;
		default:
			break;
		}
	}

	public void scrollToTopAndRefresh() {
		// Reads the pager's own current item rather than the currentPage field.
		controller.scrollToTopAndRefresh(viewPager.getCurrentItem());
	}
	
	private void initView(LayoutInflater inflater, View localFragmentLayout) {
		// The pages are inflated without a parent because the adapter attaches them to the pager.
		circleView = inflater.inflate(R.layout.local_circle, null);
		notifyView = inflater.inflate(R.layout.local_notify, null);
		statusView = inflater.inflate(R.layout.local_status, null);
		newStatusView = inflater.inflate(R.layout.new_status_progress, null);
		localTitle = (TextView) localFragmentLayout.findViewById(R.id.local_fragment_title_local);
		circleTitle = (TextView) localFragmentLayout.findViewById(R.id.local_fragment_title_circle);
		notifyTitle = (TextView) localFragmentLayout.findViewById(R.id.local_fragment_title_notify);
		notifyCount = (TextView) localFragmentLayout.findViewById(R.id.local_fragment_notice_tv);
		line1 = (ImageView) localFragmentLayout.findViewById(R.id.local_fragment_title_line1);
		line2 = (ImageView) localFragmentLayout.findViewById(R.id.local_fragment_title_line2);
		line3 = (ImageView) localFragmentLayout.findViewById(R.id.local_fragment_title_line3);
		viewPager = (ViewPager) localFragmentLayout.findViewById(R.id.local_fragment_viewpager);
		// A limit of 2 keeps all three pages alive, so switching tabs never rebuilds a page.
		viewPager.setOffscreenPageLimit(2);
		
		
	}
}
