/*
 * Draws a crop frame over a rectangle given through setBounds. Two vertical and two horizontal
 * lines at the thirds come first in half-transparent white, then a solid white border on top.
 * Stroke widths scale with screen density, so the border is 2 dp and the grid 1 dp.
 */
package com.garretix.activity.newstatus;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * 裁剪窗口的框: 白色边框和三等分的参考线, 画在 CropImageView 的方形窗口上。
 */
public class CropOverlay {
	private final Rect bounds = new Rect();
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CropOverlay(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.WHITE);
		borderPaint.setStrokeWidth(2 * density);
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setColor(Color.parseColor("#80FFFFFF"));
		gridPaint.setStrokeWidth(density);
	}

	public void setBounds(Rect rect) {
		bounds.set(rect);
	}

	public void draw(Canvas canvas) {
		// Empty bounds, including before any setBounds, draw nothing.
		if (bounds.isEmpty()) {
			return;
		}
		// Example: bounds 300 wide give w = 100, so the vertical lines fall at left+100 and
		// left+200.
		float w = bounds.width() / 3f;
		float h = bounds.height() / 3f;
		for (int i = 1; i < 3; i++) {
			canvas.drawLine(bounds.left + w * i, bounds.top, bounds.left + w * i, bounds.bottom, gridPaint);
			canvas.drawLine(bounds.left, bounds.top + h * i, bounds.right, bounds.top + h * i, gridPaint);
		}
		canvas.drawRect(bounds, borderPaint);
	}
}
