/*
 * Feeds an expandable area list in which each group's children are either Area entries shown by
 * name or a list of Status items drawn as one strip of up to four avatars. setData or the setters
 * replace the groups and the parallel per-group child lists. The strip is drawn only when the
 * isFirstHear flag is set and the first child of the group is a Status. The same flag decides how
 * a group without a title is drawn, while the second, third and last flags are only stored and
 * returned here.
 */
package com.garretix.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.entity.Area;
import com.garretix.entity.ExpandableGroup;
import com.garretix.entity.Status;
import com.garretix.tools.DeviceTool;
import com.garretix.tools.ImageLoaderTool;

import java.util.ArrayList;
import java.util.List;

public class SquareAreaListViewAdapter extends BaseExpandableListAdapter{
	/**
	 * Number of avatar slots in the strip; it also sizes each holder's image array and bounds both
	 * loops.
	 */
	private static final int HEAD_NUM=4;
	private Context context;
	private List<ExpandableGroup> groupArray;
	private List<List> childArray;
	private LayoutInflater inflater;
	private TypedArray head_ids;
	private boolean isFirstHear=false;
	private boolean isSecondHear=false;
	private boolean isThirdHear=false;
	private boolean isLastHear=false;
	
	
	public SquareAreaListViewAdapter(Context context) {
		this.context=context;
		this.inflater=LayoutInflater.from(context);
		if (childArray==null){
			childArray=new ArrayList<List>();
		}
		if (groupArray==null){
			groupArray=new ArrayList<ExpandableGroup>();
		}

	}
	/**
	 * Null inputs become empty lists, so getGroupCount and child lookups never meet null;
	 * childArray.get(i) must hold the children of groupArray.get(i).
	 */
	public void setData(List<ExpandableGroup> groupArray,List childArray){
		if(childArray==null){
			childArray=new ArrayList();
		}
		this.groupArray=groupArray==null?new ArrayList<ExpandableGroup>():groupArray;
		this.childArray=childArray;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		 return childArray.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int count=0;
		// A null child list gives the group 0 children.
		if (childArray.get(groupPosition)!=null){
			
			// A group 0 made of Status items collapses to a single row because the whole list is
			// drawn as one strip; for example, 7 statuses give a count of 1. A non-null group 0
			// list must not be empty, since get(0) is read.
			if (groupPosition==0&&childArray.get(groupPosition).get(0).getClass()==Status.class){
				
				count= 1;
			}else{
				
				count=  childArray.get(groupPosition).size();
				
			}
			
		}
	
		return count;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
		
		ChildViewHolder holder;
		if (convertView == null) {
			holder = new ChildViewHolder();
			convertView = inflater.inflate(R.layout.square_area_list_child, null);
			holder.title = (TextView) convertView.findViewById(R.id.square_area_list_child_title);
			holder.rl=(RelativeLayout) convertView.findViewById(R.id.square_area_rl);
			holder.ll=(RelativeLayout) convertView.findViewById(R.id.square_area_ll);
            // Each avatar is a square one fifth of the window width, for example 216 px on a 1080
            // px wide window.
            int itemWidth=DeviceTool.getWindowWidth()/5;
            // The four image views are looked up at square_area_im0 plus 0 to 3, which depends on
            // those generated ids being consecutive.
            int childId=R.id.square_area_im0;
            for (int i = 0; i < HEAD_NUM; i++) {
				holder.imagHeads[i]=(ImageView) convertView.findViewById(childId+i);
				holder.imagHeads[i].getLayoutParams().width=itemWidth;
				holder.imagHeads[i].getLayoutParams().height=itemWidth;
			}
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		//第一段
		if (isFirstHear()&&childArray.get(groupPosition).get(0).getClass()==Status.class){
			holder.ll.setVisibility(View.VISIBLE);
			holder.rl.setVisibility(View.GONE);
			List<Status> lit=(List<Status>)childArray.get(groupPosition);
			setheadViews(holder,lit);
			
		}else{
			holder.ll.setVisibility(View.GONE);
			holder.rl.setVisibility(View.VISIBLE);
			Area area = (Area) childArray.get(groupPosition).get(childPosition);
			holder.title.setText(area.getName());
		}
		return convertView;
	}
	
	/**
	 * Shows one avatar per status up to HEAD_NUM. Unused slots become INVISIBLE rather than GONE,
	 * so the images keep their places; 2 statuses fill slots 0 and 1 and blank slots 2 and 3. A
	 * null or empty list hides the whole strip.
	 */
	private void setheadViews(ChildViewHolder holder,List<Status> sList) {
		if (sList!=null&&sList.size()>0){
			holder.ll.setVisibility(View.VISIBLE);
			for (int i = 0;i<HEAD_NUM;i++) {
				if (i<sList.size()){
					holder.imagHeads[i].setVisibility(View.VISIBLE);
					Status s=sList.get(i);
		            ImageLoaderTool.display(holder.imagHeads[i], s.getPicture(), R.drawable.avatar_default, "_tiny", null);
				}else{
					holder.imagHeads[i].setVisibility(View.INVISIBLE);
				}
			}
          
		}else{
			
			holder.ll.setVisibility(View.GONE);
		}
	}


	@Override
	public Object getGroup(int groupPosition) {
		return groupArray.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groupArray.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ExpandableGroup title = groupArray.get(groupPosition);
		GropHolder gropHolder;
		if (convertView == null) {
			gropHolder = new GropHolder();
			convertView = inflater.inflate(R.layout.square_area_list_group,null);
			gropHolder.tv = (TextView) convertView.findViewById(
					R.id.square_area_list_group_title);
			gropHolder.line = (TextView) convertView.findViewById(
					R.id.square_area_list_group_line);
			convertView.setTag(gropHolder);
		} else {
			gropHolder = (GropHolder) convertView.getTag();
		}
		
		// A group without a title acts as a separator: it shows only a line while the strip is on,
		// and otherwise it is labelled with the nearby-area string.
		if (title==null){
			gropHolder.tv.setVisibility(View.GONE);
			gropHolder.line.setVisibility(View.VISIBLE);
			if (!isFirstHear()) {
				gropHolder.line.setVisibility(View.GONE);
				gropHolder.tv.setVisibility(View.VISIBLE);
				gropHolder.tv.setText(context.getResources().getString(R.string.nearby_area));
			}
		}else{
			
			gropHolder.line.setVisibility(View.GONE);
			gropHolder.tv.setVisibility(View.VISIBLE);
			gropHolder.tv.setText(title.getTitle());
		}
	
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public List<ExpandableGroup> getGroupArray() {
		return groupArray;
	}
	
	class ChildViewHolder {
		public TextView title;
		RelativeLayout rl;
		RelativeLayout ll;
		public ImageView[] imagHeads=new ImageView[HEAD_NUM];
	}
	class GropHolder {
		TextView tv;
		TextView line;
	}
	public boolean isFirstHear() {
		return isFirstHear;
	}
	public void setFirstHear(boolean isFirstHear) {
		this.isFirstHear= isFirstHear;
	}
	public boolean isLastHear() {
		return isLastHear;
	}
	public boolean isSecondHear() {
		return isSecondHear;
	}
	public void setSecondHear(boolean isSecondHear) {
		this.isSecondHear = isSecondHear;
	}
	public boolean isThirdHear() {
		return isThirdHear;
	}
	public void setThirdHear(boolean isThirdHear) {
		this.isThirdHear = isThirdHear;
	}
	public void setLastHear(boolean isLastHear) {
		this.isLastHear = isLastHear;
	}
	public void setGroupArray(List<ExpandableGroup> groupArray) {
		this.groupArray = groupArray;
	}
	/**
	 * Returns the live list, so changes made by the caller show up in the adapter.
	 */
	public List<List> getChildArray() {
		return childArray;
	}
	public void setChildArray(List<List> childArray) {
		this.childArray = childArray;
	}
	
	
}
