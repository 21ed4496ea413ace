/*
 * Shows the photo received in the "uri" extra as a square as wide as the window, and offers to
 * pick a different one. "Change" opens the photo chooser with "choose" set to false and the
 * current selectImageId. A successful pick is passed back to this screen's caller as its own
 * result, unchanged. Any other outcome closes the preview with no result.
 */
package com.garretix.activity.local;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretix.INDModules.crop.CropUtil;
import com.garretix.R;
import com.garretix.activity.main.BaseActivity;
import com.garretix.tools.BitmapTool;
import com.garretix.tools.CommonTool;
import com.garretix.tools.DeviceTool;

/**
 * @Title: PhotoPreviewActivity
 * @Description: 照片预览界面
 */
public class PhotoPreviewActivity extends BaseActivity {
    private ImageButton cancel;
    private ImageView statusImage;
    private TextView changeImage;
    private Intent mIntent;

    private Bitmap bp;
    private Uri mPhotoCropedUri;
    private String selectImageId;

    /**
     * Local request code; it only has to match within this screen's own onActivityResult.
     */
    private static final int PHOTO_CHANGE = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIntent = getIntent();
        setContentView(R.layout.photo_preview_activity);
        init();
    }

    private void init() {
        changeImage = (TextView) findViewById(R.id.photo_preview_change);
        cancel = (ImageButton) findViewById(R.id.photo_preview_cancel);
        statusImage = (ImageView) findViewById(R.id.photo_preview_iv);
        cancel.setOnClickListener(this);
        changeImage.setOnClickListener(this);

        mPhotoCropedUri = (Uri) mIntent.getParcelableExtra("uri");
        selectImageId = mIntent.getStringExtra("selectImageId");
        // Width and height are both set to the window width, and the thumbnail is built at the
        // same size.
        int w = DeviceTool.getWindowWidth();
        statusImage.getLayoutParams().width = w;
        statusImage.getLayoutParams().height = w;
        bp = BitmapTool.createImageThumbnail(CropUtil.getFromMediaUri(getContentResolver(), mPhotoCropedUri), w);
        statusImage.setImageBitmap(bp);

    }

    @Override
    public void onClick(View v) {
        // Taps within 800 ms of the previous one are ignored.
        if (!CommonTool.isFastDoubleClick(800)) {
            switch (v.getId()) {
                case R.id.photo_preview_cancel:
                    finish();
                    break;
                case R.id.photo_preview_change:
                    Intent intent = new Intent("com.garretix.local.photo_choose");
                    intent.putExtra("choose", false);
                    intent.putExtra("selectImageId", selectImageId);
                    startActivityForResult(intent, PHOTO_CHANGE);
                    break;

                default:
                    break;
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser also closes the preview, so the user goes straight back to the
        // caller.
        if (resultCode != RESULT_OK) {
            finish();
        } else {
            switch (requestCode) {
                case PHOTO_CHANGE:
                    // -1 is RESULT_OK. The chooser's intent is forwarded as it is, so the caller
                    // gets the new photo's data and extras directly.
                    setResult(-1, data);
                    finish();
                    break;
                default:
                    break;
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Recycles the preview bitmap and drops the reference, so nothing later uses a recycled
        // bitmap.
        if (bp != null && !bp.isRecycled()) {
            bp.recycle();
            bp = null;
        }

    }
}
