package com.garretix.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.common.BendiApp;
import com.garretix.common.L;
import com.garretix.entity.ChatEmoji;
import com.garretix.view.RemindClickableSpan;
import com.garretix.view.TagClickableSpan;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情转换. A face is written in text as its drawable name in brackets, e.g. "[e001]" or
 * "[emoji_01]", and shown as an ImageSpan. Faces come in pages of 7×3 cells: 20 faces (empty
 * cells pad the last page) and a delete key (R.drawable.rn) in the last cell.
 */
public class FaceConversionTool {

	private static final String TAG = "FaceConversionTool";
	private static final String SP_NAME = "bendi_face";
	private static final String KEY_RECENT = "recent_face";

	/** faces per page; the 21st cell is the delete key */
	private static final int PAGE_SIZE = 20;
	private static final int DEF_COUNT = 167;
	private static final int EMOJI_COUNT = 42;
	private static final int MAX_RECENT = 21;

	private static final Pattern FACE_PATTERN = Pattern.compile("\\[[^\\[\\]]+\\]");
	private static final Pattern REMIND_PATTERN = Pattern.compile("@[\\w\\u4e00-\\u9fa5]+");
	private static final Pattern TAG_PATTERN = Pattern.compile("#[\\w\\u4e00-\\u9fa5]+");

	private static FaceConversionTool instance;

	/** token ("[e001]") → drawable id */
	public static volatile Map<String, Integer> faceMap = new HashMap<String, Integer>();
	/** pages of the default faces e001…e167 */
	public static volatile List<List<ChatEmoji>> defLists = new ArrayList<List<ChatEmoji>>();
	/** pages of the emoji faces emoji_01…emoji_42 */
	public static volatile List<List<ChatEmoji>> emojiLists = new ArrayList<List<ChatEmoji>>();
	/** 最近使用, newest first, at most 21; kept by updateRecentFace() */
	public static List<ChatEmoji> recentList = new ArrayList<ChatEmoji>();

	private FaceConversionTool() {
	}

	public static synchronized FaceConversionTool getInstace() {
		if (instance == null) {
			instance = new FaceConversionTool();
		}
		return instance;
	}

	/**
	 * Fills faceMap, defLists and emojiLists (once) and reads back the saved recent faces. Safe
	 * to call from a worker thread: the lists are built first and published at the end.
	 */
	public synchronized void initFace() {
		if (!faceMap.isEmpty() && !defLists.isEmpty() && !emojiLists.isEmpty()) {
			return;
		}
		Map<String, Integer> map = new HashMap<String, Integer>();
		List<ChatEmoji> defFaces = new ArrayList<ChatEmoji>();
		List<ChatEmoji> emojiFaces = new ArrayList<ChatEmoji>();
		for (int i = 1; i <= DEF_COUNT; i++) {
			addFaceRes(String.format("e%03d", i), map, defFaces);
		}
		for (int i = 1; i <= EMOJI_COUNT; i++) {
			addFaceRes(String.format("emoji_%02d", i), map, emojiFaces);
		}
		List<List<ChatEmoji>> defPages = toPages(defFaces);
		List<List<ChatEmoji>> emojiPages = toPages(emojiFaces);
		faceMap = map;
		defLists = defPages;
		emojiLists = emojiPages;
		loadRecent(map);
	}

	private static void addFaceRes(String name, Map<String, Integer> map, List<ChatEmoji> list) {
		int id = getDrawableId(name);
		if (id == 0) {
			return;
		}
		String token = "[" + name + "]";
		map.put(token, id);
		ChatEmoji emoji = new ChatEmoji();
		emoji.setId(id);
		emoji.setCharacter(token);
		list.add(emoji);
	}

	private static int getDrawableId(String name) {
		try {
			Field f = R.drawable.class.getField(name);
			return f.getInt(null);
		} catch (Exception e) {
			L.e(TAG, "no drawable " + name);
			return 0;
		}
	}

	/** 20 faces a page, the last page padded with empty cells, each page ending in delete */
	private static List<List<ChatEmoji>> toPages(List<ChatEmoji> faces) {
		List<List<ChatEmoji>> pages = new ArrayList<List<ChatEmoji>>();
		int pageCount = (faces.size() + PAGE_SIZE - 1) / PAGE_SIZE;
		for (int p = 0; p < pageCount; p++) {
			int start = p * PAGE_SIZE;
			int end = Math.min(start + PAGE_SIZE, faces.size());
			List<ChatEmoji> page = new ArrayList<ChatEmoji>(faces.subList(start, end));
			while (page.size() < PAGE_SIZE) {
				ChatEmoji empty = new ChatEmoji();
				empty.setId(0);
				empty.setCharacter("");
				page.add(empty);
			}
			ChatEmoji del = new ChatEmoji();
			del.setId(R.drawable.rn);
			del.setCharacter("");
			page.add(del);
			pages.add(page);
		}
		return pages;
	}

	private static void loadRecent(Map<String, Integer> map) {
		if (!recentList.isEmpty()) {
			return;
		}
		Context context = BendiApp.getInstance();
		if (context == null) {
			return;
		}
		String saved = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(KEY_RECENT, "");
		if (TextUtils.isEmpty(saved)) {
			return;
		}
		List<ChatEmoji> list = new ArrayList<ChatEmoji>();
		for (String token : saved.split(",")) {
			Integer id = map.get(token);
			if (id != null && list.size() < MAX_RECENT) {
				ChatEmoji emoji = new ChatEmoji();
				emoji.setId(id);
				emoji.setCharacter(token);
				list.add(emoji);
			}
		}
		recentList.addAll(list);
	}

	/** 保存最近使用的表情 */
	public static void updateRecentFace() {
		Context context = BendiApp.getInstance();
		if (context == null) {
			return;
		}
		StringBuilder sb = new StringBuilder();
		for (ChatEmoji emoji : new ArrayList<ChatEmoji>(recentList)) {
			if (emoji == null || TextUtils.isEmpty(emoji.getCharacter())) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(emoji.getCharacter());
		}
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		sp.edit().putString(KEY_RECENT, sb.toString()).commit();
	}

	/**
	 * The face text with its picture, for inserting into an EditText.
	 */
	public SpannableString addFace(Context context, int imgId, String spannableString) {
		SpannableString ss = new SpannableString(spannableString);
		ImageSpan span = getImageSpan(context, imgId, DeviceTool.Dp2Px(context, 20));
		if (span != null) {
			ss.setSpan(span, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ss;
	}

	/**
	 * Sets text with faces as pictures, "@name" linked to the user and "#tag" linked to the tag
	 * (the caller sets a link movement method for taps).
	 */
	public static void bindEmotionText(Context context, String text, TextView tv) {
		if (tv == null) {
			return;
		}
		tv.setText(convert(context, text, tv, true));
	}

	/** Chat text: faces only, no links. */
	public static void bindEmotionChatText(Context context, String text, TextView tv) {
		if (tv == null) {
			return;
		}
		tv.setText(convert(context, text, tv, false));
	}

	/** As bindEmotionText, but appended to what tv already shows. */
	public static void bindAppendEmotionText(Context context, String text, TextView tv) {
		if (tv == null) {
			return;
		}
		tv.append(convert(context, text, tv, true));
	}

	private static CharSequence convert(Context context, String text, TextView tv, boolean links) {
		if (text == null) {
			return "";
		}
		if (faceMap.isEmpty()) {
			getInstace().initFace();
		}
		SpannableStringBuilder ssb = new SpannableStringBuilder(text);
		int size = Math.round(tv.getTextSize() * 1.3f);
		Map<String, Integer> map = faceMap;
		Matcher m = FACE_PATTERN.matcher(text);
		while (m.find()) {
			Integer id = map.get(m.group());
			if (id != null) {
				ImageSpan span = getImageSpan(context, id, size);
				if (span != null) {
					ssb.setSpan(span, m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		if (links) {
			m = REMIND_PATTERN.matcher(text);
			while (m.find()) {
				ssb.setSpan(new RemindClickableSpan(m.group(), context), m.start(), m.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			m = TAG_PATTERN.matcher(text);
			while (m.find()) {
				ssb.setSpan(new TagClickableSpan(m.group(), context), m.start(), m.end(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return ssb;
	}

	@SuppressWarnings("deprecation")
	private static ImageSpan getImageSpan(Context context, int resId, int size) {
		if (context == null || resId == 0) {
			return null;
		}
		try {
			Drawable d = context.getResources().getDrawable(resId);
			if (d == null) {
				return null;
			}
			d.setBounds(0, 0, size, size);
			return new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
		} catch (Exception e) {
			L.e(TAG, "face drawable " + resId + ": " + e);
			return null;
		}
	}
}
