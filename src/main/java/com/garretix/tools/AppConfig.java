/*
 * Stores a few app values in the GeneralDBHelper table under fixed keys, most of them as
 * Java-serialized byte arrays through getObj and saveObj. Every read deserializes again, so each
 * getter returns a new copy that callers must save back to keep their changes. Saving null writes
 * a null byte array, which getObj reads as absent, so passing null clears a value. The ad id and
 * the style flag are stored as plain strings instead.
 */
package com.garretix.tools;

import android.text.TextUtils;

import com.garretix.common.BendiApp;
import com.garretix.db.GeneralDBHelper;
import com.garretix.entity.GeneralObj;
import com.garretix.entity.Notice;
import com.garretix.entity.Notis;
import com.garretix.entity.RichTextBase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 新版配置中旧版没有的值: 标签历史, 长文草稿, 通知数, 广告id, 样式提示。
 * 其余 AppConfig 的值由 SysConfigTool 保存; 这里与它共用 GeneralDBHelper 这一个存储。
 */
public class AppConfig {
	private static final String HISTORY_TAGS = "app_config_history_tags";
	private static final String NOTICE = "app_config_notice";
	private static final String RICH_TEXT_DRAFT = "app_config_rich_text_draft";
	private static final String AD_ID = "app_config_ad_id";
	private static final String STYLE_NOTICE = "app_config_style_notice";
	/** 最多保留的历史标签数 */
	private static final int HISTORY_MAX = 9;

	/**
	 * 历史标签, 最近用的在前; 没有时为 null。
	 */
	@SuppressWarnings("unchecked")
	public static List<String> getHistoryTags() {
		return (List<String>) getObj(HISTORY_TAGS);
	}

	/**
	 * 放到历史最前面, 已有的先去掉, 超过 HISTORY_MAX 的丢掉最旧的。
	 */
	public static void saveHistoryTag(String tag) {
		if (TextUtils.isEmpty(tag)) {
			return;
		}
		List<String> tags = getHistoryTags();
		if (tags == null) {
			tags = new ArrayList<String>();
		}
		// Example: [a, b, c] with tag b becomes [a, c] and then [b, a, c]; once there are nine, a
		// new distinct tag pushes the oldest out in the loop below.
		tags.remove(tag);
		tags.add(0, tag);
		while (tags.size() > HISTORY_MAX) {
			tags.remove(tags.size() - 1);
		}
		saveObj(HISTORY_TAGS, new ArrayList<String>(tags));
	}

	/**
	 * 各类未读通知数; 从未保存过时返回全为 0 的一份, 不返回 null。
	 */
	public static Notice getNotice() {
		Notice notice = (Notice) getObj(NOTICE);
		if (notice == null) {
			notice = new Notice();
		}
		// A stored Notice may have a null Notis; filling it lets saveNotice and callers add to
		// counts without null checks.
		if (notice.getNotis() == null) {
			notice.setNotis(new Notis());
		}
		return notice;
	}

	/**
	 * add 为 true 时把各项数加到已保存的数上(新推送), 否则整份替换(界面清零)。
	 */
	public static void saveNotice(Notice notice, boolean add) {
		if (notice == null) {
			return;
		}
		if (add) {
			// Reads a new copy, sums each counter into it and saves that copy; for example, saved
			// follow 2 plus pushed follow 3 stores 5.
			Notice saved = getNotice();
			Notis a = saved.getNotis();
			// A push without Notis adds nothing to the per-type counts but still adds its notifys
			// total.
			Notis b = notice.getNotis() == null ? new Notis() : notice.getNotis();
			a.setSys(a.getSys() + b.getSys());
			a.setFollow(a.getFollow() + b.getFollow());
			a.setPraise(a.getPraise() + b.getPraise());
			a.setComment(a.getComment() + b.getComment());
			a.setAt(a.getAt() + b.getAt());
			a.setReply(a.getReply() + b.getReply());
			a.setStranges(a.getStranges() + b.getStranges());
			saved.setNotifys(saved.getNotifys() + notice.getNotifys());
			notice = saved;
		}
		// Without add, the passed object replaces the stored one as is, even with a null Notis,
		// which getNotice fills on read.
		saveObj(NOTICE, notice);
	}

	/**
	 * 长文草稿(RichTextBase), 没有时为 null。
	 */
	public static Object getRichTextDraft() {
		return getObj(RICH_TEXT_DRAFT);
	}

	/**
	 * null 清除草稿。
	 */
	public static void saveRichTextDraft(RichTextBase richText) {
		saveObj(RICH_TEXT_DRAFT, richText);
	}

	/**
	 * 长文的缓存: 草稿引用缓存中的图片, 随图片一起清除。
	 */
	public static void clearCache() {
		// Same effect as saveRichTextDraft(null).
		saveObj(RICH_TEXT_DRAFT, null);
	}

	/**
	 * 最近点过的广告。
	 */
	public static void saveAdId(String adId) {
		// Stored as a string entry, not through saveObj.
		GeneralDBHelper.getInstance(BendiApp.getInstance()).saveOrUpdateGeneralStr(AD_ID, adId);
	}

	/**
	 * 长文样式提示只显示一次: 第一次返回 true 并记下。
	 */
	public static boolean shouldShowStyleNotice() {
		GeneralDBHelper db = GeneralDBHelper.getInstance(BendiApp.getInstance());
		GeneralObj obj = db.getGeneralObj(STYLE_NOTICE);
		// Any content other than 1, or no row at all, counts as not yet shown.
		if (obj != null && "1".equals(obj.getContent())) {
			return false;
		}
		// Written before returning true, so the second call already returns false even if the
		// notice was never displayed.
		db.saveOrUpdateGeneralStr(STYLE_NOTICE, "1");
		return true;
	}

	private static Object getObj(String name) {
		GeneralObj obj = GeneralDBHelper.getInstance(BendiApp.getInstance()).getGeneralObj(name);
		// A missing row and a row with no bytes both read as never saved.
		if (obj == null || obj.getByteContent() == null) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(obj.getByteContent()));
			Object o = in.readObject();
			in.close();
			return o;
		} catch (Exception e) {
			// Any failure, such as a changed class or damaged bytes, comes back as null, the same
			// as an absent value.
			e.printStackTrace();
			return null;
		}
	}

	private static void saveObj(String name, Object value) {
		byte[] bytes = null;
		if (value != null) {
			try {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ObjectOutputStream out = new ObjectOutputStream(bos);
				out.writeObject(value);
				out.close();
				bytes = bos.toByteArray();
			} catch (Exception e) {
				e.printStackTrace();
				// On a serialization failure nothing is written, so the previous value stays.
				return;
			}
		}
		GeneralDBHelper.getInstance(BendiApp.getInstance()).saveOrUpdateGeneralObj(name, bytes);
	}
}
