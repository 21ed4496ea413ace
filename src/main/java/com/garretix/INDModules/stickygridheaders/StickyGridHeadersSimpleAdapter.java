/*
 * Adapter contract for a sticky-header grid where each position reports the id of its header.
 */
package com.garretix.INDModules.stickygridheaders;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

public interface StickyGridHeadersSimpleAdapter extends ListAdapter {

    public View getHeaderView(int position, View convertView, ViewGroup parent);
    
    public long getHeaderId(int position);
    
}
