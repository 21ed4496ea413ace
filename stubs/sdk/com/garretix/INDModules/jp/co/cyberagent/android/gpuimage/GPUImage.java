// Stand-in for GPUImage (vendored path): the GL renderer is not rebuilt, so every filter passes the image through unchanged.
package com.garretix.INDModules.jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;

public class GPUImage {
	private Bitmap image;
	private GPUImageFilter filter = new GPUImageFilter();

	public GPUImage(Context context) {
	}

	public void setImage(Bitmap bitmap) {
		image = bitmap;
	}

	/** setImage. */
	public void a(Bitmap bitmap) {
		setImage(bitmap);
	}

	public void setFilter(GPUImageFilter filter) {
		this.filter = filter == null ? new GPUImageFilter() : filter;
	}

	/** setFilter. */
	public void a(GPUImageFilter filter) {
		setFilter(filter);
	}

	public GPUImageFilter getFilter() {
		return filter;
	}

	/** The image set last, with the filter applied: the same bitmap. */
	public Bitmap getBitmapWithFilterApplied() {
		return image;
	}

	/** getBitmapWithFilterApplied(). */
	public Bitmap c() {
		return getBitmapWithFilterApplied();
	}

	/** The given bitmap with the filter applied: the same bitmap. */
	public Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
		return bitmap;
	}

	/** getBitmapWithFilterApplied(Bitmap). */
	public Bitmap b(Bitmap bitmap) {
		return getBitmapWithFilterApplied(bitmap);
	}
}
