// Stand-in for Fresco SimpleDraweeView: a plain ImageView (the served one needs native code and Fresco.initialize).
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SimpleDraweeView extends ImageView {

	public SimpleDraweeView(Context context) {
		super(context);
	}

	public SimpleDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
