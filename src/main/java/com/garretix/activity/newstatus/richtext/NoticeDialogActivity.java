/*
 * Shows a full-screen notice image: it loads the notice layout and adds one ImageView to the root
 * RelativeLayout, centred by code.
 */
package com.garretix.activity.newstatus.richtext;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garretix.R;
import com.garretix.activity.main.BaseActivity;

public class NoticeDialogActivity extends BaseActivity {
    private RelativeLayout parentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_dialog_activity);
        parentLayout= (RelativeLayout) findViewById(R.id.parent_bg);
        ImageView imageView =new ImageView(this);
        RelativeLayout.LayoutParams params= new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE, which switches the centring rule on.
        params.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
        imageView.setImageResource(R.drawable.notice_article);
        parentLayout.addView(imageView);
        // addView without params gives the child default params, so they are replaced here after
        // adding and the centring rule takes effect.
        imageView.setLayoutParams(params);
    }
}
