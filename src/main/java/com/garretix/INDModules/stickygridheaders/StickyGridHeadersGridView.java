/*
 * Runs a normal GridView draw, then paints the header of the section holding the first visible
 * item over the top padding edge. dispatchDraw asks headerFor for that header. headerFor caches
 * one header view together with the id it was built for, rebuilds it only when the section
 * changes, and passes the old view back for reuse. A simple adapter names sections through
 * getHeaderId, while a base adapter is walked section by section, subtracting each section's
 * count. setAdapter clears the cache, so a new adapter never shows a header built by the old one.
 */
package com.garretix.INDModules.stickygridheaders;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

/**
 * A plain GridView of the adapter's items, so item positions are the adapter's positions. The
 * header of the first visible item's section is drawn pinned over the top of the grid, for
 * either adapter kind; headers take no cells.
 */
public class StickyGridHeadersGridView extends GridView {
	private View mStickiedHeader;
	/**
	 * Long.MIN_VALUE means nothing is cached yet; for a base adapter the cached id is the section
	 * index.
	 */
	private long mStickiedHeaderId = Long.MIN_VALUE;

	public StickyGridHeadersGridView(Context context) {
		super(context);
	}

	public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mStickiedHeader = null;
		mStickiedHeaderId = Long.MIN_VALUE;
		super.setAdapter(adapter);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		View header = headerFor(getFirstVisiblePosition());
		if (header == null) {
			return;
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		if (width <= 0) {
			return;
		}
		// The header is measured and laid out here because it is drawn straight onto the canvas:
		// inner width exactly, height as it needs.
		header.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		header.layout(0, 0, width, header.getMeasuredHeight());
		canvas.save();
		// The translate aligns the header with the grid's padded content area, and save/restore
		// keeps the shift from leaking into later drawing.
		canvas.translate(getPaddingLeft(), getPaddingTop());
		header.draw(canvas);
		canvas.restore();
	}

	/** The header view of the section holding this item position, or null. */
	private View headerFor(int position) {
		ListAdapter adapter = getAdapter();
		if (adapter == null || position < 0 || position >= adapter.getCount()) {
			return null;
		}
		if (adapter instanceof StickyGridHeadersSimpleAdapter) {
			StickyGridHeadersSimpleAdapter simple = (StickyGridHeadersSimpleAdapter) adapter;
			long id = simple.getHeaderId(position);
			if (mStickiedHeader == null || id != mStickiedHeaderId) {
				mStickiedHeader = simple.getHeaderView(position, mStickiedHeader, this);
				mStickiedHeaderId = id;
			}
			return mStickiedHeader;
		}
		if (adapter instanceof StickyGridHeadersBaseAdapter) {
			StickyGridHeadersBaseAdapter base = (StickyGridHeadersBaseAdapter) adapter;
			int remaining = position;
			// Example: section counts 3 and 5 with position 4: section 0 takes 3, remaining
			// becomes 1, which is below 5, so section 1 is chosen.
			for (int header = 0; header < base.getNumHeaders(); header++) {
				int count = base.getCountForHeader(header);
				if (remaining < count) {
					// The int section index is compared against the long cache field, so section 0
					// is never confused with the empty marker.
					if (mStickiedHeader == null || header != mStickiedHeaderId) {
						mStickiedHeader = base.getHeaderView(header, mStickiedHeader, this);
						mStickiedHeaderId = header;
					}
					return mStickiedHeader;
				}
				remaining -= count;
			}
		}
		return null;
	}
}
