/*
 * Compound view for a chat image sent by the user. Once this view's own XML inflation finishes, it
 * inflates its child layout into itself and looks up the image, the loading overlay and the
 * overlay's percentage label. setProgress then shows or hides that overlay as the image loads.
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
 * 聊天界面图片控件（自己发送）
 * 
 */
public class ChattingImageMe extends RelativeLayout {
	private Context context;

	public ChattingImageMe(Context context) {
		super(context);
		this.context = context;

	}

	public ChattingImageMe(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

	}

	public ChattingImageMe(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;

	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The child views and fields exist only after this callback, which runs when the view is
		// inflated from XML. setProgress depends on those fields.
		create();
	}

	private void create() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.chatting_image_me_layout, this);
		imageView = (ImageView) findViewById(R.id.chat_item_me_image);
		textView = (TextView) findViewById(R.id.chatting_image_me_loading_tv);
		loadingRL = (RelativeLayout) findViewById(R.id.chatting_image_me_loading_rl);
		imageViewBg=(ImageView) findViewById(R.id.chat_item_me_image_bg);
	}

	private ImageView imageView;
	private TextView textView;
	private RelativeLayout loadingRL;
	private ImageView imageViewBg;

	public void setProgress(int value) {
		// A value of 100 or more hides the overlay; 42, for example, shows it with the text "42%".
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
