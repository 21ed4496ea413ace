/*
 * A view that lets the user pan and pinch-zoom a bitmap behind a fixed, full-width square window,
 * and also shows it with GPUImage filters. setDrawable stores the bitmap and flags a relayout.
 * onDraw then calls layoutImage, which computes the fitted image rectangle and the window from the
 * view size, and draws the image into cropRect. It dims everything outside viewRect and draws the
 * overlay. onTouchEvent moves or rescales cropRect. On release, snapToBounds pulls it back so it
 * covers the window, and the callback is notified. setSmallCope and setBigCope reset cropRect to
 * two preset fits, and setFilter and setmBitmap swap in a filtered bitmap while keeping the
 * current crop.
 */
package com.garretix.activity.newstatus.richtext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.garretix.INDModules.jp.co.cyberagent.android.gpuimage.GPUImage;
import com.garretix.INDModules.jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import com.garretix.activity.newstatus.CropOverlay;

public class RichTextInsertImageView extends View {

    /**
     * The image is drawn with its bounds set to cropRect, so moving cropRect pans and zooms it.
     */
    protected Drawable drawable;
    protected Context context;
    protected CropOverlay cropOverlay;
    private int position;
    /**
     * The drawable's width divided by its height. It is 0 until layoutImage, setSmallCope or
     * setBigCope computes it, and every zoom size is derived from it.
     */
    protected float aspectRatio = 0.0f;
    /**
     * @Fields: maxScale最大放大倍数
     */
    protected final float maxScale = 3.0f;
    /**
     * @Fields: tolerance 容差
     */
    protected final float tolerance = 0.333333f;
    /**
     * fitRect is the initial fitted placement, cropRect is the current image placement, and
     * viewRect is the square crop window, all in view coordinates.
     */
    protected Rect fitRect = new Rect();
    protected Rect cropRect = new Rect();
    protected Rect viewRect = new Rect();
    protected boolean needsLayout = true;
    protected Uri uri;
    private boolean settled = true;
    /**
     * These are compared only to choose the portrait or landscape branch. They are supplied by the
     * caller, not read from the bitmap.
     */
    private int imageWidth, imageHeight;
    protected Bitmap bitmap;
    private GPUImageFilter filter;
    private GPUImage gpuImage;

    public RichTextInsertImageView(Context context) {
        super(context);
        init(context);
    }

    public RichTextInsertImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RichTextInsertImageView(Context context, AttributeSet attrs,
                                   int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @SuppressLint("NewApi")
    private void init(Context context) {
        this.context = context;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Forces a software layer on API 11 and above.
                this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        cropOverlay = new CropOverlay(context);
        gpuImage = new GPUImage(getContext());
    }


    /**
     * needsLayout makes the next onDraw recompute all three rectangles from the view size. This
     * discards any earlier pan or zoom.
     */
    public void setDrawable(Bitmap mBitmap, int imageWidth, int imageHeight,
                            Uri uri, int position) {
       
        bitmap = mBitmap;
        drawable = new BitmapDrawable(getResources(), mBitmap);
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        needsLayout = true;
        this.uri = uri;
        this.position = position;
        invalidate();
    }

    private float lastX = 0, lastY = 0, firstX = 0, firstY = 0, secondX = 0,
            secondY = 0;
    /**
     * On the first event with two pointers, the mode moves from idle to pointer-down and records a
     * baseline. The next such event enters zoom. Any single-pointer event returns to idle.
     */
    private final int modeIdle = 1, modePointerDown = 2, modeZoom = 3;
    private int touchMode = modeIdle;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        settled = false;
        if (event.getPointerCount() > 1) {//多点触控
            if (touchMode == modeIdle) {
                touchMode = modePointerDown;
                firstX = event.getX(0);
                firstY = event.getY(0);
                secondX = event.getX(1);
                secondY = event.getY(1);
            } else if (touchMode == modePointerDown) {
                touchMode = modeZoom;
            }
        } else {
            // After a pinch ends, the pan anchor is reset to the remaining finger, so the image
            // does not jump on the next move.
            if (touchMode == modePointerDown || touchMode == modeZoom) {
                firstX = 0;
                firstY = 0;
                secondX = 0;
                secondY = 0;
                lastX = event.getX();
                lastY = event.getY();
            }
            touchMode = modeIdle;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == modeZoom) {
                    float currentX1 = event.getX(0);
                    float currentY1 = event.getY(0);
                    float currentX2 = event.getX(1);
                    float currentY2 = event.getY(1);
                    // The scale comes from whichever axis changed more. With a baseline of 200
                    // horizontal and 50 vertical, and a current 300 and 60, horizontal changed by
                    // 100 against 10, so changeScale = 300/200 = 1.5.
                    float horizontal = Math.abs(secondX - firstX);
                    float vertical = Math.abs(secondY - firstY);
                    float currentHorizontal = Math.abs(currentX2 - currentX1);
                    float currentVertical = Math.abs(currentY2 - currentY1);
                    boolean ver_hor = (Math.abs(currentVertical - vertical) > Math
                            .abs(currentHorizontal - horizontal));
                    float changeScale;
                    if (ver_hor) {
                        changeScale = currentVertical / vertical;
                    } else {
                        changeScale = currentHorizontal / horizontal;
                    }
                    int centerX = cropRect.centerX();
                    int centerY = cropRect.centerY();
                    // Height always follows width through aspectRatio, so zooming never distorts
                    // the image.
                    int newWidth = (int) (cropRect.width() * changeScale);
                    int newHeight = (int) (newWidth / aspectRatio);
                    if (newWidth / (float) (fitRect.width()) >= maxScale) {
                        newWidth = (int) (fitRect.width() * maxScale);
                        newHeight = (int) (newWidth / aspectRatio);
                    }
                    // For portrait images, width may not fall below the view width nor height
                    // below the window. For landscape images, height may not fall below 9/16 of
                    // the view width (607 for 1080), nor width below the window.
                    if (imageHeight > imageWidth) {
                        if (newWidth / ((float) getWidth()) < 1) {
                            newWidth = (int) (getWidth() * 1.0f);
                            newHeight = (int) (newWidth / aspectRatio);
                        }
                        if (newHeight < viewRect.height()) {
                            newHeight = viewRect.height();
                            newWidth = (int) (newHeight * aspectRatio);
                        }
                    } else {
                        if (newHeight / ((float) getWidth()) < 9.0f / 16.0f) {
                            newHeight = (int) (getWidth() * 9.0f / 16.0f);
                            newWidth = (int) (newHeight * aspectRatio);
                        }
                        if (newWidth < viewRect.width()) {
                            newWidth = viewRect.width();
                            newHeight = (int) (newWidth / aspectRatio);
                        }
                    }
                    // The new size is centred on the old centre. The baseline is then updated, so
                    // each move scales relative to the previous one.
                    cropRect.set(centerX - newWidth / 2, centerY - newHeight
                                    / 2, centerX + newWidth / 2,
                            centerY + newHeight / 2);
                    invalidate();
                    firstX = currentX1;
                    firstY = currentY1;
                    secondX = currentX2;
                    secondY = currentY2;
                } else if (touchMode == modeIdle) {
                    float x = event.getX(), y = event.getY();
                    int offsetX = (int) (x - lastX);
                    int offsetY = (int) (y - lastY);
                    // An axis is locked while the image is smaller than the window on that axis.
                    if (cropRect.width() < getWidth()) {
                        offsetX = 0;
                    }
                    if (cropRect.height() < viewRect.height()) {
                        offsetY = 0;
                    }
                    lastX = event.getX();
                    lastY = event.getY();
                    if (offsetX != 0 || offsetY != 0) {
                        cropRect.offset(offsetX, offsetY);
                        invalidate();
                    }
                }
                break;
            // Each release snaps the image back into bounds and reports event 1 to the callback.
            case MotionEvent.ACTION_UP:
                snapToBounds();
                if (cropCallback != null) {
                    cropCallback.onCropAction(1);
                }
                break;

            default:
                break;
        }
        // Stops parent views such as scrolling containers from taking the gesture. Every event is
        // consumed.
        getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    private CropCallback cropCallback;

    public void setCropImageCallback(CropCallback callback) {
        cropCallback = callback;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no drawable, or one with a zero dimension, nothing is drawn. This also avoids
        // dividing by zero in aspectRatio.
        if (drawable == null || drawable.getIntrinsicWidth() == 0
                || drawable.getIntrinsicHeight() == 0) {
            return;
        }
        layoutImage();
        drawable.draw(canvas);
        canvas.save();
        // DIFFERENCE clips to everything outside viewRect, so only the area around the window is
        // tinted.
        canvas.clipRect(viewRect, Region.Op.DIFFERENCE);
        canvas.drawColor(Color.parseColor("#e0000000"));
        canvas.restore();
        cropOverlay.draw(canvas);
    }



    /**
     * @Title: layoutImage
     * @Description: 根据比例给bounds赋值
     */
    protected void layoutImage() {
        if (needsLayout) {
            // Portrait images fit the view width and are centred vertically. On a 1080x1920 view,
            // aspect 0.75 gives a height of 1440, top 240 and bottom 1680. Landscape images fill
            // the square's height, so aspect 1.5 gives a width of 1620, spanning -270 to 1350.
            aspectRatio = ((float) drawable.getIntrinsicWidth())
                    / (float) drawable.getIntrinsicHeight();
            int left, right, top, bottom;
            if (imageHeight > imageWidth) {
                left = 0;
                right = getWidth();
                int height = (int) (getWidth() / aspectRatio);
                top = (getHeight() - height) / 2;
                bottom = top + height;
            } else {
                top = (getHeight() - getWidth()) / 2;
                bottom = top + getWidth();
                int imageWidth = (int) (getWidth() * aspectRatio);
                left = (getWidth() - imageWidth) / 2;
                right = left + imageWidth;
            }
            fitRect.set(left, top, right, bottom);
            cropRect.set(fitRect);
            // This evaluates to the view width, so viewRect is a full-width square centred
            // vertically. On a 1080x1920 view that is (0, 420, 1080, 1500).
            int height = getWidth() * getWidth() / getWidth();
            int offset = (getHeight() - height) / 2;
            viewRect.set(0, offset, getWidth(), height + offset);
            needsLayout = false;
        }

        // The bounds are reapplied on every draw, so changes to cropRect show on the next
        // invalidate.
        drawable.setBounds(cropRect);
        cropOverlay.setBounds(viewRect);
    }

    /**
     * 松手后把图片位置校正回裁剪区域内
     */
    protected void snapToBounds() {
        // Each check below overwrites left or top, so later checks win over earlier ones. Only the
        // final offsetTo moves the rectangle.
        int left = cropRect.left;
        int top = cropRect.top;
        boolean shouldSnap = false;
        if (cropRect.left < -cropRect.width()) {
            left = -cropRect.width();
            shouldSnap = true;
        }
        if (cropRect.top < -cropRect.height()) {
            top = -cropRect.height();
            shouldSnap = true;
        }
        if (cropRect.left > getWidth()) {
            left = getWidth();
            shouldSnap = true;
        }
        if (cropRect.top > getHeight()) {
            top = getHeight();
            shouldSnap = true;
        }

        // On each axis, the image is either kept covering the window or has its edges pulled to
        // the window's edges.
        if (cropRect.width() < getWidth()) {
            if (cropRect.bottom < viewRect.bottom) {
                top = viewRect.bottom - cropRect.height();
                shouldSnap = true;
            }
            if (cropRect.top > viewRect.top) {
                top = viewRect.top;
                shouldSnap = true;
            }
        } else {
            if (cropRect.left > viewRect.left) {
                left = viewRect.left;
                shouldSnap = true;
            }
            if (cropRect.right < viewRect.right) {
                left = viewRect.right - cropRect.width();
                shouldSnap = true;
            }
        }
        if (cropRect.height() < viewRect.height()) {
            if (cropRect.left > viewRect.left) {
                left = viewRect.left;
                shouldSnap = true;
            }
            if (cropRect.right < viewRect.right) {
                left = viewRect.right - cropRect.width();
                shouldSnap = true;
            }
        } else {
            if (cropRect.bottom < viewRect.bottom) {
                top = viewRect.bottom - cropRect.height();
                shouldSnap = true;
            }
            if (cropRect.top > viewRect.top) {
                top = viewRect.top;
                shouldSnap = true;
            }

        }

        // A portrait image narrower than the view is centred horizontally. A landscape image
        // shorter than the window is centred vertically in the view.
        if (imageHeight > imageWidth) {
            if (cropRect.width() < getWidth()) {
                left = (getWidth() - cropRect.width()) / 2 - viewRect.left;
                shouldSnap = true;
            }
        } else {
            if (cropRect.height() < viewRect.height()) {
                top = getHeight() / 2 - cropRect.height() / 2;
                shouldSnap = true;
            }
        }
        cropRect.offsetTo(left, top);
        if (shouldSnap) {
            invalidate();
        }
        settled = true;
    }

    public void setSmallCope() {
        if (drawable != null) {
            aspectRatio = ((float) drawable.getIntrinsicWidth())
                    / (float) drawable.getIntrinsicHeight();
            int left, right, top, bottom;
            if (imageHeight > imageWidth) {
                left = 0;
                int height = (int) (getWidth() * 1.0f / aspectRatio);
                // A portrait-flagged image whose fitted height is under the view width is sized so
                // its height equals the view width and is centred. Otherwise it fits the width.
                if (height < getWidth()) {
                    int width = getWidth();
                    top = (getHeight() - width) / 2;
                    bottom = top + width;
                    float scaledWidth = width * aspectRatio;
                    left = (int) (getWidth() - scaledWidth) / 2;
                    right = (int) (scaledWidth + left);
                } else {
                    right = getWidth() - left;
                    top = (getHeight() - height) / 2;
                    bottom = top + height;
                }

            } else {
                // The landscape preset is a 9/16-high band centred in the square window, with
                // offset (1-9/16)/2 = 7/32 of the width. At width 1080 the band is 607 high and
                // the offset is 236. Aspect 2 gives an imageWidth of 1215, so left is -67 and
                // right 1147. This relies on viewRect already being set by an earlier layoutImage.
                int offsetY = (int) (getWidth() * (7.0f / 16.0f) / 2);// 顶部偏移量
                float smallCorpHeight = (getWidth() * 9.0f / 16.0f);// 剪切出的高

                int imageWidth = (int) (aspectRatio * smallCorpHeight);// 图片的Width
                // An image too narrow to fill the band's width at that height is instead fitted to
                // the full view width and centred in the square.
                if (imageWidth < getWidth()) {
                    // 设置顶部偏移量
                    left = 0;
                    right = getWidth();
                    int height = (int) (getWidth() / aspectRatio);
                    int buttonTop = (getHeight() - getWidth()) / 2;
                    top = (getWidth() - height) / 2 + buttonTop;
                    bottom = top + height;
                } else {
                    top = viewRect.top + offsetY;
                    bottom = (int) (top + smallCorpHeight);
                    left = (getWidth() - imageWidth) / 2;
                    right = left + imageWidth;
                }
            }

            fitRect.set(left, top, right, bottom);
            cropRect.set(fitRect);
            snapToBounds();
            invalidate();
        }
    }

    public void setBigCope() {
        if (drawable != null) {
            aspectRatio = ((float) drawable.getIntrinsicWidth())
                    / (float) drawable.getIntrinsicHeight();
            float scale = context.getResources().getDisplayMetrics().density;
            int picHeight = (int) (Math.min(getWidth(),
                    (int) (drawable.getIntrinsicWidth() * scale + 0.5f))
                    / aspectRatio);
            int left, right, top, bottom;
            // Uses the same fitted placement as layoutImage, then snaps and redraws.
            if (imageHeight > imageWidth) {
                left = 0;
                right = getWidth();
                int height = (int) (getWidth() / aspectRatio);
                top = (getHeight() - height) / 2;
                bottom = top + height;
            } else {
                top = (getHeight() - getWidth()) / 2;
                bottom = top + getWidth();
                int imageWidth = (int) (getWidth() * aspectRatio);
                left = (getWidth() - imageWidth) / 2;
                right = left + imageWidth;
            }
            fitRect.set(left, top, right, bottom);
            cropRect.set(fitRect);
            snapToBounds();
            invalidate();
        }
    }

    public void setmBitmap(Bitmap bitmap) {
        // Uses the filter already set on gpuImage. needsLayout is not reset, so the current crop
        // is kept.
        this.bitmap = gpuImage.getBitmapWithFilterApplied(bitmap);
        drawable = new BitmapDrawable(getResources(), this.bitmap);
        invalidate();
    }

    public void setFilter(final GPUImageFilter filter, final Bitmap bitmap) {
        // The work runs later on the UI thread. The filtered bitmap replaces the drawable but
        // keeps cropRect.
        post(new Runnable() {

            @Override
            public void run() {
                RichTextInsertImageView.this.filter = filter;
                gpuImage.setImage(bitmap);
                gpuImage.setFilter(RichTextInsertImageView.this.filter);
                RichTextInsertImageView.this.bitmap = gpuImage.getBitmapWithFilterApplied();
                drawable = new BitmapDrawable(getResources(),
                        RichTextInsertImageView.this.bitmap);
                invalidate();
            }
        });

    }

    public interface CropCallback {
        /**
         * The shown code calls this only from ACTION_UP, passing 1.
         */
        public void onCropAction(int event);
    }

}
