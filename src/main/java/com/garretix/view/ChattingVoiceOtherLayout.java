/*
 * Counterpart of ChattingVoiceMeLayout for the other side of a chat. It inflates
 * chat_voice_other_item_layout into itself after XML inflation and caches the length frame,
 * animation view and time text. It also caches an extra text view for the read state. The setters
 * change only the cached references.
 */
package com.garretix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretix.R;

/**
 * 自定义布局
 */
public class ChattingVoiceOtherLayout extends RelativeLayout
{
    private FrameLayout recorderLength;
    private View recorderAnim;
    private TextView recorderTime;
    private TextView isread;

    /**
     * Kept from the constructor so initView can look up the LayoutInflater service.
     */
    private Context context;

    public ChattingVoiceOtherLayout(Context context)
    {
        super(context);
        this.context = context;
    }

    public ChattingVoiceOtherLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }

    public ChattingVoiceOtherLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        // Reached only through XML inflation. An instance constructed in code never runs initView,
        // so all four fields stay null.
        initView();
    }

    private void initView()
    {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is attached to this view, so the lookups that follow search the newly added
        // children.
        inflater.inflate(R.layout.chat_voice_other_item_layout, this);

        recorderLength = (FrameLayout) findViewById(R.id.recorder_length);
        recorderAnim = findViewById(R.id.id_recorder_anim);
        recorderTime = (TextView) findViewById(R.id.recorder_time);
        // If the inflated layout has no view with this id, findViewById returns null and so does
        // getIsread().
        isread = (TextView) findViewById(R.id.chat_voice_isread);
    }

    public FrameLayout getRecorderLength()
    {
        return recorderLength;
    }

    public void setfL(FrameLayout frameLayout)
    {
        this.recorderLength = frameLayout;
    }

    public View getRecorderAnim()
    {
        return recorderAnim;
    }

    public void setView(View view)
    {
        this.recorderAnim = view;
    }

    public TextView getRecorderTime()
    {
        return recorderTime;
    }

    public void setTime(TextView time)
    {
        this.recorderTime = time;
    }

    public TextView getIsread()
    {
        return isread;
    }

    /**
     * Changes only the stored reference, not the displayed child.
     */
    public void setIsread(TextView isread)
    {
        this.isread = isread;
    }
}
