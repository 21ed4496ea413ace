/*
 * Draws the outline of a rectangle as four one-pixel lines in the given color, with its corner at
 * left/top and its size set by width and height.
 */
package com.garretix.activity.newstatus.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

public class DrawCaptureRect extends View {

	private int left; 
	private int top ;
	private int width;
	private int height;
	private int color;

	public DrawCaptureRect(Context context) {
		super(context);
	}
	
	@Override
	  protected void onDraw(Canvas canvas) { 
	     // Canvas ignores the paint style for lines, so only the color and the stroke width
	     // matter.
	     Paint paint = new Paint();
	     paint.setColor(color);
	     paint.setStyle(Paint.Style.FILL);
	     paint.setStrokeWidth(1);
	     
	     // The lines are drawn top, right, left, bottom, and each shares its endpoints with its
	     // neighbours.
	     canvas.drawLine(left, top, left+width, top,paint);
	     canvas.drawLine(left+width, top, left+width, top+height,paint);
	     canvas.drawLine(left, top, left, top+height,paint);
	     canvas.drawLine(left, top+height, left+width, top+height,paint);
	     super.onDraw(canvas);
	  }
}
