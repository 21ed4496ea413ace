// Stand-in for CWAC camera's zoom transaction: sets the camera's zoom when started with a().
package com.commonsware.cwac.camera;

import android.hardware.Camera;

public class ZoomTransaction {
	private final Camera camera;
	private final int level;
	private Runnable onComplete;

	ZoomTransaction(Camera camera, int level) {
		this.camera = camera;
		this.level = level;
	}

	/** Runs after the zoom is set. */
	public ZoomTransaction a(Runnable onComplete) {
		this.onComplete = onComplete;
		return this;
	}

	/** Sets the zoom, kept within 0..max, when a camera is open and supports zoom. */
	public void a() {
		if (camera != null) {
			Camera.Parameters params = camera.getParameters();
			if (params != null && params.isZoomSupported()) {
				params.setZoom(Math.max(0, Math.min(level, params.getMaxZoom())));
				camera.setParameters(params);
			}
		}
		if (onComplete != null) {
			onComplete.run();
		}
	}
}
