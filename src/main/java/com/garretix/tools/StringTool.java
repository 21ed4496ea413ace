package com.garretix.tools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Pattern;

/**
 * 字符串工具. Lengths are weighted: a character beyond Latin-1 (Chinese, emoji) counts 2, any
 * other counts 1.
 */
public class StringTool {

	/** 中文、字母、数字、下划线 */
	private static final Pattern NAME_CHARS = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_]+$");
	private static final Pattern ALL_DIGITS = Pattern.compile("^[0-9]+$");
	/** a line break with blank lines or spaces after it */
	private static final Pattern SUCCESSIVE_LINES = Pattern.compile("(\\r?\\n)[\\s&&[^\\n]]*(\\r?\\n[\\s&&[^\\n]]*)+");
	private static final Pattern LINE_BREAKS = Pattern.compile("\\r\\n|\\r|\\n");

	/** Weighted length; 0 for null. */
	public static int calculateLength(String str) {
		if (str == null) {
			return 0;
		}
		int len = 0;
		for (int i = 0; i < str.length(); i++) {
			len += weight(str.charAt(i));
		}
		return len;
	}

	private static int weight(char c) {
		return Character.isLowSurrogate(c) ? 0 : c > 255 ? 2 : 1;
	}

	/** The longest prefix whose weighted length is at most length. */
	public static String subStr(String str, int length) {
		if (str == null) {
			return "";
		}
		int len = 0;
		for (int i = 0; i < str.length(); i++) {
			int w = weight(str.charAt(i));
			if (len + w > length) {
				// keep a surrogate pair whole
				if (i > 0 && Character.isHighSurrogate(str.charAt(i - 1))) {
					return str.substring(0, i - 1);
				}
				return str.substring(0, i);
			}
			len += w;
		}
		return str;
	}

	/** min ≤ weighted length ≤ max; null counts as empty. */
	public static boolean confirmStrLength(String str, int min, int max) {
		int len = calculateLength(str);
		return len >= min && len <= max;
	}

	/** Introduction/feedback length check: the weighted length of the trimmed text. */
	public static boolean confirmMindLength(String str, int min, int max) {
		int len = calculateLength(str == null ? null : str.trim());
		return len >= min && len <= max;
	}

	/** Name characters only: Chinese, letters, digits, underscore. */
	public static boolean confirmInputType(String str) {
		return str != null && NAME_CHARS.matcher(str).matches();
	}

	/** Not made of digits only. */
	public static boolean inputType(String str) {
		return str != null && !ALL_DIGITS.matcher(str).matches();
	}

	/** Collapses successive line breaks (with blank lines between them) into one. */
	public static String replaceSuc(String str) {
		if (str == null) {
			return null;
		}
		return SUCCESSIVE_LINES.matcher(str).replaceAll("\n");
	}

	/** Every line break becomes a space. */
	public static String replaceLineToSpace(String str) {
		if (str == null) {
			return null;
		}
		return LINE_BREAKS.matcher(str).replaceAll(" ");
	}

	/** Integer value of str, 0 when it is not a number. */
	public static int String2Int(String str) {
		if (str == null) {
			return 0;
		}
		try {
			return Integer.parseInt(str.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Reads the whole stream as UTF-8 text; null when it cannot be read. The stream stays open. */
	public static String InputStreamTOString(InputStream in) {
		if (in == null) {
			return null;
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			return null;
		}
	}
}
