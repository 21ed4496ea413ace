// Stand-in for CWAC camera's simple host (obfuscated name g): back camera, parameters as given, JPEG saved to a file.
package com.commonsware.cwac.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class g implements CameraHost {
	private static final String TAG = "CameraHost";

	private final Context context;
	private File photoFile;

	public g(Context context) {
		this.context = context;
	}

	@Override
	public boolean a() {
		return false;
	}

	/** True to use the front camera. */
	protected boolean b() {
		return false;
	}

	/** The first camera facing as b() asks, else camera 0, or -1 with no camera. */
	@Override
	public int c() {
		int count = Camera.getNumberOfCameras();
		if (count <= 0) {
			return -1;
		}
		int facing = b() ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < count; i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				return i;
			}
		}
		return 0;
	}

	@Override
	public Camera.Size a(e transaction, Camera.Parameters parameters) {
		return parameters.getPreviewSize();
	}

	@Override
	public Camera.Parameters a(Camera.Parameters parameters) {
		return parameters;
	}

	@Override
	public void a(e transaction, Bitmap bitmap) {
	}

	/** Writes the JPEG to a new file, which l() then returns. */
	@Override
	public void a(e transaction, byte[] jpeg) {
		File file = newPhotoFile();
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(jpeg);
			out.flush();
			photoFile = file;
		} catch (IOException ex) {
			Log.e(TAG, "could not save picture", ex);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	/** The file of the last saved picture, or the name the next one will take. */
	public File l() {
		if (photoFile == null) {
			photoFile = newPhotoFile();
		}
		return photoFile;
	}

	@Override
	public void a(FailureReason reason) {
		Log.e(TAG, "camera failed: " + reason);
	}

	@Override
	public void onAutoFocus(boolean success, Camera camera) {
	}

	private File newPhotoFile() {
		File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (dir == null) {
			dir = new File(context.getFilesDir(), Environment.DIRECTORY_PICTURES);
		}
		dir.mkdirs();
		return new File(dir, "Photo_" + System.currentTimeMillis() + ".jpg");
	}
}
