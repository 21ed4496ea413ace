/*
 * Shows device images that are at least 720 px wide or high, newest first, three to a row, with a
 * camera button in the first slot unless the "msgsend" extra is set. A tap on a thumbnail, the
 * camera button or the "all pictures" button leads to CropImageActivity, which writes into a new
 * file in the app's pictures folder. Its result then either opens the new-status screen or is
 * handed back to the caller. In message-send mode a pick opens a big-image preview instead, and
 * the chosen File is returned. MediaStore lookups run on one single-thread pool and thumbnail
 * decodes on another, and decoded thumbnails are kept in an LruImageCache.
 */
package com.garretix.activity.main;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garretix.INDModules.crop.CropUtil;
import com.garretix.activity.newstatus.CropImageActivity;
import com.garretix.R;
import com.garretix.common.BendiApp;
import com.garretix.tools.CommonTool;
import com.garretix.tools.DateTool;
import com.garretix.tools.DeviceTool;
import com.garretix.tools.FileTool;
import com.garretix.tools.LruImageCache;
import com.garretix.tools.PhotoTool;
import com.garretix.tools.SysConfigTool;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PhotoChooseActivity extends BaseActivity implements MediaScannerConnection.OnScanCompletedListener {
	private TextView btnAllPics;
	private ContentResolver contentResolver;
	private ListView photoList;
	private LayoutInflater inflater;
	private Cursor cursor;
	private Drawable cameraDrawable;
	/**
	 * Source image of the current pick: the camera output file, the Uri returned by the gallery,
	 * or a file Uri built from a grid image's path. It is forwarded as "native_image".
	 */
	private Uri mPhotoOnSDCardUri;
	/**
	 * Set by startCropImage to the freshly created crop output file, and forwarded as "image" or
	 * as the result data.
	 */
	private Uri mPhotoCropedUri;
	private static final int ACTIVITY_PICKCAMERA_IMAGE = 1;
	public static final int ACTIVITY_CROP_GALLERY_IMAGE = 2;
	public static final int ACTIVITY_CROP_CAMERA_IMAGE = 3;
	private static final int ACTIVITY_PICKGALLERY_IMAGE = 4;
	private ImageButton cancel;
	private MyAdapter adapter;
	/**
	 * Has one thread, so thumbnail decodes run one at a time in the order bindImage submits them.
	 */
	private ExecutorService imgParseThreadPool = Executors.newFixedThreadPool(1);
	private LruImageCache imageCache;
	private boolean isChoose;
	/**
	 * Single worker for MediaStore queries, so that toStartCropOrPreview and onScanCompleted do
	 * not query on the UI thread.
	 */
	private ExecutorService threadPool = Executors.newFixedThreadPool(1);
	/**
	 * Holds the MediaStore _ID of the picked image. It starts from the "selectImageId" extra, is
	 * handed to the adapter and cleared in setAdapter, and is reset to null whenever a launched
	 * activity returns without RESULT_OK.
	 */
	private String selectImageId = null;
	/**
	 * Read from the "msgsend" extra. It routes picks to the preview and drops the camera slot from
	 * the grid.
	 */
	private boolean isMsgSend;
	private static final int MSG_SEND_PREVIEW_IMAGE = 0X5;
	/**
	 * The file last shown in the preview, returned in the "image" extra when the preview comes
	 * back OK.
	 */
	private File imageSendFile;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_choose_activity);

		init();
		// Registers the handler with the app, so that a FINISH_ACTIVITY message sent through it
		// closes this screen.
		BendiApp.getInstance().addHandler(handler);


	}

	/**
	 * 调手机自带相册进行选择图片
	 * 
	 * @param requestCode
	 *            ：startActivity的请求码
	 */
	private void doPickPhotoFromGallery(int requestCode) {
		try {
			// A null intent starts nothing, and any exception while starting shows the failure
			// toast instead.
			final Intent intent = FileTool.getPhotoPickIntent();
			if (intent != null) {
				startActivityForResult(intent, requestCode);
			}
		} catch (Exception e) {
			CommonTool.showToast(context, getResources().getString(R.string.obtain_pic_failure));
		}
	}


	public void onClick(View v) {

		// The whole handler is skipped when CommonTool.isFastDoubleClick(800) returns true.
		if (!CommonTool.isFastDoubleClick(800)) {
			final int id = v.getId();
			if(id == R.id.btnAllPics){
				doPickPhotoFromGallery(ACTIVITY_PICKGALLERY_IMAGE);
			}else if(id == R.id.cancel){
				finish();
			}else {
				// Grid slots are tagged in bindView: the camera slot with the Integer 0, and each
				// image slot with its MediaStore _ID as a String.
				Object tag = v.getTag();
				if (tag != null) {
					if (tag instanceof Integer) {
						int pos = (Integer) tag;
						if (pos == 0) {
							doTakePhoto();
						}else if(pos == 1){
							doPickPhotoFromGallery(ACTIVITY_PICKGALLERY_IMAGE);
						}
					} else if(tag instanceof String){
						selectImageId = (String) tag;
						toStartCropOrPreview(selectImageId);
					}
				}
			}
		}
	}

	/**
	 * Looks up the file path for the given _ID on threadPool. If the row exists and the file is
	 * still on disk, it previews the file in message-send mode or crops it otherwise; in every
	 * other case nothing happens.
	 */
	private void toStartCropOrPreview(final String selectImageId){
		threadPool.submit(new Runnable() {
			@Override
			public void run() {

				Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{
					MediaStore.Images.Media._ID,
					MediaStore.Images.Media.DATA,
				}, MediaStore.Images.Media._ID+"=?", new String[]{selectImageId}, null);
				int colPath = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				File file;
				if(cursor.moveToFirst()){
					String path = cursor.getString(colPath);
					file = new File(path);
					if(file != null && file.exists()){
						if(isMsgSend){
							showBigImg(file);
						}else{
							mPhotoOnSDCardUri = Uri.fromFile(file);
							startCropImage(mPhotoOnSDCardUri,ACTIVITY_CROP_GALLERY_IMAGE);
						}
					}
				}
				cursor.close();
			}
		});
	}

	/**
	 * Starts the preview by its action string; its result returns under MSG_SEND_PREVIEW_IMAGE.
	 */
	private void showBigImg(File file) {
		imageSendFile = file;
		Intent intent = new Intent("com.garretix.chat.big_image");
		intent.putExtra("msgsend", true);
		intent.putExtra("image", "file://" + file.getAbsolutePath());
		context.startActivityForResult(intent, MSG_SEND_PREVIEW_IMAGE);
	}

	protected void doTakePhoto() {
		try {
			// Launch camera to take photo
			final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			// The camera is started only when external storage is mounted. The output file is
			// created first, and its Uri is kept so that onActivityResult can crop it.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				File photoFile = PhotoTool.createImageFile();
				if(!photoFile.exists()){
					photoFile.createNewFile();
				}
				mPhotoOnSDCardUri = Uri.fromFile(photoFile);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoOnSDCardUri);
				startActivityForResult(intent,
						ACTIVITY_PICKCAMERA_IMAGE);
			} else {
				CommonTool.showToast(context, getResources().getString(R.string.SD_isExist));
			}

		} catch (final Exception e) {
			CommonTool.showToast(context, getResources().getString(R.string.obtain_pic_failure));
		}
	}

	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case BendiApp.FINISH_ACTIVITY:
					finish();
					break;
				default:
					break;
			}
		}
	};
	/**
	 * A result other than RESULT_OK clears the selection and ends the chain. Camera path: optional
	 * save when getSavephoto() is 1, then a crop under ACTIVITY_CROP_CAMERA_IMAGE, then
	 * newStatusActivity.
	 */
	protected void onActivityResult(final int requestCode, final int resultCode,
									final Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode != RESULT_OK){
			selectImageId = null;
			return;
		}
		switch (requestCode) {
			case ACTIVITY_PICKCAMERA_IMAGE: {
				if (mPhotoOnSDCardUri != null) {
					if(SysConfigTool.getSettings().getSavephoto() == 1){
						PhotoTool.save(mPhotoOnSDCardUri, context);
					}
					startCropImage(mPhotoOnSDCardUri,ACTIVITY_CROP_CAMERA_IMAGE);

				}
				break;
			}
			case ACTIVITY_PICKGALLERY_IMAGE: {
				if (data != null && data.getData() != null) {
					mPhotoOnSDCardUri = data.getData();
					// The file resolved from the picked Uri is used only by the message-send
					// branch.
					File pickImage = CropUtil.getFromMediaUri(getContentResolver(),mPhotoOnSDCardUri);
					if(!isMsgSend){
						startCropImage(mPhotoOnSDCardUri,ACTIVITY_CROP_GALLERY_IMAGE);
					}else{
						showBigImg(pickImage);
					}
				}
				break;
			}
			case ACTIVITY_CROP_GALLERY_IMAGE:{
				newStatusActivity();
				break;
			}
			case ACTIVITY_CROP_CAMERA_IMAGE: {
				newStatusActivity();
				break;
			}
			// 200980 is the request code newStatusActivity uses; that screen's result is passed
			// straight up to this screen's caller.
			case 200980: {
				setResult(resultCode, data);
				finish();
				break;
			}
			// The picked File is returned only if it still exists, but the screen finishes either
			// way.
			case MSG_SEND_PREVIEW_IMAGE: {
				if(imageSendFile != null && imageSendFile.exists()){

					Intent resulIntent = new Intent();
					resulIntent.putExtra("image", imageSendFile);
					setResult(RESULT_OK, resulIntent);
				}
				finish();
				break;
			}
		}
	}

	/**
	 * Keeps images whose width or height is at least the bound value and whose path does not
	 * contain "bendi". With the "720" arguments, a 1080x600 image passes and a 640x480 image is
	 * excluded.
	 */
	private String getSelectionSegment(){
			return "(" + MediaStore.Images.Media.WIDTH + ">=? or " + MediaStore.Images.Media.HEIGHT + ">=? ) and "+ MediaStore.Images.Media.DATA+ " NOT LIKE'%bendi%'";
	}

	public String[] getSelectionArgs(){
			// Bound in order to the two "?" placeholders of getSelectionSegment.
			return new String[]{"720","720"};
	}

	@Override
	public void onScanCompleted(final String path, final Uri uri) {
		threadPool.submit(new Runnable() {
			@Override
			public void run() {

				String selection = getSelectionSegment();
				String[] selectionArgs = getSelectionArgs();
				Cursor cursor = contentResolver.query(uri,new String[]{
					MediaStore.Images.Media._ID,
					MediaStore.Images.Media.DISPLAY_NAME,
					MediaStore.Images.Media.DATA,
					MediaStore.Images.Media.DATE_ADDED,
					MediaStore.Images.Media.WIDTH,
					MediaStore.Images.Media.HEIGHT
				}, selection, selectionArgs, null);
				if(cursor.moveToFirst()){
					int colId = cursor.getColumnIndex(MediaStore.Images.Media._ID);
					int colPath = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					selectImageId = cursor.getString(colId);
					newStatusActivity();
				}
				cursor.close();
			}
		});
	}

	/**
	 * When "choose" is true (the default), opens the new-status screen with the id and both Uris
	 * and waits under 200980. Otherwise it returns them to the caller, with the cropped Uri as the
	 * intent data, and finishes.
	 */
	private void newStatusActivity(){
		if(isChoose){
			Intent intent = new Intent("com.garretix.local.new_status");
			intent.putExtra("selectImageId", selectImageId);
			intent.putExtra("image", mPhotoCropedUri);
			intent.putExtra("native_image", mPhotoOnSDCardUri);
			startActivityForResult(intent, 200980);
		}else{
			Intent i = new Intent();
			i.putExtra("selectImageId", selectImageId);
			i.putExtra("native_image", mPhotoOnSDCardUri);
			i.setData(mPhotoCropedUri);
			setResult(RESULT_OK, i);
			finish();
		}

	}

	/**
	 * 剪切图片
	 */
	private void startCropImage(Uri data, int what) {

		File file;
		File cropedDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		file = new File(cropedDir, "IMG_" + DateTool.getCurrentTime() + ".jpg");
		if (file != null && !file.exists()) {
			try {
				file.createNewFile();
				mPhotoCropedUri = Uri.fromFile(file);
				Intent intent = new Intent(this, CropImageActivity.class);
				intent.setData(data);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, mPhotoCropedUri);
				startActivityForResult(intent, what);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * The arrays are static and shared by every row. bindView refills them on each call, so they
	 * hold only the views of the row bound last.
	 */
	static class ViewHolder {
		public static final ImageView[] imgs = new ImageView[3];
		public static final ImageView[] tags = new ImageView[3];
	}
	/**
	 * Needs the cursor from setCursor. A preselected id is handed to the adapter so its check mark
	 * shows, then cleared so it is not reused as a new pick.
	 */
	public void setAdapter() {
		adapter = new MyAdapter(this, cursor);
		photoList.setAdapter(adapter);
		if(!TextUtils.isEmpty(selectImageId)){
			adapter.setSelectImgId(selectImageId);
			selectImageId = null;
		}

	}

	public void setCursor() {
		String selection = getSelectionSegment();
		String[] selectionArgs = getSelectionArgs();
		// Sorted by DATE_ADDED descending, so the newest image is cursor row 0.
		cursor = contentResolver.query(	MediaStore.Images.Media.EXTERNAL_CONTENT_URI,new String[]{
			MediaStore.Images.Media._ID,
			MediaStore.Images.Media.DISPLAY_NAME,
			MediaStore.Images.Media.DATE_ADDED,
			MediaStore.Images.Media.WIDTH,
			MediaStore.Images.Media.HEIGHT
		},selection, selectionArgs, MediaStore.Images.Media.DATE_ADDED+" desc");
	}

	/**
	 * Each ListView row shows three cursor rows. getCount and getView are overridden to map row
	 * positions onto cursor positions.
	 */
	class MyAdapter extends CursorAdapter {

		int lineCount = 3;	// images per row
		/**
		 * Evaluated when the adapter is built, so isMsgSend has to be read before setAdapter runs.
		 */
		int functionCount = isMsgSend ? 0 : 1;	// leading slots used by the camera button
		Cursor cursor;
		int width;	// width and height of each image
		public String selectImgId;
		public MyAdapter(Context context, Cursor c) {
			super(context, c, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
			this.cursor = c;
			// Window width minus two 2-dip margins, split into three squares. For example, if 2
			// dip is 6 px, then (1080 - 12) / 3 = 356 px.
			width = DeviceTool.getWindowWidth() - CommonTool.dip2px(getApplicationContext(), 2)*2;
			width  = width / lineCount;
		}

		@Override
		public int getCount() {
			if (cursor == null) {
				return 0;
			}
			// Rows are ceil((images + camera slot)/3). For example, 7 images and the camera give 2
			// full rows plus 1 for the remainder, so 3 rows.
			int count =	(cursor.getCount()+functionCount)/lineCount;
			int yushu = (cursor.getCount()+functionCount)%lineCount;
			if(yushu>0){// a partial last row still needs a line
				count++;
			}
			// An empty result still yields the camera button's row; message-send mode, which has
			// no camera button, gets none.
			if(count == 0 && !isMsgSend){
				count++;
			}
			return count;
		}

		public void setSelectImgId(String id){
			this.selectImgId = id;
		}

		public String getSelectImgId(){
			return this.selectImgId;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (!mDataValid) {
				throw new IllegalStateException(
						"this should only be called when the cursor is valid");
			}
			// cursor position of the first image in this row
			int newPos = (position*lineCount)-functionCount;
			newPos= newPos<0?0:newPos;
			if (!mCursor.moveToPosition(newPos)) {
			}
			View v;
			if (convertView == null) {
				v = newView(mContext, mCursor, parent);
			} else {
				v = convertView;
			}
			bindView(v, mContext, mCursor);
			return v;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			ViewHolder.imgs[0] = (ImageView) view.findViewById(R.id.iv0);
			ViewHolder.imgs[1] = (ImageView) view.findViewById(R.id.iv1);
			ViewHolder.imgs[2] = (ImageView) view.findViewById(R.id.iv2);

			ViewHolder.tags[0] = (ImageView) view.findViewById(R.id.tag0);
			ViewHolder.tags[1] = (ImageView) view.findViewById(R.id.tag1);
			ViewHolder.tags[2] = (ImageView) view.findViewById(R.id.tag2);

			ViewHolder.imgs[0].setOnClickListener(PhotoChooseActivity.this);
			ViewHolder.imgs[1].setOnClickListener(PhotoChooseActivity.this);
			ViewHolder.imgs[2].setOnClickListener(PhotoChooseActivity.this);


			// With the camera slot present, cursor row 0 is bound only by list position 0.
			// lineIndex is the list row, e.g. cursor row 5 with the camera gives (5 + 1) / 3 = 2,
			// and bindImage uses it to skip decodes for rows scrolled away.
			int pos = cursor.getPosition();
			int colId = cursor.getColumnIndex(MediaStore.Images.Media._ID);
			int colPath = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			int lineIndex = (pos+functionCount) /lineCount;
			String[] imgIds =new String[3];
			if(!isMsgSend  && pos == 0){
				// first row: camera button in the first slot
				ViewHolder.imgs[0].setScaleType(ImageView.ScaleType.CENTER);

				// On an empty cursor, moveToPosition(0) fails and leaves the cursor after the last
				// row, so slots 1 and 2 are hidden and only the camera shows.
				if (!cursor.isAfterLast()) {
					imgIds[1] = cursor.getString(colId);
					ViewHolder.imgs[1].setVisibility(View.VISIBLE);
				}else{
					ViewHolder.imgs[1].setVisibility(View.GONE);
					imgIds[1] = null;
				}
				if (cursor.moveToNext()) {
					imgIds[2] = cursor.getString(colId);
					ViewHolder.imgs[2].setVisibility(View.VISIBLE);
				}else{
					ViewHolder.imgs[2].setVisibility(View.GONE);
					imgIds[2] = null;
				}
				for(int i=0;i<ViewHolder.imgs.length;i++){
					ImageView iv = ViewHolder.imgs[i];
					ImageView tag = ViewHolder.tags[i];
					// Every slot is forced to the square computed in the constructor on each bind,
					// whatever the recycled view held before.
					iv.getLayoutParams().width = width;
					iv.getLayoutParams().height = width;
					if(i == 0){
						iv.setImageDrawable(cameraDrawable);
						// The Integer tag 0 is what onClick reads to start the camera.
						iv.setTag(i);
						tag.setVisibility(View.GONE);
						iv.setBackgroundResource(R.drawable.bendi_image_selecter_noconner);
					}else{
						if(iv.getVisibility() == View.VISIBLE){
							if(imgIds[i] != null){
								iv.setTag(imgIds[i]);
								bindImage(iv,imgIds[i],lineIndex);
								if(!TextUtils.isEmpty(imgIds[i]) && TextUtils.equals(imgIds[i], selectImgId)){
									tag.setVisibility(View.VISIBLE);
								}else{
									tag.setVisibility(View.GONE);
								}
							}
						}
					}
				}
			}else{
				// Rows without the camera show three consecutive cursor rows, and each slot with
				// no cursor row left is hidden.
				ViewHolder.imgs[0].setScaleType(ImageView.ScaleType.CENTER_CROP);
					imgIds[0] = cursor.getString(colId);
					ViewHolder.imgs[0].setVisibility(View.VISIBLE);
					if (cursor.moveToNext()) {
						imgIds[1] = cursor.getString(colId);
						ViewHolder.imgs[1].setVisibility(View.VISIBLE);
					}else{
						ViewHolder.imgs[1].setVisibility(View.GONE);
						imgIds[1] = null;
					}
					if (cursor.moveToNext()) {
						imgIds[2] = cursor.getString(colId);
						ViewHolder.imgs[2].setVisibility(View.VISIBLE);
					}else{
						ViewHolder.imgs[2].setVisibility(View.GONE);
						imgIds[2] = null;
					}
					for(int i=0;i<ViewHolder.imgs.length;i++){
						ImageView iv = ViewHolder.imgs[i];
						ImageView tag = ViewHolder.tags[i];
						iv.getLayoutParams().width = width;
						iv.getLayoutParams().height = width;
						if(iv.getVisibility() == View.VISIBLE){
							if(imgIds[i] != null){
								iv.setTag(imgIds[i]);
								bindImage(iv, imgIds[i], lineIndex);
								if(TextUtils.equals(imgIds[i], selectImgId)){
									tag.setVisibility(View.VISIBLE);
								}else{
									tag.setVisibility(View.GONE);
								}
							}else{
								iv.setVisibility(View.GONE);
							}
						}
					}
				}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return inflater.inflate(R.layout.new_status_item, null);
		}

		/**
		 * A cache hit is shown at once. On a miss the placeholder is shown and a decode is queued,
		 * which is skipped if the row is no longer within one row of the visible range by the time
		 * it runs. The result is posted to a Handler created here on the UI thread, and it is
		 * applied only if the view's tag still equals this id, so a recycled view keeps its newer
		 * image.
		 */
		private void bindImage(final ImageView iv,final String imgId, final int lineIndex) {
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					try {
						String tag = ""+iv.getTag();
						if (TextUtils.equals(imgId, tag)) {
							iv.setImageBitmap((Bitmap) msg.obj);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
			Bitmap b = imageCache.getBitmap(imgId);
			if(b == null){
				iv.setImageResource(R.drawable.pictures_pick_placeholder);
				imgParseThreadPool.submit(new Runnable() {
					@Override
					public void run() {
						// only decode rows that are still (nearly) visible
						int startPos = photoList.getFirstVisiblePosition()-1;
						int endPos = photoList.getLastVisiblePosition()+1;
						if(startPos <= lineIndex && endPos >= lineIndex){
							BitmapFactory.Options options = new BitmapFactory.Options();
							options.inPreferredConfig = Bitmap.Config.RGB_565;
							options.inSampleSize = 3;
							options.inPurgeable = true;
							// The id string is the MediaStore _ID, so it parses as the integer id
							// that getThumbnail expects, and the mini thumbnail is decoded with
							// the options above.
							Bitmap b = MediaStore.Images.Thumbnails.getThumbnail(contentResolver, Integer.parseInt(imgId), MediaStore.Images.Thumbnails.MINI_KIND, options);
							imageCache.putBitmap(imgId, b);
							Message msg = handler.obtainMessage();
							msg.obj = b;
							handler.sendMessage(msg);
						}

					}
				});
			}else{
				iv.setImageBitmap(b);
			}

		}
	}	

	/**
	 * Flags are read before setAdapter because MyAdapter reads isMsgSend in its field initializer,
	 * and contentResolver is assigned before setCursor queries through it.
	 */
	private void init() {
		if(imageCache == null){
			imageCache = new LruImageCache();
		}
		// "choose" defaults to true, and then results go on to the new-status screen.
		isChoose = getIntent().getBooleanExtra("choose", true);
		isMsgSend = getIntent().getBooleanExtra("msgsend", false);
		inflater = LayoutInflater.from(this);
		cameraDrawable = getResources().getDrawable(R.drawable.bendi_take_photo);
		photoList = (ListView) findViewById(R.id.ivLV);
		btnAllPics = (TextView) findViewById(R.id.btnAllPics);
		cancel=(ImageButton) findViewById(R.id.cancel);
		cancel.setOnClickListener(this);
		btnAllPics.setOnClickListener(this);

		contentResolver = getContentResolver();
		// The id to show as already selected when the grid first appears.
		selectImageId = getIntent().getStringExtra("selectImageId");
		setCursor();
		setAdapter();

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	public void onPause() {
		super.onPause();
	}

	public void finish() {
		super.finish();
	}

	/**
	 * Drops references to the resolver, adapter, drawable and cache before the base class tears
	 * the screen down.
	 */
	protected void onDestroy() {
		contentResolver = null;
		adapter = null;
		cameraDrawable = null;
		imageCache = null;
		super.onDestroy();
	}


}
