package com.garretix.view.indexbar;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Orders index keys and names the Chinese way (Collator for Locale.CHINA: Latin letters
 * alphabetically, hanzi by pinyin). Keys that do not start with a letter ("#") go last.
 */
public class LanguageComparator_CN implements Comparator<String> {

	private final Collator collator = Collator.getInstance(Locale.CHINA);

	@Override
	public int compare(String lhs, String rhs) {
		if (lhs == null || rhs == null) {
			return lhs == null ? (rhs == null ? 0 : 1) : -1;
		}
		boolean l = startsWithLetter(lhs);
		boolean r = startsWithLetter(rhs);
		if (l != r) {
			return l ? -1 : 1;
		}
		return collator.compare(lhs, rhs);
	}

	private static boolean startsWithLetter(String s) {
		return s.length() > 0 && Character.isLetter(s.charAt(0));
	}
}
