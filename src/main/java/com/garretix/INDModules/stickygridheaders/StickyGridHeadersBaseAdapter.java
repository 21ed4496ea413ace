/*
 * Adapter contract for a grid with sticky headers: headers are counted and each reports how many
 * items it owns.
 */
package com.garretix.INDModules.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyGridHeadersBaseAdapter extends ListAdapter{

    public View getHeaderView(int position, View convertView, ViewGroup parent);

    public int getNumHeaders();

    public int getCountForHeader(int header);
}
