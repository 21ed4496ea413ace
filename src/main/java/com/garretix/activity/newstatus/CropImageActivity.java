/*
 * Loads the image named by the intent's data URI, downsampled and turned upright by its EXIF
 * rotation, into a crop view with a strip of filter previews beside it. Tapping done crops the
 * view's bitmap and hands it to a background task. That task writes it as JPEG to the URI given in
 * the EXTRA_OUTPUT extra and, once the file is written, returns that URI as the result and closes.
 * Cancel returns RESULT_CANCELED. The decoded bitmap is passed to both the crop view and the
 * filter strip, and is recycled in onDestroy.
 */
package com.garretix.activity.newstatus;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.garretix.INDModules.it.sephiroth.android.library.widget.AdapterView;
import com.garretix.INDModules.it.sephiroth.android.library.widget.HListView;
import com.garretix.INDModules.jp.co.cyberagent.android.gpuimage.ab;
import com.garretix.INDModules.jp.co.cyberagent.android.gpuimage.util.GPUImageFilterTools;
import com.garretix.INDModules.jp.co.cyberagent.android.gpuimage.util.c;
import com.garretix.R;
import com.garretix.activity.main.BaseActivity;
import com.garretix.INDModules.crop.CropUtil;
import com.garretix.tools.AppConfig2;
import com.garretix.tools.CommonTool;
import com.garretix.tools.ScreenUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

public class CropImageActivity extends BaseActivity {

    private CropImageView cropView;
    /**
     * Upper bound on decoded width passed to the sample size calculation; 0 would fall back to
     * 1280.
     */
    private int maxWidth = 1280;
    private int maxHeight = 1280;
    /**
     * outputUri is where the crop is written and what is returned; without it the done button
     * saves nothing and the screen stays open.
     */
    private Uri outputUri, sourceUri;

    /**
     * Rotation read from the source file's EXIF data; it is used to rotate the decoded bitmap and
     * is also handed to the crop view.
     */
    private int exifRotation;
    private int sampleSize;
    /**
     * 当前SDK版本是否为2.3或更早.
     */
    private static final boolean IS_LEGACY_SDK = Build.VERSION.SDK_INT < 10;

    private Bitmap bitmap;
    private HListView filterList;
    private CheckBox copeCheckBox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_activity_crop);
        loadImage();
    }

    private void loadImage() {
        InputStream in = null;

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // 获取输出文件 Uri
            outputUri = extras.getParcelable(MediaStore.EXTRA_OUTPUT);
        }
        sourceUri = intent.getData();
        if (sourceUri != null) {
            // If decoding throws, bitmap stays null and the crop view is left without a drawable;
            // the stream is closed either way.
            try {
                sampleSize = AppConfig2.calculateSampleSize(CropUtil.getFromMediaUri(getContentResolver(), sourceUri), maxWidth == 0 ? 1280 : maxWidth);
                in = getContentResolver().openInputStream(sourceUri);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The sample size computed above scales each side down; for example, a size of 2
                // decodes 4000x3000 to 2000x1500.
                options.inSampleSize = sampleSize;
                bitmap = BitmapFactory.decodeStream(in, null, options);
                exifRotation = ImageFileUtils.getExifRotation(CropUtil.getFromMediaUri(getContentResolver(), sourceUri));
                bitmap = AppConfig2.rotateBitmap(exifRotation, bitmap);
            } catch (Exception e) {
            } finally {
                ImageFileUtils.closeQuietly(in);
            }
        }

        cropView = (CropImageView) findViewById(R.id.crop_image);
        if (bitmap != null)
            cropView.setDrawable(bitmap, bitmap.getWidth(), bitmap.getHeight(), sourceUri, exifRotation);

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonTool.isFastDoubleClick(500)) {
                    return;
                }
                // The crop is taken on the UI thread and the saving is moved to SaveBitmapTask.
                Bitmap cropBitmap = cropView.cropBitmap();
                new SaveBitmapTask().execute(cropBitmap);
            }
        });

        // The filter strip's height depends on the crop view's measured height, which is known
        // only after layout, so this listener removes itself and runs once.
        cropView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                cropView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                filterList = (HListView) findViewById(R.id.hlistview);
                int heightWithoutStatusBar = cropView.getHeight() - ScreenUtils.getStatusBarHeight();
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) filterList.getLayoutParams();
                // Example: a crop view 1000 px tall with a 50 px status bar gives (1000 - 50) / 2
                // - 5 = 470 px, which is also passed on as the preview size.
                params.height = heightWithoutStatusBar / 2 - 5;
                filterList.setLayoutParams(params);
                setupFilters(params.height);
            }
        });

        copeCheckBox = (CheckBox) findViewById(R.id.copeBtn);
        // Checked before the listener is attached, so the starting state does not call setBigCope.
        copeCheckBox.setChecked(true);
        copeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    cropView.setBigCope();
                } else {
                    cropView.setSmallCope();
                }
            }
        });
    }

    private void setupFilters(int filterSize) {
        final List filterTypes = com.garretix.INDModules.jp.co.cyberagent.android.gpuimage.util.a.a().b();
        final com.garretix.INDModules.jp.co.cyberagent.android.gpuimage.util.b filterAdapter = new com.garretix.INDModules.jp.co.cyberagent.android.gpuimage.util.b(context, filterTypes, bitmap, filterSize);
        filterList.setAdapter(filterAdapter);
        filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (CommonTool.isFastDoubleClick(500)) {
                    return;
                }
                if (filterAdapter.a() != position) {
                    filterAdapter.a(position);
                    ab filter = GPUImageFilterTools.a(context, ((c) filterTypes.get(position)).a());
                    // Each new filter is set together with the original decoded bitmap field.
                    cropView.setFilter(filter, bitmap);
                }
            }
        });
    }

    /**
     * 保存图像.
     *
     * @param croppedImage 已裁剪的图像
     */
    public Uri saveBitmap(Bitmap croppedImage) {
        Uri result = null;
        if (croppedImage == null) {
            return result;
        }
        try {
            if (outputUri != null) {
                croppedImage = cropView.getGpuImage().b(croppedImage);
                File file = new File(outputUri.getPath());
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // JPEG quality starts at 100 and drops by 10 until the encoded size, in whole KB
                // by integer division, is at most 400; for example, 900 KB at 100, 520 KB at 90
                // and 390 KB at 80 writes the file at quality 80.
                int options = 100;
                croppedImage.compress(Bitmap.CompressFormat.JPEG, options, baos);
                while (baos.toByteArray().length / 1024 > 400) {
                    baos.reset();
                    options -= 10;
                    croppedImage.compress(Bitmap.CompressFormat.JPEG, options, baos);
                }
                // The encoded buffer is written in one call and the stream is closed even if the
                // write fails; the exception still reaches the outer catch, and the result stays
                // null.
                FileOutputStream fos = new FileOutputStream(file);
                try {
                    fos.write(baos.toByteArray());
                    fos.flush();
                } finally {
                    fos.close();
                }
            }
            // The cropped bitmap is recycled here on the worker thread once it is written, so it
            // must not be used after this call.
            if (croppedImage != null) {
                croppedImage.recycle();
                croppedImage = null;
            }
            // Reached only when no step threw, so a non-null return means the file was written.
            result = outputUri;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The URI goes back under the same EXTRA_OUTPUT key the caller used to supply it.
     */
    private void returnResult(Uri uri) {
        setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, uri));
    }

    private class SaveBitmapTask extends AsyncTask<Bitmap, Void, Uri> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before doInBackground, so the dialog covers the crop view for
            // the whole save.
            showLoading(cropView, false, null);
        }

        @Override
        @SuppressWarnings({"deprecation", "unused"})
        protected Uri doInBackground(Bitmap... uri) {
            return saveInBackground(uri);
        }

        protected Uri saveInBackground(Bitmap... uri) {
            return saveBitmap(uri[0]);
        }

        @Override
        @SuppressWarnings({"deprecation", "unused"})
        protected void onPostExecute(Uri uri) {
            onSaveFinished(uri);
        }

        protected void onSaveFinished(Uri uri) {
            super.onPostExecute(uri);
            dismissLoading();
            // A null uri (no crop or a failed save) leaves the screen open with no result set.
            if (uri != null) {
                returnResult(outputUri);
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The crop view and the filter adapter were given this same bitmap; it is recycled after
        // super.onDestroy.
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }
}
