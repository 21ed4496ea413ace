/*
 * Builds a post from a cropped photo, a text body and an optional area, then returns it to the
 * calling screen as result extras instead of sending it here. Two sources feed the area. The first
 * is the user's choice on the area picker. The second is a lookup from the photo's EXIF GPS, whose
 * answer arrives through the handler. A location fix from the AMap tool is stored as it arrives
 * and is required at commit. The text watcher turns the commit button on or off by content length
 * and opens the person picker when "@" is typed. The map-visibility switch is read from settings
 * at start and written back in onDestroy.
 */
package com.garretix.activity.local;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.garretix.INDModules.crop.CropUtil;
import com.garretix.R;
import com.garretix.activity.main.BaseActivity;
import com.garretix.common.BendiApp;
import com.garretix.entity.AOI;
import com.garretix.entity.Area;
import com.garretix.entity.UserSettings;
import com.garretix.protocol.ProtocolManager;
import com.garretix.tools.AmapLocationTool;
import com.garretix.tools.BitmapTool;
import com.garretix.tools.CommonTool;
import com.garretix.tools.PhotoTool;
import com.garretix.tools.StringTool;
import com.garretix.tools.SysConfigTool;
import com.garretix.tools.ViewTool;
import com.garretix.view.ConfirmDialog;
import com.garretix.view.FaceRelativeLayout;
import com.garretix.view.MySwitch;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * @Title: NewStatusActivity
 * @Description: 发布身边界面
 */
public class NewStatusActivity extends BaseActivity implements AMapLocationListener {
    /**
     * 从本地相册或者照相机选择照片
     */
    private Uri mPhotoOnSDCardUri;
    /**
     * 裁剪后的图
     */
    private Uri mPhotoCropedUri;

    /**
     * Latest fix from onLocationChanged; stays null until the first callback, and commit refuses
     * to send while it is null or has a zero coordinate.
     */
    private AMapLocation mLocation;
    /**
     * 提交按钮
     */
    private TextView commit;
    /**
     * Delayed message that sends focus back to the text box after a picker returns.
     */
    private static final int KEYBREAD_UP = 69907;
    /**
     * 取消按钮
     */
    private ImageButton cancel;
    /**
     * 照片预览，点击更换照片
     */
    private ImageView newStatusImage;
    /**
     * 编辑内容输入框
     */
    private EditText textContent;

    private ScrollView newStatusScroll;

    /**
     * Request codes for the photo-change and area screens, and the handler code that carries the
     * nearby-area lookup result.
     */
    private static final int PHOTO_CHANGE = 4373;
    private static final int CHOOSE_AREA = 4374;
    private static final int AREA_NEARBY_SUCCUSS = 4375;

    public static final String NEW_NOTE_SHOW_IN_MAP = "new_note_show_in_map";
    /**
     * Request code for the person picker opened by the @ button; its result is inserted with a
     * leading "@".
     */
    public static final int REMIND_PERSON = 69905;

    public static final int WHAT_SHOW_SELECT_BITMAP = 1001;

    private ImageButton at;
    private ImageButton jinghao;
    private CheckBox face;
    private FaceRelativeLayout faceRelativeLayout;

    private MySwitch tbShowInMap;

    /**
     * Currently tagged area; null means no area, and sendDatas then sends a null "areaid".
     */
    private Area area;

    /**
     * Thumbnail shown in the preview; recycled in onDestroy.
     */
    private Bitmap bp;
    private String selectImageId = null;

    /**
     * Upper bound passed to StringTool.confirmStrLength when deciding whether the commit button is
     * enabled.
     */
    private int MAX_LENGHT = 10000;

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Messages can arrive after the screen's context is gone, so they are ignored then.
            if (NewStatusActivity.this.context != null) {
                switch (msg.what) {
                    case AREA_NEARBY_SUCCUSS:
                        AOI aoi = (AOI) msg.obj;
                        // The lookup result is copied field by field into an Area so it has the
                        // same type the area picker returns; a null result leaves the current area
                        // unchanged.
                        if (aoi!=null){
                            Area areaA = new Area();
                            areaA.setId(aoi.getId());
                            areaA.setName(aoi.getName());
                            areaA.setLatitude(aoi.getLatitude());
                            areaA.setLongitude(aoi.getLongitude());
                            area = areaA;
                            setArea(area);
                        }
                        break;
                    case KEYBREAD_UP:
                        ViewTool.edtFocusable(textContent);
                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_status_activity);
        init();

    }


    /**
     * Does no checking of its own and reads mPhotoCropedUri and mLocation directly, so it must be
     * reached through commit, which rejects a null photo or location first.
     */
    public void sendDatas() {

        // Trimming and StringTool.replaceSuc run only on non-empty text, so empty content is sent
        // unchanged.
        String content = textContent.getText().toString();
        if (!TextUtils.isEmpty(content)) {
            content = StringTool.replaceSuc(content.trim());
        }
        String areaid = null;
        if (area!=null){
            areaid = area.getId();
        }
        Intent intent = new Intent();
        intent.putExtra("content", content);
        intent.putExtra("image_path", mPhotoCropedUri.getPath());
        intent.putExtra("latitude", mLocation.getLatitude());
        intent.putExtra("longitude", mLocation.getLongitude());
        // The switch means "show in map": checked sends conceal 0, unchecked sends 1, the same
        // mapping init uses when reading the setting.
        intent.putExtra("conceal", tbShowInMap.isChecked() ? 0 : 1);
        intent.putExtra("areaid",areaid);
        setResult(RESULT_OK, intent);
        finish();

    }

    /**
     * 提交按钮
     */
    private void commit() {

        // Checks run in a fixed order, network, login, location, photo, and the first failure
        // shows its message and stops.
        if (!CommonTool.isNetworkAvailable()) {
            CommonTool.showToast(context, getResources().getString(R.string.network_disable));
            return;
        }
        if (!SysConfigTool.isLogin()) {
            CommonTool.showToast(context, getResources().getString(R.string.please_login));
            return;
        }
        // A zero latitude or longitude counts as no fix; locating is restarted so a later tap can
        // succeed.
        if (mLocation == null || mLocation.getLatitude() == 0 || mLocation.getLongitude() == 0) {
            locationTool.startMultiLocate(this, true);
            CommonTool.getLocationFail(context);
            return;
        }
        if (mPhotoCropedUri == null) {
            CommonTool.showToast(context, getResources().getString(R.string.select_picture));
            return;
        } else {
            sendDatas();
        }
    }

    @Override
    public void onClick(View v) {
        // Taps within 300 ms of the previous one are ignored.
        if (!CommonTool.isFastDoubleClick(300)) {
            Intent intent;
            switch (v.getId()) {
                case R.id.commit:
                    commit();
                    break;
                case R.id.cancel:
                    showDialog();
                    break;
                /**
                 * 更改照片
                 */
                case R.id.new_status_image:
                    // The photo screen is opened only when a cropped photo exists; the current
                    // selectImageId goes along with it.
                    if (mPhotoCropedUri != null) {
                        Intent intent2 = new Intent("com.garretix.local.photo_change");
                        intent2.putExtra("uri", mPhotoCropedUri);
                        intent2.putExtra("selectImageId", selectImageId);
                        startActivityForResult(intent2, PHOTO_CHANGE);
                    }
                    break;
                case R.id.new_status_mark_ly:
                    intent = new Intent("com.garretix.area.choose_area");
                    // The current area is passed so the picker can show it as selected.
                    if (area != null) {
                        intent.putExtra("area", area);
                    }
                    startActivityForResult(intent, CHOOSE_AREA);
                    break;
                case R.id.new_status_at:
                    Intent intentPerson = new Intent("com.garretix.new_status.remind_person");
                    startActivityForResult(intentPerson, REMIND_PERSON);
                    break;
                case R.id.new_status_jinghao:
                    ViewTool.insertToET("#", textContent);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Each successful result schedules a refocus of the text box after 100 ms.
            handler.sendEmptyMessageDelayed(KEYBREAD_UP, 100);
            switch (requestCode) {
                // 69905 comes from the @ button, so "@" is inserted with the name. 69906 comes
                // from the text watcher after the user has already typed "@", so only the name and
                // a space are added.
                case 69905:
                    if (data != null) {
                        String nameResult = data.getStringExtra("name");

                        ViewTool.insertToET("@" + nameResult + " ", textContent);
                    }
                    break;
                case 69906:
                    if (data != null) {
                        String nameResult = data.getStringExtra("name");
                        ViewTool.insertToET(nameResult + " ", textContent);
                    }
                    break;
                // A new photo replaces the URI and the thumbnail. Its original image is then
                // checked for GPS again, which may start a new area lookup or clear the current
                // area.
                case PHOTO_CHANGE:
                    if (data != null) {
                        mPhotoCropedUri = data.getData();
                        selectImageId = data.getStringExtra("selectImageId");
                        showIv();
                        mPhotoOnSDCardUri = data.getParcelableExtra("native_image");
                        getExifGPS(mPhotoOnSDCardUri);
                    }
                    break;
                case CHOOSE_AREA:
                    if (data != null) {
                        // If the extra is missing the area becomes null, and setArea then restores
                        // the default label.
                        area = (Area) data.getSerializableExtra("area");
                        setArea(area);
                    }
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Shows the chosen area in blue with the highlighted marker, or the default gray text and
     * marker when area is null.
     */
    private void setArea(Area area) {
        if (area != null) {
            new_status_mark_tv.setText(area.getName());
            new_status_mark_tv.setTextColor(getResources().getColor(R.color.bendi_blue_text));
            new_status_mark_image.setImageResource(R.drawable.mark_area_h);
            // Runs only when the shared list already has entries. Entries with the same id are
            // removed, then the area is put first, so it appears once and at the top.
            if (newStatusAreaList!=null&&newStatusAreaList.size()>0){
                // 如果选择的区域在区域列表里，删除原区域添加新的区域
                iteratorList(newStatusAreaList, area);
                newStatusAreaList.add(0, area);
            }
        } else {
            new_status_mark_tv.setText(getResources().getString(R.string.new_status_mark));
            new_status_mark_tv.setTextColor(getResources().getColor(R.color.bendi_gray_text_light));
            new_status_mark_image.setImageResource(R.drawable.mark_area);
        }
    }

    /**
     * Returns a fixed pair of "720" strings.
     */
    public String[] getSelectionArgs() {
        return new String[] { "720", "720" };
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first Back press while the face panel is visible (0 is View.VISIBLE) only hides the
        // panel. Otherwise the discard dialog is shown and the key is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (faceRelativeLayout.getVisibility() == 0) {
                faceRelativeLayout.setVisibility(View.GONE);
                return false;
            } else {
                showDialog();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Confirming discards the draft by finishing the screen; the other button only closes the
     * dialog. Both ignore taps within 800 ms.
     */
    private void showDialog() {

        ConfirmDialog.show(context, getResources().getString(R.string.remind),
                getResources().getString(R.string.give_up_publishing_trends), new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!CommonTool.isFastDoubleClick(800)) {
                            ConfirmDialog.dismiss(context);
                            finish();
                        }
                    }
                }, new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (!CommonTool.isFastDoubleClick(800)) {
                            ConfirmDialog.dismiss(context);
                        }
                    }
                });

    }

    /**
     * 初始化
     */
    private void init() {

        // Locating starts before the views are set up, so a fix can arrive while the user is still
        // editing.
        if (locationTool == null) {
            locationTool = AmapLocationTool.getInstance(this);
        }
        locationTool.startMultiLocate(this, true);

        commit = (TextView) findViewById(R.id.commit);
        cancel = (ImageButton) findViewById(R.id.cancel);
        newStatusImage = (ImageView) findViewById(R.id.new_status_image);
        textContent = (EditText) findViewById(R.id.new_status_tvContent);
        tbShowInMap = (MySwitch) findViewById(R.id.tbShowInMap);
        newStatusScroll = (ScrollView) findViewById(R.id.new_status_scroll);
        at = (ImageButton) findViewById(R.id.new_status_at);
        jinghao = (ImageButton) findViewById(R.id.new_status_jinghao);
        face = (CheckBox) findViewById(R.id.new_status_face);
        faceRelativeLayout = (FaceRelativeLayout) findViewById(R.id.new_status_face_content);
        // The emoji panel writes into the text box and is toggled by the face checkbox.
        faceRelativeLayout.setEditText(textContent);
        faceRelativeLayout.setInputFaceView(face);

        newStatusScroll.fullScroll(ScrollView.FOCUS_DOWN);// 通过这行代码，可以使ScrollView一打开默认在底部；

        newStatusImage.setOnClickListener(this);
        cancel.setOnClickListener(this);
        commit.setOnClickListener(this);
        at.setOnClickListener(this);
        jinghao.setOnClickListener(this);

        setting = SysConfigTool.getSettings();
        // A stored conceal of 0 turns the show-in-map switch on.
        tbShowInMap.setChecked(setting.getConceal()==0?true:false);

        // The photo comes from the launching intent: the cropped image, its selection id and the
        // original image used for the GPS lookup.
        mPhotoCropedUri = (Uri) getIntent().getParcelableExtra("image");
        selectImageId = getIntent().getStringExtra("selectImageId");
        mPhotoOnSDCardUri = (Uri) getIntent().getParcelableExtra("native_image");
        showIv();

        textContent.addTextChangedListener(textWatcher);


        // The area views are found before getExifGPS runs, because that method may reset their
        // text and marker.
        new_status_mark_ly = (RelativeLayout) findViewById(R.id.new_status_mark_ly);
        new_status_mark_image = (ImageView) findViewById(R.id.new_status_mark_image);
        new_status_mark_tv = (TextView) findViewById(R.id.new_status_mark_tv);
        new_status_mark_ly.setOnClickListener(this);
        newStatusAreaList = new ArrayList<Area>();
        getExifGPS(mPhotoOnSDCardUri);
    }

    /**
     * Static, so it is shared by every instance of this screen; onDestroy clears it and sets it to
     * null.
     */
    public static List<Area> newStatusAreaList;

    /**
     * 通过GPS获取附近区域
     */
    private void getExifGPS(Uri uri){
        // A null URI leaves the area untouched. Otherwise ll[0] is used as latitude and ll[1] as
        // longitude, and either being zero counts as no GPS.
        if (uri != null) {
            double latitude= 0;
            double longitude = 0;
            float[] ll = null;
            ll = PhotoTool.getPicGps(uri.getPath());
            if (ll!=null){
                latitude = ll[0];
                longitude = ll[1];
            }
            if (latitude!=0&&longitude!=0){
                // Starts the nearby-area request; its answer reaches the handler as
                // AREA_NEARBY_SUCCUSS.
                ProtocolManager.getAreaAoi(handler, AREA_NEARBY_SUCCUSS, latitude, longitude);
            }else {
                // A photo without GPS clears an area that was set before and restores the default
                // label.
                if (area!=null){
                    area = null;
                    new_status_mark_tv.setText(getResources().getString(R.string.new_status_mark));
                    new_status_mark_tv.setTextColor(getResources().getColor(R.color.bendi_gray_text_light));
                    new_status_mark_image.setImageResource(R.drawable.mark_area);
                }
            }
        }
    }
    /**
     * list删除元素
     */
    private List<Area> iteratorList(List<Area> areaList, Area area) {
        // A null list is replaced only inside this method, so the caller's reference stays null.
        // setArea ignores the return value and relies on the removal made in place.
        if (areaList == null) {
            areaList = new ArrayList<Area>();
        }
        Iterator<Area> it = areaList.iterator();
        if (areaList != null && !areaList.isEmpty()) {
            while (it.hasNext()) {
                Area re = it.next();
                // Every entry whose id equals the area's id is removed, not just the first one.
                if (re.getId().equals(area.getId())) {
                    it.remove();
                }
            }
        }
        return areaList;
    }

    private void showIv() {
        // The thumbnail is capped at 256, so the preview never decodes the full crop.
        bp = BitmapTool.createImageThumbnail(CropUtil.getFromMediaUri(getContentResolver(), mPhotoCropedUri), 256);
        newStatusImage.setImageBitmap(bp);
    }

    /**
     * 内容变化监听
     */
    TextWatcher textWatcher = new TextWatcher() {
        private int editStart;
        private int editEnd;
        private boolean isTos;
        private boolean isInput = false;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only insertions count as input, so deleting back to an "@" does not open the person
            // picker.
            isInput = count > 0 ? true : false;

        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = textContent.getSelectionStart();
            editEnd = textContent.getSelectionEnd();
            String etstring = textContent.getText().toString().trim();
            // The trimmed text decides the button state. Enabled shows green and clickable;
            // otherwise gray and not clickable.
            boolean isLength = StringTool.confirmStrLength(etstring, 0, MAX_LENGHT);
            if (isLength) {
                isTos = true;
                commit.setClickable(true);
                commit.setTextColor(getResources().getColor(R.color.bendi_green_text));
            } else {
                // isTos makes the length warning appear once, when the state goes from valid to
                // invalid, and only when the text is not empty.
                if (isTos) {
                    isTos = false;
                    if (!TextUtils.isEmpty(etstring)) {
                        CommonTool.showToast(context, getResources().getString(R.string.status_content_count));
                    }
                }
                commit.setClickable(false);
                commit.setTextColor(getResources().getColor(R.color.bendi_gray_text));

            }
            if (s == null || TextUtils.isEmpty(etstring)) {
                return;
            }

            // Looks at the text from the character before the cursor to the selection end. With no
            // selection, typing "hi @" puts the cursor at 4, and subSequence(3, 4) is "@", so the
            // person picker opens with code 69906.
            if (editStart > 0 && s.toString().subSequence(editStart - 1, editEnd).equals("@") && isInput) {
                Intent intentPerson = new Intent("com.garretix.new_status.remind_person");
                startActivityForResult(intentPerson, 69906);
            }

        }
    };
    private AmapLocationTool locationTool;
    private RelativeLayout new_status_mark_ly;
    private ImageView new_status_mark_image;
    private TextView new_status_mark_tv;
    private UserSettings setting;

    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Each callback replaces the stored fix; commit reads only the latest one.
        mLocation = location;

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen closes the emoji panel and unchecks its toggle so the two stay in
        // step.
        if (faceRelativeLayout.getVisibility() == View.VISIBLE) {
            faceRelativeLayout.setVisibility(View.GONE);
            if (face!=null){
                face.setChecked(false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bp != null && !bp.isRecycled()) {
            bp.recycle();
        }
        // The screens below close only when this one is left, not when it is rebuilt (turned).
        if (isFinishing())
            BendiApp.getInstance().exit();
        // Saves the switch back as conceal: checked gives 0, unchecked gives 1.
        if(setting != null){
            setting.setConceal(tbShowInMap.isChecked()?0:1);
            SysConfigTool.saveSettings(setting);
        }
        // Clears the static area list so the next instance starts from a fresh list created in
        // init.
        if (newStatusAreaList!=null){
            newStatusAreaList.clear();
            newStatusAreaList = null;
        }
    }
}
