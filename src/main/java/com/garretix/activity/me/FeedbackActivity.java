/*
 * Collects a feedback message and sends it to the server. A TextWatcher on the edit box keeps a
 * counter of how much of the 150 limit remains, measured by StringTool.calculateLength on the
 * trimmed text. When the limit is passed, the watcher greys out the submit text and makes it
 * unclickable. Submitting rejects empty input, calls ProtocolManager.getSysFeedback, and the
 * handler closes the screen on success or passes the error to processError.
 */
package com.garretix.activity.me;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.activity.main.BaseActivity;
import com.garretix.protocol.ProtocolManager;
import com.garretix.tools.CommonTool;
import com.garretix.tools.StringTool;

public class FeedbackActivity extends BaseActivity {
    private TextView title;
    private TextView titleRight;

    private ImageButton back;
    private EditText contentEdt;
    private TextView countTv;
    /**
     * Limit for the counted length. The counter shows MAX_LENGTH minus that length, so it goes
     * negative once the limit is exceeded.
     */
    private int MAX_LENGTH = 150;
    /**
     * Latest trimmed text; the watcher rewrites it and onClick reads it again before sending.
     */
    private String etContent;

    private static final int FEEDBACK_SECCESS = 0x11111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_setting_feedback);
        initView();
    }

    private void initView() {
        title = (TextView) findViewById(R.id.setting_title_title);
        title.setText(context.getResources().getString(R.string.feedback));
        titleRight = (TextView) findViewById(R.id.setting_title_right);
        titleRight.setVisibility(View.VISIBLE);
        titleRight.setOnClickListener(this);
        back = (ImageButton) findViewById(R.id.setting_title_back);
        back.setOnClickListener(this);
        contentEdt = (EditText) findViewById(R.id.feedback_edt_content);
        countTv = (TextView) findViewById(R.id.feedback_tv_count);
        mindSetEdit();
    }

    private void mindSetEdit() {
        contentEdt.addTextChangedListener(textWatcher);
    }

    TextWatcher textWatcher = new TextWatcher() {
        private int editStart;
        private int editEnd;
        private boolean isTos;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Runs before the edit is applied, so it counts the old text. onTextChanged repeats
            // the same update with the new text, and that value is what stays on screen. For
            // example, a counted length of 160 shows -10 in red, and 40 shows 110 in black.
            etContent = contentEdt.getText().toString().trim();
            int contentLength = StringTool.calculateLength(etContent);

            if (contentLength > MAX_LENGTH) {
                countTv.setTextColor(Color.RED);
            } else {
                countTv.setTextColor(Color.BLACK);
            }
            countTv.setText((MAX_LENGTH - contentLength) + "");
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            etContent = contentEdt.getText().toString().trim();
            int contentLength = StringTool.calculateLength(etContent);

            if (contentLength > MAX_LENGTH) {
                countTv.setTextColor(Color.RED);
            } else {
                countTv.setTextColor(Color.BLACK);
            }
            countTv.setText((MAX_LENGTH - contentLength) + "");
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The cursor position is saved here and restored at the end of this callback, which
            // collapses any selection to its start.
            editStart = contentEdt.getSelectionStart();
            editEnd = contentEdt.getSelectionEnd();
            isTos = true;

            // This check measures the trimmed text, as the counter does.
            // When the text is empty, the button keeps its last state, and onClick's empty check
            // covers that.
            if (!TextUtils.isEmpty(contentEdt.getText())) {
                if (StringTool.calculateLength(s.toString().trim()) > MAX_LENGTH) {
                    titleRight.setTextColor(context.getResources().getColor(R.color.bendi_gray_text));
                    titleRight.setClickable(false);
                } else {
                    titleRight.setTextColor(context.getResources().getColor(R.color.bendi_green_text));
                    titleRight.setClickable(true);
                }
            }

            contentEdt.setSelection(editStart);
        }
    };

    @Override
    public void onClick(View v) {
        // When CommonTool.isFastDoubleClick(800) reports true, the tap is ignored, so a quick
        // double tap cannot send the feedback twice.
        if (CommonTool.isFastDoubleClick(800))
            return;
        switch (v.getId()) {
        case R.id.setting_title_back:
            finish();
            break;
        case R.id.setting_title_right:
            etContent = contentEdt.getText().toString().trim();
            // Whitespace-only input is empty after trimming, so it shows a prompt instead of
            // sending.
            if (etContent.isEmpty()) {
                CommonTool.showToast(context, getResources().getString(R.string.input_edt_feedback));
                return;
            }
            // The loading indicator stays until the handler receives a reply.
            showLoading(getWindow().getDecorView(), true, getResources()
                    .getString(R.string.are_presented));
            ProtocolManager.getSysFeedback(handler, FEEDBACK_SECCESS, "", etContent);
        default:
            break;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (context != null) {
                dismissLoading();
                switch (msg.what) {
                case FEEDBACK_SECCESS:
                    CommonTool.showToast(context, getResources().getString(R.string.input_edt_feedback_success));
                    finish();
                    break;

                default:
                    processError(msg.what, (String) msg.obj);
                    break;
                }
            }
        }

    };

    @Override
    public void finish() {
        super.finish();

    }

}
