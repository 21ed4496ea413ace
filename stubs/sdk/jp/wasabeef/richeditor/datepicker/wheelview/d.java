// Stand-in for the RichEditor fork's wheel scrolling listener (obfuscated name d): a() when a scroll starts, b() when it ends.
package jp.wasabeef.richeditor.datepicker.wheelview;

public interface d {
	void a(WheelView wheel);

	void b(WheelView wheel);
}
