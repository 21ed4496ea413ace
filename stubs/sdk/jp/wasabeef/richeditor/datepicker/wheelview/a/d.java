// Stand-in for the RichEditor fork's font wheel adapter (obfuscated name d): each item shows a font name.
package jp.wasabeef.richeditor.datepicker.wheelview.a;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.List;

public class d extends WheelTextAdapter {

	public d(Context context, List<String> fonts) {
		super(context, fonts);
	}

	@Override
	protected void bind(TextView view, int index) {
		view.setTypeface(Typeface.create(getItemText(index), Typeface.NORMAL));
	}
}
