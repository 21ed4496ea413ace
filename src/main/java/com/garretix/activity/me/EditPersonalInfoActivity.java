/*
 * Shows the signed-in user's profile (avatar, name, sex, phone, signature) and lets the user edit
 * each item, saving the static user to SysConfigTool after every accepted change. Name and
 * signature come back from a text input screen through onActivityResult and are saved locally at
 * once. Sex and avatar changes go to the server through ProtocolManager, and the instance handler
 * saves them when the reply arrives. The avatar path runs from camera or gallery, to a crop
 * screen, to an upload, and then to a profile update whose reply reloads the screen through
 * initData. Phone changes arrive later through the static setHandler, which writes the same shared
 * user and phone view.
 */
package com.garretix.activity.me;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.activity.main.BaseActivity;
import com.garretix.adapter.SexChoseAdapter;
import com.garretix.entity.User;
import com.garretix.protocol.ProtocolManager;
import com.garretix.tools.BitmapTool;
import com.garretix.tools.CommonTool;
import com.garretix.tools.DeviceTool;
import com.garretix.tools.ImageLoaderTool;
import com.garretix.tools.PhotoTool;
import com.garretix.tools.SysConfigTool;
import com.garretix.view.CircleImageView;
import com.garretix.view.RadioDialog;

import java.io.File;

public class EditPersonalInfoActivity extends BaseActivity {
    /**
     * Kept as a field so that the item listener created together with the dialog can dismiss it
     * after a choice.
     */
    private RadioDialog dialog = null;
    private TextView title;
    private ImageButton back;
    private TextView name;
    private TextView sexTV;
    private TextView sign;
    private static TextView phone;
    private RelativeLayout nameRL;
    private CircleImageView head;
    private RelativeLayout headRL;
    private RelativeLayout sexRL;
    private RelativeLayout phoneRL;
    private RelativeLayout modifyPassRL;
    private RelativeLayout signRL;
    /**
     * user and phone are static so the static setHandler can reach them. They hold whatever the
     * most recently created screen assigned in initData and initView. phone is cleared when that
     * screen is destroyed.
     */
    private static User user;
    /**
     * Sex code for the sex dialog: 0 for male and 1 for female, matching the indexes of sexs. It
     * starts from the shown label and becomes the chosen position.
     */
    private int sex;
    /**
     * Keeps the picked position so the handler can show sexs[sexRe] once the server confirms the
     * change.
     */
    private int sexRe;

    /**
     * Request codes for the photo flow: camera capture, gallery pick below SDK 19, crop, and
     * gallery pick on SDK 19 or later.
     */
    private static final int CAMERA_WITH_DATA = 3023;
    public static final int LOCAL_PIC = 528;
    public static final int PHOTOZOOM = 529;
    public static final int LOCAL = 530;
    private File mCurrentPhotoFile;

    /**
     * Handler message codes. INPUTSEX_SECCESS is also the request code for the name input screen,
     * and SET_USER_PHONE is also the request code for the signature screen. Those results go
     * through onActivityResult, not the handlers, so the shared values never mix.
     */
    private static final int AVATAR_SECCESS = 0x0111;
    private static final int INPUTSEX_SECCESS = 0x11111;
    private static final int UPDATE_IMAGE = 0x11113;
    public static final int SET_USER_PHONE = 0x11112;
    /**
     * Index 0 is male and 1 is female, so a dialog position or a stored sex code picks its label
     * directly. The strings are read through DeviceTool's context when the instance is built,
     * before onCreate runs.
     */
    private String[] sexs = new String[]{
            DeviceTool.getContext().getResources().getString(R.string.sex_male),
            DeviceTool.getContext().getString(R.string.sex_female)};
    
    /**
     * Sets this screen's result to RESULT_OK with the modify_username extra set to
     * INPUTSEX_SECCESS. It is called after a name change and after a new avatar id is saved.
     */
    private void setResult(){
    	//设置返回码和返回携带的数据
    	Intent intent=new Intent();
    	intent.putExtra("modify_username", INPUTSEX_SECCESS);
    	setResult(RESULT_OK, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_setting_edit_personalinfo);
        // initView must run first because initData writes into the views that initView finds.
        initView();
        initData();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.setting_title_title);
        title.setText(getResources().getString(R.string.setting_personal_data));
        back = (ImageButton) findViewById(R.id.setting_title_back);
        // The activity itself is the click listener for the back button and for each row; onClick
        // dispatches on the view id.
        back.setOnClickListener(this);
        name = (TextView) findViewById(R.id.me_setting_edit_personalinfo_name_tv);
        sexTV = (TextView) findViewById(R.id.me_setting_edit_personalinfo_sex_tv);
        phone = (TextView) findViewById(R.id.me_setting_edit_personalinfo_phone_tv);
        head = (CircleImageView) findViewById(R.id.me_setting_edit_personalinfo_head_img);
        sign = (TextView) findViewById(R.id.me_setting_edit_personalinfo_sign_tv);
        headRL = (RelativeLayout) findViewById(R.id.me_setting_edit_personalinfo_head);
        nameRL = (RelativeLayout) findViewById(R.id.me_setting_edit_personalinfo_name);
        sexRL = (RelativeLayout) findViewById(R.id.me_setting_edit_personalinfo_sex);
        phoneRL = (RelativeLayout) findViewById(R.id.me_setting_edit_personalinfo_phone);
        modifyPassRL = (RelativeLayout) findViewById(R.id.me_setting_edit_personalinfo_modifypass);
        signRL = (RelativeLayout) findViewById(R.id.me_setting_edit_personalinfo_sign);
        headRL.setOnClickListener(this);
        nameRL.setOnClickListener(this);
        sexRL.setOnClickListener(this);
        phoneRL.setOnClickListener(this);
        modifyPassRL.setOnClickListener(this);
        signRL.setOnClickListener(this);
    }

    /**
     * Reloads the user from SysConfigTool into the static field and fills every view from it. A
     * sex value other than 0 or 1 leaves the sex label unchanged. The handler also calls this
     * after an avatar update and on errors, so the screen shows what is stored.
     */
    private void initData() {
        user = SysConfigTool.getUser();
        name.setText(user.getName());
        int sex = user.getSex();
        if (sex == 0) {
            sexTV.setText(getResources().getString(R.string.sex_male));
        } else if (sex == 1) {
            sexTV.setText(getResources().getString(R.string.sex_female));
        }
        phone.setText(user.getPhone());
        sign.setText(user.getMind());
        // Shows the avatar with the default drawable as placeholder and passes the _tiny suffix to
        // ImageLoaderTool.
        ImageLoaderTool.display(head, user.getAvatar(), R.drawable.avatar_default, "_tiny", null);
    }

    @Override
    public void onClick(View v) {
        // When CommonTool.isFastDoubleClick(800) reports true, the tap is dropped, so a quick
        // second tap cannot open two screens or dialogs.
        if (CommonTool.isFastDoubleClick(800))
            return;
        switch (v.getId()) {
        case R.id.setting_title_back:
            finish();
            break;
        case R.id.me_setting_edit_personalinfo_head:
            doPickPhotoAction();
            break;
        case R.id.me_setting_edit_personalinfo_name:
            // The input screen is opened by an action string. It returns the text in the
            // input_text extra, which onActivityResult handles under the same request code.
            Intent intentName = new Intent("com.garretix.main.input_text");
            intentName.putExtra("title", getResources().getString(R.string.user_name));
            intentName.putExtra("content", user.getName());
            intentName.putExtra("type", INPUTSEX_SECCESS);
            startActivityForResult(intentName, INPUTSEX_SECCESS);
            break;
        case R.id.me_setting_edit_personalinfo_sex:
            // Works out the preselected item from the shown label: the male label gives 0, and any
            // other text, including an unset label, gives 1.
            if (sexTV.getText().toString().equals(getResources().getString(R.string.sex_male))) {
                sex = 0;
            } else {
                sex = 1;
            }

            SexChoseAdapter adapter = new SexChoseAdapter(context, sex);
            dialog = new RadioDialog(context, true, getResources().getString(R.string.sex),
                    adapter, new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    String sexT = sexTV.getText().toString().trim();
                    dialog.dismiss();
                    sexRe = position;
                    sex = position;
                    // Picking the sex already shown sends no request. Otherwise the label stays as
                    // it is until the handler receives INPUTSEX_SECCESS. For example, changing
                    // male to female sets sex and sexRe to 1 and sends "1"; on success the handler
                    // stores 1 and shows sexs[1].
                    if (sexT.equals(sexs[position])) {
                        sexTV.setText(sexs[position]);
                    } else {
                        showLoading(getWindow().getDecorView(), true, getResources().getString(R.string.being_modified));
                        ProtocolManager.getUserProfile(handler, INPUTSEX_SECCESS, "sex",
                                sex + "");
                    }
                }
            });
            dialog.show();
            break;
        case R.id.me_setting_edit_personalinfo_sign:
            // Reuses the text input screen for the signature, keyed by SET_USER_PHONE, so
            // onActivityResult stores the result as mind.
            Intent intentSign = new Intent("com.garretix.main.input_text");
            intentSign.putExtra("title", getResources().getString(R.string.sign));
            intentSign.putExtra("content", user.getMind());
            intentSign.putExtra("type", SET_USER_PHONE);
            startActivityForResult(intentSign, SET_USER_PHONE);
            break;
        case R.id.me_setting_edit_personalinfo_phone:
            // Started without a result; the new phone number comes back through setHandler
            // instead.
            Intent intentphonechange = new Intent("com.garretix.me.setting_change_phone_step1");
            intentphonechange.putExtra("phone", user.getPhone());
            startActivity(intentphonechange);
            break;
        case R.id.me_setting_edit_personalinfo_modifypass:
            Intent intentModifyPass = new Intent("com.garretix.me.modify_pass");
            startActivity(intentModifyPass);
            break;
        default:
            break;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (context != null) {
                dismissLoading();
                switch (msg.what) {
                case AVATAR_SECCESS:
                    initData();
                    break;
                case INPUTSEX_SECCESS:
                    // The server accepted the sex change, so the value is saved locally only at
                    // this point.
                    user.setSex(sex);
                    SysConfigTool.saveUser(user);
					sexTV.setText(sexs[sexRe]);
					break;
                case UPDATE_IMAGE:
                    // msg.obj carries the uploaded image id. An empty id ends the chain here. A
                    // non-empty id is saved, reported through setResult and sent as the new
                    // avatar; that reply arrives as AVATAR_SECCESS and reloads the screen.
                    String imageid = (String) msg.obj;
                    if (!TextUtils.isEmpty(imageid)) {
                        user.setAvatar(imageid);
                        SysConfigTool.saveUser(user);
                        setResult();
                        postAvatar(imageid);
                    }
                    break;
                default:
                    // Any other code is an error: the views are refilled from the stored user
                    // before processError reports it.
                    initData();
                    processError(msg.what, (String) msg.obj);
                    break;
                }
            }
        }

    };

    @SuppressLint("HandlerLeak")
    public static Handler setHandler = new Handler() {

        @SuppressLint("NewApi")
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SET_USER_PHONE:
                String phonenum = (String) msg.obj;
                if (phonenum != null) {
                    user.setPhone(phonenum);
                    SysConfigTool.saveUser(user);
                    if (phone != null) {
                        phone.setText(phonenum);
                    }
                }
                break;
            default:
                break;
            }
        }
    };

    private void postAvatar(String imageId) {
        // Sends the uploaded image id as the avatar field of the profile; the reply comes back as
        // AVATAR_SECCESS.
        ProtocolManager.getUserProfile(handler, AVATAR_SECCESS, "avatar", imageId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes each returned screen by its request code. Camera and gallery results lead to
        // startPhotoZoom, and the crop result leads to getImageToView. Text input results are
        // stored in user and SysConfigTool at once, with no server call.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        // This case runs only for RESULT_OK. mCurrentPhotoFile is null if the activity was
        // recreated while the camera was open. In that case the path saved in onPause is read back
        // from SysConfigTool.
        case CAMERA_WITH_DATA:
            if (resultCode != RESULT_OK) {
                break;
            }
            if (mCurrentPhotoFile == null) {
                mCurrentPhotoFile = new File(SysConfigTool.getPhotoPath());
            }
            PhotoTool.save(Uri.fromFile(mCurrentPhotoFile), context);
            startPhotoZoom(Uri.fromFile(mCurrentPhotoFile));
            break;
        case LOCAL_PIC:
            // The gallery cases check only that data is present, not the result code.
            if (data != null) {
                startPhotoZoom(data.getData());
            }
            break;
        case PHOTOZOOM:
            if (resultCode == RESULT_OK) {
                getImageToView();
            }
            break;
        case LOCAL:
            if (data != null) {
                // On SDK 19 and later, PhotoTool.getPath turns the returned Uri into a file path,
                // which is then made into a file Uri for the crop screen.
                String path = PhotoTool.getPath(context, data.getData());
                File file = new File(path);
                startPhotoZoom(Uri.fromFile(file));
            }
            break;
        case INPUTSEX_SECCESS:
            if (data != null) {
                String nameResult = data.getStringExtra("input_text");
                // A null extra means no text came back, while an empty string is still stored.
                if (nameResult != null) {
                    user.setName(nameResult);
                    SysConfigTool.saveUser(user);
                    name.setText(nameResult);
                    setResult();
                }
            }
            break;
        case SET_USER_PHONE:
            if (data != null) {
                String mind = data.getStringExtra("input_text");
                if (mind != null) {
                    user.setMind(mind);
                    SysConfigTool.saveUser(user);
                    sign.setText(mind);
                }

            }
            break;
        default:
            break;
        }
    }

    // /////////////////////////////////////////////////////////////////////////////////
    // change head
    // ////////////////////////////////////////////////////////////////////////////////
    private void doPickPhotoAction() {

        // The dialog uses a light theme through a ContextThemeWrapper. The -1 below means no item
        // starts checked, and which is 0 for taking a photo and 1 for the gallery.
        Context dialogContext = new ContextThemeWrapper(context, android.R.style.Theme_Light);
        String cancel = getResources().getString(R.string.reback);
        String[] choices;
        choices = new String[2];
        choices[0] = getResources().getString(R.string.take_photos);
        choices[1] = getResources().getString(R.string.to_gallery);
        final ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
                android.R.layout.simple_list_item_1, choices);

        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
        builder.setTitle(R.string.set_head);
        builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                switch (which) {
                case 0:
                    // Both choices require external storage to be mounted; otherwise they show the
                    // not_found_SD toast.
                    String status = Environment.getExternalStorageState();
                    if (status.equals(Environment.MEDIA_MOUNTED)) {
                        doTakePhoto();
                    } else {
                        String toast = getResources().getString(R.string.not_found_SD);
                        CommonTool.showToast(context, toast);
                    }
                    break;
                case 1:
                    status = Environment.getExternalStorageState();
                    if (status.equals(Environment.MEDIA_MOUNTED)) {
                        doPickPhotoFromGallery();
                    } else {
                        String toast = getResources().getString(R.string.not_found_SD);
                        CommonTool.showToast(context, toast);
                    }
                    break;
                default:
                    break;
                }

            }

        });

        builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    protected void doTakePhoto() {
        try {
            // A second check through DeviceTool.isHasSDCard guards the camera path before any file
            // is created.
            if (!DeviceTool.isHasSDCard()) {
                String toast = getResources().getString(R.string.not_found_SD);
                CommonTool.showToast(context, toast);
                return;
            }
            // The file is kept in mCurrentPhotoFile because the camera writes the full picture
            // there and the result intent is not read. onPause also saves its path.
            mCurrentPhotoFile = PhotoTool.createImageFile();
            Intent intent = getTakePickIntent(mCurrentPhotoFile);
            startActivityForResult(intent, CAMERA_WITH_DATA);
        } catch (ActivityNotFoundException e) {
            CommonTool.showToast(context, "ActivityNotFoundException");
        }
    }

    protected void doPickPhotoFromGallery() {
        try {
            Intent pictureView = new Intent(Intent.ACTION_GET_CONTENT);
            pictureView.setType("image/*");
            // SDK 19 and later use request code LOCAL, whose result is turned into a file path.
            // Earlier versions use LOCAL_PIC and crop the returned Uri directly.
            if (Build.VERSION.SDK_INT >= 19) {
                startActivityForResult(pictureView, LOCAL);
            } else {
                startActivityForResult(pictureView, LOCAL_PIC);
            }
        } catch (ActivityNotFoundException e) {
            CommonTool.showToast(context, getResources().getString(R.string.open_photo_album_failed));
        }
    }

    public static Intent getTakePickIntent(File f) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        // EXTRA_OUTPUT asks the camera app to write the image to f.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        return intent;
    }

    /**
     * Target of the current crop. startPhotoZoom sets it, and getImageToView reads it once the
     * crop screen returns.
     */
    private Uri cropedImageUri;
    private File cropedImageFile;

    private void getImageToView() {
        if (cropedImageUri != null && cropedImageFile != null) {
            // Shows a thumbnail from BitmapTool at once, passing 96, and then uploads the cropped
            // file.
            Bitmap photo = BitmapTool.createImageThumbnail(cropedImageFile, 96);
            head.setImageBitmap(photo);
            doUpload(cropedImageFile);
        }
    }

    public void startPhotoZoom(Uri uri) {
        try {
            // Each crop writes to a new file from PhotoTool.createImageFile. Any exception is
            // printed and no crop screen opens, so the avatar flow stops there.
            cropedImageFile = PhotoTool.createImageFile();
            cropedImageUri = Uri.fromFile(cropedImageFile);
            Intent intent = PhotoTool.getHeadImageCropIntent(uri, cropedImageUri);
            startActivityForResult(intent, PHOTOZOOM);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void doUpload(File file) {
        // A null or missing file, such as a crop that wrote nothing, ends the flow without sending
        // a request.
        if (file == null || !file.exists()) {
            return;
        }
        ProtocolManager.getUploadImage(handler, UPDATE_IMAGE, file);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saves the camera file's path on each pause, so the CAMERA_WITH_DATA case can rebuild
        // mCurrentPhotoFile if this instance was recreated while the camera was open.
        SysConfigTool.setPhotoPath(mCurrentPhotoFile);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // phone is static and may already point at a view of a newer instance of this screen. It
        // is cleared only when it belongs to this one, so setHandler stops writing to this
        // destroyed screen's view.
        if (phone != null && phone.getContext() == this) {
            phone = null;
        }

    }

}
