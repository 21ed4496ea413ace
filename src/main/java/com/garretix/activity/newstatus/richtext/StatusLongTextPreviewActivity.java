/*
 * Previews a long-text status before it is published. The HTML body from the "html" extra is
 * rendered in a WebView. The header is filled from a Status built locally from the "title" and
 * "pic" extras and the current user, and the cover photo is decoded from the Uri in the "url"
 * extra. onCreate binds the views first, then initData loads the HTML and builds the Status, and
 * bindStatus fills the header and calls loadPhoto. loadPhoto scales the cover to the screen width.
 */
package com.garretix.activity.newstatus.richtext;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.activity.main.BaseActivity;
import com.garretix.activity.newstatus.ImageFileUtils;
import com.garretix.entity.Status;
import com.garretix.entity.User;
import com.garretix.tools.DateTool;
import com.garretix.tools.ImageLoaderTool;
import com.garretix.tools.SysConfigTool;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.InputStream;

/**
 * 长文预览 
 */
public class StatusLongTextPreviewActivity extends BaseActivity {

    private int maxWidth = 1280;
    private int maxHeight = 1280;
    
	private SimpleDraweeView avatarView;
	private TextView titleText;
	private TextView followText;
	private TextView nameText;
	private TextView timeText;
	private ImageView locationIcon;
    private TextView distanceText;
	private View distanceLayout;
	
	private WebView htmlView;

	private SimpleDraweeView photoImage;
	
	private TextView topReadCountText;
	
	private TextView readCountText;
	private TextView praiseCountText;

	private TextView reportText;

	private View commentHeader;

	private TextView moreCommentsText;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.status_detail_longtext_header);
		// initViews must run before initData, because initData, bindStatus and loadPhoto write
		// into the view fields it assigns.
		initViews();
		initData();
	}

	private void initViews() {
		photoImage = (SimpleDraweeView) findViewById(R.id.photo);
		titleText = (TextView) findViewById(R.id.status_title);
		avatarView = (SimpleDraweeView) findViewById(R.id.avatar);
		nameText = (TextView) findViewById(R.id.tvName);
		timeText = (TextView) findViewById(R.id.tvTime);
		distanceText = (TextView) findViewById(R.id.tvDis);
		locationIcon = (ImageView) findViewById(R.id.location_imageView); 
		followText = (TextView) findViewById(R.id.tvFollow);
		htmlView = (WebView) findViewById(R.id.detail_html);
		moreCommentsText = (TextView) findViewById(R.id.tvMoreComments);
		distanceLayout = findViewById(R.id.distance_layout);
		topReadCountText = (TextView) findViewById(R.id.top_read_count);
		
		readCountText = (TextView) findViewById(R.id.read_count);
		praiseCountText = (TextView) findViewById(R.id.tv_praise_count);

		reportText = (TextView) findViewById(R.id.report);

		commentHeader = findViewById(R.id.comment_header);
		// The preview shows no comment header and no bottom bar.
		commentHeader.setVisibility(View.GONE);
		
		findViewById(R.id.bottom).setVisibility(View.GONE);
		
		findViewById(R.id.title_image_left).setVisibility(View.VISIBLE);
		// The back arrow is routed to onClick, which finishes the activity.
		findViewById(R.id.title_image_left).setOnClickListener(this);
	}

	private void initData() {
		WebSettings settings = htmlView.getSettings();
		// Resources the HTML refers to are taken from the WebView cache when present, otherwise
		// from the network.
		settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		settings.setDefaultTextEncodingName("UTF-8");
		final String html = getIntent().getStringExtra("html");
		if(!TextUtils.isEmpty(html)) {
			final String mimiType = "text/html";
			final String encoding = "UTF-8";
			// Newlines are stripped from the body before it is loaded.
			String newHtml = html.replaceAll("\n", "");
			newHtml = newHtml.replaceAll("'", "\'");
			// With the asset base URL, relative paths in the HTML resolve against the app's assets
			// folder.
			htmlView.loadDataWithBaseURL("file:///android_asset/", newHtml, mimiType, encoding, null);
		}
		
		final String pic = getIntent().getStringExtra("pic");
		// The Status exists only to feed bindStatus. Setting the creation time to now makes the
		// time label show the current moment.
		Status status = new Status();
		status.setPicture(pic);
		status.setSummary(getIntent().getStringExtra("title"));
		// If getUser returns null, bindStatus returns at once and leaves the header empty, and no
		// photo is loaded either.
		status.setUser(SysConfigTool.getUser());
		status.setCreatedTime(System.currentTimeMillis());
		status.setType(3);
		
		bindStatus(status);
		
	}
	
	private void bindStatus(final Status status) {
        User user = status.getUser();
        if (user == null) {
            return;
        }

        ImageLoaderTool.display(avatarView, user.getAvatar(), R.drawable.avatar_default, "_tiny", null);
        
        titleText.setText(status.getSummary());

        nameText.setText(user.getName());
        followText.setVisibility(View.GONE);
        
        // Milliseconds are divided by 1000 before DateTool gets them, and integer division drops
        // the remainder: 5,500 ms becomes 5.
        String readTime = DateTool.groupSettingDate((status.getCreatedTime() / 1000));
        timeText.setText(readTime);

        String topReadCount = "0";
        topReadCountText.setText(topReadCount);

        String readCount = "0";
        readCountText.setText(readCount);

        String praiseCount = "0";
        praiseCountText.setText(praiseCount);

        locationIcon.setImageResource(R.drawable.icon_poi_dis);
        
        distanceText.setTextColor(getResources().getColor(R.color.bendi_gray_text_light));
        distanceText.setText(getResources().getString(R.string.nearby));

        // The photo is loaded only from here, so it appears only when a user was found.
        loadPhoto();
	}

	private void loadPhoto() {
		Uri initialUri= (Uri) getIntent().getParcelableExtra("url");
		Bitmap photo = null;
		if (initialUri != null) {
			InputStream in = null;
			try {
				in = getContentResolver().openInputStream(initialUri);
				BitmapFactory.Options options=new BitmapFactory.Options();
				// A sample size of 2 halves each side, so a 2000x1500 image decodes as 1000x750.
				options.inSampleSize = 2;
				photo = BitmapFactory.decodeStream(in, null, options);
			} catch (Exception e) {
				// the photo stays empty
			} finally {
				// in is still null if opening the stream threw, and it is passed to closeQuietly
				// as it is.
				ImageFileUtils.closeQuietly(in);
			}
		}

		// nothing to size or show without a decoded photo
		if (photo == null) {
			return;
		}
		
		// The height is the screen width divided by width/height. A 1000x750 photo (ratio 1.333)
		// on a 1080-wide screen gets 1080x810, and a square photo gets 1080x1080.
		float ratio = ((float)photo.getWidth())/((float)photo.getHeight());
		if (ratio!=1) {
			android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(SysConfigTool.screenWith,(int)(SysConfigTool.screenWith/ratio));
			photoImage.setLayoutParams(params);
		} else {
			android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(SysConfigTool.screenWith,SysConfigTool.screenWith);
			photoImage.setLayoutParams(params);
		}			
		photoImage.setImageBitmap(photo);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.title_image_left:
			finish();
			break;
		default:
			break;
		}
	}
	

}
