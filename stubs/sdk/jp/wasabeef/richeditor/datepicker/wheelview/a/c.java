// Stand-in for the RichEditor fork's color wheel adapter (obfuscated name c): each item is a swatch of its "#RRGGBB" color.
package jp.wasabeef.richeditor.datepicker.wheelview.a;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import java.util.List;

public class c extends WheelTextAdapter {

	public c(Context context, List<String> colors) {
		super(context, colors);
	}

	@Override
	protected void bind(TextView view, int index) {
		view.setText("");
		try {
			view.setBackgroundColor(Color.parseColor(getItemText(index)));
		} catch (IllegalArgumentException e) {
			view.setText(getItemText(index));
		}
	}
}
