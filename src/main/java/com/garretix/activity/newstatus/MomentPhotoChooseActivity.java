/*
 * Shows a three-column grid of device images from MediaStore, newest first, with a camera tile in
 * the first cell, and returns the image the user picks. Picking from the grid, the camera or the
 * system gallery puts the source image in cameraImageUri. In message-send mode the image goes to a
 * large-image preview screen and its File is returned. Otherwise it is cropped into a new file in
 * cropOutputUri. Each next step is chosen in onActivityResult by request code (1 camera, 2 and 3
 * crop, 4 gallery, 5 preview, 200980 new-status screen).
 */
package com.garretix.activity.newstatus;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.activity.main.BaseActivity;
import com.garretix.common.BendiApp;
import com.garretix.INDModules.crop.CropUtil;
import com.garretix.tools.SysConfigTool;
import com.garretix.tools.CommonTool;
import com.garretix.tools.DateTool;
import com.garretix.tools.DeviceTool;
import com.garretix.tools.FileTool;
import com.garretix.tools.ImageLoaderTool;
import com.garretix.tools.PhotoTool;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 获取本地图片列表
 */
public class MomentPhotoChooseActivity extends BaseActivity implements MediaScannerConnection.OnScanCompletedListener  {
	/**
	 * Index 0 is the camera tile and has only a "path"; every later entry has "image_id" and
	 * "path". The adapter shares this list, so grid positions match list indexes.
	 */
	private ArrayList<HashMap<String, String>> imageList;
	private ContentResolver contentResolver;
	private Cursor cursor;
	/**
	 * cameraImageUri is overwritten by a camera shot, a grid pick or a gallery pick, and is always
	 * returned as the "native_image" extra.
	 */
	private Uri cropOutputUri, cameraImageUri;// 裁切后的文件路径，拍照或选中的原始图片路径。默认为null
	private GridView gridView;
	private ImageAdapter adapter;
	private TextView allPicsButton;
	private ImageButton cancelButton;
	/**
	 * Starts from the "selectImageId" extra, is replaced by a grid pick or a scan result, and is
	 * reset to null whenever a child screen returns a non-OK result.
	 */
	private String selectedImageId = null;
	private File capturedFile;
	/**
	 * A single worker thread, so scan-completion queries run one at a time and off the caller's
	 * thread.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(1);
	/**
	 * chooseMode defaults to true and sendMessageMode to false when the intent omits the extras.
	 */
	private boolean sendMessageMode,chooseMode;// 消息主界面发送图片消息模式，发表动态界面选择图片模式

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moment_photo_choose_activity);
		initViews();
		// Registering the handler with the app lets a FINISH_ACTIVITY message close this screen
		// from elsewhere.
		BendiApp.getInstance().addHandler(handler);
		
	}

	private void initViews() {
		chooseMode = getIntent().getBooleanExtra("choose", true);
		sendMessageMode = getIntent().getBooleanExtra("msgsend", false);
		gridView = (GridView) findViewById(R.id.gvLV);
		allPicsButton = (TextView) findViewById(R.id.btnAllPics);
		cancelButton = (ImageButton)findViewById(R.id.cancel);
		cancelButton.setOnClickListener(this);
		allPicsButton.setOnClickListener(this);
		contentResolver = getContentResolver();
		selectedImageId = getIntent().getStringExtra("selectImageId");
		// queryImages must run first because it sets the cursor field that is read next. If that
		// cursor is null, imageList stays null and the adapter falls back to an empty list.
		queryImages();
		loadImagesFromCursor(cursor);
		adapter = new ImageAdapter(context, imageList);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is always the camera tile, because loadImagesFromCursor adds it
				// before any image row.
				if (position == 0) {
					launchCamera();
				} else {
					selectedImageId = imageList.get(position).get("image_id");
					onImageChosen(imageList.get(position).get("path"));
				}
			}
		});
	}


	/**
	 * 查询本地图片列表。
	 */
	public void queryImages() {
		String selection = getSelection();
		String[] selectionArgs = getSelectionArgs();

		// The cursor is kept open in the field and is closed only in onDestroy.
		cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
			     new String[]{
			                    MediaStore.Images.Media._ID,
			                    MediaStore.Images.Media.DISPLAY_NAME,
			                    MediaStore.Images.Media.DATE_ADDED,
			                    MediaStore.Images.Media.WIDTH,
			                    MediaStore.Images.Media.DATA,
			                    MediaStore.Images.Media.HEIGHT},
			                    selection,
			                    selectionArgs, MediaStore.Images.ImageColumns.DATE_ADDED + " desc");
	}

	private void loadImagesFromCursor(Cursor cursor) {
		if (cursor != null) {
			if (null == imageList) {
				imageList = new ArrayList<HashMap<String, String>>();
			}

			// 添加相机
			HashMap<String, String> item0 = new HashMap<String, String>();
			item0.put("path", "drawable://2130837589");
			imageList.add(item0);

			int _idx = cursor.getColumnIndex(MediaStore.Images.Media._ID);
			int _pathIdx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			// Each row adds one entry, so the list size is the row count plus one.
			while (cursor.moveToNext()) {
				int origId = cursor.getInt(_idx);
				String imagePath = cursor.getString(_pathIdx);
				HashMap<String, String> item = new HashMap<String, String>();
				item.put("image_id", "" + origId);
				item.put("path", imagePath);
				imageList.add(item);
			}
		}
	}

	private String getSelection() {
		// Keeps images at least 720 px on either side. For example, 1080x600 passes through its
		// width, while 600x600 is left out. The LIKE pattern also drops any path that contains
		// "bendi" anywhere.
		return "(" + MediaStore.Images.Media.WIDTH + ">=? or " + MediaStore.Images.Media.HEIGHT + ">=? )"
				+ " and " + MediaStore.Images.Media.DATA+" NOT LIKE'%bendi%'";
	}

	public String[] getSelectionArgs() {
		return new String[] { "720", "720" };
	}

	@Override
	public void onClick(View v) {
		// Clicks that CommonTool.isFastDoubleClick(500L) reports as repeats are ignored.
		if(!CommonTool.isFastDoubleClick(500L)){
			int i = v.getId();
			if (i == R.id.btnAllPics) {
				// Request code 4 is handled by the gallery branch of onActivityResult.
				startGalleryPicker(4);
			} else if(i==R.id.cancel){
				finish();
			}
		}
	}

	private void startGalleryPicker(int REQUEST_CODE) {
		try {
			Intent intent = FileTool.getPhotoPickIntent();
			// If FileTool returns no intent, nothing happens and no message is shown.
			if(intent != null)
				startActivityForResult(intent, REQUEST_CODE);
		}catch (Exception e){
			CommonTool.showToast(context,getResources().getString(R.string.obtain_pic_failure));
		}
	}


	protected void launchCamera() {
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			String storageState = Environment.getExternalStorageState();
			// The target file is created before the camera starts, so the camera app writes into
			// it through EXTRA_OUTPUT. The result comes back as request 1.
			if (storageState.equals(Environment.MEDIA_MOUNTED)) {
				File file = PhotoTool.createImageFile();
				if (!file.exists()) {
					file.createNewFile();
				}
				cameraImageUri = Uri.fromFile(file);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
				startActivityForResult(intent, 1);
			} else {
				CommonTool.showToast(context,getResources().getString(R.string.SD_isExist));
			}
		}catch (Exception e){
			CommonTool.showToast(context,getResources().getString(R.string.obtain_pic_failure));
		}
	}

	private void onImageChosen(final String path) {
		final File file = new File(path);
		// A path with no file on disk is silently ignored.
		if (file != null && file.exists()) {
			//消息主界面
			if(sendMessageMode){
				sendBigImage(file);
			}
			//发表动态界面
			else {
				// Storing the picked file here makes it the "native_image" returned later. The
				// crop reports back as request 2.
				cameraImageUri = Uri.fromFile(file);
				startCrop(cameraImageUri,2);
			}
		}
	}

	private void sendBigImage(final File file) {
		// Kept so the request 5 branch can return this File once the preview screen accepts it.
		capturedFile = file;
		Intent intent = new Intent("com.garretix.chat.big_image");
		intent.putExtra("msgsend", true);
		intent.putExtra("image", "file://" + file.getAbsolutePath());
		context.startActivityForResult(intent, 5);
	}
	
	private void deliverResult() {
		// In choose mode the result is forwarded to the new-status screen, whose own result is
		// relayed back under 200980. Otherwise the cropped URI is returned directly as the intent
		// data.
		if(chooseMode){
			Intent intent = new Intent("com.garretix.local.new_status");
			intent.putExtra("selectImageId", selectedImageId);
			intent.putExtra("image", cropOutputUri);
			intent.putExtra("native_image",cameraImageUri);
			startActivityForResult(intent, 200980);
		}
		else{
            Intent intent = new Intent();
            intent.putExtra("selectImageId", selectedImageId);
            intent.putExtra("native_image",cameraImageUri);
            intent.setData(cropOutputUri);
            //设置返回数据
        	setResult(RESULT_OK, intent);
        	finish();
		}
	}
	
	/**
	 * 裁剪图片
	 * @param uri
	 * @param requestCode 返回结果时使用的请求码
	 */
	private void startCrop(Uri uri,int requestCode) {
		File file = null;
		File fileDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		// The name is based on DateTool.getCurrentTime(). If a file with that name already exists,
		// no crop starts and cropOutputUri keeps its earlier value.
		file = new File(fileDir, "IMG_" + DateTool.getCurrentTime() + ".jpg");
		if (file != null && !file.exists()) 
		{
			try {
				file.createNewFile();
				cropOutputUri = Uri.fromFile(file);
				Intent intent = new Intent(this, CropImageActivity.class);
				intent.setData(uri);;
				intent.putExtra(MediaStore.EXTRA_OUTPUT, cropOutputUri);
				startActivityForResult(intent , requestCode);
			} catch (IOException e) {
				e.printStackTrace();
				CommonTool.showToast(context,getResources().getString(R.string.obtain_pic_failure));
			}
		}
	}

	@Override
	public void onScanCompleted(String path, final Uri uri) {
		// The scanned URI is queried with the same size and path filter as the grid. A scanned
		// image that fails the filter gives an empty cursor, and nothing is delivered.
		executor.submit(new Runnable() {
			@Override
			public void run() {
				String selection = getSelection();
				String[] selectionArgs = getSelectionArgs();
				Cursor cursor = contentResolver.query(uri,
						new String[] { MediaStore.Images.Media._ID,
								MediaStore.Images.Media.DISPLAY_NAME,
								MediaStore.Images.Media.DATA,
								MediaStore.Images.Media.DATE_ADDED,
								MediaStore.Images.Media.WIDTH,
								MediaStore.Images.Media.HEIGHT }, selection, selectionArgs, null);
				// 得到图片的相关信息
				if (cursor.moveToFirst()) {
					int _idx = cursor.getColumnIndex(MediaStore.Images.Media._ID);
					int _pathIdx = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					selectedImageId = cursor.getString(_idx);
					deliverResult();
				}
				cursor.close();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancel or failure from any child screen only clears the selection. The screen stays
		// open.
		if (resultCode != RESULT_OK) {
			selectedImageId = null;
			return;
		}
		switch (requestCode) {
			// Camera result: the shot is also saved when the savephoto setting is 1, then it is
			// cropped under request 3.
			case 1:
				//剪裁图片
				if(cameraImageUri!=null) {
					if(SysConfigTool.getSettings().getSavephoto()==1){
						PhotoTool.save(cameraImageUri, context);
					}
					startCrop(cameraImageUri,3);
				}
				break;
			// Requests 2 and 3 are both crop results and are handled the same way.
			case 2:
				deliverResult();
				break;
			case 3:
				deliverResult();
				break;
			case 4:
				if (data != null && data.getData() != null) {
					cameraImageUri = data.getData();
					// The resolved file is used only in message-send mode. Other modes crop the
					// content URI itself.
					File file = CropUtil.getFromMediaUri(contentResolver,cameraImageUri);
					if(!sendMessageMode) {
						startCrop(cameraImageUri,2);
					}else{
						sendBigImage(file);
					}
				}
				break;
			case 5:
				// The File is put in the result as a Serializable extra. The screen finishes even
				// when the file is gone, and then returns no result data.
				if (capturedFile != null && capturedFile.exists()) {
					Intent dataIntent = new Intent();
					dataIntent.putExtra("image", capturedFile);
					setResult(RESULT_OK, dataIntent);
				}
				finish();
				break;
			case 200980:
				// Passes the new-status screen's result and data back to whoever started this
				// screen.
				setResult(resultCode, data);
				finish();
				break;
			default:
				break;
		}
		
	}

	/**
	 * 本地图片Adapter（消息主界面发送图片、发表新动态选择图片时使用）
	 * 
	 */
	class ImageAdapter extends BaseAdapter {
		private ArrayList<HashMap<String, String>> images;
		private int itemSize;
		private Context context;

		public ImageAdapter(Context context, ArrayList<HashMap<String, String>> images) {
			this.images = images == null ? new ArrayList<HashMap<String, String>>() : images;
			this.context = context;
			// Each cell is square, one third of the window width after removing two 1dp gaps. For
			// example, a 1080 px window at density 3 gives 1080 - 2*3 = 1074, and 1074 / 3 = 358
			// px.
			itemSize = DeviceTool.getWindowWidth() - (CommonTool.dip2px(MomentPhotoChooseActivity.this.getApplicationContext(), 1.0F) * 2);
			itemSize = itemSize / 3;
		}

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public Object getItem(int location) {
			return images.get(location);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder finalHolder;
			if (convertView == null) {
				finalHolder = new ViewHolder();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.moment_photo_choose_gridview_list_item, null);
				finalHolder.imageView = (ImageView) convertView.findViewById(R.id.gridImage);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						itemSize, itemSize);
				convertView.setLayoutParams(params);
				convertView.setTag(finalHolder);
			} else {
				finalHolder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, String> imageItem = images.get(position);
			String path;
			if (position == 0) {
				finalHolder.imageView.setScaleType(ImageView.ScaleType.CENTER);
				path = imageItem.get("path");
			} else {
				finalHolder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				path = "file://" + imageItem.get("path");
			}

			// R.drawable.morentu is the placeholder while the image loads.
			ImageLoaderTool.displayLocalImg(finalHolder.imageView, path, R.drawable.morentu, false);
			return convertView;
		}

		class ViewHolder {
			ImageView imageView;
		}

	}
	
	 /**
	  * Created with the main thread's looper, so finish() runs on the UI thread when the app posts
	  * FINISH_ACTIVITY.
	  */
	 private Handler handler = new Handler()  {
         @Override
         public void handleMessage(Message msg) {
             switch (msg.what){
                 case BendiApp.FINISH_ACTIVITY:
                 	finish();
                     break;
                 default:
                     break;
             }
         }
     };

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The grid cursor stays open for the activity's whole life and is closed only here.
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
		contentResolver = null;
		adapter = null;
		imageList = null;
	}

}
