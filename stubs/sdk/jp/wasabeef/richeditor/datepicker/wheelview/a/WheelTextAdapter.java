// Stand-in for the RichEditor fork's wheel text adapter: one TextView per item of a string list.
package jp.wasabeef.richeditor.datepicker.wheelview.a;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

public abstract class WheelTextAdapter {
	protected final Context context;
	protected final List<String> items;

	protected WheelTextAdapter(Context context, List<String> items) {
		this.context = context;
		this.items = items;
	}

	public int getItemsCount() {
		return items == null ? 0 : items.size();
	}

	public String getItemText(int index) {
		return items.get(index);
	}

	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setSingleLine(true);
		tv.setTextSize(16);
		tv.setText(getItemText(index));
		bind(tv, index);
		return tv;
	}

	/** Styles one item's view. */
	protected void bind(TextView view, int index) {
	}
}
