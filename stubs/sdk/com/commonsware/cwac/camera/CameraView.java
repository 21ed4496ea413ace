// Stand-in for CWAC camera CameraView: a plain View that opens the host's camera on a() and releases it on c(); it draws no preview.
package com.commonsware.cwac.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.View;

/**
 * The host comes from the context when it is an a, as the SDK's activities provide it. A
 * device without cameras gets CameraHost.a(NO_CAMERAS_REPORTED) on a().
 */
public class CameraView extends View {
	private CameraHost host;
	private Camera camera;

	public CameraView(Context context) {
		this(context, null);
	}

	public CameraView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CameraView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (context instanceof a) {
			host = ((a) context).a();
		}
	}

	/** Resume: opens the camera the host picks. */
	public void a() {
		if (host == null || camera != null) {
			return;
		}
		int id = host.c();
		if (id < 0) {
			host.a(CameraHost.FailureReason.NO_CAMERAS_REPORTED);
			return;
		}
		try {
			camera = Camera.open(id);
			Camera.Parameters params = camera.getParameters();
			if (params != null) {
				camera.setParameters(host.a(params));
			}
		} catch (RuntimeException ex) {
			camera = null;
			host.a(CameraHost.FailureReason.UNKNOWN);
		}
	}

	/** Pause: releases the camera. */
	public void c() {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	/** The open camera, or null. */
	public Camera j() {
		return camera;
	}

	public ZoomTransaction a(int level) {
		return new ZoomTransaction(camera, level);
	}

	/**
	 * Takes one picture for the transaction's host, as a bitmap and as JPEG bytes. Does nothing
	 * while no camera is open.
	 */
	public void takePicture(final e transaction) {
		if (camera == null) {
			return;
		}
		camera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera cam) {
				CameraHost target = transaction.a() != null ? transaction.a() : host;
				if (target == null || data == null) {
					return;
				}
				Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (bitmap != null) {
					target.a(transaction, bitmap);
				}
				target.a(transaction, data);
			}
		});
	}
}
