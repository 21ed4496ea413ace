// Stand-in for the RichEditor fork's size wheel adapter (obfuscated name e): each item shows its size in pixels.
package jp.wasabeef.richeditor.datepicker.wheelview.a;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.List;

public class e extends WheelTextAdapter {

	public e(Context context, List<String> sizes) {
		super(context, sizes);
	}

	@Override
	protected void bind(TextView view, int index) {
		try {
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, Integer.parseInt(getItemText(index)));
		} catch (NumberFormatException ignored) {
		}
	}
}
