/*
 * Clickable span for a tag in text: it draws the tag in the app's blue and, when tapped, starts
 * the tag-detail action with the tag text, minus its first character, as the "tag" extra.
 */
package com.garretix.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.garretix.R;

public class TagClickableSpan extends ClickableSpan {

	Context context;
	String tag;
	final static public int REMIND_TYPE = 0x111111;

	/**
	 * The tag must have at least one character, because substring(1, length) throws on an empty
	 * string.
	 */
	public TagClickableSpan(String tag, Context context) {
		super();
		// drop the leading tag marker character
		this.tag = tag.substring(1, tag.length());
		this.context = context;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// Only the color is set and the base method is not called, so the text gets no underline
		// and no default link color.
		ds.setColor(context.getResources().getColor(R.color.bendi_blue_text));
	}

	@Override
	public void onClick(View widget) {
		Intent intent = new Intent("com.garretix.tag.tag_detail");
		intent.putExtra("tag", this.tag);
		context.startActivity(intent);
	}
}
