package com.garretix.tools;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.entity.StatusComment;
import com.garretix.entity.User;
import com.garretix.view.CustomizedClickableSpan;
import com.garretix.view.TagClickableSpan;

import java.util.List;

/**
 * 视图工具
 */
public class ViewTool {

	/**
	 * 空数据视图 (layout empty_view): the string and picture given; not yet attached, for
	 * setEmptyView.
	 */
	public static View initEmptyView(Context context, int str, int drawable) {
		View view = LayoutInflater.from(context).inflate(R.layout.empty_view, null);
		TextView content = (TextView) view.findViewById(R.id.empty_view_content);
		ImageView image = (ImageView) view.findViewById(R.id.empty_view_image);
		content.setText(str);
		image.setImageResource(drawable);
		return view;
	}

	/** Focuses the field and opens the keyboard on it (as CommonTool.edtFocusable). */
	public static void edtFocusable(EditText et) {
		CommonTool.edtFocusable(et);
	}

	/** Takes focus from the field and closes the keyboard. */
	public static void edtFocusableHide(EditText et) {
		if (et == null) {
			return;
		}
		et.clearFocus();
		InputMethodManager imm = (InputMethodManager) et.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
		}
	}

	/** Inserts text at the cursor (appends when there is none) and puts the cursor after it. */
	public static void insertToET(String text, EditText et) {
		if (et == null || text == null) {
			return;
		}
		Editable edit = et.getEditableText();
		int start = et.getSelectionStart();
		int end = et.getSelectionEnd();
		if (start < 0 || start > edit.length()) {
			edit.append(text);
			et.setSelection(edit.length());
		} else {
			int from = Math.min(start, end < 0 ? start : end);
			int to = Math.max(start, end < 0 ? start : end);
			edit.replace(from, to, text);
			et.setSelection(Math.min(from + text.length(), edit.length()));
		}
	}

	/** 复制到剪贴板 */
	public static void copeText(Context context, String text) {
		if (context == null) {
			return;
		}
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		if (cm != null) {
			cm.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
		}
	}

	/**
	 * Shows the tags as "#tag" links, separated by spaces; a tap opens the tag's statuses.
	 */
	public static void replayTextTag(Context context, TextView tv, List<String> tags) {
		if (tv == null) {
			return;
		}
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		if (tags != null) {
			for (String tag : tags) {
				if (TextUtils.isEmpty(tag)) {
					continue;
				}
				String text = tag.startsWith("#") ? tag : "#" + tag;
				if (ssb.length() > 0) {
					ssb.append("  ");
				}
				int start = ssb.length();
				ssb.append(text);
				ssb.setSpan(new TagClickableSpan(text, context), start, ssb.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		tv.setMovementMethod(new CustomLinkMovementMethod(null));
		tv.setText(ssb);
	}

	/** 双击赞动画: the heart grows in, then fades out and is hidden again. */
	public static void zanAddAnim(final ImageView iv) {
		if (iv == null) {
			return;
		}
		iv.clearAnimation();
		iv.setVisibility(View.VISIBLE);
		AnimationSet set = new AnimationSet(true);
		ScaleAnimation scale = new ScaleAnimation(0.2f, 1.0f, 0.2f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scale.setDuration(300);
		AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
		alpha.setStartOffset(600);
		alpha.setDuration(300);
		set.addAnimation(scale);
		set.addAnimation(alpha);
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				iv.setVisibility(View.GONE);
			}
		});
		iv.startAnimation(set);
	}

	/**
	 * One comment line under a status: "name: content" or "name回复refer: content". Names open
	 * the user; a tap elsewhere on the line goes to listener.
	 */
	public static void bindCommentItemView(StatusComment comment, Context context, TextView tv,
			View.OnClickListener listener) {
		if (comment == null || tv == null) {
			return;
		}
		// set before the text, so the text is kept as a Spannable that Linkify can add to
		tv.setMovementMethod(new CustomLinkMovementMethod(listener));
		tv.setText("");
		User user = comment.getUser();
		User refer = comment.getReferuser();
		if (user != null) {
			tv.append(nameSpan(context, user));
		}
		if (refer != null) {
			tv.append(context.getResources().getString(R.string.reply));
			tv.append(nameSpan(context, refer));
		}
		tv.append(": ");
		FaceConversionTool.bindAppendEmotionText(context, comment.getContent(), tv);
	}

	private static CharSequence nameSpan(Context context, User user) {
		String name = user.getName();
		if (TextUtils.isEmpty(name)) {
			name = user.getUid() == null ? "" : user.getUid();
		}
		SpannableString ss = new SpannableString(name);
		ss.setSpan(new CustomizedClickableSpan(name, user, context), 0, name.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}
}
