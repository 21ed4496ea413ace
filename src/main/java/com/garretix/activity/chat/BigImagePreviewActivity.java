/*
 * Shows one image full screen from the "image" extra. A "file:" address is decoded from disk at
 * screen width; any other address is reduced to an image id and loaded through ImageLoaderTool in
 * its "_large" form. The "msgsend" extra chooses between plain viewing, where ZoomImageView is
 * told a click may finish, and a confirm mode with a title bar whose send button returns
 * RESULT_OK. A long press offers saving the shown bitmap, refresh retries the load, and onDestroy
 * recycles the decoded bitmap and clears the view fields.
 */
package com.garretix.activity.chat;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.activity.main.BaseActivity;
import com.garretix.tools.BitmapTool;
import com.garretix.tools.CommonTool;
import com.garretix.tools.ImageLoaderTool;
import com.garretix.tools.PhotoTool;
import com.garretix.tools.SysConfigTool;
import com.garretix.view.LongConfirmDialog;
import com.garretix.view.ZoomImageView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

public class BigImagePreviewActivity extends BaseActivity {
	private ZoomImageView statusImage;
	private ProgressBar photoProgressBar;
	private ImageView refresh;
	/**
	 * Set only for file images; onDestroy recycles it.
	 */
	private Bitmap bigImage;
	private RelativeLayout titleRL;
	private ImageButton cancel;
	private TextView send;
	private String url;
	/**
	 * From the "msgsend" extra; true keeps the title bar with cancel and send visible.
	 */
	private boolean isMsgSend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.big_image_preview_activity);
		init();
	}

	private void init() {
		isMsgSend = getIntent().getBooleanExtra("msgsend", false);

		statusImage = (ZoomImageView) findViewById(R.id.photo_preview_iv);
		photoProgressBar = (ProgressBar) findViewById(R.id.photo_preview_progress);
		refresh = (ImageView) findViewById(R.id.photo_preview_refresh);
		titleRL = (RelativeLayout) findViewById(R.id.big_image_preview_title);
		cancel = (ImageButton) findViewById(R.id.big_image_preview_cancel);
		send = (TextView) findViewById(R.id.big_image_preview_send);

		if (!isMsgSend) {
			titleRL.setVisibility(View.GONE);
		}

		refresh.setOnClickListener(this);
		cancel.setOnClickListener(this);
		send.setOnClickListener(this);

		statusImage.setCallback(new ZoomImageView.ZoomImageCallback() {

			@Override
			public void callback() {
				finish();
			}

			@Override
			public boolean isClickFinish() {
				return !isMsgSend;
			}

			@Override
			public void longclick() {
				// A long press offers saving the shown bitmap to the gallery. Nothing is saved
				// unless the drawable is a BitmapDrawable.
				LongConfirmDialog.show(context, 1118481, getResources()
						.getString(R.string.preservation), null,
						new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								LongConfirmDialog.dismiss(context);

								if (!(statusImage.getDrawable() instanceof BitmapDrawable)) {
									return;
								}
								BitmapDrawable bitmapDrawable = (BitmapDrawable) statusImage
										.getDrawable();
								PhotoTool.saveImageToGallery(context,
										bitmapDrawable.getBitmap());
							}
						}, null);
			}
		});

		showPhoto();
	}

	private void showPhoto() {
		// The "image" extra must be present, since a null value throws at startsWith.
		url = getIntent().getStringExtra("image");

		if (url.startsWith("file:")) {
			showFileImage();
		} else {
			showNetImage();
		}
	}

	private void showFileImage() {
		// The path is the address with its first six characters removed; a missing file shows
		// photo_not_exists and closes the screen.
		File imageFile = new File(url.substring(6, url.length()));

		if ((imageFile != null) && imageFile.exists()) {
			// Decodes to the screen width, or to 1080 while SysConfigTool.screenWith is still 0.
			bigImage = BitmapTool.createImageThumbnail(imageFile,
					SysConfigTool.screenWith == 0 ? 1080
							: SysConfigTool.screenWith);
			statusImage.setImageBitmap(bigImage);
		} else {
			CommonTool.showToast(this,
					getResources().getString(R.string.photo_not_exists));
			finish();
		}
	}

	private void showNetImage() {
		// A built-in base is used until sysConfig is loaded, after which the configured image base
		// replaces it.
		String imageUrl = "http://img.example/";
		if (SysConfigTool.sysConfig != null) {
			imageUrl = SysConfigTool.sysConfig.getImage();
		}

		String id;
		// An address under the image base keeps everything after the base as the id; any other
		// keeps only its last path segment. Example: with base "H/", "H/ab/c_small" gives
		// "ab/c_small", and the suffix step then gives "ab/c".
		if (url.indexOf(imageUrl) != -1) {
			id = url.substring(imageUrl.length(), url.length());
		} else {
			String[] tmp = url.split("\\/");
			id = tmp[tmp.length - 1];
		}

		// 去除后缀
		int index = id.lastIndexOf("_");
		// Cuts at the last underscore only, so an id with none stays whole and "a_b_c" becomes
		// "a_b".
		if (index != -1) {
			id = id.substring(0, index);
		}

		// The loader gets the bare id, the default picture and the "_large" suffix; the listener
		// drives the progress bar and the refresh button.
		ImageLoaderTool.display(statusImage, id, R.drawable.dynamic_default_pic,
				"_large", new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// Clears the old picture so the spinner shows over an empty view while
						// loading.
						statusImage.setImageDrawable(null);
						photoProgressBar.setVisibility(View.VISIBLE);
						refresh.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// On failure the refresh button appears, and its click calls showPhoto
						// again.
						photoProgressBar.setVisibility(View.GONE);
						refresh.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						photoProgressBar.setVisibility(View.GONE);
						refresh.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if (context != null) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							photoProgressBar.setVisibility(View.GONE);
							refresh.setVisibility(View.GONE);
							// The bitmap is shown only when the view's tag equals the loaded
							// address; any other result is recycled instead of shown.
							String imageTag = (String) statusImage.getTag();
							if (TextUtils.equals(imageTag, imageUri) == true) {
								statusImage.setImageBitmap(loadedImage);
							} else {
								loadedImage.recycle();
							}
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Ignores a click that isFastDoubleClick(800) reports as coming too soon after the last
		// one.
		if (CommonTool.isFastDoubleClick(800)) {
			return;
		}
		switch (v.getId()) {
		case R.id.photo_preview_refresh:
			showPhoto();
			break;
		case R.id.big_image_preview_cancel:
			finish();
			break;
		case R.id.big_image_preview_send:
			// Only send finishes with RESULT_OK; cancel and every other way out leave the default
			// cancelled result.
			setResult(RESULT_OK);
			finish();
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void finish() {
		super.finish();
	}

	@Override
	protected void onDestroy() {
		// bigImage is null for network images. The exception is swallowed
		// so the fields are still cleared and super.onDestroy still runs.
		try {
			bigImage.recycle();
		} catch (Exception e) {
		} finally {
			bigImage = null;
			titleRL = null;
			photoProgressBar = null;
			cancel = null;
			send = null;
			url = null;
			statusImage = null;
			refresh = null;
			super.onDestroy();
		}
	}

}
