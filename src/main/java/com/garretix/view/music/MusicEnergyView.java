/*
 * Draws live audio energy from an AudioEnergyAnalyzer on a SurfaceView. Once the surface exists,
 * drawFrame paints one frame and reschedules itself on the main-thread handler every 40 ms.
 * surfaceDestroyed stops that loop and releases the analyzer, and surfaceCreated recreates the
 * analyzer if it was released.
 */
package com.garretix.view.music;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Arrays;

public class MusicEnergyView extends SurfaceView implements SurfaceHolder.Callback  {
	
	private final Handler handler = new Handler();
	private AudioEnergyAnalyzer analyzer = null;
	/**
	 * Starts as 1024 zeros and is replaced by each array that readEnergy returns.
	 */
	private int[] spectrum = new int[1024];
	private final Paint paint = new Paint();
	private int  width = 0;
	/**
	 * Vertical baseline for the points, set to half the surface height in surfaceChanged.
	 */
	private int centerY = 0;
	private final Runnable updateTask = new Runnable()
	{
		@Override
		public void run()
		{
			drawFrame();
		}
	};

	public MusicEnergyView(Context context)
	{
		super(context);
		initialize();
	}

	public MusicEnergyView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initialize();
	}

	public MusicEnergyView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initialize();
	}
	void drawFrame() 
	{
		
		final SurfaceHolder holder = getHolder();
		final Rect frame = holder.getSurfaceFrame();
		final int width = frame.width();
		final int height = frame.height();
		Canvas canvas = null;
		
		try 
		{
			// lockCanvas can return null, for example before the surface is ready.
			// unlockCanvasAndPost sits in finally so a locked canvas is always released.
			canvas = holder.lockCanvas();
			if (canvas != null) 
			{
				drawSpectrum(canvas);
			}
		} 
		finally 
		{
			if (canvas != null)
			{
				holder.unlockCanvasAndPost(canvas);
			}
		}
		// redraw at 25 frames per second
		handler.removeCallbacks(updateTask);
		handler.postDelayed(updateTask, 1000 / 25);
	}
	private void initialize()
	{
		analyzer = new AudioEnergyAnalyzer(0, 1024);
		analyzer.start();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setStrokeWidth(2.0F);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStyle(Paint.Style.STROKE);
		getHolder().addCallback(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent paramMotionEvent) {
		return super.onTouchEvent(paramMotionEvent);
	}
	void drawSpectrum(Canvas canvas)
	{
		canvas.save();
		canvas.drawColor(Color.BLACK);
		if (analyzer != null)
		{
			// Each value becomes a point at x = i and y = centerY + value. Example: height 480
			// gives centerY 240, so a value of 10 is drawn at y = 250.
			spectrum = analyzer.readEnergy(1, 1);
		}
		else
		{
			Arrays.fill(spectrum, 0);
		}
		for (int i = 0; i < spectrum.length; i++)
		{
			canvas.drawPoint(i, centerY + spectrum[i], paint);
		}
		canvas.restore();
	}
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
		// Stops and releases the analyzer when the view is finalized while still holding one.
		if (analyzer != null)
		{
			analyzer.stop();
			analyzer.release();
			analyzer = null;
		}
	}
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		this.centerY = height / 2;
		this.width = width;
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Recreates the analyzer when an earlier surfaceDestroyed released it, then starts the
		// redraw loop.
		if (analyzer == null)
		{
			analyzer = new AudioEnergyAnalyzer(0, 1024);
			analyzer.start();
		}
		drawFrame();
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cancels the pending redraw first, so no frame draws after the surface is gone.
		handler.removeCallbacks(updateTask);
		if (analyzer != null)
		{
			analyzer.stop();
			analyzer.release();
			analyzer = null;
		}
	}	
	
}
