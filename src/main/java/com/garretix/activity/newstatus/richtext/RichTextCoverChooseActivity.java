/*
 * Lets the user pick a cover image from a grid of device photos, or take one with the camera, and
 * returns a cropped copy to the caller. loadImages queries MediaStore and populateImageList turns
 * the cursor into maps that ImageAdapter shows, with a camera tile always first. A tap, the system
 * picker or the camera leads to cropImage, which starts CropImageActivity. Its result, matched in
 * onActivityResult by request code, ends in returnResult. In send-to-chat mode a picked image goes
 * to a big-image screen instead, and that result is passed back directly. captureUri, cropUri and
 * photoFile carry state between launching each child activity and handling its result.
 */
package com.garretix.activity.newstatus.richtext;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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
import com.garretix.activity.newstatus.CropImageActivity;
import com.garretix.activity.newstatus.ImageFileUtils;
import com.garretix.INDModules.crop.CropUtil;
import com.garretix.tools.SysConfigTool;
import com.garretix.tools.CommonTool;
import com.garretix.tools.DateTool;
import com.garretix.tools.DeviceTool;
import com.garretix.tools.FileTool;
import com.garretix.tools.ImageLoaderTool;
import com.garretix.tools.PhotoTool;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RichTextCoverChooseActivity extends BaseActivity implements MediaScannerConnection.OnScanCompletedListener {
    private ContentResolver contentResolver;
    private Cursor imageCursor;

    private boolean chooseMode;
    private boolean sendToChatMode;

    private GridView gridView;
    private TextView allPicsButton;
    private ImageButton cancelButton;
    /**
     * Index 0 is the camera tile, which has only a "path" entry and no "image_id". Every later
     * entry holds a MediaStore id and a raw file path.
     */
    private ArrayList<HashMap<String, String>> imageList;
    private ImageAdapter adapter;
    private File photoFile;
    /**
     * captureUri is the source image (the camera output file or the chosen picture) and is
     * returned as "native_image". cropUri is the file the crop screen writes and is returned as
     * "image".
     */
    private Uri captureUri, cropUri;

    private ExecutorService executor;
    private String selectedImageId = null;

    {
        // A single worker thread, so onScanCompleted queries run one at a time and in order, off
        // the main thread.
        executor = Executors.newFixedThreadPool(1);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moment_photo_choose_activity);
        initViews();
    }

    /**
     * @Title: initViews
     * @Description: 初始化View
     */
    private void initViews() {
        chooseMode = getIntent().getBooleanExtra("choose", true);
        // When true, chosen images go to the chat preview screen instead of being cropped.
        sendToChatMode = getIntent().getBooleanExtra("msgsend",false);
        gridView = (GridView) this.findViewById(R.id.gvLV);
        allPicsButton = (TextView) this.findViewById(R.id.btnAllPics);
        cancelButton = (ImageButton) this.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(this);
        allPicsButton.setOnClickListener(this);
        contentResolver = getContentResolver();
        selectedImageId = getIntent().getStringExtra("selectImageId");
        // The query must run before populateImageList reads imageCursor. If the query returns
        // null, imageList stays null and the adapter falls back to its own empty list, so not even
        // the camera tile is shown.
        loadImages();
        populateImageList(imageCursor);
        adapter = new ImageAdapter(context,imageList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is always the camera tile added first by populateImageList.
                if (i == 0) {//拍照
                    openCamera();
                } else {
                    selectedImageId = imageList.get(i).get("image_id");
                    onImageChosen(imageList.get(i).get("path"));
                }
            }
        });
    }

    public void loadImages() {
        String whereClause = buildSelection();
        final String[] whereArgs = buildSelectionArgs();
        // Returns the id, name, date, size and path of every image that passes buildSelection,
        // newest first. The cursor stays open and is closed in onDestroy.
        imageCursor = contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{
                        MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.DISPLAY_NAME,
                        MediaStore.Images.Media.DATE_ADDED,
                        MediaStore.Images.Media.WIDTH,
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.HEIGHT,
                }, whereClause,
                whereArgs,
                MediaStore.Images.Media.DATE_ADDED + " desc"
        );
    }

    private void populateImageList(Cursor cursor) {
        if (cursor != null) {
            if (imageList == null) {
                imageList = new ArrayList<HashMap<String, String>>();
            }
            HashMap<String, String> map = new HashMap<String,String>();
            map.put("path", "drawable://" + R.drawable.icon_chat_camera);
            imageList.add(map);
            //遍历游标，读图片至imageList
            final int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
            final int pathColumn =cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            // The cursor starts before the first row, so moveToNext visits every row once.
            while (cursor.moveToNext()) {
                int id = cursor.getInt(idColumn);
                String path = cursor.getString(pathColumn);
                HashMap<String, String> imageMap = new HashMap<String, String>();
                imageMap.put("image_id", id + "");
                imageMap.put("path", path);
                imageList.add(imageMap);
            }
        }
    }

    private String buildSelection() {
        // Both placeholders are bound to "720" by buildSelectionArgs, so the argument count must
        // stay at two. An image qualifies if either side is at least 720: 1080x600 passes and
        // 640x480 does not. Paths containing the literal substring are excluded.
        String whereClause =
               "("+ MediaStore.Images.Media.WIDTH+">=? or "+MediaStore.Images.Media.HEIGHT+">=? ) and "+ MediaStore.Images.Media.DATA+" NOT LIKE'%bendi%'";
        return whereClause;
    }

    public String[] buildSelectionArgs() {
        return new String[]{"720","720"};
    }

    class ImageAdapter extends BaseAdapter {

        private ArrayList<HashMap<String, String>> imageList;
        private Context context;
        private int itemSize;

        /**
         * A non-null list is kept by reference, so the adapter and the activity share the same
         * list.
         */
        public ImageAdapter(Context c, ArrayList<HashMap<String,String>> imageList) {
            if(imageList==null)
                this.imageList = new ArrayList<HashMap<String,String>>();
            else
                this.imageList = imageList;
            context = c;

            // Three square columns with two 1dp gaps between them. For a 1080px screen at density
            // 3, the margin is 3, the space is 6 and itemSize is (1080-6)/3 = 358.
            int screenWidth = DeviceTool.getWindowWidth();
            int margin = CommonTool.dip2px(getApplicationContext(), 1.0F);
            int itemSpace = margin *2;
            itemSize = (screenWidth-itemSpace)/3;
        }

        public int getCount() {
            return imageList.size();
        }

        public Object getItem(int position) {
            return imageList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Recycled cells reuse their holder. Only new cells are inflated and sized.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(R.layout.moment_photo_choose_gridview_list_item, null);
                holder.imageView = (ImageView) convertView.findViewById(R.id.gridImage);
                // Cells are forced to itemSize by itemSize, so the grid shows squares.
                convertView.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final HashMap<String, String> imageDO = imageList.get(position);
            String path;
            if (position == 0) {
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER);
                path = imageDO.get("path");
            } else {
                holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                path = "file://" + imageDO.get("path");
            }
            ImageLoaderTool.displayLocalImg(holder.imageView, path, R.drawable.morentu, false);
            return convertView;
        }

        class ViewHolder {
            ImageView imageView;
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks arriving within 500 ms of the previous one are ignored.
        if (!CommonTool.isFastDoubleClick(500L)) {
            int id = v.getId();
            if (id == R.id.btnAllPics) {
                // Request code 4 is handled in onActivityResult as a system-picker result.
                startImagePicker(4);
            } else if (id == R.id.cancel) {
                finish();
            }
        }
    }
    /**
     * 打开相册
     *
     * @param code 请求码
     */
    private void startImagePicker(int code) {
        try {
            Intent intent = FileTool.getPhotoPickIntent();
            if (intent != null) {
                startActivityForResult(intent, code);
            }
        } catch (Exception e) {
            CommonTool.showToast(context, getResources().getString(R.string.obtain_pic_failure));
        }
    }
    /**
     * 打开相机
     */
    protected void openCamera() {
        try {
            Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The camera is started only when external storage is mounted. Otherwise a toast is
            // shown.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 拍照要求要有SD卡
                // An empty file is created first and its Uri passed as EXTRA_OUTPUT, so the camera
                // writes the full image there. captureUri is kept for request code 1.
                File file = PhotoTool.createImageFile();
                if (!file.exists()) {
                    file.createNewFile();
                }
                captureUri = Uri.fromFile(file);
                it.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
                startActivityForResult(it, 1);
            } else {
                CommonTool.showToast(context, getResources().getString(R.string.SD_isExist));
            }
        } catch (Exception e) {
            CommonTool.showToast(context, getResources().getString(R.string.obtain_pic_failure));
        }
    }

    private void onImageChosen(String path) {
        File chosenImageFile = new File(path);
        // A path whose file no longer exists does nothing.
        if (chosenImageFile != null && chosenImageFile.exists()) {
            if(sendToChatMode){
                sendToChat(chosenImageFile);
            }else {
                // Overwrites captureUri with the chosen file, so it is returned later as
                // "native_image".
                captureUri = Uri.fromFile(chosenImageFile);
                cropImage(captureUri, 2);
            }

        }
    }
    private void sendToChat(File chosenImageFile) {
        photoFile = chosenImageFile;
        Intent data = new Intent("com.garretix.chat.big_image");
        data.putExtra("msgsend", true);
        data.putExtra("image","file://"+chosenImageFile.getAbsolutePath());
        context.startActivityForResult(data,5);
    }
    /**
     * The caller receives both the cropped output Uri and the source Uri. cropUri is null if
     * cropImage never created its file.
     */
    private void returnResult() {
        Intent data = new Intent();
        data.putExtra("image", cropUri);
        data.putExtra("native_image",captureUri);
        setResult(RESULT_OK, data);
        finish();
    }
    /**
     * The crop output goes to the app's external pictures directory, named with the current time.
     */
    private void cropImage(Uri uri, int requestCode) {
        // 新建一个文件
        File sdcardDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File newFile = new File(sdcardDir, "IMG_"+ DateTool.getCurrentTime() + ".jpg");
        // If a file with that name already exists, or creating it throws, no crop screen is
        // started and no result follows. cropUri is set only after the file is created.
        if (newFile != null && !newFile.exists()) {
            try {
                newFile.createNewFile();
                cropUri = Uri.fromFile(newFile);
                Intent intent = new Intent(this, CropImageActivity.class);
                intent.setData(uri);
                intent.putExtra("output", cropUri);
                startActivityForResult(intent, requestCode);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onScanCompleted(final String path, final Uri uri) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                String whereClause = buildSelection();
                String[] whereArgs = buildSelectionArgs();
                Cursor cursor = contentResolver.query(
                        uri,
                        new String[]{
                                MediaStore.Images.Media._ID,
                                MediaStore.Images.Media.DISPLAY_NAME,
                                MediaStore.Images.Media.DATA,
                                MediaStore.Images.Media.DATE_ADDED,
                                MediaStore.Images.Media.WIDTH,
                                MediaStore.Images.Media.HEIGHT,
                        }, whereClause, whereArgs, null);
                //取第一条记录的_id
                if (cursor.moveToFirst()) {
                    final int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                    final int pathColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    selectedImageId = cursor.getString(idColumn);
                    returnResult();
                }
                cursor.close();
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any cancelled or failed child clears the selection and leaves this screen open.
        if (resultCode != RESULT_OK) {
            selectedImageId = null;
        } else {
            switch (requestCode) {
                case 4: // 相册
                    // The picker returns a content Uri. CropUtil resolves it to a File, which only
                    // the chat path uses.
                    if (data != null) {
                        if (data.getData() != null) {
                            captureUri = data.getData();
                            File file = CropUtil.getFromMediaUri(contentResolver, captureUri);
                            if(!sendToChatMode){
                                cropImage(captureUri, 2);
                            }else{
                                sendToChat(file);
                            }
                        }
                    }
                    break;
                case 1: // 拍照
                    if (captureUri != null) {
                        // The camera photo is also saved through PhotoTool only when the
                        // save-photo setting equals 1.
                        if(SysConfigTool.getSettings().getSavephoto() ==1) {
                            PhotoTool.save(captureUri, context);
                        }
                        // Camera photos are cropped under request code 3 and gallery photos under
                        // 2. Both end in returnResult.
                        cropImage(captureUri, 3);
                    }
                    break;

                case 2:
                    returnResult();
                    break;
                case 3:
                    returnResult();
                    break;
                // This request code's result is passed through to the caller unchanged.
                case 200980:
                    setResult(resultCode, data);
                    finish();
                    break;
                case 5:
                    // The chosen File is returned as "image" only if it still exists. The screen
                    // closes either way.
                    if (photoFile != null && photoFile.exists()) {
                        Intent it = new Intent();
                        it.putExtra("image", photoFile);
                        setResult(RESULT_OK, it);
                    }
                    finish();
                    break;
                default:
                    break;
            }
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the cursor left open by loadImages, then drops references to the list and
        // adapter.
        if(imageCursor!=null){
            imageCursor.close();
            imageCursor=null;
        }
        contentResolver = null;
        adapter=null;
        imageList=null;
    }
}
