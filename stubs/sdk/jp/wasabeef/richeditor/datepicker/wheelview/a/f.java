// Stand-in for the RichEditor fork's style wheel adapter (obfuscated name f): each item shows a style label.
package jp.wasabeef.richeditor.datepicker.wheelview.a;

import android.content.Context;

import java.util.List;

public class f extends WheelTextAdapter {

	public f(Context context, List<String> styles) {
		super(context, styles);
	}
}
