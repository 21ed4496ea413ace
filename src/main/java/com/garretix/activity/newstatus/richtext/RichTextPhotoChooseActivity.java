/*
 * Shows the device's larger gallery images in a three-column grid whose first cell opens the
 * camera, and returns the chosen image to the caller. initViews queries MediaStore once, copies
 * rows into imageList and hands that list to PhotoGridAdapter. A tap, the system picker, or a
 * camera capture each sets nativeImageUri or imageFile and ends in finishWithPath, sendBigImage or
 * finishWithSelection. Every launched screen reports back through onActivityResult, where the
 * request code (1, 2, 3, 4, 5 or 200980) picks the follow-up step. The msgsend and choose intent
 * extras decide whether a picked image is returned as a path, sent on to a big-image screen, or
 * forwarded to a new-status screen.
 */
package com.garretix.activity.newstatus.richtext;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.activity.main.BaseActivity;
import com.garretix.activity.newstatus.ImageFileUtils;
import com.garretix.common.BendiApp;
import com.garretix.INDModules.crop.CropUtil;
import com.garretix.tools.CommonTool;
import com.garretix.tools.DeviceTool;
import com.garretix.tools.FileTool;
import com.garretix.tools.ImageLoaderTool;
import com.garretix.tools.PhotoTool;
import com.garretix.tools.SysConfigTool;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Implements OnScanCompletedListener so a finished media scan can be matched against the same size
 * filter as the grid before the selection is completed.
 */
public class RichTextPhotoChooseActivity extends BaseActivity implements MediaScannerConnection.OnScanCompletedListener {

    private GridView gridView;
    private PhotoGridAdapter adapter;
    private TextView allPicsView;
    private Cursor cursor;
    private ArrayList<HashMap<String, String>> imageList;
    private boolean chooseMode;// true=进入发布页面,false=直接返回所选图片
    /**
     * nativeImageUri holds the camera output file, a tapped file, or the picker's content URI,
     * whichever flow ran last; later steps read it rather than the result Intent.
     */
    private Uri nativeImageUri, chosenImageUri;
    /**
     * Set only by sendBigImage, so the request-5 result can return the same File that was handed
     * to the big-image screen.
     */
    private File imageFile;
    private ContentResolver contentResolver;
    /**
     * A single worker thread, so scan-completion queries run off the main thread and one at a
     * time.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(1);
    /**
     * Starts from the caller's selectImageId extra, is replaced on a tap or a matched scan, and is
     * cleared whenever a launched screen returns without RESULT_OK.
     */
    private String selectedImageId = null;
    private ImageButton cancelButton;
    private boolean msgSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moment_photo_choose_activity);
        initViews();
        // Registers the handler with the app-wide registry so a FINISH_ACTIVITY message sent to it
        // closes this screen.
        BendiApp.getInstance().addHandler(handler);
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case BendiApp.FINISH_ACTIVITY:
                    finish();
                    break;
            }
        }
    };

    private void initViews() {
        // A missing choose extra means forward to the new-status screen; a missing msgsend extra
        // means return the image to the caller.
        chooseMode = getIntent().getBooleanExtra("choose", true);
        msgSend = getIntent().getBooleanExtra("msgsend", false);
        gridView = (GridView) findViewById(R.id.gvLV);
        allPicsView = (TextView) findViewById(R.id.btnAllPics);
        cancelButton = (ImageButton) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);
        allPicsView.setOnClickListener(this);
        contentResolver = getContentResolver();
        selectedImageId = getIntent().getStringExtra("selectImageId");
        // queryImages must run first because it fills the cursor field that buildImageList reads;
        // if the query returns null, imageList stays null and the adapter falls back to an empty
        // list.
        queryImages();
        buildImageList(cursor);
        adapter = new PhotoGridAdapter(context, imageList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the camera entry that buildImageList inserts first, so grid
                // positions map one-to-one to imageList indexes.
                if (0 == position) {
                    takePhoto();
                } else {
                    // Gallery rows always carry an image_id; only the camera entry at position 0
                    // lacks one.
                    selectedImageId = imageList.get(position).get("image_id");
                    String path = imageList.get(position).get("path");
                    handlePickedPath(path);
                }
            }
        });
    }

    @SuppressWarnings("deprecation")
    public void queryImages() {
        String selection = getSelectionClause();
        String[] selectionArgs = getSelectionArgs();
        // Sorted newest first; the cursor stays open in the field until onDestroy closes it.
        cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        BaseColumns._ID,
                        MediaStore.Images.Media.DISPLAY_NAME,
                        MediaStore.Images.Media.DATE_ADDED,
                        MediaStore.Images.Media.WIDTH,
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.HEIGHT
                }, selection, selectionArgs,
                MediaStore.Images.Media.DATE_ADDED + " desc");
    }

    private void buildImageList(Cursor cursor) {
        if (cursor != null) {
            if (imageList == null)
                imageList = new ArrayList<HashMap<String, String>>();

            // 首项为拍照入口
            HashMap<String, String> map = new HashMap<String, String>();
            // This placeholder row has only a drawable URI and no image_id; the adapter shows it
            // unprefixed and centered.
            map.put("path", "drawable://2130837589");
            imageList.add(map);
            // Column indexes are looked up once, outside the loop, and reused for every row.
            int idIndex = cursor.getColumnIndex(BaseColumns._ID);
            int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

            while (cursor.moveToNext()) {
                int id = cursor.getInt(idIndex);
                String path = cursor.getString(dataIndex);
                map = new HashMap<String, String>();
                // The numeric id is kept as a String because every value in the row map is a
                // String.
                map.put("image_id", "" + id);
                map.put("path", path);
                imageList.add(map);
            }
        }
    }

    private String getSelectionClause() {
        // Keeps an image when either side reaches the bound arguments, and drops any path matching
        // the LIKE pattern. With the arguments 720 and 720, a 1080x600 image passes on width,
        // while a 640x480 image is excluded.
        String selection = "(" + MediaStore.Images.Media.WIDTH + ">=? or " + MediaStore.Images.Media.HEIGHT + ">=? )" +
                " and _data NOT LIKE'%bendi%'";
        return selection;
    }

    public String[] getSelectionArgs() {
        // Bound in order to the two placeholders in getSelectionClause; onScanCompleted reuses the
        // same pair so scanned files follow the grid's filter.
        String[] selectionArgs = new String[]{"720", "720"};
        return selectionArgs;
    }

    @Override
    public void onClick(View v) {
        // Returns early when CommonTool.isFastDoubleClick reports a second click within the 500 ms
        // window.
        if (CommonTool.isFastDoubleClick(500L))
            return;
        switch (v.getId()) {
            case R.id.btnAllPics:
                // Request code 4 marks the system picker; its URI is handled in the case 4 branch
                // of onActivityResult.
                startPicker(4);
                break;
            case R.id.cancel:
                finish();
                break;
        }
    }

    private void startPicker(int action) {
        try {
            Intent intent = FileTool.getPhotoPickIntent();
            // A null intent from FileTool makes the button do nothing, with no toast.
            if (intent != null)
                startActivityForResult(intent, action);
        } catch (Exception e) {
            CommonTool.showToast(context, getResources().getString(R.string.obtain_pic_failure));
        }
    }

    protected void takePhoto() {
        try {
            // Because EXTRA_OUTPUT is set, the camera writes into the prepared file, and the
            // request-1 branch reads nativeImageUri instead of the returned data.
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File imageFile = PhotoTool.createImageFile();
                // The target file is created empty before the camera starts, so the file URI
                // points at an existing file.
                if (!imageFile.exists()) {
                    imageFile.createNewFile();
                }
                nativeImageUri = Uri.fromFile(imageFile);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, nativeImageUri);
                startActivityForResult(intent, 1);
            } else {
                CommonTool.showToast(context, getResources().getString(R.string.SD_isExist));
            }
        } catch (Exception e) {
            CommonTool.showToast(context, getResources().getString(R.string.obtain_pic_failure));
        }
    }

    private void handlePickedPath(String path) {
        File file = new File(path);
        // A path that no longer exists on disk is ignored, and the screen stays open with no
        // result.
        if (file != null && file.exists()) {
            if (msgSend)
                sendBigImage(file);
            else {
                nativeImageUri = Uri.fromFile(file);
                finishWithPath(nativeImageUri, 2);
            }
        }
    }

    private void sendBigImage(File file) {
        imageFile = file;
        Intent intent = new Intent("com.garretix.chat.big_image");
        intent.putExtra("msgsend", true);
        intent.putExtra("image", "file://" + file.getAbsolutePath());
        // Request code 5; when it returns RESULT_OK, imageFile is sent back to this screen's
        // caller.
        context.startActivityForResult(intent, 5);
    }

    private void finishWithSelection() {
        // When chooseMode is true, the selection goes to the new-status screen under request
        // 200980, and that screen's result is relayed unchanged. Otherwise, the selection is
        // returned directly and this screen closes.
        if (chooseMode) {
            Intent intent = new Intent("com.garretix.local.new_status");
            intent.putExtra("selectImageId", selectedImageId);
            intent.putExtra("image", chosenImageUri);
            intent.putExtra("native_image", nativeImageUri);
            startActivityForResult(intent, 200980);
        } else {
            Intent data = new Intent();
            data.putExtra("selectImageId", selectedImageId);
            data.putExtra("native_image", nativeImageUri);
            data.setData(chosenImageUri);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    private void finishWithPath(Uri imageUri, int what) {
        // If the URI cannot be resolved to a path, no result is set and the screen stays open.
        String path = PhotoTool.getPath(context, imageUri);
        if (!TextUtils.isEmpty(path)) {
            Intent data = new Intent();
            data.putExtra("path", path);
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    public void onScanCompleted(String path, final Uri uri) {
        // Runs on the executor thread: it queries the scanned URI with the grid's filter and, on a
        // matching row, stores its id and completes the selection from that thread.
        executor.submit(new Runnable() {
            public void run() {
                String selection = getSelectionClause();
                String[] selectionArgs = getSelectionArgs();
                ContentResolver resolver = contentResolver;
                // onDestroy nulls contentResolver, so a scan that completes after destruction does
                // nothing.
                if (resolver == null)
                    return;
                Cursor cursor = resolver.query(uri,
                        new String[]{
                                BaseColumns._ID,
                                MediaStore.Images.Media.DISPLAY_NAME,
                                MediaStore.Images.Media.DATA,
                                MediaStore.Images.Media.DATE_ADDED,
                                MediaStore.Images.Media.WIDTH,
                                MediaStore.Images.Media.HEIGHT
                        }, selection, selectionArgs, null);
                if (cursor == null)
                    return;
                // A scanned image below the size bound yields no row, so nothing is selected.
                if (cursor.moveToFirst()) {
                    int id_index = cursor.getColumnIndex(BaseColumns._ID);
                    int data = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    selectedImageId = cursor.getString(id_index);
                    finishWithSelection();
                }
                cursor.close();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result falls through to the else branch, whatever the request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 5:
                    // finish() runs even when the file has since disappeared, in which case the
                    // caller gets no result Intent.
                    if (imageFile != null && imageFile.exists()) {
                        Intent intent = new Intent();
                        intent.putExtra("image", imageFile);
                        setResult(RESULT_OK, intent);
                    }
                    finish();
                    break;
                case 1:
                    if (nativeImageUri != null) {
                        // The captured photo is also saved only when the savephoto setting equals
                        // 1, and the path is returned either way.
                        if (SysConfigTool.getSettings().getSavephoto() == 1)
                            PhotoTool.save(nativeImageUri, context);
                        finishWithPath(nativeImageUri, 3);
                    }
                    break;
                case 3:
                    finishWithSelection();
                    break;
                // Request codes 2 and 3 both complete the selection with the current
                // selectedImageId and URIs.
                case 2:
                    finishWithSelection();
                    break;
                case 200980:
                    // Relays the new-status screen's result code and data to this screen's caller.
                    setResult(resultCode, data);
                    finish();
                    break;
                case 4:
                    if (data != null) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            nativeImageUri = uri;
                            // The file resolved from the picker URI is used only in msgsend mode;
                            // otherwise, the URI itself is resolved to a path.
                            File file = CropUtil.getFromMediaUri(contentResolver, uri);
                            if (!msgSend)
                                finishWithPath(uri, 2);
                            else
                                sendBigImage(file);
                        }
                    }
                    break;
            }
        } else {
            selectedImageId = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the cursor from queryImages and drops references, which also stops any later scan
        // callbacks.
        if (cursor != null) {
            cursor.close();
            cursor = null;
        }
        contentResolver = null;
        adapter = null;
        imageList = null;
    }


    /**
     * Square image cells backed by the activity's own imageList, which holds the camera entry
     * first and then one map per gallery row.
     */
    class PhotoGridAdapter extends BaseAdapter {
        private ArrayList<HashMap<String, String>> items;
        private Context context;
        private int itemSize;

        public PhotoGridAdapter(Context context, ArrayList<HashMap<String, String>> items) {
            // Keeps the caller's list reference rather than a copy, and uses an empty list when
            // given null.
            this.items = items == null ? new ArrayList<HashMap<String, String>>() : items;
            this.context = context;
            // Subtracts twice the 1 dp value from the window width and divides by 3 using integer
            // division. For example, if the width is 1080 px and dip2px returns 3, then (1080 - 6)
            // / 3 = 358 px per cell.
            itemSize = DeviceTool.getWindowWidth() - CommonTool.dip2px(getApplicationContext(), 1.0F) * 2;
            itemSize /= 3;
        }

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {
            return items.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.moment_photo_choose_gridview_list_item, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.gridImage);
                // Layout params are set only when a view is first inflated; recycled views keep
                // the square size.
                convertView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
                convertView.setTag(holder);
            } else holder = (ViewHolder) convertView.getTag();

            HashMap<String, String> item = items.get(position);
            String path;
            if (position == 0) {
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER);
                path = item.get("path");
            } else {
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                path = "file://" + item.get("path");
            }
            final ViewHolder finalHolder = holder;
            // Shows the morentu drawable until the image has loaded.
            ImageLoaderTool.displayLocalImg(holder.imageView, path, R.drawable.morentu, false);
            return convertView;
        }

        class ViewHolder {
            ImageView imageView;
        }
    }
}
