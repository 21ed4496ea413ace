/*
 * Clickable span for a mention in text. It colours the text blue and, when tapped, starts an
 * activity through an implicit intent that carries the name without its first character.
 */
package com.garretix.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.garretix.R;

public class RemindClickableSpan  extends ClickableSpan{
	public static final int REMIND_TYPE = 0x111111;			//@出发类型
	String name;
	Context context;
	
	
	public RemindClickableSpan(String name,Context context){
		// Drops the first character, so "@Tom" becomes "Tom". An empty string throws
		// StringIndexOutOfBoundsException, and null throws NullPointerException.
		this.name = name.substring(1, name.length());
		this.context = context;
	}
	
	@Override	  
	public void  updateDrawState(TextPaint  ds) {  
		// Sets only the colour and skips the base class, so the link is not underlined.
		ds.setColor(context.getResources().getColor(R.color.bendi_blue_text));  
	}

	@Override
	public void onClick(View widget) {
		// The intent carries the stripped name and REMIND_TYPE as extras; the context passed in is
		// the one that starts the activity.
		Intent intent = new Intent("com.garretix.local.main.user_info");
		intent.putExtra("name", name);
		intent.putExtra("type", REMIND_TYPE);
		context.startActivity(intent);
	}
	
	
	
}
