/*
 * A ViewPager whose swipe paging can be switched on and off. While scrollable is false it neither
 * intercepts nor handles touch events, so touches go to the page content and swiping does not
 * change pages.
 */
package com.garretix.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可控点击事件定义开关
 */
public class CustomViewPager extends ViewPager
{
    /**
     * Starts false, so swiping stays disabled until setScrollable(true) is called. Changing pages
     * from code does not go through these touch methods.
     */
    private boolean scrollable = false;

    public CustomViewPager(Context context)
    {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attr)
    {
        super(context, attr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        if (scrollable)
        {
            return super.onTouchEvent(ev);
        }
        else
        {
            return false;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if (scrollable)
        {
            return super.onInterceptTouchEvent(ev);
        }
        else
        {
            return false;
        }
    }

    public void setScrollable(boolean scrollable)
    {
        this.scrollable = scrollable;
    }
}
