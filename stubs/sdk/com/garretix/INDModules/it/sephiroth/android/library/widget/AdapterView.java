// Stand-in for the HListView library's AdapterView (vendored path): a frame holding an adapter and its item-click listener.
package com.garretix.INDModules.it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;
import android.widget.FrameLayout;

public abstract class AdapterView<T extends Adapter> extends FrameLayout {

	public interface OnItemClickListener {
		void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}

	private OnItemClickListener onItemClickListener;

	public AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract T getAdapter();

	public abstract void setAdapter(T adapter);

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	/** Calls the listener; true when there was one. */
	public boolean performItemClick(View view, int position, long id) {
		if (onItemClickListener == null) {
			return false;
		}
		if (view != null) {
			view.playSoundEffect(android.view.SoundEffectConstants.CLICK);
		}
		onItemClickListener.onItemClick(this, view, position, id);
		return true;
	}
}
