/*
 * Clickable text span, such as an @name mention, that colours its text and opens a user-info
 * screen for the linked User when tapped.
 */
package com.garretix.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.garretix.R;
import com.garretix.entity.User;

/**
 * 文本中自定义样式
 * 
 */
public class CustomizedClickableSpan extends ClickableSpan {
	String text;
	User user;
	Context context;

	/**
	 * 构造
	 * 
	 * @param text
	 *            "@hello"
	 * @param user
	 *            text中对应user信息
	 */
	public CustomizedClickableSpan(String text, User user, Context context) {
		this.text = text;
		this.user = user;
		this.context = context;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// Because super is not called, ClickableSpan's default underline and link colour are not
		// applied; only this colour is.
		ds.setColor(context.getResources().getColor(R.color.bendi_blue_text));

	}

	@Override
	public void onClick(View widget) {

		// The target screen is found by this action string, and the User is passed as the "user"
		// extra.
		Intent intent = new Intent("com.garretix.local.main.user_info");
		intent.putExtra("user", user);
		context.startActivity(intent);
	}

}
