/*
 * Lets the user pick a cover frame for a recorded video. The video from the "path" extra plays in
 * a square, screen-wide view and loops. Ten exported frame images are shown in a horizontal list,
 * and the first frame is the default cover. Next returns RESULT_OK with video_path and cover_path.
 * The title back button and the hardware back key both clear the video cache and finish without
 * setting a result. setupFrames relies on initVideo having already set videoPath.
 */
package com.garretix.activity.newstatus.video;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.garretix.INDModules.it.sephiroth.android.library.widget.AdapterView;
import com.garretix.INDModules.it.sephiroth.android.library.widget.HListView;
import com.garretix.R;
import com.garretix.activity.main.BaseActivity;
import com.garretix.INDModules.crop.CropUtil;
import com.garretix.activity.newstatus.ImageFileUtils;
import com.garretix.adapter.FrameAdapter;
import com.garretix.tools.AppConfig2;
import com.garretix.tools.CacheUtils;
import com.garretix.tools.SysConfigTool;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class VideoEditingActivity extends BaseActivity implements View.OnClickListener {


	private ImageButton backButton;
	private TextView titleText;
	private TextView nextButton;
	private ImageView coverImage;
	private ImageView startImage;
	private VideoView videoView;
	private HListView frameList;
	private RelativeLayout videoLayout;
	private FrameAdapter frameAdapter;
	private List<String> framePaths;
	
	private String coverPath;
	
	private String videoPath;
	
	private View selectedView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moment_operation_video_show_activity);
		initViews();
		initVideo();
		setupFrames();
	}

	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.setting_title_back);
		nextButton = (TextView) findViewById(R.id.setting_title_right);
		titleText = (TextView) findViewById(R.id.setting_title_title);
		nextButton.setVisibility(View.VISIBLE);
		nextButton.setText(getResources().getString(R.string.next));
		
		videoView = (VideoView) findViewById(R.id.videoView);
		coverImage = (ImageView) findViewById(R.id.video_cover);
		startImage = (ImageView) findViewById(R.id.video_start);
		frameList = (HListView) findViewById(R.id.hlistview);
		videoLayout = (RelativeLayout) findViewById(R.id.video_rl);
		
		// One square params object is shared, so the cover image sits exactly over the video at
		// screen width by screen width.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(SysConfigTool.screenWith,SysConfigTool.screenWith);
		videoView.setLayoutParams(params);
		coverImage.setLayoutParams(params);
		
		// The strip is one fifth of the screen width plus 10 px high: a 1080 screen gives 226.
		frameList.getLayoutParams().height = SysConfigTool.screenWith/5 + 10;
		frameList.getLayoutParams().width = SysConfigTool.screenWith;
		
	}

	private void initVideo() {
		titleText.setText(getResources().getString(R.string.cover_choose));
		if (getIntent().getExtras()!=null) {
			// Without extras, videoPath stays null, and setupFrames then builds no frame list.
			videoPath = getIntent().getExtras().getString("path");
		}
		videoView.setVideoPath(videoPath);
		videoView.requestFocus();
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){

			@Override
			public void onCompletion(MediaPlayer mp) {
				// Restarting the player on completion makes the video loop.
				mp.start();
			}
			
		});
		videoLayout.setOnClickListener(this);
		backButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.setting_title_back:
			clearCache();
			finish();
			break;
		case R.id.setting_title_right:
			Intent res = new Intent();
			res.putExtra("video_path", videoPath);
			// coverPath holds the first frame unless a list item has been tapped since.
			res.putExtra("cover_path", coverPath);
			setResult(Activity.RESULT_OK, res);
			finish();
			break;
		case R.id.video_rl:
			// Tapping the video toggles playback. The cover hides on the first play and stays
			// hidden, and the start icon returns on pause.
			if (videoView.isPlaying()) {
				videoView.pause();
				startImage.setVisibility(View.VISIBLE);
			} else {
				videoView.start();
				coverImage.setVisibility(View.GONE);
				startImage.setVisibility(View.GONE);
			}
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key does the same as the title back button, including clearing the
		// cache.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			clearCache();
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void clearCache() {
		CacheUtils.clearVideoCache();
	}

	public void setupFrames() {
		if (videoPath != null) {
			framePaths = new ArrayList<String>();
			for (int i = 1; i <= 10; i++) {
				// The frame names run from export-1 to export-10, and the paths are built without
				// checking that the files exist.
				String previewUri = "file://" + VideoPaths.framesDir + "export-" + i + ".png";
				framePaths.add(previewUri);
			}
			coverPath = "file://" + VideoPaths.framesDir + "export-1.png";
			frameAdapter = new FrameAdapter(context,framePaths);
			frameList.setAdapter(frameAdapter);
			// decodeThumbnail returns null when decoding fails, and a null bitmap leaves the cover
			// empty.
			coverImage.setImageBitmap(decodeThumbnail(coverPath));
			
			frameList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// On the first tap there is no previous selection, so the tapped view itself
					// is grayed and then turned green.
					if (selectedView == null) {
						selectedView = view;
					}
					selectedView.setBackgroundColor(context.getResources().getColor(R.color.gray_bg));
		            selectedView = view;
		            selectedView.setBackgroundColor(context.getResources().getColor(R.color.bendi_green_bg));
					coverPath = (String) frameAdapter.getItem(position);
		            frameAdapter.setSelectedPosition(position);
					
				}
			});
		}
		
    }
	
	

	private Bitmap decodeThumbnail(String uri) {
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(Uri.parse(uri));
            BitmapFactory.Options options=new BitmapFactory.Options();
            // A sample size of 2 decodes the frame at half width and half height.
            options.inSampleSize = 2;
            bitmap = BitmapFactory.decodeStream(in, null, options);
            // The bitmap is rotated by its EXIF orientation. If this step throws, the unrotated
            // decoded bitmap is returned; if decoding itself failed, null is returned.
            bitmap = AppConfig2.rotateBitmap(ImageFileUtils.getExifRotation(CropUtil.getFromMediaUri(getContentResolver(), Uri.parse(uri))),bitmap);
        } catch (Exception e) {
        } finally {
            ImageFileUtils.closeQuietly(in);
        }
        return bitmap;
    }
}
