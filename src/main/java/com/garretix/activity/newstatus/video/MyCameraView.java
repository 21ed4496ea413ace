/*
 * Camera preview that turns two-finger pinches into zoom steps of one level per move event,
 * clamped between 0 and maxZoom. The first multi-pointer event moves the mode from none to single
 * and records the baseline pointer positions. The next multi-pointer event switches to pinch. Any
 * event with one pointer returns to none. Every touch is consumed, and the parent is told not to
 * intercept.
 */
package com.garretix.activity.newstatus.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.garretix.chat.GalleryPanel;
import com.garretix.tools.ScreenUtils;
import com.commonsware.cwac.camera.CameraView;

public class MyCameraView extends CameraView{
	
	private float touchStartX = 0;
	private float touchStartY = 0;
	
	private Camera camera;
	private int maxZoom;
	private int orientation;

	private float firstPointerX = 0;
	private float firstPointerY = 0;
	private float secondPointerX = 0;
	private float secondPointerY = 0;

	private GalleryPanel.GalleryPanelListener callback;
	
	public MyCameraView(Context context) {
		super(context);
	}
	
	public MyCameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public MyCameraView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@SuppressLint("NewApi")
	private void initZoom(){
		// If the camera or its parameters are null, maxZoom keeps its prior value, which is 0 at
		// first, so pinching cannot zoom in.
		orientation = ScreenUtils.getOrientation();
		camera = this.j();
		if (camera != null && camera.getParameters()!=null) {
			maxZoom = camera.getParameters().getMaxZoom();
		}
	}

	private final int modeNone = 1;
	private final int modeSingle = 2;
	private final int modePinch = 3;
	private int touchMode = modeNone;
	private int zoomLevel = 0;

	
	@Override
	public void a() {
		super.a();
		// initZoom runs after the superclass call so it reads the camera state that call leaves.
		initZoom();
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Zoom only happens from the second multi-pointer event onward, because the first one just
		// records the baseline.
		if (event.getPointerCount()>1) {
			if (touchMode == modeNone) {
				touchMode = modeSingle;
				firstPointerX = event.getX(0);
				firstPointerY = event.getY(0);
				secondPointerX = event.getX(1);
				secondPointerY = event.getY(1);
			} else if(touchMode == modeSingle) {
				touchMode = modePinch;
			}
		} else {
			// When the gesture leaves two-finger mode, the baseline is cleared and the
			// single-finger start point is reset to the current position, so the next one-finger
			// move does not jump.
			if (touchMode == modeSingle || touchMode == modePinch) {
				firstPointerX = 0;
				firstPointerY = 0;
				secondPointerX = 0;
				secondPointerY = 0;
				touchStartX = event.getX();
				touchStartY = event.getY();
			}
			touchMode = modeNone;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			touchStartX = event.getX();
			touchStartY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (touchMode==modePinch) {
				float currDist = 0;
				float lastDist = 0;
				float currX1 = event.getX(0);
				float currY1 = event.getY(0);
				float currX2 = event.getX(1);
				float currY2 = event.getY(1);
				
				float deltaX = Math.abs(secondPointerX - firstPointerX);
				float deltaY = Math.abs(secondPointerY - firstPointerY);
				float currDeltaX = Math.abs(currX2 - currX1);
				float currDeltaY = Math.abs(currY2 - currY1);
				
				// The axis whose spread changed more decides the step. With the pointers 100 apart
				// in x and 50 in y, moving to 130 and 55 changes x by 30 and y by 5, so x is used,
				// 130/100 > 1, and the zoom goes up one level.
				boolean isVertical = Math.abs(currDeltaY-deltaY) > Math.abs(currDeltaX-deltaX);
				if (isVertical) {
					currDist = currDeltaY;
					lastDist = deltaY;
				} else {
					currDist = currDeltaX;
					lastDist = deltaX;
				}
				// If the last distance is 0, a non-zero current distance gives infinity and zooms
				// in, while 0/0 gives NaN, which fails the test and zooms out.
				if (currDist/lastDist>1) {
					zoomLevel += 1;
					if (zoomLevel>maxZoom) {
						zoomLevel = maxZoom;
					}
				} else {
					zoomLevel -= 1;
					if (zoomLevel<=0) { 
						zoomLevel=0;
					}
				}
				a(zoomLevel).a(new Runnable() {
                    
                    @Override
                    public void run() {
                    }
                }).a();
				invalidate();
				// The baseline moves to the current pointers, so each move event is compared with
				// the one before it and changes the zoom by exactly one level.
				firstPointerX = currX1;
				firstPointerY = currY1;
				secondPointerX = currX2;
				secondPointerY = currY2;
			} else if(touchMode == modeNone){
				float moveX = event.getX();
				float moveY = event.getY();
				int deltaX = (int) (moveX - touchStartX);
				int deltaY = (int) (moveY - touchStartY);
				// The start point is updated on every single-finger move, so the delta is measured
				// per event and only decides whether to redraw.
				touchStartX = event.getX();
				touchStartY = event.getY();
				if (deltaX != 0 || deltaY != 0) {
					invalidate();
				}
				
			}
			break;

		default:
			break;
		}
		// The parent, for example a scrolling container, will not steal later events. Returning
		// true consumes everything, including single taps.
		getParent().requestDisallowInterceptTouchEvent(true);
		return true;
	}

	public void setCallback(GalleryPanel.GalleryPanelListener callback) {
		this.callback = callback;
	}
	
}
