// Stand-in for the RichEditor fork's WheelView: a plain vertical column of the visible items; tapping one selects it.
package jp.wasabeef.richeditor.datepicker.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.wasabeef.richeditor.datepicker.wheelview.a.WheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the visible items around the current one, which is drawn opaque and the others faded. A
 * tap on an item is a finished scroll: the listeners get a(), the item becomes current, then b().
 * setCurrentItem alone calls no listener.
 */
public class WheelView extends LinearLayout {
	private WheelTextAdapter adapter;
	private boolean cyclic;
	private int visibleItems = 5;
	private int currentItem;
	private final List<d> scrollingListeners = new ArrayList<d>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
	}

	public void setViewAdapter(WheelTextAdapter adapter) {
		this.adapter = adapter;
		refresh();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		refresh();
	}

	public void setVisibleItems(int count) {
		visibleItems = Math.max(1, count);
		refresh();
	}

	public void setCurrentItem(int index) {
		int count = itemCount();
		if (count == 0) {
			currentItem = 0;
		} else if (cyclic) {
			currentItem = ((index % count) + count) % count;
		} else {
			currentItem = Math.max(0, Math.min(index, count - 1));
		}
		refresh();
	}

	/** The current item. */
	public int d() {
		return currentItem;
	}

	/** Adds a scrolling listener. */
	public void a(d listener) {
		if (listener != null && !scrollingListeners.contains(listener)) {
			scrollingListeners.add(listener);
		}
	}

	private int itemCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private void select(int index) {
		for (d l : new ArrayList<d>(scrollingListeners)) {
			l.a(this);
		}
		setCurrentItem(index);
		for (d l : new ArrayList<d>(scrollingListeners)) {
			l.b(this);
		}
	}

	private void refresh() {
		removeAllViews();
		int count = itemCount();
		if (count == 0) {
			return;
		}
		int first = currentItem - (visibleItems - 1) / 2;
		for (int row = 0; row < visibleItems; row++) {
			int index = first + row;
			if (cyclic) {
				index = ((index % count) + count) % count;
			}
			View item;
			if (index < 0 || index >= count) {
				item = new TextView(getContext());
			} else {
				item = adapter.getItem(index, null, this);
				final int target = index;
				item.setAlpha(index == currentItem && row == (visibleItems - 1) / 2 ? 1f : 0.4f);
				item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						select(target);
					}
				});
			}
			addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		}
	}
}
