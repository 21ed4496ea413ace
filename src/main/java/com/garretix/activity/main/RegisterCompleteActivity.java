/*
 * Final sign-up step: takes the phone, code and prefix from the register screen, collects a
 * username, password, gender and an optional avatar, then sends the registration. The avatar goes
 * from a choice dialog to the camera or gallery, then to a crop into a fresh file; the cropped
 * file is shown as a thumbnail and uploaded, and the returned image id is stored with
 * SysConfigTool.saveAvatar. When registration succeeds, any stored avatar id is posted to the
 * profile and set on the user before the user is saved and the main screen opens. Requests and
 * replies share one handler keyed by request codes, and codes it does not know go to processError.
 */
package com.garretix.activity.main;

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
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.entity.User;
import com.garretix.protocol.ProtocolManager;
import com.garretix.tools.BitmapTool;
import com.garretix.tools.CommonTool;
import com.garretix.tools.DeviceTool;
import com.garretix.tools.PhotoTool;
import com.garretix.tools.StringTool;
import com.garretix.tools.SysConfigTool;
import com.garretix.view.CircleImageView;
import com.garretix.view.ClearAutoCompleteText;

import java.io.File;

/**
 * 注册完成页面
 * 
 */
public class RegisterCompleteActivity extends BaseActivity {
	private static final int REGISTER_COMPLETE = 0X113;
	private static final int AVATAR_SECCESS = 0X111;
	private static final int CAMERA_WITH_DATA = 3023;
	private static final int UPDATE_IMAGE = 0X110;
	/**
	 * Gallery request codes: LOCAL on API 19 and up, LOCAL_PIC below it, and PHOTOZOOM for the
	 * crop step that follows either one or the camera.
	 */
	public static final int LOCAL = 530;
	public static final int LOCAL_PIC = 528;
	public static final int PHOTOZOOM = 529;

	private TextView title;
	private ImageButton back;
	private Button done;
	private CircleImageView icon;
	private ClearAutoCompleteText name;
	private ClearAutoCompleteText pass;
	private String phone;
	private int verification;
	private String nameStr;
	private int countryPrefix;
	private String passStr;
	/**
	 * -1 means no gender is chosen yet and blocks the done button; the radio listener sets 1 for
	 * register_radio_nv and 0 for register_radio_nan.
	 */
	private int sex = -1;
	private RadioGroup group;
	private File mCurrentPhotoFile;
	private File cropedImageFile;
	private Uri cropedImageUri;
	private String imageid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_register_complete_activity);
		phone = getIntent().getStringExtra("phone");
		// parseInt throws NumberFormatException when the extra is missing or not numeric, and it
		// drops leading zeros, so "012345" is sent as 12345.
		verification = Integer.parseInt(getIntent().getStringExtra("verification"));
		countryPrefix = getIntent().getIntExtra("countryPrefix", -1);
		// -1 is the fallback for a missing extra and is swapped for 86.
		if (countryPrefix == -1) {
			countryPrefix = 86;
		}
		title = (TextView) findViewById(R.id.setting_title_title);
		title.setText(getResources().getString(R.string.register_complete));
		back = (ImageButton) findViewById(R.id.setting_title_back);
		name = (ClearAutoCompleteText) findViewById(R.id.main_complete_register_name_et);
		pass = (ClearAutoCompleteText) findViewById(R.id.main_complete_register_pass_et);
		icon = (CircleImageView) findViewById(R.id.main_complete_register_icon);
		done = (Button) findViewById(R.id.main_complete_register_done);
		group = (RadioGroup) findViewById(R.id.register_radiogroup);

		done.setOnClickListener(this);
		icon.setOnClickListener(this);
		back.setOnClickListener(this);
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Picking register_radio_nv replaces the icon even after an avatar upload;
				// register_radio_nan keeps the picture once imageid has been set by an upload
				// reply.
				if (checkedId == R.id.register_radio_nv) {
					sex = 1;
					icon.setImageResource(R.drawable.add_head_icon_women);
				} else if (checkedId == R.id.register_radio_nan) {
					sex = 0;
					if (imageid == null) {
						icon.setImageResource(R.drawable.add_head_icon_man);
					}
				}
			}
		});

	}

	/**
	 * 监听事件
	 */
	@Override
	public void onClick(View v) {
		if (CommonTool.isFastDoubleClick(800)) {
			return;
		} else {
			switch (v.getId()) {
			case R.id.setting_title_back:
				finish();
				break;
			case R.id.main_complete_register_icon:
				doPickPhotoAction();
				break;
			case R.id.main_complete_register_done:
				nameStr = name.getText().toString();
				passStr = pass.getText().toString();
				// Field checks run first, then the gender check, and registration is sent only
				// when both pass.
				if (verInfo()) {
					if (sex == -1) {
						CommonTool.showToast(context, getResources().getString(R.string.register_radio));
					} else {
						ProtocolManager.getUserRegister(handler, REGISTER_COMPLETE, verification, countryPrefix, phone, nameStr, passStr, sex);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Checks run in order and only the first failure shows a toast: name length 4 to 20, two
	 * name-type checks, then password length 6 to 18. The name is trimmed only after it passes, so
	 * the length check sees the untrimmed text.
	 */
	private boolean verInfo() {
		boolean result = false;

		if (!StringTool.confirmStrLength(nameStr, 4, 20)) {

			CommonTool.showToast(context, getResources().getString(R.string.input_right_name_length));

		} else if (!StringTool.confirmInputType(nameStr)) {
			CommonTool.showToast(context, getResources().getString(R.string.input_right_name_type));

		} else if (!StringTool.inputType(nameStr)) {

			CommonTool.showToast(context, getResources().getString(R.string.input_right_name_type2));

		} else if (!StringTool.confirmStrLength(passStr, 6, 18)) {
			CommonTool.showToast(context, getResources().getString(R.string.input_right_passw));

		} else {
			result = true;
			nameStr = nameStr.trim();
		}
		return result;
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (context != null) {
				switch (msg.what) {
				case REGISTER_COMPLETE:
					// A null user leaves the screen open and does nothing else.
					User userInfo = (User) msg.obj;
					if (userInfo != null) {
						String avatar;
						if ((avatar = SysConfigTool.getAvatar()) != null) {
							// The avatar id is sent to the profile on its own request, and its
							// AVATAR_SECCESS reply does nothing here.
							postAvatar(avatar);
							userInfo.setAvatar(avatar);
						}
						SysConfigTool.saveUser(userInfo);//保存用户信息
						Intent intent = new Intent("com.garretix.main.main");
						startActivity(intent);
						// Finishing means Back from the main screen does not return to this form.
						finish();
					}
					break;
				case UPDATE_IMAGE:
					// The id returned by the upload is kept in imageid and used by the gender
					// listener.
					imageid = (String) msg.obj;
					if (imageid != null) {
						SysConfigTool.saveAvatar(imageid);
					}
					break;
				case AVATAR_SECCESS:

					break;
				default:
					processError(msg.what, (String) msg.obj);
					break;
				}

			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is checked only for the camera and the crop, so the gallery branch guards its
		// own input: the data.
		switch (requestCode) {
		// The crop output is read from cropedImageFile, set in startPhotoZoom, not from the
		// returned data.
		case PHOTOZOOM:
			if (resultCode == RESULT_OK) {
				getImageToView();
			}
			break;
		case LOCAL_PIC:
			if (data != null) {
				startPhotoZoom(data.getData());
			}
			break;
		case CAMERA_WITH_DATA:
			if (resultCode != RESULT_OK) {
				break;
			}
			// If the activity was recreated while the camera was open, the field is empty and the
			// file is rebuilt from the path saved in onPause.
			if (mCurrentPhotoFile == null) {
				mCurrentPhotoFile = new File(SysConfigTool.getPhotoPath());
			}
			PhotoTool.save(Uri.fromFile(mCurrentPhotoFile), context);
			startPhotoZoom(Uri.fromFile(mCurrentPhotoFile));
			break;
		case LOCAL:
			if (data != null) {
				// On API 19 and up the gallery returns a content Uri, which is turned into a file
				// path before cropping.
				String path = PhotoTool.getPath(context, data.getData());
				File file = new File(path);
				startPhotoZoom(Uri.fromFile(file));
			}
			break;
		default:
			break;
		}
	}

	private void doPickPhotoAction() {
		// The dialog uses a light-theme wrapper of the activity context.
		final Context dialogContext = new ContextThemeWrapper(context, android.R.style.Theme_Light);
		String cancle = getResources().getString(R.string.reback);
		String[] choices;

		choices = new String[2];
		choices[0] = getResources().getString(R.string.take_photos);
		choices[1] = getResources().getString(R.string.to_gallery);
		final ListAdapter adapter = new ArrayAdapter<String>(dialogContext, android.R.layout.simple_list_item_1, choices);

		final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(dialogContext);

		builder.setTitle(R.string.set_head);
		// -1 means no item is preselected; the dialog closes before the chosen action starts.
		builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (which) {
				case 0: {
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						doTakePhoto(); // user picked photo from camera
					} else {
						CommonTool.showToast(context, getResources().getString(R.string.not_found_SD));
					}
				}
					break;
				case 1: {
					if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						doPickPhotoFromGallery();// user picked photo from gallery
					} else {
						CommonTool.showToast(context, getResources().getString(R.string.not_found_SD));
					}

				}
					break;
				default:
					break;
				}
			}
		});
		builder.setNegativeButton(cancle, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog1, final int which) {
				dialog1.dismiss();
			}
		});
		builder.create().show();
	}

	protected void doTakePhoto() {
		try {
			if (!DeviceTool.isHasSDCard()) {
				CommonTool.showToast(context, getResources().getString(R.string.not_found_SD));
			} else {
				// A new file is created before launch so the camera writes the full image there,
				// and the path is kept for onActivityResult.
				mCurrentPhotoFile = PhotoTool.createImageFile();
				final Intent intent = getTakePickIntent(mCurrentPhotoFile);
				startActivityForResult(intent, CAMERA_WITH_DATA);
			}
		} catch (final ActivityNotFoundException e) {
			CommonTool.showToast(context, "ActivityNotFoundException");
		}
	}

	protected void doPickPhotoFromGallery() {
		try {
			final Intent pictureView = new Intent(Intent.ACTION_GET_CONTENT);
			pictureView.setType("image/*");
			// The request code chosen here sets which onActivityResult branch reads the picked
			// image.
			if (Build.VERSION.SDK_INT >= 19) {
				startActivityForResult(pictureView, LOCAL);
			} else {
				startActivityForResult(pictureView, LOCAL_PIC);
			}
		} catch (final ActivityNotFoundException e) {
			CommonTool.showToast(context, getResources().getString(R.string.open_photo_album_failed));
		}
	}

	/**
	 * The EXTRA_OUTPUT Uri tells the camera app to write the photo to f.
	 */
	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}

	/**
	 * 显示裁剪后的头像并上传
	 */
	private void getImageToView() {
		if (cropedImageUri != null && cropedImageFile != null) {
			// A 96-pixel thumbnail is shown at once and the full cropped file is uploaded.
			Bitmap photo = BitmapTool.createImageThumbnail(cropedImageFile, 96);
			icon.setImageBitmap(photo);
			doUpload(cropedImageFile);
		}
	}

	private void doUpload(File imageFile) {
		// A missing or absent file sends no upload.
		if (imageFile != null && imageFile.exists()) {
			ProtocolManager.getUploadImage(handler, UPDATE_IMAGE, imageFile);
		}
	}

	private void postAvatar(String id) {
		ProtocolManager.getUserProfile(handler, AVATAR_SECCESS, "avatar", id);
	}

	public void startPhotoZoom(Uri uri) {

		try {

			// Each crop writes to a new file; any exception is only printed, so the crop screen
			// simply does not open.
			cropedImageFile = PhotoTool.createImageFile();
			cropedImageUri = Uri.fromFile(cropedImageFile);
			Intent intent = PhotoTool.getHeadImageCropIntent(uri, cropedImageUri);
			startActivityForResult(intent, PHOTOZOOM);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saves the camera file path, which may be null, so CAMERA_WITH_DATA can rebuild it after
		// the activity is recreated.
		SysConfigTool.setPhotoPath(mCurrentPhotoFile);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
	}

}
