/*
 * Drives two pages of the moment camera screen: a gallery grid of device images read from
 * MediaStore, and a camera preview that takes photos or records MP4 clips. setPages must run
 * before any other method, since it finds the views, builds the grid adapter and camera preview,
 * wires the buttons and loads every image. imagePaths and selectedPath feed both the grid and the
 * large preview, while cameraMode, recording, recorder and videoPath decide what the shutter does
 * and whether "next" is offered. Stopping a recording keeps the file, saves ten frames and reports
 * through the listener.
 */
package com.garretix.chat;

import android.app.FragmentManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.activity.newstatus.video.VideoPaths;
import com.garretix.tools.ImageLoaderTool;
import com.commonsware.cwac.camera.CameraView;
import com.commonsware.cwac.camera.e;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * 朋友圈相机页的两个页面: 相册(本地图片网格, 按相册筛选, 选中一张预览)与相机(拍照或录像)。
 * 录完一段视频后截取 10 帧到 VideoPaths.framesDir, "下一步"交给监听者(69908)去编辑。
 */
public class GalleryPanel {

	/** 面板向相机页报告的事件 */
	public interface GalleryPanelListener {
		/** 1 切换前后摄像头; 69905 拍照模式; 69906 录像模式; 69908 编辑录好的视频 */
		void onEvent(int event);

		void onTitleChanged(String title);

		void setJumpBarVisibility(int visibility);
	}

	/** 相机预览, 可切换前后摄像头 */
	public class PanelCameraView extends CameraView {
		public PanelCameraView(Context context) {
			super(context);
		}

		/** 换到另一个摄像头: 关掉当前的再按新的朝向打开 */
		public void setExchangeCamera() {
			// Flips the panel's own facing flag, which isFrontCamera returns.
			frontCamera = !frontCamera;
			c();
			a();
		}
	}

	private static final int MODE_PHOTO = 0;
	private static final int MODE_VIDEO = 1;

	private Context context;
	private GalleryPanelListener listener;
	private View galleryView;
	private View cameraView;
	private ImageView previewImage;
	private GridView gridView;
	private ImageGridAdapter gridAdapter;
	private PanelCameraView cameraPreview;
	private View shutterButton;
	private TextView nextButton;
	private PopupWindow albumWindow;

	private List<String> imagePaths = new ArrayList<String>();
	private String selectedPath;
	private int cameraMode = MODE_PHOTO;
	private boolean frontCamera;
	private MediaRecorder recorder;
	private boolean recording;
	private String recordingPath;
	private String videoPath;
	private int videoCount;

	public GalleryPanel(Context context, GalleryPanelListener listener, FragmentManager fragmentManager) {
		this.context = context;
		this.listener = listener;
	}

	public void setPages(View gallery, View camera) {
		this.galleryView = gallery;
		this.cameraView = camera;
		previewImage = (ImageView) gallery.findViewById(R.id.photo);
		gridView = (GridView) gallery.findViewById(R.id.gvLV);
		gridAdapter = new ImageGridAdapter();
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				select(imagePaths.get(position));
			}
		});
		// Loads images from every album and selects the newest, so the preview is filled as soon
		// as the pages are set.
		loadImages(null);

		FrameLayout previewLayout = (FrameLayout) camera.findViewById(R.id.moment_operation_camera_preview);
		// The preview is created in code and stretched to fill the layout's frame.
		cameraPreview = new PanelCameraView(context);
		previewLayout.addView(cameraPreview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		shutterButton = camera.findViewById(R.id.moment_operation_shutter);
		shutterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onShutter();
			}
		});
		camera.findViewById(R.id.moment_operation_exchange).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switching cameras is refused mid-recording, while the recorder holds the
				// unlocked camera.
				if (!recording) {
					listener.onEvent(1);
				}
			}
		});
		nextButton = (TextView) camera.findViewById(R.id.moment_operation_video_next);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "Next" does nothing until a clip has been saved, and nothing while another one
				// is recording.
				if (!recording && videoPath != null) {
					listener.onEvent(69908);
				}
			}
		});
		// Stays hidden until showVideoMode or a finished recording shows it.
		nextButton.setVisibility(View.GONE);
	}

	public void showGallery() {
		// Leaving for the gallery stops any recording, so the clip is saved and the camera locked
		// again.
		stopRecording();
		listener.setJumpBarVisibility(View.VISIBLE);
	}

	public void showPhotoMode() {
		stopRecording();
		cameraMode = MODE_PHOTO;
		nextButton.setVisibility(View.GONE);
		listener.onEvent(69905);
	}

	public void showVideoMode() {
		cameraMode = MODE_VIDEO;
		// "Next" reappears only if a clip was saved earlier in this panel's life, e.g. when
		// returning to video mode from photo mode.
		nextButton.setVisibility(videoCount > 0 ? View.VISIBLE : View.GONE);
		listener.onEvent(69906);
	}

	/** 0 拍照, 1 录像 */
	public int getCameraMode() {
		return cameraMode;
	}

	public int getVideoCount() {
		return videoCount;
	}

	/** 最近录好的视频 */
	public String getVideoPath() {
		return videoPath;
	}

	/** 相册中选中的图片, 没有时为 null */
	public Uri getSelectedImageUri() {
		return selectedPath == null ? null : Uri.fromFile(new File(selectedPath));
	}

	public PanelCameraView getCameraView() {
		return cameraPreview;
	}

	public View getShutterButton() {
		return shutterButton;
	}

	public boolean isFrontCamera() {
		return frontCamera;
	}

	/**
	 * 在标题下弹出相册列表: 第一项是全部图片, 其余是各相册; 选一项后只显示它的图片并改标题。
	 */
	public void showAlbumList(View anchor) {
		// Index 0 is the "all images" entry, so each album sits one position after where
		// queryAlbums put it.
		final List<String> albums = new ArrayList<String>();
		albums.add(context.getResources().getString(R.string.gallery));
		albums.addAll(queryAlbums());
		ListView list = new ListView(context);
		list.setBackgroundColor(context.getResources().getColor(R.color.bendi_white));
		list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, albums));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (albumWindow != null) {
					albumWindow.dismiss();
				}
				// Position 0 loads without a filter; any other position filters by that album's
				// name.
				loadImages(position == 0 ? null : albums.get(position));
				listener.onTitleChanged(albums.get(position));
			}
		});
		// A focusable popup; with the background drawable set and outside touches allowed, a tap
		// outside dismisses it.
		albumWindow = new PopupWindow(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		albumWindow.setBackgroundDrawable(new ColorDrawable(0));
		albumWindow.setOutsideTouchable(true);
		albumWindow.showAsDropDown(anchor);
	}

	private void select(String path) {
		selectedPath = path;
		ImageLoaderTool.displayLocalImg(previewImage, path == null ? null : "file://" + path, R.drawable.bendi_gray_bg, false);
		// Redraws the grid so the green highlight moves to the new choice.
		gridAdapter.notifyDataSetChanged();
	}

	/** 本地图片, 新的在前; album 为 null 时取全部 */
	private void loadImages(String album) {
		// Cleared first so a failed query leaves an empty grid rather than the previous album's
		// images.
		imagePaths.clear();
		ContentResolver resolver = context.getContentResolver();
		// The album name must match BUCKET_DISPLAY_NAME exactly; a null selection and args return
		// every image.
		String selection = album == null ? null : MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?";
		String[] args = album == null ? null : new String[] { album };
		Cursor cursor = null;
		try {
			cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, selection, args,
					MediaStore.Images.Media.DATE_ADDED + " desc");
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(0);
				// Rows without a file path are skipped so the grid never holds an empty entry.
				if (!TextUtils.isEmpty(path)) {
					imagePaths.add(path);
				}
			}
		} catch (RuntimeException ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		gridAdapter.notifyDataSetChanged();
		// The newest image becomes selected, or nothing when the album is empty.
		select(imagePaths.isEmpty() ? null : imagePaths.get(0));
	}

	private List<String> queryAlbums() {
		// The set drops repeated bucket names while keeping first appearance; since rows come
		// newest first, albums end up ordered by their newest image.
		Set<String> albums = new LinkedHashSet<String>();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.BUCKET_DISPLAY_NAME }, null, null,
					MediaStore.Images.Media.DATE_ADDED + " desc");
			while (cursor != null && cursor.moveToNext()) {
				String name = cursor.getString(0);
				if (!TextUtils.isEmpty(name)) {
					albums.add(name);
				}
			}
		} catch (RuntimeException ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return new ArrayList<String>(albums);
	}

	private void onShutter() {
		// In video mode the shutter toggles: one tap starts recording, the next stops and saves.
		if (cameraMode == MODE_PHOTO) {
			// 拍完后由相机页的 host 重新启用
			shutterButton.setEnabled(false);
			cameraPreview.takePicture(new e(null));
		} else if (recording) {
			stopRecording();
		} else {
			startRecording();
		}
	}

	private void startRecording() {
		Camera camera = cameraPreview.j();
		// Without a Camera object the tap is ignored and recording stays false.
		if (camera == null) {
			return;
		}
		// The name is made unique by the current time in milliseconds and placed under
		// VideoPaths.videoDir.
		recordingPath = VideoPaths.videoDir + "VID_" + System.currentTimeMillis() + ".mp4";
		try {
			// The camera must be unlocked before MediaRecorder can use it; releaseRecorder locks
			// it again.
			camera.unlock();
			recorder = new MediaRecorder();
			recorder.setCamera(camera);
			// MediaRecorder needs its sources, then output format, then encoders and output file,
			// all before prepare and start; changing this order makes it throw.
			recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			recorder.setOutputFile(recordingPath);
			recorder.prepare();
			recorder.start();
			// Set only after start succeeds, so a failure leaves the panel in its non-recording
			// state.
			recording = true;
			listener.setJumpBarVisibility(View.GONE);
		} catch (Exception ex) {
			ex.printStackTrace();
			// On failure the recorder is released and the camera locked again so the preview can
			// keep using it.
			releaseRecorder(camera);
		}
	}

	private void stopRecording() {
		if (!recording) {
			return;
		}
		// Cleared before stop so a repeat call returns early even if stop throws.
		recording = false;
		try {
			// stop throws when no valid data was recorded; the file is then deleted so the exists
			// check below skips it.
			recorder.stop();
		} catch (RuntimeException ex) {
			ex.printStackTrace();
			new File(recordingPath).delete();
		}
		releaseRecorder(cameraPreview.j());
		listener.setJumpBarVisibility(View.VISIBLE);
		// Only a file that survived stop counts: it becomes videoPath, raises videoCount and has
		// its frames saved.
		if (new File(recordingPath).exists()) {
			videoPath = recordingPath;
			videoCount++;
			extractFrames(videoPath);
			nextButton.setVisibility(View.VISIBLE);
		}
	}

	private void releaseRecorder(Camera camera) {
		// Nulling the field lets the next startRecording build a fresh recorder.
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		if (camera != null) {
			try {
				// A lock failure is swallowed so release always completes.
				camera.lock();
			} catch (RuntimeException ignored) {
			}
		}
	}

	/** 均匀截取 10 帧, 存为 framesDir/export-1.png … export-10.png */
	private void extractFrames(String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			// A missing duration gives 0, so every frame is taken at the start of the clip.
			long ms = duration == null ? 0 : Long.parseLong(duration);
			for (int i = 1; i <= 10; i++) {
				// Times are in microseconds, spaced a tenth of the clip apart from 0; for a 5000
				// ms clip frame 3 is at 5000*1000*2/10 = 1,000,000 µs and frame 10 at 4,500,000
				// µs.
				Bitmap frame = retriever.getFrameAtTime(ms * 1000 * (i - 1) / 10);
				// A frame that cannot be decoded is skipped, leaving any earlier file with that
				// number in place.
				if (frame == null) {
					continue;
				}
				// Names repeat for each recording, so a new clip overwrites the previous clip's
				// frames.
				FileOutputStream out = new FileOutputStream(VideoPaths.framesDir + "export-" + i + ".png");
				frame.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				frame.recycle();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				retriever.release();
			} catch (Exception ignored) {
			}
		}
	}

	class ImageGridAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return imagePaths.size();
		}

		@Override
		public Object getItem(int position) {
			return imagePaths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView image;
			// Any convertView that is not an ImageView is replaced by a new cell.
			if (convertView instanceof ImageView) {
				image = (ImageView) convertView;
			} else {
				// Cells are square and a quarter of the screen width, e.g. 270 px on a 1080 px
				// wide screen.
				int size = context.getResources().getDisplayMetrics().widthPixels / 4;
				image = new ImageView(context);
				image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				image.setLayoutParams(new AbsListView.LayoutParams(size, size));
				image.setPadding(2, 2, 2, 2);
			}
			String path = imagePaths.get(position);
			// The selected path gets the green background, which shows as a 2 px border around the
			// padded image.
			image.setBackgroundColor(context.getResources().getColor(
					path.equals(selectedPath) ? R.color.bendi_green_bg : R.color.bendi_transparent));
			ImageLoaderTool.displayLocalImg(image, "file://" + path, R.drawable.bendi_gray_bg, false);
			return image;
		}
	}
}
