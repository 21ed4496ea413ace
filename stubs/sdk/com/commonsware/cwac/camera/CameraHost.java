// Stand-in for CWAC camera CameraHost (obfuscated member names as the app calls them).
package com.commonsware.cwac.camera;

import android.graphics.Bitmap;
import android.hardware.Camera;

public interface CameraHost extends Camera.AutoFocusCallback {

	enum FailureReason {
		NO_CAMERAS_REPORTED, UNKNOWN
	}

	/** A host option; the plain CameraView reads none. */
	boolean a();

	/** The camera id to open, or -1 when the device has none. */
	int c();

	/** The preview size for these parameters. */
	Camera.Size a(e transaction, Camera.Parameters parameters);

	/** Adjusts the parameters before the camera takes them. */
	Camera.Parameters a(Camera.Parameters parameters);

	/** A picture as a bitmap. */
	void a(e transaction, Bitmap bitmap);

	/** A picture as JPEG bytes. */
	void a(e transaction, byte[] jpeg);

	/** The camera could not be opened. */
	void a(FailureReason reason);
}
