/*
 * Edits one text value, either a name or a personal description, chosen by the int extra "type",
 * and sends it to the server before returning it to the caller. init reads the title, type and
 * content extras and fills the edit box with the cursor at the end. initData then sets the length
 * limit and box shape for that type. The text watcher keeps a remaining-length counter up to date
 * and greys out submit when the text exceeds MAX_LENGTH. onClick validates the text and calls
 * ProtocolManager.getUserProfile with the handler. The handler then returns the trimmed text under
 * "input_text" and finishes.
 */
package com.garretix.activity.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.protocol.ProtocolManager;
import com.garretix.tools.CommonTool;
import com.garretix.tools.StringTool;
import com.garretix.tools.ViewTool;

/**
 * @action 输入名字、输入介绍
 * 
 */
public class InputTextActivity extends BaseActivity {
	/**
	 * The type extra uses the same numbers as the success codes: 69905 for the name and 69906 for
	 * the description.
	 */
	private static final int EDIT = 69907;
	private static final int INPUTNAME_SECCESS = 69905;
	private static final int INPUTSIGNATURE_SECCESS = 69906;
	/**
	 * The default of 300 applies only when type is neither 69905 nor 69906; initData lowers it to
	 * 20 or 200.
	 */
	private int MAX_LENGTH = 300; // 最长
	private Intent mIntent;
	private TextView title, subbmit, main_input_text_count;
	private ImageButton back;
	private EditText et;

	private String titleStr, contentRevise, etContent, content;
	private ImageView clean;

	private int type;
	private int editStart, editEnd;

	/**
	 * Every message first dismisses the loading dialog. The two success codes set the result and
	 * close the screen, EDIT focuses the box, and any other code goes to processError with msg.obj
	 * read as a String.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (context != null) {
				dismissLoading(); // 取消对话框
				switch (msg.what) {
				case INPUTNAME_SECCESS: // 修改姓名成功
					setInputResult(INPUTNAME_SECCESS, contentRevise);
					finish();
					break;
				case INPUTSIGNATURE_SECCESS: // 修改介绍成功
					setInputResult(INPUTSIGNATURE_SECCESS, contentRevise);
					finish();
					break;
				case EDIT:
					ViewTool.edtFocusable(et);
					break;
				default:
					processError(msg.what, (String) msg.obj);
					break;
				}
			}
		}
	};

	private void setInputResult(int resultCode, String text) {
		Intent intent2 = new Intent();
		intent2.putExtra("input_text", text);
		// The result code is the success constant itself, not RESULT_OK, so the caller has to
		// compare against 69905 or 69906.
		setResult(resultCode, intent2);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_input_text);
		mIntent = getIntent();
		init();
	}

	private void init() {
		title = (TextView) findViewById(R.id.main_input_text_title_title);
		main_input_text_count = (TextView) findViewById(R.id.main_input_text_count);
		back = (ImageButton) findViewById(R.id.main_input_text_title_back);
		back.setOnClickListener(this);
		subbmit = (TextView) findViewById(R.id.main_input_text_title_subbmit);
		clean = (ImageView) findViewById(R.id.main_input_text_clean);
		et = (EditText) findViewById(R.id.main_input_text_edit);
		titleStr = mIntent.getStringExtra("title");
		type = mIntent.getIntExtra("type", 0);
		content = mIntent.getStringExtra("content");
		title.setText(titleStr);
		et.setText(content);
		Editable etext = et.getText();
		// Moves the cursor after the last character, so typing continues the existing text.
		if (etext instanceof Spannable) {
			Spannable spanText = (Spannable) etext;
			Selection.setSelection(spanText, etext.length());
		}

		subbmit.setOnClickListener(this);
		clean.setOnClickListener(this);
		et.addTextChangedListener(textWatcher);
		initData();

		// Focus is requested through the EDIT message, posted with a 200 ms delay instead of being
		// set immediately.
		handler.sendEmptyMessageDelayed(EDIT, 200*1);
	}

	private void initData() {
		switch (type) {
		case 69905:

			// Name mode: a single line, a limit of 20 length units, a minimum width of 4 ems, and
			// Send as the keyboard action.
			MAX_LENGTH = 20;
			// 设置输入框可输入字符的最大长度（设置最大显示行数）
			et.setMaxLines(1);
			et.setMaxEms(20);
			et.setMinEms(4);

			// 使回车按钮变为“发送”
			et.setImeOptions(EditorInfo.IME_ACTION_SEND);

			break;
		case 69906:

			// Description mode: a top-aligned box 400 px tall with up to 20 lines and a visible
			// counter; the clear button is hidden.
			MAX_LENGTH = 200;
			et.setMaxLines(20);
			et.setHeight(400);
			et.setGravity(Gravity.TOP);
			et.setMaxEms(200);
			clean.setVisibility(View.GONE);
			main_input_text_count.setVisibility(View.VISIBLE);

			etContent = et.getText().toString().trim();
			int contentLength = StringTool.calculateLength(etContent);
			// Example: with MAX_LENGTH 200 and existing text that StringTool.calculateLength
			// measures at 150, the counter starts at 50; longer text gives a negative number.
			main_input_text_count.setText(MAX_LENGTH - contentLength + "");

			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {

		if (!CommonTool.isFastDoubleClick(800)) {
			switch (v.getId()) {
			case R.id.main_input_text_title_back:
				finish();
				break;
			case R.id.main_input_text_title_subbmit:
				contentRevise = et.getText().toString().trim();
				// Text that matches the original after trimming closes the screen without setting
				// a result or calling the server.
				if (contentRevise.equals(content)) {
					finish();
					break;
				}

				// The checks below run on the output of StringTool.replaceSuc, not on the raw
				// text, and that output is what gets sent.
				contentRevise = StringTool.replaceSuc(contentRevise);
				// Name checks stop at the first failure, each with its own toast: empty text, a
				// length outside 4 to MAX_LENGTH, then two separate character-type checks.
				if (type == 69905) {
					if (contentRevise.isEmpty()) {
						CommonTool
								.showToast(
										context,
										getResources().getString(
												R.string.input_right_name_null));
					} else if (!StringTool.confirmStrLength(contentRevise, 4,
							MAX_LENGTH)) {
						CommonTool
								.showToast(
										context,
										getResources()
												.getString(
														R.string.input_right_name_length));
					} else if (!StringTool.confirmInputType(contentRevise)) {
						CommonTool
								.showToast(
										context,
										getResources().getString(
												R.string.input_right_name_type));
					} else if (!StringTool.inputType(contentRevise)) {
						CommonTool
								.showToast(
										context,
										getResources()
												.getString(
														R.string.input_right_name_type2));
					} else { // 寄到服务器去
						showLoading(
								getWindow().getDecorView(),
								true,
								getResources().getString(
										R.string.being_modified));
						// The reply arrives later on the handler as INPUTNAME_SECCESS, which
						// returns contentRevise to the caller.
						ProtocolManager.getUserProfile(handler,
								INPUTNAME_SECCESS, "name",
								contentRevise);
					}
				} else if (type == 69906) {

					// A description may be empty; only the 0 to MAX_LENGTH length check applies.
					if (!StringTool.confirmMindLength(contentRevise, 0,
							MAX_LENGTH)) {
						CommonTool
								.showToast(
										context,
										getResources()
												.getString(
														R.string.input_right_mind_length));
					} else { // 寄到服务器去
						showLoading(
								getWindow().getDecorView(),
								true,
								getResources().getString(
										R.string.being_modified));
						ProtocolManager.getUserProfile(handler,
								INPUTSIGNATURE_SECCESS, "mind",
								contentRevise);
					}
				}
				break;
			case R.id.main_input_text_clean:
				// Clearing the box fires the text watcher, which refreshes the counter.
				et.setText("");
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	TextWatcher textWatcher = new TextWatcher() {
		private int editEnd;
		private int editStart;
		private boolean isTos;

		@Override
		public void afterTextChanged(Editable s) {

			editStart = et.getSelectionStart();
			editEnd = et.getSelectionEnd();
			isTos = true;

			// Empty text leaves the submit button in whatever state it last had.
			if (!TextUtils.isEmpty(et.getText())) {
				// Uses the same calculateLength measure on the trimmed text as the counter does,
				// so submit greys out when the counter goes below zero.
				if (StringTool.calculateLength(s.toString().trim()) > MAX_LENGTH) {
					subbmit.setTextColor(context.getResources().getColor(
							R.color.bendi_gray_text));
					subbmit.setClickable(false);
				} else {
					subbmit.setTextColor(context.getResources().getColor(
							R.color.bendi_green_text));
					subbmit.setClickable(true);
				}
			}

			// Puts the cursor back at the selection start read at the top of this method,
			// collapsing any selection.
			et.setSelection(editStart);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// This runs before the edit is applied, so the count here comes from the old text;
			// onTextChanged repeats it on the new text. Example: MAX_LENGTH 20 and 23 units show
			// -3 in red.
			etContent = et.getText().toString().trim();
			int contentLength = StringTool.calculateLength(etContent);
			main_input_text_count.setText(MAX_LENGTH - contentLength + "");
			if (contentLength > MAX_LENGTH)
				main_input_text_count.setTextColor(Color.RED);
			else
				main_input_text_count.setTextColor(Color.BLACK);
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			etContent = et.getText().toString().trim();
			int contentLength = StringTool.calculateLength(etContent);
			main_input_text_count.setText(String.valueOf(MAX_LENGTH
					- contentLength));
			if (contentLength > MAX_LENGTH)
				main_input_text_count.setTextColor(Color.RED);
			else
				main_input_text_count.setTextColor(Color.BLACK);
		}
	};

}
