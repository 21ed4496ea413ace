/*
 * Collects the pieces of a new status post (text, the picked image or video, the device location,
 * an optional area and a map-visibility flag) and returns them to the caller in a result Intent.
 * Text entry is watched so that typing @ or # opens a picker screen, and each picker's reply comes
 * back through onActivityResult and is inserted at the cursor. Location arrives asynchronously
 * through onLocationChanged, and an area is looked up from the image's EXIF coordinates through
 * the handler. Submitting checks network, login, location and image before finishing, and the
 * long-text path returns a rich-text post instead.
 */
package com.garretix.activity.newstatus;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.garretix.R;
import com.garretix.activity.main.BaseActivity;
import com.garretix.service.FollowApi;
import com.garretix.entity.AOI;
import com.garretix.entity.Area;
import com.garretix.entity.RichTextBase;
import com.garretix.entity.UserSettings;
import com.garretix.tools.AppConfig;
import com.garretix.tools.BitmapUtils;
import com.garretix.tools.ClickUtils;
import com.garretix.tools.CurrentLocation;
import com.garretix.tools.EmptyViewFactory;
import com.garretix.tools.ExifUtils;
import com.garretix.tools.KeyboardUtils;
import com.garretix.tools.StringUtils;
import com.garretix.view.DialogHelper;
import com.garretix.view.FaceRelativeLayout;
import com.garretix.view.MySwitch;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NewStatusActivity extends BaseActivity implements AMapLocationListener
{
	/**
	 * Set only by the AMapLocation callback; stays null until the first fix, which blocks
	 * submission.
	 */
	private AMapLocation location;
	private Uri imageUri;    // 默认照片uri
	private Uri nativeImageUri;    // 原图照片uri
	private TextView commitButton;
	private ImageButton cancelButton;
	private ImageView imageView;
	private EditText contentEdit;
	private MySwitch showInMapSwitch;
	private Bitmap thumbnail;
	/**
	 * Holds the stored conceal choice; the switch state is written back into it and saved in
	 * onDestroy.
	 */
	private UserSettings settings;    // 为了记住用户上次配置
	private ScrollView scrollView;
	private ImageButton atButton, tagButton;
	private CheckBox faceCheckBox;
	private FaceRelativeLayout faceLayout;

	private String selectImageId = null;   // 选中图片的id
	/**
	 * Passed as the upper bound to StringUtils.isLengthInRange on the trimmed text; outside that
	 * range the commit button is disabled, though typing is not blocked.
	 */
	private int maxLength = 10000;    // 限制字数为10000，但用户可以输入更多
	/**
	 * Width divided by height of the decoded thumbnail, sent with the result; stays 1 if decoding
	 * fails.
	 */
	private float aspect = 1.f;  // 图片宽高比
	private LinearLayout longTextLayout;  // 长微博布局

	private RelativeLayout markLayout;    // 圈子选择布局
	private ImageView markIcon;
	private TextView markText;
	private Area selectedArea;  // 选取的圈子
	private CurrentLocation loadingHelper;
	/**
	 * 0 for an image post, 1 when a video path was passed in; the rich-text result always sends 3.
	 */
	private int type = 0;  // 默认是图片微博
	private String videoPath;   // 视频片段路径

	// 用于判断键盘的高
	private int keyboardHeight;

	// 最近选择的圈子列表
	public static List<Area> areaHistory;

	/**
	 * Runs on the UI thread and serves three message codes: the area lookup reply, a delayed
	 * refocus of the text box, and the long-text notice.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Messages can arrive after teardown, so they are dropped once context is gone.
			if (context == null) {
				return;
			}
			switch (msg.what) {
				// Posted by FollowApi.requestAoi; the AOI is copied into an Area so it can be
				// shown and passed on like a user-chosen area.
				case 4375:   // 圈子查询结果
					AOI aoi = (AOI) msg.obj;
					if (aoi != null)
					{
						Area area = new Area();
						area.setId(aoi.getId());
						area.setName(aoi.getName());
						area.setLatitude(aoi.getLatitude());
						area.setLongitude(aoi.getLongitude());
						selectedArea = area;
						showArea(selectedArea);
					}
					break;
				// Sent 100 ms after any successful picker result so the text box regains focus.
				case 69907:
					EmptyViewFactory.focusEditText(contentEdit);
					break;
				// Sent 1 s after the keyboard opens; keyboardHeight positions the notice.
				case 18:   // 显示长微博提示
					EmptyViewFactory.showNotice(context, longTextLayout, R.drawable.notice_article, keyboardHeight);
					break;
				default:
					break;
			}
		}

		;
	};

	// 是否启动@和#的监听
	private boolean triggerEnabled = true;

	// 文本框监听器
	TextWatcher textWatcher = new TextWatcher()
	{
		// Cursor positions read at the end of each change and used to look at the character just
		// before the cursor.
		private int selectionStart;
		private int selectionEnd;
		// Remembers whether the last check passed, so the over-length toast appears only once per
		// valid-to-invalid change.
		private boolean wasValid;
		// True only when the latest change added characters while triggers are enabled, so
		// deleting back to an @ or # does not reopen a picker.
		private boolean insertedText = false;

		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

		}

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (triggerEnabled) {
				insertedText = count > 0;
			} else {
				insertedText = false;
			}
		}

		// Re-checks the length on every change to toggle the commit button, then opens a picker if
		// the character just typed is @ or #.
		public void afterTextChanged(Editable s) {
			selectionStart = contentEdit.getSelectionStart();
			selectionEnd = contentEdit.getSelectionEnd();
			String str = contentEdit.getText().toString().trim();
			if (StringUtils.isLengthInRange(str, 0, maxLength)) {
				wasValid = true;
				commitButton.setClickable(true);
				commitButton.setTextColor(getResources().getColor(R.color.bendi_green_text));
			} else {
				if (wasValid) {
					wasValid = false;
					// Empty text does not toast; it only disables the button when the range check
					// fails.
					if (!TextUtils.isEmpty(str)) {
						ClickUtils.showToast(context, getResources().getString(R.string.status_content_count));
					}
				}
				commitButton.setClickable(false);
				commitButton.setTextColor(getResources().getColor(R.color.bendi_gray_text));
			}

			if (s != null && !TextUtils.isEmpty(str)) {
				// The slice runs from one before the cursor to the selection end, so it equals "@"
				// or "#" only when the selection is collapsed; with text selected it is longer and
				// never matches.
				if (selectionStart > 0) {
					CharSequence charSequence = s.toString().subSequence(
						selectionStart - 1, selectionEnd);
					// Here the @ stays in the text, so the reply for request 69906 inserts only
					// the name.
					if (charSequence.equals("@") && insertedText) {
						Intent intent = new Intent("com.garretix.new_status.remind_person");
						startActivityForResult(intent, 69906);
					} else if (charSequence.equals("#") && insertedText) {
						// 去掉刚输入的#
						s.delete(selectionStart - 1, selectionStart);
						// The delete above re-enters this watcher with zero inserted characters,
						// so insertedText turns false and the picker is not launched twice; the
						// reply inserts "#" plus the tag.
						Intent intent = new Intent("com.garretix.new_status.add_tag");
						startActivityForResult(intent, 69908);
					}
				}
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_status_activity);
		initViews();
	}

	/**
	 * 发微薄完成并返回
	 */
	public void finishWithResult() {
		// Untrimmed text is kept as-is only when empty; otherwise it is trimmed and normalized by
		// StringUtils.
		String content = contentEdit.getText().toString();
		if (!TextUtils.isEmpty(content)) {
			content = StringUtils.normalizeContent(content.trim());
		}

		String areaId = null;
		if (selectedArea != null) {
			areaId = selectedArea.getId();
		}

		Intent intent = new Intent();
		intent.putExtra("content", content);
		// Callers reach this only after commitStatus has checked that imageUri and location are
		// set.
		intent.putExtra("image_path", imageUri.getPath());
		intent.putExtra("latitude", location.getLatitude());
		intent.putExtra("longitude", location.getLongitude());
		// The switch means "show on map", so checked sends conceal 0 and unchecked sends 1.
		intent.putExtra("conceal", showInMapSwitch.isChecked() ? 0 : 1);
		intent.putExtra("areaid", areaId);
		intent.putExtra("aspect", aspect);
		intent.putExtra("type", type);
		// Only video posts carry the clip path.
		if (type == 1) {
			intent.putExtra("video_path", videoPath);
		}
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 确定提交微博信息
	 */
	private void commitStatus() {
		// Checks run in order and each failure stops with a toast; a missing or zero coordinate
		// triggers a fresh location request instead of submitting.
		if (!ClickUtils.isNetworkAvailable()) {
			ClickUtils.showToast(context, getResources().getString(R.string.network_disable));
			return;
		}
		if (!AppConfig.isLoggedIn()) {
			ClickUtils.showToast(context, getResources().getString(R.string.please_login));
			return;
		}
		if (location == null || location.getLatitude() == 0 || location.getLongitude() == 0) {
			loadingHelper.requestLocation(this, true);
			ClickUtils.showLocationHint(context);
		} else if (imageUri == null) {
			ClickUtils.showToast(context, getResources().getString(R.string.select_picture));
		} else {
			finishWithResult();
		}
	}

	/**
	 * 富文本提交
	 */
	private void finishWithRichText(RichTextBase richTextBase) {
		// Same location rule as commitStatus, but no image check, because the cover path has just
		// been set as imageUri.
		if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0) {
			String content;
			if (!TextUtils.isEmpty(richTextBase.getTitle())) {
				content = StringUtils.normalizeContent(richTextBase.getTitle().trim());
			} else {
				content = richTextBase.getTitle();
			}

			String areaId = null;
			if (selectedArea != null) {
				areaId = selectedArea.getId();
			}

			Intent intent = new Intent();
			intent.putExtra("content", content);
			intent.putExtra("image_path", imageUri.getPath());
			intent.putExtra("latitude", location.getLatitude());
			intent.putExtra("longitude", location.getLongitude());
			intent.putExtra("conceal", showInMapSwitch.isChecked() ? 0 : 1);
			intent.putExtra("areaid", areaId);
			intent.putExtra("aspect", aspect);
			// Type 3 marks a rich-text post regardless of the type field.
			intent.putExtra("type", 3);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			loadingHelper.requestLocation(this, true);
			ClickUtils.showLocationHint(context);
		}
	}


	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onClick(View v) {
		// Taps within 300 ms of the previous one are ignored, so a double tap cannot launch two
		// screens or submit twice.
		if (ClickUtils.isFastClick(300L)) {
			return;
		}
		switch (v.getId()) {
			case R.id.cancel:
				confirmExit();
				break;
			case R.id.commit:
				commitStatus();
				break;
			case R.id.new_status_image:   // 跳转图片修改页面
				// The image can be opened for editing only after one has been supplied.
				if (imageUri != null) {
					Intent intent = new Intent("com.garretix.local.photo_change");
					intent.putExtra("uri", imageUri);
					intent.putExtra("selectImageId", selectImageId);
					intent.putExtra("type", type);
					intent.putExtra("video_path", videoPath);
					startActivity(intent);
				}
				break;
			case R.id.new_status_mark_ly:  // 点击添加圈子
				Intent intent = new Intent("com.garretix.area.choose_area");
				if (selectedArea != null) {
					intent.putExtra("area", selectedArea);
				}
				startActivityForResult(intent, 4374);
				break;
			case R.id.new_status_at: // 提到某人 @ 按钮
				// Re-enables @ and # detection, which a picker closed without a result turns off.
				triggerEnabled = true;
				Intent intentMentionedSomeone = new Intent("com.garretix.new_status.remind_person");
				startActivityForResult(intentMentionedSomeone, 69905);
				break;
			case R.id.new_status_jinghao: // 添加话题 # 按钮
				triggerEnabled = true;
				Intent intentTag = new Intent("com.garretix.new_status.add_tag");
				startActivityForResult(intentTag, 69908);
				break;
			case R.id.new_status_long_text:  // 发长微博
				Intent intent2 = new Intent("com.garretix.newstatus.rich_text_edit");
				intent2.putExtra("image", imageUri);
				intent2.putExtra("native_image", nativeImageUri);
				startActivityForResult(intent2, 4376);
				break;
			default:
				break;
		}
	}

	/**
	 * Results other than RESULT_OK are ignored, leaving the text and trigger flag unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			handler.sendEmptyMessageDelayed(69907, 100);
			switch (requestCode) {
				case 69905:
					// With no name returned, a plain @ is inserted while triggers are off so the
					// watcher does not reopen the picker.
					if (data == null) {
						triggerEnabled = false;
						EmptyViewFactory.insertText("@", contentEdit);
						break;
					}
					EmptyViewFactory.insertText("@" + data.getStringExtra("name") + " ", contentEdit);
					break;
				// Reply to the @ typed in the text box, which is already in the text, so only the
				// name and a space are added.
				case 69906:
					if (data != null) {
						EmptyViewFactory.insertText(data.getStringExtra("name") + " ",
							contentEdit);
					}
					break;
				case 69908:
					if (data == null) {
						triggerEnabled = false;
						EmptyViewFactory.insertText("#", contentEdit);
						break;
					}
					EmptyViewFactory.insertText("#" + data.getStringExtra("tag") + " ", contentEdit);
					break;
				case 4374:
					if (data != null) {
						selectedArea = (Area) data.getSerializableExtra("area");
						showArea(selectedArea);
					}
					break;

				// The cover path stands in for both image URIs so the thumbnail and aspect are
				// updated before the rich post is returned.
				case 4376:
					if (data != null) {
						Bundle b = data.getExtras();
						RichTextBase richTextBase = (RichTextBase) b.getSerializable("richText");
						if (richTextBase != null) {    // 以封面图作为图片
							imageUri = Uri.parse(richTextBase.getCoverPath());
							nativeImageUri = Uri.parse(richTextBase.getCoverPath());
							loadThumbnail();
							finishWithRichText(richTextBase);
						}
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 选择地区后，显示在主界面
	 */
	private void showArea(Area area) {
		// A null area resets the label and icon to their unselected look.
		if (area != null) {
			markText.setText(area.getName());
			markText.setTextColor(getResources().getColor(R.color.bendi_blue_text));
			markIcon.setImageResource(R.drawable.mark_area_h);
			// The area is moved to the front of the history only when the list already holds
			// entries; any older copy with the same id is removed first.
			if (areaHistory != null && areaHistory.size() > 0) {
				removeDuplicateArea(areaHistory, area);
				areaHistory.add(0, area);
			}
		} else {
			markText.setText(getResources().getString(R.string.new_status_mark));
			markText.setTextColor(getResources().getColor(R.color.bendi_gray_text_light));
			markIcon.setImageResource(R.drawable.mark_area);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open emoji panel without leaving; otherwise it asks before
		// discarding the post.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (faceLayout.getVisibility() == View.VISIBLE) {
				faceLayout.setVisibility(View.GONE);
				return false;
			} else {
				confirmExit();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 确定退出
	 */
	private void confirmExit() {
		DialogHelper.showConfirmDialog(context, getResources().getString(R.string.remind),
			getResources().getString(R.string.give_up_publishing_trends),
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!ClickUtils.isFastClick(800L)) {
						DialogHelper.dismiss(context);
						// Leaving still reports RESULT_OK, but with no data Intent, so a caller
						// must check for null data.
						setResult(RESULT_OK, null);
						finish();
					}
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!ClickUtils.isFastClick(800L)) {
						DialogHelper.dismiss(context);
					}
				}
			});
	}

	/**
	 * Requests a location before the views are bound so the fix can arrive while the user writes.
	 */
	private void initViews() {
		// 初始化定位服务
		if (loadingHelper == null) {
			loadingHelper = CurrentLocation.getInstance(NewStatusActivity.this);
		}
		// 请求一次定位
		loadingHelper.requestLocation(this, true);

		commitButton = (TextView) findViewById(R.id.commit);
		cancelButton = (ImageButton) findViewById(R.id.cancel);
		imageView = (ImageView) findViewById(R.id.new_status_image);

		contentEdit = (EditText) findViewById(R.id.new_status_tvContent);
		showInMapSwitch = (MySwitch) findViewById(R.id.tbShowInMap);
		scrollView = (ScrollView) findViewById(R.id.new_status_scroll);

		atButton = (ImageButton) findViewById(R.id.new_status_at);
		tagButton = (ImageButton) findViewById(R.id.new_status_jinghao);
		faceCheckBox = (CheckBox) findViewById(R.id.new_status_face);
		faceLayout = (FaceRelativeLayout) findViewById(R.id.new_status_face_content);
		longTextLayout = (LinearLayout) findViewById(R.id.new_status_long_text);

		faceLayout.setEditText(contentEdit);
		faceLayout.setInputFaceView(faceCheckBox);

		scrollView.fullScroll(View.FOCUS_DOWN);
		imageView.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		commitButton.setOnClickListener(this);
		atButton.setOnClickListener(this);
		tagButton.setOnClickListener(this);
		longTextLayout.setOnClickListener(this);

		// With no stored settings the switch starts off, so the post is concealed by default.
		settings = AppConfig.getUserSettings();
		if (settings != null) {
			showInMapSwitch.setChecked(settings.getConceal() == 0);
		} else {
			showInMapSwitch.setChecked(false);
		}

		// These four extras define the post; a non-null video path switches the screen to video
		// mode.
		imageUri = getIntent().getParcelableExtra("image");
		selectImageId = getIntent().getStringExtra("selectImageId");
		nativeImageUri = getIntent().getParcelableExtra("native_image");
		videoPath = getIntent().getStringExtra("video_path");
		if (videoPath != null) {   // 视频微博不支持长微博
			type = 1;
			longTextLayout.setVisibility(View.GONE);
		}
		loadThumbnail();

		contentEdit.addTextChangedListener(textWatcher);

		// 添加圈子选择
		markLayout = (RelativeLayout) findViewById(R.id.new_status_mark_ly);
		markIcon = (ImageView) findViewById(R.id.new_status_mark_image);
		markText = (TextView) findViewById(R.id.new_status_mark_tv);
		markLayout.setOnClickListener(this);

		// 根据照片的位置信息查找圈子
		areaHistory = new ArrayList<>();
		// Resets the static history to empty on each creation, then looks up an area from the
		// original image's coordinates.
		updateAreaFromImage(nativeImageUri);

		// 键盘弹出时视情况显示长微博提示，收起时取消提示
		KeyboardUtils.observeKeyboard(context, new KeyboardUtils.KeyboardListener() {
			// On show, the long-text notice is scheduled only for non-video posts when the setting
			// allows it; on hide, any notice is dismissed.
			@Override
			public void onKeyboardChanged(boolean keyboardShow) {
				if (keyboardShow) {
					if (AppConfig.isLongTextNoticeEnabled() && type != 1) {
						handler.sendEmptyMessageDelayed(18, 1000);
					}
				} else {
					EmptyViewFactory.dismiss();
				}
			}
		});

		// 获取键盘的高度
		tagButton.getViewTreeObserver().addOnGlobalLayoutListener(
			new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// Measuring stops once a height over 100 px has been recorded, since later
					// layouts would repeat the same work.
					if (keyboardHeight <= 100) {
						Rect r = new Rect();
						tagButton.getWindowVisibleDisplayFrame(r);
						int screenHeight = tagButton.getRootView().getHeight();
						// Root height minus visible frame height minus status bar gives the
						// keyboard height, e.g. a 1920 px root with a 1000 px visible frame and a
						// 75 px status bar gives 845.
						int heightDifference = screenHeight - (r.bottom - r.top);
						int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
						if (resourceId > 0) {
							heightDifference -= getResources().getDimensionPixelSize(resourceId);
						}
						// Differences of 100 px or less are treated as no keyboard and are not
						// stored.
						if (heightDifference > 100) {
							keyboardHeight = heightDifference;
						}
					}
				}
			});
	}

	/**
	 * 根据uri图片文件里的位置信息查询圈子
	 */
	private void updateAreaFromImage(Uri uri) {
		if (uri != null) {
			// Coordinates come from the EXIF data of the file at the URI path; no data leaves both
			// at zero.
			float[] latLng = ExifUtils.readLatLng(uri.getPath());
			double latitude = 0;
			double longitude = 0;
			if (latLng != null) {
				latitude = latLng[0];
				longitude = latLng[1];
			}
			// A zero in either coordinate counts as no position, and a previously chosen area is
			// cleared so it does not stay attached to the wrong photo.
			if (latitude == 0 || longitude == 0) {
				if (selectedArea != null) {
					selectedArea = null;
					markText.setText(getResources().getString(R.string.new_status_mark));
					markText.setTextColor(getResources().getColor(R.color.bendi_gray_text_light));
					markIcon.setImageResource(R.drawable.mark_area);
				}

			} else {
				// The reply arrives as message 4375 on the handler.
				FollowApi.requestAoi(handler, 4375, latitude, longitude);
			}
		}
	}

	/**
	 * 去重、更新最近圈子列表
	 */
	private List<Area> removeDuplicateArea(List<Area> list, Area area) {
		if (list == null) {
			list = new ArrayList<>();
		}
		Iterator<Area> iterator = list.iterator();
		Area areaItem;
		if (list != null && !list.isEmpty()) {
			while (iterator.hasNext()) {
				areaItem = (Area) iterator.next();
				// Matches by id only, so every entry for the same area is removed even if other
				// fields differ.
				if (areaItem.getId().equals(area.getId())) {
					iterator.remove();
				}
			}
		}
		return list;
	}

	/**
	 * 加载图片
	 */
	private void loadThumbnail() {
		try {
			// Decodes a sampled bitmap about 256 px wide, enough for the preview and for the
			// aspect ratio.
			int newWidth = 256;
			// 抽样读出缩略图
			thumbnail = BitmapUtils.decodeSampled(ImageFileUtils.openImage(getContentResolver(), imageUri), newWidth);

			if (thumbnail != null) {
				// Float division, e.g. a 256 x 192 thumbnail gives 1.333.
				aspect = (float) thumbnail.getWidth() / thumbnail.getHeight();
				imageView.setImageBitmap(thumbnail);
			}
		} catch (Exception e) {
			// Any decode or open failure is only logged; the previous thumbnail and aspect stay in
			// place.
			e.printStackTrace();
		}
	}


	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// Each new fix replaces the previous one; the other location callbacks do nothing.
		this.location = amapLocation;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Leaving the screen closes the emoji panel and unchecks its toggle so they stay in step.
		if (faceLayout.getVisibility() == View.VISIBLE) {
			faceLayout.setVisibility(View.GONE);
			if (faceCheckBox != null) {
				faceCheckBox.setChecked(false);
			}
		}
		EmptyViewFactory.dismiss();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The bitmap is recycled here, as nothing else holds it after the screen closes.
		if (thumbnail != null && !thumbnail.isRecycled()) {
			thumbnail.recycle();
		}
		//把当前用户选项存下并修改
		if (settings != null) {
			// Saves the switch state so the next post starts with the same visibility.
			settings.setConceal(showInMapSwitch.isChecked() ? 0 : 1);
			AppConfig.saveUserSettings(settings);
		}
		// The history is static, so it is emptied and dropped here rather than kept past this
		// screen.
		if (areaHistory != null) {
			areaHistory.clear();
			areaHistory = null;
		}
	}

}
