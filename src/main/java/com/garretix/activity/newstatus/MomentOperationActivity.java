/*
 * Hosts a full-screen picker with two swipeable pages, a gallery and a camera, under a bottom bar
 * of three tabs: the gallery tab on page 0, and the photo-mode and video-mode tabs, which both use
 * page 1. GalleryPanel drives both pages and reports back through panelListener, which moves the
 * tab highlight, changes the title and opens video editing. An image picked from the gallery or
 * shot with the camera goes to CropImageActivity under request 69905, and an edited video returns
 * under 69906. Either result then opens the new-status composer under 200980, whose OK result is
 * handed to this activity's caller before it finishes. imageSource, captureFile and imageUri carry
 * state across these asynchronous steps.
 */
package com.garretix.activity.newstatus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garretix.R;
import com.garretix.activity.main.BaseActivity;
import com.garretix.adapter.FragmentViewPagerAdapter;
import com.garretix.chat.GalleryPanel;
import com.garretix.tools.CacheUtils;
import com.garretix.tools.CommonTool;
import com.garretix.tools.DateTool;
import com.garretix.view.ConfirmDialog;
import com.commonsware.cwac.camera.CameraHost;
import com.commonsware.cwac.camera.CameraHost.FailureReason;
import com.commonsware.cwac.camera.e;
import com.commonsware.cwac.camera.g;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * @描述：朋友圈图片/视频相机Activity
 */
public class MomentOperationActivity extends BaseActivity implements
		com.commonsware.cwac.camera.a {
	/**
	 * Shown or hidden by the panel through setJumpBarVisibility.
	 */
	private LinearLayout jumpBar;
	private ViewPager viewPager;// page容器
	private FragmentViewPagerAdapter pagerAdapter;// 适配器
	private List<View> pageViews;// 各个页面
	private View galleryView;
	private View cameraView;
	/**
	 * Page index, 0 for gallery and 1 for camera; it is not the tab index, since tab 2 (video)
	 * also lives on page 1.
	 */
	private int currentPage = 0;

	private ImageView jumpLine1, jumpLine2, jumpLine3;// 界面跳转引导线：长条线，当前指向项被高亮显示；
	private RelativeLayout photoTabLayout, cameraTabLayout, videoTabLayout;
	private TextView photoTab, cameraTab, videoTab;// 界面跳转引导文字：当前指向文字会被高亮显示；

	private ImageButton backButton;
	private TextView titleView;
	private TextView collectionButton;

	private String titleText;// 标题
	/**
	 * Set only when a camera shot arrives, and read again by openNewStatusWithImage when
	 * imageSource is 1.
	 */
	private File captureFile;// 拍照文件
	/**
	 * The file the crop screen writes into; created in cropImage and sent to the composer as the
	 * "image" extra.
	 */
	private Uri imageUri;// 裁剪输出地址

	private GalleryPanel galleryPanel;
	/**
	 * Set just before each crop is started, so openNewStatusWithImage later knows which uncropped
	 * source to send along.
	 */
	private int imageSource = 0;// 照片来源 0 相册 1 相机
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 275:
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// The no-title feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);// 隐藏状态栏
		setContentView(R.layout.moment_operation_activity);
		// initViews must run first, because initPages uses the inflated page views and the
		// ViewPager it looks up.
		initViews();
		initPages();
	}

	/**
	 * 初始化Viewpager各个界面
	 */
	private void initPages() {
		if (pageViews == null) {
			pageViews = new ArrayList<View>();
		}
		// The list order fixes the page indices: gallery is 0 and camera is 1, matching the switch
		// in onPageSelected.
		pageViews.add(galleryView);
		pageViews.add(cameraView);

		viewPager.setOnPageChangeListener(pageChangeListener);
		pagerAdapter = new FragmentViewPagerAdapter(pageViews);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(currentPage);
		
		// The panel is given the same two page views the pager shows, so it fills them in
		// directly.
		galleryPanel=new GalleryPanel(context, panelListener, getFragmentManager());
		galleryPanel.setPages(galleryView, cameraView);
		galleryPanel.showGallery();
		
		updateTabs(currentPage);// 更新操作tab
	}

	/**
	 * 各页面监听器
	 */
	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int paramInt) {
			// Page 1 has no tab of its own: it is highlighted as photo (tab 1) or video (tab 2),
			// depending on the panel's camera mode, 0 meaning photo.
			currentPage = paramInt;
			updateTabs(currentPage);// 更新操作tab
			switch (currentPage) {
			case 0:
				galleryPanel.showGallery();
				updateTabs(currentPage);// 更新操作tab
				break;
			case 1:
				if(galleryPanel.getCameraMode()==0){
					galleryPanel.showPhotoMode();
					updateTabs(1);// 更新操作tab
				}else{
					galleryPanel.showVideoMode();
					updateTabs(2);// 更新操作tab
				}
				break;
			default:
				break;
			}
		}

		@Override
		public void onPageScrolled(int paramInt1, float paramFloat,
				int paramInt2) {
		}

		@Override
		public void onPageScrollStateChanged(int paramInt) {
		}
	};

	/**
	 * 注册各个控件
	 */
	private void initViews() {
		jumpBar = (LinearLayout) this.findViewById(R.id.moment_operation_jump);
		backButton = (ImageButton) this
				.findViewById(R.id.moment_operation_title_back);
		titleView = (TextView) this.findViewById(R.id.moment_operation_title);
		collectionButton = (TextView) this
				.findViewById(R.id.moment_operation_collection);
		viewPager = (ViewPager) this.findViewById(R.id.moment_operation_viewpager);

		// 引入页面
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		// Inflated with no parent, because the pager adapter attaches them.
		galleryView = layoutInflater.inflate(
				R.layout.moment_operation_gallery_view, null);
		cameraView = layoutInflater.inflate(
				R.layout.moment_operation_camera_view, null);

		// 注册底部导航栏
		jumpLine1 = (ImageView) this.findViewById(R.id.moment_operation_jump_line1);
		jumpLine2 = (ImageView) this.findViewById(R.id.moment_operation_jump_line2);
		jumpLine3 = (ImageView) this.findViewById(R.id.moment_operation_jump__line3);
		photoTabLayout = (RelativeLayout) this
				.findViewById(R.id.moment_operation_rl1);
		cameraTabLayout = (RelativeLayout) this
				.findViewById(R.id.moment_operation_rl2);
		videoTabLayout = (RelativeLayout) this
				.findViewById(R.id.moment_operation_rl3);
		photoTab = (TextView) this.findViewById(R.id.moment_operation_jump_photo);
		cameraTab = (TextView) this.findViewById(R.id.moment_operation_jump_camera);
		videoTab = (TextView) this.findViewById(R.id.moment_operation_jump_video);

		// 添加点击事件
		backButton.setOnClickListener(clickListener);
		collectionButton.setOnClickListener(clickListener);
		photoTabLayout.setOnClickListener(clickListener);
		cameraTabLayout.setOnClickListener(clickListener);
		videoTabLayout.setOnClickListener(clickListener);
		titleView.setOnClickListener(clickListener);
	}

	/**
	 * 点击事件监听器
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// A tap for which isFastDoubleClick(300L) returns true is dropped before any action.
			if(CommonTool.isFastDoubleClick(300L)){
				return;
			}
			
			switch (view.getId()) {
			case R.id.moment_operation_title_back:
				// Leaving with recorded videos first asks whether to clear them; with none, the
				// activity just closes.
				if(galleryPanel.getVideoCount()>0){
					ConfirmDialog.show(context, getResources().getString(R.string.whether_clear_video_list_hint),
							getResources().getString(R.string.whether_clear_video_list),
							confirmClearListener,cancelClearListener);
				}else{
					finish();
				}
				break;
			case R.id.moment_operation_collection:
				// Marks the gallery as the source, so the composer later gets the gallery Uri as
				// "native_image".
				imageSource = 0;
				cropImage(galleryPanel.getSelectedImageUri(), 69905);
				break;
			case R.id.moment_operation_rl1:
				if(currentPage!=0){
					currentPage = 0;
					viewPager.setCurrentItem(currentPage);
				}
				break;
			case R.id.moment_operation_rl2:
				// Photo and video tabs both land on page 1; the mode call then picks what the
				// camera page shows.
				currentPage = 1;
				viewPager.setCurrentItem(currentPage);
				galleryPanel.showPhotoMode();
				break;
			case R.id.moment_operation_rl3:
				currentPage = 1;
				viewPager.setCurrentItem(currentPage);
				galleryPanel.showVideoMode();
				break;
			case R.id.moment_operation_title:
				// The album list is offered only while the gallery page is showing.
				if(currentPage==0){
					galleryPanel.showAlbumList(titleView);
				}
				break;
			default:
				break;
			}
		}
	};
	private View.OnClickListener confirmClearListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View paramV) {
			ConfirmDialog.dismiss(context);
			// The video cache is cleared on a separate thread so that finish() runs at once,
			// without waiting for the deletion.
			new Thread(){
				public void run() {
					CacheUtils.clearVideoCache();
				};
			}.start();
			finish();
		}
	};
	private View.OnClickListener cancelClearListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View paramV) {
			ConfirmDialog.dismiss(context);
		}
	};
	
	private GalleryPanel.GalleryPanelListener panelListener=new GalleryPanel.GalleryPanelListener() {
		
		@Override
		public void onEvent(int paramInt) {
			// Events from the panel: 1 calls setExchangeCamera on the camera view, 69905 and 69906
			// highlight the photo and video tabs, and 69908 sends the recorded video to editing.
			switch (paramInt) {
			case 1:
				galleryPanel.getCameraView().setExchangeCamera();
				break;
			case 69905:
				updateTabs(1);// 更新操作tab
				break;
			case 69906:
				updateTabs(2);// 更新操作tab
				break;
			case 69908:
				Intent intent=new Intent("com.garretix.newstatus.momentoperation_video_editing");
				intent.putExtra("path", galleryPanel.getVideoPath());
				// Its OK result returns under request 69906 with "cover_path" and "video_path",
				// which onActivityResult passes to openNewStatusWithVideo.
				startActivityForResult(intent, 69906);
				break;
			default:
				break;
			}
		}
		
		@Override
		public void onTitleChanged(String paramString) {
			// The name is stored first, so getTitleText and later calls to updateTabs(0) show the
			// same title.
			setTitleText(paramString);
			titleView.setText(getTitleText());
		}
		
		@Override
		public void setJumpBarVisibility(int paramInt) {
			jumpBar.setVisibility(paramInt);
		}
	};

	/**
	 * 更新操作tab状态
	 * 
	 * @param position
	 */
	private void updateTabs(int position) {
		// Position is a tab index from 0 to 2; any other value changes nothing. For example, page
		// 1 in video mode gives position 2, which highlights only the third line and the video
		// label.
		switch (position) {
		case 0:
			jumpLine1.setEnabled(true);
			jumpLine2.setEnabled(false);
			jumpLine3.setEnabled(false);

			photoTab.setTextColor(getResources().getColor(
					R.color.mian_tab_text_high_light));
			cameraTab.setTextColor(getResources().getColor(
					R.color.mian_tab_text));
			videoTab.setTextColor(getResources().getColor(R.color.mian_tab_text));

			// Only the gallery tab shows the stored title, the sp_right_icon view and the
			// collection button; the camera tabs hide them and use fixed titles.
			titleView.setText(getTitleText());
			findViewById(R.id.sp_right_icon).setVisibility(View.VISIBLE);
			collectionButton.setVisibility(View.VISIBLE);
			break;
		case 1:
			jumpLine1.setEnabled(false);
			jumpLine2.setEnabled(true);
			jumpLine3.setEnabled(false);

			photoTab.setTextColor(getResources().getColor(R.color.mian_tab_text));
			cameraTab.setTextColor(getResources().getColor(
					R.color.mian_tab_text_high_light));
			videoTab.setTextColor(getResources().getColor(R.color.mian_tab_text));

			titleView.setText(getResources().getString(R.string.photo));
			findViewById(R.id.sp_right_icon).setVisibility(View.GONE);
			collectionButton.setVisibility(View.GONE);
			break;
		case 2:
			jumpLine1.setEnabled(false);
			jumpLine2.setEnabled(false);
			jumpLine3.setEnabled(true);

			photoTab.setTextColor(getResources().getColor(R.color.mian_tab_text));
			cameraTab.setTextColor(getResources().getColor(R.color.mian_tab_text));
			videoTab.setTextColor(getResources().getColor(
					R.color.mian_tab_text_high_light));
			
			titleView.setText(getResources().getString(R.string.video));
			findViewById(R.id.sp_right_icon).setVisibility(View.GONE);
			collectionButton.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	private void openNewStatusWithImage() {
		Intent intent = new Intent("com.garretix.local.new_status");
		intent.putExtra("image", imageUri);
		// The extra holds the Uri of the gallery pick or of the camera shot, as the composer reads it.
		if(imageSource == 0){
			intent.putExtra("native_image", galleryPanel.getSelectedImageUri());
		}else if(imageSource == 1){
			intent.putExtra("native_image", Uri.fromFile(captureFile));
		}
		startActivityForResult(intent, 200980);
	}
	
	/**
	 * The cover image path is sent both as "image" and as "native_image", since videos skip the
	 * crop step.
	 */
	private void openNewStatusWithVideo(String imagePath,String videoPath) {
		Intent intent = new Intent("com.garretix.local.new_status");
		intent.putExtra("image", Uri.parse(imagePath));
		intent.putExtra("native_image", Uri.parse(imagePath));
		intent.putExtra("video_path", videoPath);
		startActivityForResult(intent, 200980);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intentData) {
		super.onActivityResult(requestCode, resultCode, intentData);
		
		// Cancelled or failed results are ignored, so the user stays on the current page.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			// The crop finished and wrote to imageUri, so the composer can be opened with it.
			case 69905:
				openNewStatusWithImage();
				break;
			case 69906:
				openNewStatusWithVideo(intentData.getStringExtra("cover_path"),intentData.getStringExtra("video_path"));
				break;
			case 200980:
				// The composer's data, if any, is passed to this activity's caller; with OK, the
				// activity closes even when there is no data.
				if (intentData != null) {
					setResult(resultCode, intentData);
				}
				finish();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The panel's camera view is called on every resume and, in onPause, before super.onPause.
		galleryPanel.getCameraView().a();
	}
	
	@Override
	protected void onPause() {
		galleryPanel.getCameraView().c();
		super.onPause();
	}

	/**
	 * Supplies the CameraHost used by the library's camera view; a new PreviewCameraHost is built
	 * on each call.
	 */
	@Override
	public CameraHost a() {
		return (new PreviewCameraHost(this));
	}

	class PreviewCameraHost extends g {
		/**
		 * Filled by a(Parameters) from the parameters built by the superclass, and returned as-is
		 * by a(e, Parameters), which therefore yields null until a(Parameters) has run.
		 */
		private Camera.Size previewSize;

		public PreviewCameraHost(Context paramContext) {
			super(paramContext);
		}

		@Override
		public boolean a() {
			return (true);
		}

		@Override
		protected boolean b() {

			// Before the panel exists, this reports false, so the camera chosen in c() is the back
			// one.
			if (galleryPanel == null) {
				return false;
			} else {
				return galleryPanel.isFrontCamera();
			}
		}

		@Override
		public Size a(e paramE,
				Parameters paramParameters) {
			return previewSize;
		}

		@Override
		public Parameters a(Parameters paramParameters) {
			Parameters parameters = super.a(paramParameters);
			previewSize = parameters.getPreviewSize();
			return (parameters);
		}

		@Override
		public void a(e paramE,
				Bitmap paramBitmap) {
			// runOnUiThread is used so that the button change runs on the UI thread, whatever
			// thread delivers this callback.
			runOnUiThread(new Runnable() {

		        @Override
		        public void run() {
		            galleryPanel.getShutterButton().setEnabled(true);
		        }
		    });
		}

		@Override
		public void a(e paramE,
				byte[] paramArrayOfByte) {
			super.a(paramE, paramArrayOfByte);
			// The file comes from l() after the superclass has handled the bytes; a crop is
			// started only if that file exists.
			captureFile = l();

			imageSource = 1;
			if (captureFile.exists()) {
				cropImage(Uri.fromFile(captureFile), 69905);
			}
		}

		@Override
		public int c() {
			// Picks the first camera whose facing matches b(). For example, with back camera 0,
			// front camera 1 and b() true, index 0 is skipped and 1 is returned.
			int number = Camera.getNumberOfCameras();
			// 判断是否有摄像头
			if (number > 0) {
				CameraInfo cameraInfo = new CameraInfo();

				for (number = 0; number < Camera.getNumberOfCameras(); number++) {
					Camera.getCameraInfo(number, cameraInfo);
					if ((cameraInfo.facing == CameraInfo.CAMERA_FACING_BACK)
							&& (!b())) {
						// 使用后置摄像头
						return (number);
					} else if ((cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT)
							&& (b())) {
						// 使用前置摄像头
						return (number);
					}
				}

				// If cameras exist but none faces the wanted way, camera 0 is used.
				number = 0;
				return (number);
			} else {
				// -1 is returned when the device reports no cameras.
				number = -1;
				return (number);
			}
		}
		
		@Override
		public void onAutoFocus(boolean paramBoolean, Camera paramCamera) {
			super.onAutoFocus(paramBoolean, paramCamera);
			// The shutter button is re-enabled once autofocus completes, as it is after a(e,
			// Bitmap).
			galleryPanel.getShutterButton().setEnabled(true);
		}
		
		@Override
		public void a(FailureReason paramFailureReason) {
			super.a(paramFailureReason);
			// Shown after the superclass has handled the failure.
			Toast.makeText(MomentOperationActivity.this.context, "启动拍摄失败", Toast.LENGTH_LONG).show();
		}

	}
	
	// 裁剪图片
	private void cropImage(Uri uri, int request) {
		// A null source, such as a gallery with nothing selected, starts no crop.
		if (uri != null) {
			File captureFile = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
			// The name holds DateTool.getCurrentTime(); if a file with that name already exists,
			// the check below skips the crop.
			File file = new File(captureFile, "IMG_"
					+ DateTool.getCurrentTime() + ".jpg");
			if (file != null && !file.exists()) {
				try {
					file.createNewFile();
					// Set before the crop starts, because the composer reads imageUri once the
					// crop result comes back.
					imageUri = Uri.fromFile(file);
					
					Intent intent = new Intent(this, CropImageActivity.class);
					intent.setData(uri);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

					startActivityForResult(intent, request);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	};

	public String getTitleText() {
		// Before the panel reports an album name, the title defaults to the gallery string.
		if(titleText==null){
			titleText=getResources().getString(R.string.gallery);
		}
		return titleText;
	}

	/**
	 * 设置标题
	 * 
	 * @param titleText
	 *            the titleText to set
	 */
	public void setTitleText(String titleText) {
		this.titleText = titleText;
	}

	
}
