package com.garretix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.garretix.R;

/**
 * 圆形头像: the drawable is center-cropped into a circle, with an optional ring of
 * border_width in border_color (styleable CircleImageView).
 */
public class CircleImageView extends ImageView {

	private static final int DEFAULT_BORDER_WIDTH = 0;
	private static final int DEFAULT_BORDER_COLOR = Color.WHITE;
	// Size used to rasterise drawables without an intrinsic size (e.g. ColorDrawable)
	private static final int COLOR_DRAWABLE_SIZE = 2;

	private final RectF drawableRect = new RectF();
	private final RectF borderRect = new RectF();
	private final Matrix shaderMatrix = new Matrix();
	private final Paint bitmapPaint = new Paint();
	private final Paint borderPaint = new Paint();

	private int borderColor = DEFAULT_BORDER_COLOR;
	private int borderWidth = DEFAULT_BORDER_WIDTH;

	private Bitmap bitmap;
	private BitmapShader bitmapShader;
	private float drawableRadius;
	private float borderRadius;
	// false while ImageView's constructor runs (it may set the src drawable before our fields exist)
	private boolean ready;

	public CircleImageView(Context context) {
		super(context);
		init();
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
		borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, DEFAULT_BORDER_WIDTH);
		borderColor = a.getColor(R.styleable.CircleImageView_border_color, DEFAULT_BORDER_COLOR);
		a.recycle();
		init();
	}

	private void init() {
		ready = true;
		super.setScaleType(ScaleType.CENTER_CROP);
		bitmapPaint.setAntiAlias(true);
		borderPaint.setAntiAlias(true);
		borderPaint.setStyle(Paint.Style.STROKE);
		setup();
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		// Always center-cropped into the circle
		if (scaleType != ScaleType.CENTER_CROP) {
			return;
		}
		super.setScaleType(scaleType);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (getDrawable() == null) {
			return;
		}
		if (bitmap == null) {
			// A drawable that could not be rasterised: draw it unclipped
			super.onDraw(canvas);
			return;
		}
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, drawableRadius, bitmapPaint);
		if (borderWidth > 0) {
			canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, borderRadius, borderPaint);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		setup();
	}

	public int getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(int borderColor) {
		if (borderColor == this.borderColor) {
			return;
		}
		this.borderColor = borderColor;
		borderPaint.setColor(borderColor);
		invalidate();
	}

	public int getBorderWidth() {
		return borderWidth;
	}

	public void setBorderWidth(int borderWidth) {
		if (borderWidth == this.borderWidth) {
			return;
		}
		this.borderWidth = borderWidth;
		setup();
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		bitmap = bm;
		setup();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		bitmap = getBitmapFromDrawable(drawable);
		setup();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		bitmap = getBitmapFromDrawable(getDrawable());
		setup();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		bitmap = getBitmapFromDrawable(getDrawable());
		setup();
	}

	private Bitmap getBitmapFromDrawable(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		try {
			int w, h;
			if (drawable instanceof ColorDrawable) {
				w = h = COLOR_DRAWABLE_SIZE;
			} else {
				w = drawable.getIntrinsicWidth();
				h = drawable.getIntrinsicHeight();
				if (w <= 0 || h <= 0) {
					w = Math.max(getWidth(), COLOR_DRAWABLE_SIZE);
					h = Math.max(getHeight(), COLOR_DRAWABLE_SIZE);
				}
			}
			Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bm);
			drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
			drawable.draw(canvas);
			return bm;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/**
	 * Rebuilds the shader and radii; runs on every drawable, size or border change.
	 */
	private void setup() {
		if (!ready) {
			return;
		}
		if (bitmap == null || bitmap.isRecycled()) {
			bitmapShader = null;
			bitmapPaint.setShader(null);
			invalidate();
			return;
		}
		bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		bitmapPaint.setShader(bitmapShader);

		borderPaint.setColor(borderColor);
		borderPaint.setStrokeWidth(borderWidth);

		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		if (size <= 0) {
			size = Math.min(getWidth(), getHeight());
		}
		float left = (getWidth() - size) / 2f;
		float top = (getHeight() - size) / 2f;
		borderRect.set(left, top, left + size, top + size);
		borderRadius = Math.max(0, (size - borderWidth) / 2f);

		drawableRect.set(borderRect);
		drawableRect.inset(borderWidth, borderWidth);
		drawableRadius = Math.max(0, Math.min(drawableRect.width(), drawableRect.height()) / 2f);

		updateShaderMatrix();
		invalidate();
	}

	/**
	 * Center-crop: scale the bitmap so it covers drawableRect, centered.
	 */
	private void updateShaderMatrix() {
		float scale;
		float dx = 0;
		float dy = 0;
		int bw = bitmap.getWidth();
		int bh = bitmap.getHeight();
		shaderMatrix.set(null);
		if (bw <= 0 || bh <= 0 || drawableRect.width() <= 0 || drawableRect.height() <= 0) {
			bitmapShader.setLocalMatrix(shaderMatrix);
			return;
		}
		if (bw * drawableRect.height() > drawableRect.width() * bh) {
			scale = drawableRect.height() / (float) bh;
			dx = (drawableRect.width() - bw * scale) * 0.5f;
		} else {
			scale = drawableRect.width() / (float) bw;
			dy = (drawableRect.height() - bh * scale) * 0.5f;
		}
		shaderMatrix.setScale(scale, scale);
		shaderMatrix.postTranslate((int) (dx + 0.5f) + drawableRect.left, (int) (dy + 0.5f) + drawableRect.top);
		bitmapShader.setLocalMatrix(shaderMatrix);
	}
}
