/*
 * A ViewGroup that places one item per SquareUser on a ring around an optional center child. Each
 * item shows the user's avatar, formatted distance and name, and the ring can rotate continuously.
 * setMenuItemIconsAndTexts stores the list and inflates the items. onMeasure sizes the square and
 * its children, and onLayout puts each non-center child at currentAngle, advancing by an equal
 * step. FlingRunnable raises currentAngle every 30 ms and requests a new layout, which turns the
 * ring. Clicks reach OnMenuItemClickListener with the item's list index, or with the center view.
 */
package com.garretix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.entity.SquareUser;
import com.garretix.util.ClickUtils;
import com.garretix.util.ImageLoaderUtil;
import com.garretix.util.ScreenUtils;
import com.garretix.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 圆形菜单控件
 */
public class CircleMenuLayout extends ViewGroup
{

    /**
     * 控件尺寸
     */
    private int menuSize;
    /**
     * 按钮间距
     */
    private float margin;
    /**
     * 中间控件的高宽
     */
    private float centerRatio = 0.25f;
    private int flingableValue = 300;
    /**
     * 运行中的位置角度
     */
    private double currentAngle = 0;
    /**
     * 数据资源
     */
    private List<SquareUser> users;
    /**
     * Copied from users.size(); it sets how many item views populateItems inflates.
     */
    private int userCount;
    /**
     * Item 菜单里边的布局文件
     */
    private int itemLayoutId = R.layout.cirle_list_item;
    /**
     * 中间控件
     */
    private View centerView;
    /**
     * 菜单Item点击事件监听
     */
    private OnMenuItemClickListener itemClickListener;
    /**
     * 惯性运行线程
     */
    private FlingRunnable flingRunnable;
    /**
     * 是否正在惯性运行
     */
    private boolean flinging;
    /**
     * Set only by setMenuItemIconsAndTexts. While it is null, removeMenuItems returns at once and
     * populateItems has no context to load its animation.
     */
    private Context context;
    /**
     * Records the item views that populateItems added, so removeMenuItems removes exactly those
     * and leaves the center child in place.
     */
    private List<View> menuItems = new ArrayList<View>();

    public CircleMenuLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Calls the four-int View overload, not the float setPadding below. The placement math in
        // onLayout never reads padding.
        setPadding(0, 0, 0, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int width;
        int height;

        // When both sides are exact, the view becomes a square of the smaller side; for example, a
        // 1080x900 spec measures 900x900.
        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY)
        {
            width = height = Math.min(widthSize, heightSize);
        }
        else
        {
            // In any other mode, it uses the suggested minimum and falls back to the smaller
            // screen dimension when that is 0. Width and height can then differ.
            width = getSuggestedMinimumWidth();
            width = width == 0 ? getScreenMinSize() : width;
            height = getSuggestedMinimumHeight();
            height = height == 0 ? getScreenMinSize() : height;
        }
        setMeasuredDimension(width, height);

        // menuSize is the larger measured side. In the 900x900 example the items measure 247
        // (0.275 × 900 = 247.5, truncated).
        menuSize = getMeasuredWidth() > getMeasuredHeight() ? getMeasuredWidth() : getMeasuredHeight();

        int childCount = getChildCount();
        // item菜单的size
        int childSize = (int) (0.275f * menuSize);
        int childMode = MeasureSpec.UNSPECIFIED;
        int childMeasureSpec;
        View childView;
        for (int i = 0; i < childCount; i++)
        {
            childView = getChildAt(i);
            if (childView.getVisibility() == GONE)
            {
                continue;
            }
            if (childView.getId() == R.id.id_circle_menu_item_center)
            {
                // A mode of 0 is UNSPECIFIED, so the size is only a hint to the child. For the
                // center child it is 0.25 × 900 = 225.
                childMeasureSpec = MeasureSpec.makeMeasureSpec((int) (centerRatio * menuSize), 0);
            }
            else
            {
                childMeasureSpec = MeasureSpec.makeMeasureSpec(childSize, childMode);
            }
            // Both dimensions use the same spec, which requests square children.
            childView.measure(childMeasureSpec, childMeasureSpec);
        }
        // Recomputed on every measure pass, this overwrites any value given to setPadding(float).
        // For a menuSize of 900 it is 9 px.
        margin = 0.01f * menuSize;
    }

    /**
     * 绑定事件
     *
     * @param onMenuItemClickListener
     */
    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener)
    {
        this.itemClickListener = onMenuItemClickListener;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        // Positions come from menuSize computed in onMeasure rather than from l, t, r, b, and they
        // are relative to this view.
        int layoutSize = menuSize;
        int childCount = getChildCount();
        // item的size
        int childSize = (int) (layoutSize * 0.275f);
        // 重新计算半径
        float defaultRadius = layoutSize / 2.0f - childSize / 2;
        int left, top;
        // 每一个item的角度
        float childAngle = 360f / ((getChildCount() == 1 ? 2 : getChildCount()) - 1);
        defaultRadius = defaultRadius - margin;
        for (int i = 0; i < childCount; i++)
        {
            View childView = getChildAt(i);
            if (childView.getId() == R.id.id_circle_menu_item_center)
            {
                continue;
            }
            if (childView.getVisibility() == GONE)
            {
                continue;
            }
            // currentAngle is a field, and each pass advances it by a full turn when the step
            // matches the item count. Only the increments from FlingRunnable change where the next
            // pass starts, and the modulo keeps the value bounded.
            currentAngle = currentAngle % 360;
            // The item's center lies on the radius at the current angle, and half its size is
            // subtracted to get the corner. Angle 0 points right, and since screen y grows
            // downward, angles turn clockwise. Example: angle 0, radius 318, size 247 gives left =
            // 450 + round(194.5) = 645 and top = 450 + round(−123.5) = 327.
            left = layoutSize / 2 + (int) Math.round(defaultRadius * Math.cos(Math.toRadians(currentAngle)) - 0.5 * childSize);
            top = layoutSize / 2 + (int) Math.round(defaultRadius * Math.sin(Math.toRadians(currentAngle)) - 0.5 * childSize);
            childView.layout(left, top, left + childSize, top + childSize);
            currentAngle += childAngle;
        }
        centerView = findViewById(R.id.id_circle_menu_item_center);
        if (centerView != null)
        {
            // The listener is reattached on every layout pass and looks up itemClickListener only
            // when clicked, so a listener set later still receives the clicks.
            centerView.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (itemClickListener != null)
                    {
                        itemClickListener.onCenterClick(v);
                    }
                }
            });

            // Centers a square using the measured width for both axes, with cl as both left and
            // top. A 225 px center in 900 spans 337 to 562.
            int cl = layoutSize / 2 - centerView.getMeasuredWidth() / 2;
            int cr = cl + centerView.getMeasuredWidth();
            centerView.layout(cl, cl, cr, cr);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Returning true consumes every touch that reaches this view so parents do not handle it.
        // No drag rotation is done here.
        return true;
    }

    public void setMenuItemIconsAndTexts(Context context, List<SquareUser> users)
    {
        // A null list becomes an empty one, so userCount is 0 and no items are added.
        if (users == null)
        {
            List<SquareUser> users1 = new ArrayList<>();
            users = users1;
        }
        this.context = context;
        this.users = users;

        userCount = users.size();
        // populateItems only adds views, so replacing the data needs removeMenuItems first, or the
        // old items remain.
        populateItems();
    }


    public void setMenuItemLayoutId(int resId)
    {
        this.itemLayoutId = resId;
    }

    /**
     * 根据数据进行用户条目的初始化
     */
    private void populateItems()
    {
        // Views are inflated with getContext(), while the animation below uses the context passed
        // in by the caller.
        LayoutInflater inflater = LayoutInflater.from(getContext());

        // 导入动画
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.circlemenulayout_item_animation_in);

        CircleImageTextView circleImageTextView;

        LinearLayout itemLayout;
        for (int i = 0; i < userCount; i++)
        {
            // Inflates with this as the parent only to build its layout params. attachToRoot is
            // false, so the item is attached by the explicit addView below.
            itemLayout = (LinearLayout) inflater.inflate(itemLayoutId, this, false);
            circleImageTextView = (CircleImageTextView) itemLayout.findViewById(R.id.area_detail_gridImage);
            // The avatar gets fixed square params of 90% of one fifth of the screen width; for
            // 1080 that is 216 × 0.9 = 194 px.
            circleImageTextView = bindItemView(circleImageTextView, TimeUtils.convertTimed(users.get(i).getTimed()));

            // The avatar view's own text shows the distance, and the name goes into a separate
            // TextView.
            String distance = ClickUtils.formatDistance(users.get(i).getDistance());
            circleImageTextView.setText(distance);
            TextView tvName = (TextView) itemLayout.findViewById(R.id.area_detail_name);
            if (users.get(i).getSex() == 0)
            {
                tvName.setTextColor(0xff6cc0ec);
            }
            else
            {
                tvName.setTextColor(0xfff376a8);
            }
            // One Animation instance is shared by every item added in this call.
            itemLayout.setAnimation(animation);
            if (circleImageTextView != null)
            {
                // 图片加载
                ImageLoaderUtil.displayImage(circleImageTextView, users.get(i).getAvatar(), R.drawable.avatar_default, "_tiny", null);
                // The index is copied into a final local for the anonymous listener. The pos
                // reported to onItemClick is the position in users, not a child index.
                final int tempPos = i;
                circleImageTextView.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (itemClickListener != null)
                        {
                            itemClickListener.onItemClick(v, tempPos);
                        }
                    }
                });
            }
            tvName.setText(users.get(i).getName());
            // Adding the view triggers a new measure and layout. It is also recorded in menuItems
            // so it can be removed later.
            addView(itemLayout);
            menuItems.add(itemLayout);
        }
    }

    /**
     * 移除所有的item，带动画
     */
    public void removeMenuItems()
    {
        if (context == null)
            return;
        // Walks only the views recorded in menuItems, so the center child survives, then clears
        // the list so a later populate starts fresh.
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.circlemenulayout_item_animation_out);
        for (int i = 0; i < menuItems.size(); i++)
        {
            menuItems.get(i).setAnimation(animation);
            removeView(menuItems.get(i));
        }
        menuItems.clear();
    }

    public void setFlingableValue(int flingableValue)
    {
        this.flingableValue = flingableValue;
    }

    /**
     * 设置菜单项与边缘的间距
     *
     * @param margin
     */
    public void setPadding(float margin)
    {
        this.margin = margin;
    }

    public void setFlingable()
    {
        // The flinging flag stops a second runnable from being posted; without it, each call would
        // add another chain and speed up the rotation.
        if (!flinging)
        {
            // A speed of 2 turns the ring by 0.1° per 30 ms tick, about 3.3° per second.
            flingRunnable = new FlingRunnable(2f);
            flinging = true;
            post(flingRunnable);
        }
    }

    public void stopFling()
    {
        if (flinging)
        {
            // run() reposts itself, so only removing the pending callback ends the chain; clearing
            // the flag alone would not.
            removeCallbacks(flingRunnable);
            flinging = false;
        }
    }

    private int getScreenMinSize()
    {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Returns the smaller of the screen's pixel width and height, so a 1080x1920 screen gives
        // 1080.
        return Math.min(outMetrics.widthPixels, outMetrics.heightPixels);
    }

    /**
     * 设置条目头像的尺寸
     */
    private CircleImageTextView bindItemView(CircleImageTextView circleImageTextView, float timed)
    {
        int size = getItemSize(timed);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
        circleImageTextView.setLayoutParams(params);
        return circleImageTextView;
    }

    private int getItemSize(float timed)
    {
        // Depends only on the screen width: one fifth of it, scaled by 0.9 and truncated to an
        // int.
        return (int) (ScreenUtils.getScreenWidth() / 5 * 0.9f);
    }

    /**
     * 菜单条目点击监听
     */
    public interface OnMenuItemClickListener
    {
        void onItemClick(View view, int pos);

        void onCenterClick(View view);
    }

    /**
     * 惯性运行接口
     */
    private class FlingRunnable implements Runnable
    {

        /**
         * Degrees added per tick are speed / 20.
         */
        private float speed;

        public FlingRunnable(float velocity)
        {
            this.speed = velocity;
        }

        @Override
        public void run()
        {
            flinging = true;
            // 不断改变角度让其滚动，/20为了避免滚动的太快
            currentAngle += (speed / 20);
            // Reposts itself every 30 ms until stopFling removes it. requestLayout then makes
            // onLayout place the items from the new currentAngle.
            postDelayed(this, 30);
            requestLayout();
        }
    }
}
