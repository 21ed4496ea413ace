/*
 * Shows a preview bitmap behind a square crop window. The user pans it with one finger and
 * pinch-zooms it with two, and the framed part is then rendered from the full-size image.
 * setDrawable loads the preview and marks the layout dirty, so the next onDraw fits the image.
 * Every draw places the drawable at cropRect and darkens everything outside viewRect. Touch moves
 * or resizes cropRect, and lifting the finger snaps it back over the window and notifies the
 * CropListener. cropBitmap re-decodes the image from its Uri, maps cropRect's position within
 * viewRect onto a new bitmap, and returns null until a gesture has settled.
 */
package com.garretix.activity.newstatus;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.io.InputStream;

import com.garretix.INDModules.jp.co.cyberagent.android.gpuimage.GPUImage;
import com.garretix.INDModules.jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import com.garretix.tools.AppConfig2;

public class CropImageView extends View  {
    
    /**
     * Receives onStateChanged(1) after each finger lift, once cropRect has been snapped back over
     * the window.
     */
    public interface CropListener {
		void onStateChanged(int state);
		 
    }

    protected Bitmap bitmap;
    protected Drawable drawable;
    protected CropOverlay overlay;

    /**
     * Drawable width over height, set in computeLayout, setSmallCope and setBigCope; it derives
     * one side of cropRect from the other so the image keeps its proportions.
     */
    protected float aspectRatio = 0f;

    /**
     * Pinch limit, as a multiple of imageRect's width.
     */
    protected final float maxScale = 3;
    protected final float minScale = 0.333333f;
    protected Context context;
	private CropListener listener;

    public CropImageView(Context context) {
        super(context);
		this.cropReady = true;
        init(context);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
		this.cropReady = true;
        init(context);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
		this.cropReady = true;
        init(context);
    }


	private GPUImage gpuImage;
	private GPUImageFilter filter;
    /**
     * Forces a software layer for this view on API 11 and later. The overlay and GPUImage are
     * created once per view.
     */
    @SuppressLint("NewApi")
	private void init(Context context) {
        this.context = context;
		try {
			 if (Build.VERSION.SDK_INT >= 11) {
				setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        overlay = new CropOverlay(context);
		gpuImage = new GPUImage(getContext());
    }

	protected Uri imageUri;
	private int imageWidth;
	private int rotation;

	/**
	 * The preview bitmap is what gets drawn. imageWidth and imageHeight describe the full image:
	 * they choose portrait or landscape layout and, together with uri and rotation, feed
	 * cropBitmap's re-decode. Setting layoutDirty makes the next onDraw rebuild all three
	 * rectangles from scratch, discarding any zoom or pan.
	 */
	public void setDrawable(final Bitmap bm,int imageWidth,int imageHeight,final Uri uri,int rotation) {
		this.bitmap = bm;
		drawable = new BitmapDrawable(getResources(), bm);
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		this.layoutDirty = true;
		this.imageUri = uri;
		this.rotation = rotation;
		invalidate();	
	}

    /**
     * Two pointers move the mode to statePointerDown on the first multi-pointer event and to
     * stateZoom on the next, so the first event only records finger positions for later events to
     * measure against.
     */
    private final int stateNone = 1;// 无状态
	private final int statePointerDown = 2;// 按下状态
	private final int stateZoom = 3;// 缩放状态
	private int touchMode = stateNone;
    private float downX = 0;
    private float downY = 0;
	private float firstX = 0;
	private float firstY = 0;
	private float secondX = 0;
	private float secondY = 0;
	/**
	 * Every event clears cropReady, so cropBitmap returns null until ACTION_UP runs
	 * adjustCropRect. The switch compares getAction() directly, so only plain DOWN, MOVE and UP
	 * reach a case; the mode bookkeeping above it still runs for every event.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		cropReady = false;
		if (event.getPointerCount() > 1) {
			if (touchMode == stateNone) {
				touchMode = statePointerDown;
				firstX = event.getX(0);
				firstY = event.getY(0);
				secondX = event.getX(1);
				secondY = event.getY(1);
			} else if (touchMode == statePointerDown) {
				touchMode = stateZoom;
			}
		} else {
			// Dropping back to one finger after a pinch re-anchors on the remaining finger, so the
			// next move doesn't jump the image by the gap between fingers.
			if (touchMode == statePointerDown || touchMode == stateZoom) {
				firstX = 0;
				firstY = 0;
				secondX = 0;
				secondY = 0;
				downX = event.getX();
				downY = event.getY();
			}
			touchMode = stateNone;
		}
        float x;
        float y;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
				float cX0;// A手指X坐标
				float cY0;// A手指Y坐标
				float cX1;// 第二个手指X坐标
				float cY1;// 第二个手指Y坐标
				if (touchMode == stateZoom) {
					cX0 = event.getX(0);
					cY0 = event.getY(0);
					cX1 = event.getX(1);
					cY1 = event.getY(1);

					// The scale is the ratio of the current to the previous finger gap, along
					// whichever axis changed more. For example, a vertical gap going from 200 to
					// 220 while the horizontal gap barely moves gives multi 1.1. A previous gap of
					// zero gives an infinite or NaN ratio, which the int casts and the clamps
					// below turn into a bounded size.
					float cur_x = Math.abs(secondX - firstX);// 拉动手势的时候二个手指的X轴距离
					float cur_y = Math.abs(secondY - firstY);// 拉动手势的时候二个手指的Y轴距离
					float new_x = Math.abs(cX1 - cX0);// 放开手势的时候二个手指的X轴距离
					float new_y = Math.abs(cY1 - cY0);// 放开手势的时候二个手指的Y轴距离
					float multi;
					boolean b_y;// 判断X轴向手势反方向拉 还是Y轴方向拉 true-Y轴
					if (Math.abs(new_y - cur_y) > Math.abs(new_x - cur_x)) {
						b_y = true;
					} else {
						b_y = false;
					}
					// 计算缩放比例
					if (b_y) {
						// Y轴向
						multi = new_y / cur_y;
					} else {
						// X轴向
						multi = new_x / cur_x;
					}

					final float scale = multi;
					int originalX = cropRect.centerX();
					int originalY = cropRect.centerY();
					// The width follows the ratio and the height comes from aspectRatio; the width
					// is then capped at maxScale times imageRect's width.
					int w = (int) (cropRect.width()*scale);
					int h = (int) (w/aspectRatio);
					if(w/(float)imageRect.width() >= maxScale) {
						w = (int) (imageRect.width()*maxScale);
						h = (int) (w/aspectRatio);
					}
					// Minimum size depends on orientation. A portrait image may shrink to 0.66666
					// of the view width, but never below the window's height. A landscape image
					// may shrink to a height of 0.5625 of the view width, but never narrower than
					// the window. For a portrait image in a view 1080 wide, the width is at least
					// 719 and the height at least 1080.
					if(imageHeight > imageWidth) {
						if(w/(float)getWidth() < 0.66666f) {
							w = (int) (getWidth()*0.66666f);
							h = (int) (w/aspectRatio);
						}
						if(h < viewRect.height()) {
							h = (int) viewRect.height();
							w = (int) (h*aspectRatio);
						}
					}else {
						if(h/(float) getWidth() < (0.5625f)) {
							h = (int) (getWidth()*(0.5625f));
							w = (int) (h*aspectRatio);
						}
						if(w < viewRect.width()) {
							w = (int) viewRect.width();
							h = (int) (w/aspectRatio);
						}
					}
					// The rect is resized about its previous centre; integer halving can drop a
					// pixel from odd sizes.
					cropRect.set(originalX - (w / 2), originalY - (h / 2), originalX + (w / 2), originalY + (h / 2));
					invalidate();
					// The current finger positions become the baseline, so each move scales
					// relative to the previous event rather than to the start of the gesture.
					firstX = cX0;
					firstY = cY0;
					secondX = cX1;
					secondY = cY1;
				}else if(touchMode == stateNone) {
					 x = event.getX();
					 y = event.getY();
					 int dX = (int) (x - downX);
					 int dY = (int) (y - downY);
					 // Panning is allowed only along an axis where the image is at least as large
					 // as the view width or the window height.
					 if(cropRect.width() < getWidth()) {
						 dX = 0;
					 }
					 if(cropRect.height() < viewRect.height()) {
						 dY = 0;
					 }
					 // The anchor moves with every event, so dX and dY are per-event deltas.
					 downX = event.getX();
					 downY = event.getY();
					 if(dX != 0 || dY != 0) {
						 cropRect.offset(dX, dY);
						 invalidate();
					 }
				}
                break;
            case MotionEvent.ACTION_UP:
                // cropReady becomes true inside adjustCropRect, before the listener hears about
                // the lift.
                adjustCropRect();
				if(listener != null)
					listener.onStateChanged(1);
                break;
            default:
        }
		// Stops ancestor views, such as a scrolling parent, from taking over the gesture;
		// returning true claims the whole event stream.
		getParent().requestDisallowInterceptTouchEvent(true);
		return true;
    }
	/**
	 * Base rectangle from computeLayout, setSmallCope or setBigCope; the pinch measures maxScale
	 * against its width.
	 */
	protected Rect imageRect = new Rect();
	/**
	 * Where the drawable is drawn. Pinch, pan and adjustCropRect move it, and cropBitmap reads its
	 * position relative to viewRect.
	 */
	protected Rect cropRect = new Rect();
	/**
	 * Square crop window, as wide as the view and centred vertically; onDraw darkens everything
	 * outside it.
	 */
	protected Rect viewRect = new Rect();
	protected boolean layoutDirty = true;
	private int imageHeight;
	/**
	 * Nothing is drawn until a drawable with a non-zero intrinsic size exists, which also keeps
	 * computeLayout's aspect ratio from dividing by zero. The save/restore limits the DIFFERENCE
	 * clip to the dark fill, so the overlay is drawn unclipped.
	 */
	@Override
    protected void onDraw(Canvas canvas) {
        if (drawable != null && drawable.getIntrinsicWidth() != 0 && drawable.getIntrinsicHeight() != 0 ) {
            computeLayout();
			drawable.draw(canvas);
            
            canvas.save();
            canvas.clipRect(viewRect, Region.Op.DIFFERENCE);
            canvas.drawColor(Color.parseColor("#e0000000"));
            canvas.restore();
            
            overlay.draw(canvas);
        }
    }

    /**
     * Runs on every draw. Rectangles are rebuilt only while layoutDirty; otherwise it just
     * reapplies the bounds so the drawable follows cropRect. Portrait images fill the view width
     * and are centred vertically: a 1080x1920 view with aspect 0.75 gives height 1440 and top 240.
     * Landscape images take the view width as their height and are centred horizontally: aspect
     * 1.5 gives width 1620 and left -270, overflowing both sides of the window.
     */
    protected void computeLayout() {
        // imageRect宽高
        if (layoutDirty) {
			aspectRatio = (float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
            
			int top ;
            int bottom ;
            int left ;
            int right ;

            if(imageHeight > imageWidth) {
                
                int h = (int) (getWidth() / aspectRatio);
                
                top = (getHeight()-h)/2;
                bottom = top + h;

            	left = 0;
				right = getWidth();

            }else {

				top = (getHeight() - getWidth()) / 2;
				bottom = top + getWidth();
                
				int width = (int) (getWidth() * aspectRatio);
				left = (getWidth()-  width) / 2;
				right = left + width;
            }
            
            imageRect.set(left, top, right, bottom);
            cropRect.set(imageRect);

			// This works out to the view width, which makes the window square.
			int height = (getWidth() * getWidth()) / getWidth();
            int y =  (getHeight() - height) / 2;
            viewRect.set(0, y, getWidth(), y + height);
            
            layoutDirty = false;
        }

        drawable.setBounds(cropRect);
        overlay.setBounds(viewRect);
    }

    /**
     * Moves cropRect with offsetTo, keeping its size; checks on the same coordinate overwrite
     * earlier ones. The first four checks stop the rect leaving the view entirely. The two blocks
     * below pull an edge that has drifted inside the window back to the window edge; when both
     * edges of an axis are inside, the later check wins (top vertically, right horizontally). For
     * example, a 1080x1440 portrait rect dragged to top 500 against a window starting at 420 snaps
     * to top 420.
     */
    protected void adjustCropRect() {
        int left = cropRect.left;
        int top = cropRect.top;
        boolean needsAdjust = false;
        
        if (cropRect.left < -cropRect.width()) {
            left = -cropRect.width();
            needsAdjust = true;
        }
        if (cropRect.top < -cropRect.height()) {
            top = -cropRect.height();
            needsAdjust = true;
        }
        if(cropRect.left > getWidth()) {
        	left = getWidth();
            needsAdjust = true;
        }
        if (cropRect.top > getHeight()) {
            top = getHeight();
            needsAdjust = true;
        }

        // toplock 竖屏判断是否大于区域顶部高度 
        // botton上 > 区域底部
        if(cropRect.width() < getWidth()) {
        	// 达到最小放大，改变Y轴位置达到效果
        	if(cropRect.bottom < viewRect.bottom) {
        		top =  (int) (viewRect.bottom-cropRect.height());
            	needsAdjust = true;
        	}
        	if(cropRect.top > viewRect.top) {
        		top =  (int) viewRect.top;
            	needsAdjust = true;
        	}
        }else {
        	if(cropRect.left > viewRect.left) {
        		left = (int) viewRect.left;
            	needsAdjust = true;
        	}
        	if(cropRect.right < viewRect.right) {
        		left = (int) (viewRect.right-cropRect.width());
        		needsAdjust = true;
        	}
        }
        // 判断横向
        if(cropRect.height() < viewRect.height()) {
        	// 达到最小放大，改变X轴位置达到效果
        	if(cropRect.left > viewRect.left) {
        		left = (int) viewRect.left;
            	needsAdjust = true;
        	}
        	if(cropRect.right < viewRect.right) {
        		left = (int) (viewRect.right-cropRect.width());
        		needsAdjust = true;
        	}
        }else {
        	if(cropRect.bottom < viewRect.bottom) {
        		top =  (int) (viewRect.bottom-cropRect.height());
            	needsAdjust = true;
        	}
        	if(cropRect.top > viewRect.top) {
        		top =  (int) viewRect.top;
            	needsAdjust = true;
        	}
        }
        if(imageHeight > imageWidth) {
        	// 宽度<剪切区域 居中显示
            if(cropRect.width() < getWidth()) {
                // viewRect.left is 0 from computeLayout, so this centres the rect horizontally in
                // the view.
                left = (getWidth()-cropRect.width())/2 - (int) viewRect.left;
                needsAdjust = true;
        	}
        }else {
        	// 高度<剪切区域 居中显示
            if(cropRect.height() < viewRect.height()) {
                // The view's vertical centre is also the window's, since the window is centred.
                top = getHeight()/2 - cropRect.height()/2;
                needsAdjust = true;
        	}
        }
        cropRect.offsetTo(left, top);

        if (needsAdjust) invalidate();
		cropReady = true;
    }

	/**
	 * Field initialisers run before constructor bodies, so the constructors' true replaces this
	 * false.
	 */
	private boolean cropReady = false;
	/**
	 * Returns null while a gesture is unsettled or when the image cannot be decoded, for lack of
	 * memory too. The output size along the larger side is pinned to 640 or 1280 when the scaled
	 * span falls outside that range.
	 */
	public Bitmap cropBitmap() {
		if(cropReady) {
			Bitmap b = null;
			final int bitmapData = 1280;
			final int bitmapData2 = 640;
			Bitmap source = null;
			InputStream input = null;
			try {
				ContentResolver resolver = getContext().getContentResolver();
				// The full image is decoded again from imageUri with default options instead of
				// using the preview. A failed decode or an OutOfMemoryError leaves source null,
				// which leads to the null return below, and the stream is closed either way.
				input = resolver.openInputStream(imageUri);
				BitmapFactory.Options options = new BitmapFactory.Options(); 
				source = BitmapFactory.decodeStream(input, null, options);
				// Applies the rotation given to setDrawable.
				source = AppConfig2.rotateBitmap(rotation, source);
			} catch (Exception | OutOfMemoryError e) {
				e.printStackTrace();
			} finally {
				if(input != null) {
					try {
						input.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			if(source == null)
				return null;
			// scale
			float scale = imageWidth/(float)(cropRect.right - cropRect.left);
			
			// Image edges relative to the window: horizontal start and end (the window's left is
			// 0), then vertical start and end measured from the window top. Once scaled, they
			// become the destination rectangle.
			int originalTop = cropRect.left-viewRect.left;
			int originalRight = cropRect.right;
			int originalTop2 =  cropRect.top-viewRect.top;
			int originalRight2 = cropRect.bottom - viewRect.top;

			//截取后的图片最终宽高
			int w;
			int h;

			int width;
			int height;

			// The output extent is in screen pixels. The width is the window's right edge when the
			// image reaches past it, otherwise the image's own width. The height is the window
			// height when the image covers the window bottom, otherwise the image height.
			if((cropRect.right - viewRect.right) >= 0)
				width = cropRect.right - (cropRect.right - viewRect.right);
			else
				width = cropRect.right - cropRect.left;

			//裁剪后的图片高
			if((cropRect.bottom - viewRect.bottom) >= 0)
				height = cropRect.bottom - (cropRect.bottom - viewRect.bottom)-viewRect.top;
			else
				height = cropRect.bottom - cropRect.top;

			// The larger extent times the first scale picks the output size, clamped to 640–1280.
			// For example, a full width of 3000 over a 1080-wide rect gives about 2.78, so a 1080
			// extent maps to about 3000 and size becomes 1280.
			int size;
			if(width > height) {
				//宽
				if(width*scale >  bitmapData)
					size = bitmapData;
				else if(width*scale < bitmapData2)
					size = bitmapData2;
				else
					size = (int) (width*scale);
			}else{
				//高
				if(height*scale >  bitmapData)
					size = bitmapData;
				else if(height*scale < bitmapData2)
					size = bitmapData2;
				else
					size = (int) (height*scale);
			}

			// The scale is recomputed as output pixels per screen pixel of view width. Continuing
			// the example, 1280/1080 ≈ 1.185 turns a 1080 by 1080 extent into a 1280 by 1280
			// bitmap.
			scale = size/(float)getWidth();
			w = (int) (width*scale);
			h = (int) (height*scale);

			b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

			//横向裁剪开始原图X坐标
			originalTop =  (int) (originalTop*scale);
			originalRight = (int) (originalRight*scale);
			//纵向裁剪开始原图Y坐标
			originalTop2 =  (int) (originalTop2*scale);
			originalRight2 =  (int) (originalRight2*scale);
			
			//横向
			if(w > h) {
				// On the shorter output axis, a start at or after 0 becomes 0. An end that is not
				// past the scaled view width becomes the output edge, so the image fills that
				// axis. The longer axis keeps its scaled offsets.
				if(originalTop2 >= 0)
					originalTop2 = 0;
				if(!(originalRight2 > getWidth()*scale))
					originalRight2 = h;
			}else {//竖向
				if(originalTop >= 0)
					originalTop = 0;
				if(!(originalRight > getWidth()*scale))
					originalRight = w;
			}
			
			//按照区域裁剪截取
            Canvas cropCanvas = new Canvas(b);
			// Adds anti-alias and bitmap-filtering flags to draws on this canvas.
			cropCanvas.setDrawFilter(new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            // The whole decoded image is stretched into the destination rectangle; whatever falls
            // outside the output bitmap is clipped by the canvas.
            cropCanvas.drawBitmap(source, new Rect(0, 0, source.getWidth(), source.getHeight()), new Rect(originalTop, originalTop2, originalRight, originalRight2), null);
            // The decoded full image is recycled right after drawing; only the output bitmap
            // survives.
            source.recycle();
		
		return b;
		}
		return null;
	}

	/**
	 * Zooms out to the same minimums onTouchEvent enforces, keeps the current imageRect centre,
	 * then snaps and redraws. Only the size of the computed rectangle is used, and imageRect
	 * itself is replaced, so later maxScale checks measure against the smaller size. For portrait,
	 * view width 1080 and aspect 0.75: width 719 gives height 959, below 1080, so the height
	 * becomes 1080 and the width 810.
	 */
	public void setSmallCope() {
		if(drawable != null) {
			aspectRatio = (float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
			int top ;
			int bottom ;
			int left ;
			int right ;
			if(imageHeight > imageWidth) {
				left = (int) ((getWidth()*0.33333f)/2);
				int h = (int) ((getWidth()*0.66666f)/aspectRatio);
				if(h < getWidth()) {
					h = getWidth();
					top = (getHeight()-h)/2;
					bottom = top + h;	

					float w = h*aspectRatio;
					left = (int) (getWidth() - w ) / 2;
					right = (int) (w+left);
				}else {
					right = getWidth() - left;
					top =(getHeight()-h)/2;
					bottom = top + h;
				}
				
			}else {
				// py centres a band of height 0.5625 times the width inside the square window,
				// since 0.5625 plus 0.4375 is 1.
				int py = (int) ((getWidth()*(0.4375f))/2);
				
				float cropHeight = getWidth()*(0.5625f);
				int w = (int) (aspectRatio*cropHeight);
				// An image too narrow at that height is widened to the view width instead, with
				// its height from the aspect ratio.
				if(w < getWidth()) {
					left = 0;
					right = getWidth();
					
					int h = (int) (getWidth()/aspectRatio);
					top = (getHeight()-getWidth())/2 + (getWidth() - h) / 2;
					bottom = top + h;
				}else {
					top = viewRect.top+py;
					bottom = (int) (top+cropHeight);
					left = (getWidth() - w ) / 2;
					right = left + w;
				}
				
			}
			
			
			int originalX = imageRect.centerX();
			int originalY = imageRect.centerY();
			int w = right - left ;
			int h =  bottom - top;
			imageRect.set(originalX - (w / 2), originalY - (h / 2), originalX + (w / 2), originalY + (h / 2));
			
			cropRect.set(imageRect);
			adjustCropRect();
			invalidate();
		}
	}
	
	/**
	 * Restores the fitted size computeLayout uses for the current orientation, centred on the
	 * current imageRect centre, then snaps and redraws.
	 */
	public void setBigCope() {
		if(drawable != null) {
			aspectRatio = (float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();
			int top ;
			int bottom ;
			int left ;
			int right ;
			 
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int mDefaultImageWidth = (int) (dm.density
	                * drawable.getIntrinsicWidth() + 0.5f);
			
			int w = Math.min(getWidth(), mDefaultImageWidth);
			 
			int h = (int) (w/aspectRatio);

			if(imageHeight > imageWidth) {
				
				left = 0;
				h = (int) (getWidth()/aspectRatio);
				top = (getHeight()-h)/2;
				right = getWidth();
				bottom = top + h;
			}else {
				top = (getHeight() - getWidth()) / 2;
				bottom = (getWidth()  + top);
				w = (int) (getWidth() * aspectRatio);
				left = (getWidth()-w)/2;
				right = w + left;
			}
			
			int originalX = imageRect.centerX();
			int originalY = imageRect.centerY();
			w = right - left ;
			h =  bottom - top;
			
			imageRect.set(originalX - (w / 2), originalY - (h / 2), originalX + (w / 2), originalY + (h / 2));
			
			cropRect.set(imageRect);
			adjustCropRect();
			invalidate();
		}
	}

	/**
	 * The shown drawable becomes mBitmaps, while the bitmap field stores gpuImage.b's result. The
	 * layout isn't marked dirty, so the current zoom and position stay.
	 */
	public void setmBitmap(Bitmap mBitmaps) {
		this.bitmap =  gpuImage.b(mBitmaps);
		drawable = new BitmapDrawable(this.getResources(), mBitmaps);
		invalidate();
	}

	public void setFilter(final GPUImageFilter filter, final Bitmap sourceBitmap) {
		// Posted, so the work runs later on the view's thread. The gpuImage result becomes both
		// the bitmap field and the drawn drawable, and the layout is left untouched.
		post(new Runnable() {
			public void run() {
				CropImageView.this.filter = filter;
				gpuImage.a(sourceBitmap);
				gpuImage.a(filter);
				CropImageView.this.bitmap = gpuImage.c();
				drawable = new BitmapDrawable(getResources(), CropImageView.this.bitmap);
				invalidate();
			}
		});
	}

	public GPUImage getGpuImage() {
		return gpuImage;
	}

	/**
	 * Passing null stops the lift notifications.
	 */
	public void setCropImageCallback(CropListener listener) {
		this.listener = listener;
	}

}
