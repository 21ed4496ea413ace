/*
 * Compound view for a chat image sent by the other party. After XML inflation completes, it
 * inflates its own child layout and keeps references to the image, the loading overlay and the
 * overlay's label. setProgress drives that overlay while the image loads.
 */
package com.garretix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretix.R;

/**
 * 聊天界面图片控件（对方发送）
 * 
 */



public class ChattingImageOther extends RelativeLayout {

	private Context context;

	public ChattingImageOther(Context context) {
		super(context);
		this.context = context;
	}

	public ChattingImageOther(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

	}

	public ChattingImageOther(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The fields below stay null until this runs, so setProgress works only on instances
		// inflated from XML.
		create();
	}

	private void create() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.chatting_image_other_layout, this);

		imageView = (ImageView) findViewById(R.id.chat_item_other_image);
		textView = (TextView) findViewById(R.id.chatting_image_other_loading_tv);
		loadingRL = (RelativeLayout) findViewById(R.id.chatting_image_other_loading_rl);
		imageViewBg=(ImageView) findViewById(R.id.chat_item_other_image_bg);
		
		
		
	}


	private ImageView imageView;
	private RelativeLayout loadingRL;
	private TextView textView;
	private ImageView imageViewBg;

	public void setProgress(int value) {
		// Any value below 100 keeps the overlay visible with a percent label; for example, 7 shows
		// "7%". Reaching 100 hides it.
		if (value >= 100) {
			loadingRL.setVisibility(View.GONE);
		} else {
			loadingRL.setVisibility(View.VISIBLE);
			textView.setText(value + "%");
		}
		
	}

	public ImageView getImageView() {
		return imageView;
	}

	public void setImageView(ImageView imageView) {
		this.imageView = imageView;
	}

}
