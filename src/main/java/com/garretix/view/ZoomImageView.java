/*
 * Displays an image under a matrix it owns, fitting it centred into the padded view area and
 * letting gestures scale and pan it within limits. Each image setter, each size change and any
 * layout while a fit is pending refits it, which drops any zoom. Pinch and double tap go through
 * zoomBy, drags through onScroll, and both end in checkBounds, which recentres a small side or
 * pulls a large one back so no gap shows at its edges. fitScale, set by the last fit that had a
 * drawable and a size, is the lower zoom limit and fitScale * MAX_SCALE the upper.
 */
package com.garretix.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * 可缩放图片: the image starts fitted to the view; pinch or double tap zooms (up to
 * MAX_SCALE times the fit), a drag moves a zoomed image. A single tap calls
 * {@link ZoomImageCallback#callback()} when {@link ZoomImageCallback#isClickFinish()} is true; a
 * long press calls {@link ZoomImageCallback#longclick()}.
 */
public class ZoomImageView extends ImageView {

	public interface ZoomImageCallback {
		/** 单击关闭 */
		void callback();

		/** Whether a single tap should call callback() */
		boolean isClickFinish();

		/** 长按 */
		void longclick();
	}

	/**
	 * Both are multiples of the fit: with fitScale 0.5 the image may grow to 2.0, and a double tap
	 * from the fit asks for 1.0.
	 */
	private static final float MAX_SCALE = 4f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private final Matrix matrix = new Matrix();
	/**
	 * Scratch array reused by getScale, so reading the scale allocates nothing.
	 */
	private final float[] values = new float[9];
	private final RectF rect = new RectF();
	private float fitScale = 1f;
	/**
	 * Stays true until fitImage succeeds with a drawable and a positive size, so onLayout keeps
	 * retrying the fit.
	 */
	private boolean needFit = true;
	/**
	 * False until init ends; the ImageView constructor can call the image setters (for example
	 * from an src attribute) before this class's fields, including the matrix, are initialised, so
	 * those calls must not fit.
	 */
	private boolean ready;

	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	private ZoomImageCallback callback;

	public ZoomImageView(Context context) {
		super(context);
		init(context);
	}

	public ZoomImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ZoomImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// Goes to super because this class ignores setScaleType; MATRIX is what makes
		// setImageMatrix take effect.
		super.setScaleType(ScaleType.MATRIX);
		setLongClickable(true);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Fires only once a double tap is ruled out, and routes through performClick so
				// the callback rules apply.
				performClick();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// The 1% margin keeps float drift from counting as zoomed. With fitScale 0.5, a
				// first double tap zooms to 1.0 around the finger; the next sees 1.0 > 0.505 and
				// fits again.
				if (getScale() > fitScale * 1.01f) {
					fitImage();
				} else {
					zoomBy(DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				performLongClick();
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Pans are ignored while a pinch runs, so translation does not fight the pinch
				// focus.
				if (scaleDetector.isInProgress()) {
					return false;
				}
				// distanceX/Y are the previous position minus the current one, so they are negated
				// to move the image with the finger.
				matrix.postTranslate(-distanceX, -distanceY);
				checkBounds();
				setImageMatrix(matrix);
				return true;
			}
		});
		ready = true;
	}

	public void setCallback(ZoomImageCallback callback) {
		this.callback = callback;
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		// The matrix is always ours
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		needFit = true;
		if (ready) {
			// Replaces any zoom with a fresh fit for the new image.
			fitImage();
		}
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		needFit = true;
		if (ready) {
			fitImage();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		needFit = true;
		if (ready) {
			fitImage();
		}
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		needFit = true;
		if (ready) {
			fitImage();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Any size change refits, even mid-zoom, since the old matrix was computed for the old
		// size.
		needFit = true;
		fitImage();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (needFit) {
			fitImage();
		}
	}

	/**
	 * 图片居中适配 (fit center, never scaled above its own size times the fit)
	 */
	private void fitImage() {
		Drawable d = getDrawable();
		int vw = getWidth() - getPaddingLeft() - getPaddingRight();
		int vh = getHeight() - getPaddingTop() - getPaddingBottom();
		matrix.reset();
		// With no drawable, no view size yet, or no intrinsic size (as for a ColorDrawable) the
		// identity matrix is set and needFit stays true for a later layout.
		if (d == null || vw <= 0 || vh <= 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			setImageMatrix(matrix);
			return;
		}
		needFit = false;
		int dw = d.getIntrinsicWidth();
		int dh = d.getIntrinsicHeight();
		// Example: content area 1080x1920 and a 2000x1000 image give min(0.54, 1.92) = 0.54; the
		// scaled image is 1080x540, so it moves 0 across and (1920 - 540) / 2 = 690 down.
		fitScale = Math.min((float) vw / dw, (float) vh / dh);
		matrix.setScale(fitScale, fitScale);
		matrix.postTranslate((vw - dw * fitScale) / 2f, (vh - dh * fitScale) / 2f);
		setImageMatrix(matrix);
	}

	private float getScale() {
		matrix.getValues(values);
		// Only uniform scales are ever applied, so the x scale stands for both axes.
		return values[Matrix.MSCALE_X];
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		if (getDrawable() == null) {
			return;
		}
		float scale = getScale();
		// Clamped to the fit and MAX_SCALE times it. Example: fitScale 0.5, current 1.8, pinch
		// factor 1.5 gives 2.7, clamped to 2.0, so f = 2.0 / 1.8 ≈ 1.11.
		float target = Math.max(fitScale, Math.min(scale * factor, fitScale * MAX_SCALE));
		// postScale multiplies the current scale, so the clamped target is turned into a relative
		// factor.
		float f = target / scale;
		matrix.postScale(f, f, focusX, focusY);
		checkBounds();
		setImageMatrix(matrix);
	}

	/**
	 * A side smaller than the view is centred; a larger one may not show a gap at its edges.
	 */
	private void checkBounds() {
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		// The drawable's own bounds mapped through the matrix give where the image lies in the
		// content area.
		matrix.mapRect(rect);
		int vw = getWidth() - getPaddingLeft() - getPaddingRight();
		int vh = getHeight() - getPaddingTop() - getPaddingBottom();
		float dx = 0;
		float dy = 0;
		if (rect.width() <= vw) {
			// A side that fits is centred: a width of 500 in 1080 with left at 100 moves by 290 -
			// 100 = 190.
			dx = (vw - rect.width()) / 2f - rect.left;
		} else if (rect.left > 0) {
			// A wider image whose left edge came inside is pulled back to 0; one whose right edge
			// came inside is pushed out to vw.
			dx = -rect.left;
		} else if (rect.right < vw) {
			dx = vw - rect.right;
		}
		if (rect.height() <= vh) {
			dy = (vh - rect.height()) / 2f - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < vh) {
			dy = vh - rect.bottom;
		}
		matrix.postTranslate(dx, dy);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both detectors see every event; the scale detector runs first so isInProgress is current
		// when onScroll checks it.
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// A zoomed image keeps the drag from a surrounding pager
		ViewParent parent = getParent();
		if (parent != null && getScale() > fitScale * 1.01f) {
			parent.requestDisallowInterceptTouchEvent(true);
		}
		// Every event is consumed so the detectors get the whole gesture, including later MOVE and
		// UP events.
		return true;
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		// super runs any click listener first; when isClickFinish is true the callback then runs
		// and the click counts as handled.
		if (callback != null && callback.isClickFinish()) {
			callback.callback();
			return true;
		}
		return handled;
	}

	@Override
	public boolean performLongClick() {
		// A set callback always gets longclick, whether or not a long-click listener handled the
		// press.
		boolean handled = super.performLongClick();
		if (callback != null) {
			callback.longclick();
			return true;
		}
		return handled;
	}
}
