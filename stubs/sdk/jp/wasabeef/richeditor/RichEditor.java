// Stand-in for the RichEditor fork (jp.wasabeef.richeditor.RichEditor): a WebView that holds its HTML in Java and edits it there.
package jp.wasabeef.richeditor;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * There is no caret here: it stands at the end of the text. Block styles wrap the last block,
 * inline styles wrap that block's content, and images are appended. The page is redrawn from the
 * held HTML after each change. b() hands the HTML to the handler by intent type; the decoration
 * listener is never called, as no caret moves.
 */
public class RichEditor extends WebView {

	public interface AfterInitialLoadListener {
		void onAfterInitialLoad(boolean isReady);
	}

	public interface OnDecorationStateListener {
		void onStateChangeListener(String text, int styleResId, int fontResId, int colorResId, int sizeResId);
	}

	public interface OnImageChangeListener {
		void onImageChange(String path);
	}

	/** Intent types for b() and the handler message each one sends, with the HTML as obj. */
	public static final int TYPE_PUBLISH = 0, TYPE_PREVIEW = 1, TYPE_CANCEL = 2, TYPE_DRAFT = 3;
	public static final int MSG_PUBLISH = 7, MSG_PREVIEW = 9, MSG_CANCEL = 8, MSG_DRAFT = 16;

	private static final String[] BLOCK_TAGS = { "p", "h1", "h2", "h3", "blockquote", "article", "header", "ul", "ol", "div" };
	/** setFontFamily codes, as the caller numbers them: four Chinese fonts, then the Latin ones. */
	private static final String[] FONT_NAMES = { "黑体", "楷体", "隶书", "行楷", "Menlo", "Futura", "Cochin", "Times",
			"Helvetica", "Courier", "Georgia", "Verdana", "Avenir", "Baskerville" };
	private static final Pattern IMG_SRC = Pattern.compile("<img[^>]*\\ssrc=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

	private String html = "";
	private String placeholder;
	private int editorHeight;
	private boolean loaded;
	private Handler handler;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private int intentType = TYPE_DRAFT;
	private Intent intent;
	private AfterInitialLoadListener loadListener;
	private OnDecorationStateListener decorationListener;
	private OnImageChangeListener imageListener;

	public RichEditor(Context context) {
		this(context, null);
	}

	public RichEditor(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.webViewStyle);
	}

	public RichEditor(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		render();
		// The page counts as loaded once the main looper has run, as after a real first load.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				loaded = true;
				if (loadListener != null) {
					loadListener.onAfterInitialLoad(true);
				}
			}
		});
	}

	public void setOnInitialLoadListener(final AfterInitialLoadListener listener) {
		loadListener = listener;
		if (loaded && listener != null) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					listener.onAfterInitialLoad(true);
				}
			});
		}
	}

	public void setOnDecorationChangeListener(OnDecorationStateListener listener) {
		decorationListener = listener;
	}

	public void setOnImageChangeListener(OnImageChangeListener listener) {
		imageListener = listener;
	}

	/** Images of the old HTML missing from the new one are reported to the image listener. */
	public void setHtml(String contents) {
		String old = html;
		html = contents == null ? "" : contents;
		render();
		if (imageListener != null) {
			List<String> kept = imagePaths(html);
			for (String path : imagePaths(old)) {
				if (!kept.contains(path)) {
					imageListener.onImageChange(path);
				}
			}
		}
	}

	public String getHtml() {
		return html;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void setIntentType(int type) {
		intentType = type;
	}

	public void setIntent(Intent intent) {
		this.intent = intent;
	}

	public Intent getIntent() {
		return intent;
	}

	/** Sends the HTML to the handler with the message of the current intent type. */
	public void b() {
		if (handler == null) {
			return;
		}
		int what;
		switch (intentType) {
		case TYPE_PUBLISH:
			what = MSG_PUBLISH;
			break;
		case TYPE_PREVIEW:
			what = MSG_PREVIEW;
			break;
		case TYPE_CANCEL:
			what = MSG_CANCEL;
			break;
		default:
			what = MSG_DRAFT;
			break;
		}
		handler.obtainMessage(what, html).sendToTarget();
	}

	/** Inserts an image at the end, followed by a line break. */
	public void a(String path, String alt) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		html = html + "<img src=\"" + escape(path) + "\" alt=\"" + escape(alt == null ? "" : alt)
				+ "\" style=\"max-width:100%\"/><br/>";
		render();
	}

	public void setEditorHeight(int px) {
		editorHeight = px;
		setMinimumHeight(px);
	}

	public void setPlaceholder(String placeholder) {
		this.placeholder = placeholder;
		render();
	}

	public void setBold() {
		toggleInline("b");
	}

	public void setItalic() {
		toggleInline("i");
	}

	public void setUnderline() {
		toggleInline("u");
	}

	public void setTextColor(String color) {
		wrapInline("<span style=\"color:" + escape(color) + "\">", "</span>");
	}

	public void setFontSize(int px) {
		wrapInline("<span style=\"font-size:" + px + "px\">", "</span>");
	}

	public void setFontFamily(String code) {
		String face = code;
		try {
			int i = Integer.parseInt(code);
			if (i >= 0 && i < FONT_NAMES.length) {
				face = FONT_NAMES[i];
			}
		} catch (NumberFormatException ignored) {
		}
		wrapInline("<span style=\"font-family:'" + escape(face) + "'\">", "</span>");
	}

	public void setHeading(int level) {
		formatBlock("h" + level);
	}

	public void setBlockquote() {
		formatBlock("blockquote");
	}

	public void setArticle() {
		formatBlock("article");
	}

	public void setParagraph() {
		formatBlock("p");
	}

	public void setHeader() {
		formatBlock("header");
	}

	public void setUnorderedList() {
		formatBlock("ul");
	}

	public void setOrderedList() {
		formatBlock("ol");
	}

	public void setAlignLeft() {
		align("left");
	}

	public void setAlignCenter() {
		align("center");
	}

	public void setAlignRight() {
		align("right");
	}

	// ---- the held HTML ----

	/** Start of the last block, its content start and end, and its tag (null for loose text). */
	private static class Block {
		int start, innerStart, innerEnd;
		String tag;
	}

	private Block lastBlock() {
		Block b = new Block();
		int end = html.length();
		for (String tag : BLOCK_TAGS) {
			String close = "</" + tag + ">";
			if (html.regionMatches(true, end - close.length(), close, 0, close.length())) {
				int open = openingOf(tag, end - close.length());
				if (open >= 0) {
					b.tag = tag;
					b.start = open;
					b.innerStart = html.indexOf('>', open) + 1;
					b.innerEnd = end - close.length();
					return b;
				}
			}
		}
		// Loose text after the last closed block.
		int start = 0;
		String lower = html.toLowerCase();
		for (String tag : BLOCK_TAGS) {
			int i = lower.lastIndexOf("</" + tag + ">");
			if (i >= 0) {
				start = Math.max(start, i + tag.length() + 3);
			}
		}
		b.start = start;
		b.innerStart = start;
		b.innerEnd = end;
		return b;
	}

	/** The opening tag matching the closing tag at closeAt, counting nested tags of the same name. */
	private int openingOf(String tag, int closeAt) {
		String lower = html.toLowerCase();
		int depth = 0;
		int i = closeAt;
		while (i > 0) {
			int open = Math.max(lower.lastIndexOf("<" + tag + ">", i - 1), lower.lastIndexOf("<" + tag + " ", i - 1));
			int close = lower.lastIndexOf("</" + tag + ">", i - 1);
			if (open < 0) {
				return -1;
			}
			if (close > open) {
				depth++;
				i = close;
			} else if (depth == 0) {
				return open;
			} else {
				depth--;
				i = open;
			}
		}
		return -1;
	}

	private void formatBlock(String tag) {
		Block b = lastBlock();
		String inner = html.substring(b.innerStart, b.innerEnd);
		if ("ul".equals(b.tag) || "ol".equals(b.tag)) {
			inner = inner.replaceAll("(?i)^<li>", "").replaceAll("(?i)</li>$", "").replaceAll("(?i)</li><li>", "<br/>");
		}
		if (inner.length() == 0) {
			return;
		}
		String block;
		if ("ul".equals(tag) || "ol".equals(tag)) {
			block = "<" + tag + "><li>" + inner.replaceAll("(?i)<br\\s*/?>", "</li><li>") + "</li></" + tag + ">";
		} else {
			block = "<" + tag + ">" + inner + "</" + tag + ">";
		}
		html = html.substring(0, b.start) + block;
		render();
	}

	private void align(String side) {
		Block b = lastBlock();
		String content = html.substring(b.start);
		if ("div".equals(b.tag) && html.regionMatches(true, b.start, "<div style=\"text-align:", 0, 23)) {
			content = html.substring(b.innerStart, b.innerEnd);
		}
		if (content.length() == 0) {
			return;
		}
		html = html.substring(0, b.start) + "<div style=\"text-align:" + side + "\">" + content + "</div>";
		render();
	}

	private void toggleInline(String tag) {
		Block b = lastBlock();
		String inner = html.substring(b.innerStart, b.innerEnd);
		String open = "<" + tag + ">", close = "</" + tag + ">";
		if (inner.length() == 0) {
			return;
		}
		if (inner.startsWith(open) && inner.endsWith(close) && inner.length() >= open.length() + close.length()) {
			inner = inner.substring(open.length(), inner.length() - close.length());
		} else {
			inner = open + inner + close;
		}
		html = html.substring(0, b.innerStart) + inner + html.substring(b.innerEnd);
		render();
	}

	private void wrapInline(String open, String close) {
		Block b = lastBlock();
		String inner = html.substring(b.innerStart, b.innerEnd);
		if (inner.length() == 0) {
			return;
		}
		html = html.substring(0, b.innerStart) + open + inner + close + html.substring(b.innerEnd);
		render();
	}

	private static List<String> imagePaths(String html) {
		List<String> paths = new ArrayList<String>();
		Matcher m = IMG_SRC.matcher(html);
		while (m.find()) {
			paths.add(m.group(1).replace("&quot;", "\"").replace("&amp;", "&"));
		}
		return paths;
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("\"", "&quot;");
	}

	private void render() {
		String body = html;
		if (body.length() == 0 && !TextUtils.isEmpty(placeholder)) {
			body = "<span style=\"color:#999999\">" + TextUtils.htmlEncode(placeholder) + "</span>";
		}
		loadDataWithBaseURL("file:///", "<html><body>" + body + "</body></html>", "text/html", "UTF-8", null);
	}
}
