/*
 * Builds a grouped settings screen from a list of group titles and a parallel list of child rows,
 * where position alone decides how a row looks. Child 0 of group 0 is a user profile with an
 * avatar. Children 4 and 5 of group 1 carry on/off switches, and child 0 of group 3 carries the
 * logout button; other children are titled rows with an arrow. On each bind the switches read and
 * write stored values through SysConfigTool, with two static fields as scratch state shared by all
 * instances. setData must run before the list is shown, because the count methods read both lists
 * directly.
 */
package com.garretix.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.entity.UserInfoConcise;
import com.garretix.entity.UserSettings;
import com.garretix.tools.ImageLoaderTool;
import com.garretix.tools.SysConfigTool;
import com.garretix.view.CircleImageView;
import com.garretix.view.MySwitch;

import java.util.List;

public class SettingListViewAdapter extends BaseExpandableListAdapter {
    private List<String> groupArray;
    private List<List<Object>> childArray;
    private Activity context;
    private LayoutInflater inflater;
    /**
     * Save-photo flag as an int, 1 for on and 0 for off, matching UserSettings.getSavephoto; it is
     * static, so every adapter instance shares it.
     */
    private static int  issavephoto;
    private View.OnClickListener onClickListener;
    /**
     * Replaced on every getChildView call, so the switch listener writes back whichever settings
     * object the latest bind loaded.
     */
    private UserSettings settings;
    private static boolean isDislikeCount;

    public SettingListViewAdapter(Activity context,View.OnClickListener onClickListener) {
        this.context = context;
        inflater = context.getLayoutInflater();
        this.onClickListener=onClickListener;
    }

    /**
     * Keeps both lists as given; childArray.get(i) must hold the rows of groupArray.get(i).
     */
    public void setData(List<String> groupArray, List<List<Object>> childArray) {
        this.groupArray = groupArray;
        this.childArray = childArray;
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
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Group 0 child 0 must be a UserInfoConcise and every other child a String, because the
        // casts below depend only on position.
        final Object obj = childArray.get(groupPosition).get(childPosition);
        ChildViewHolder holder;
        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = inflater.inflate(R.layout.me_setting_list_child, null);
            holder.title = (TextView) convertView.findViewById(R.id.me_setting_list_child_title);
            holder.icon = (CircleImageView) convertView.findViewById(R.id.me_setting_list_child_icon);
            holder.mSwitch = (MySwitch) convertView.findViewById(R.id.me_setting_list_child_switch);
            holder.right = (ImageView) convertView.findViewById(R.id.me_setting_list_child_right);
            holder.line = (TextView) convertView.findViewById(R.id.me_setting_list_child_line);
            holder.rl =(RelativeLayout)convertView.findViewById(R.id.setting_rl);
            holder.logout=(Button)convertView.findViewById(R.id.setting_logout);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        //设置标题与头像
        if (groupPosition == 0 && childPosition == 0) {
            // Views are recycled, so each branch sets visibility both ways; otherwise a reused
            // profile row would keep its avatar.
            holder.icon.setVisibility(View.VISIBLE);
            UserInfoConcise userInfo = (UserInfoConcise) obj;
            holder.title.setText(userInfo.getName());
            ImageLoaderTool.display(holder.icon, userInfo.getIcon(), R.drawable.avatar_default, "_tiny", null);
        } else {
            holder.icon.setVisibility(View.GONE);
            String title = (String) obj;
            holder.title.setText(title);
        }
        //设置开关与箭头
        if (groupPosition == 1 && (childPosition == 4 || childPosition == 5)) {
            holder.mSwitch.setVisibility(View.VISIBLE);
            holder.right.setVisibility(View.GONE);
        } else {
            holder.mSwitch.setVisibility(View.GONE);
            holder.right.setVisibility(View.VISIBLE);
        }
        //处理最下面的分割线
        if (childPosition + 1 == childArray.get(groupPosition).size()) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }
        //退出按钮
        if(groupPosition==3&&childPosition==0){
            holder.logout.setVisibility(View.VISIBLE);
        }else{
            holder.logout.setVisibility(View.GONE);
        }
        
        // Settings are reloaded on every bind so the switches show stored values; when nothing is
        // stored, a default UserSettings is used.
        settings= SysConfigTool.getSettings();
        if (settings==null){
        	settings=new UserSettings();
        }

        holder.mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        	
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	
            	// Only the child position is checked here. The switch is visible only in group 1,
            	// where child 4 is save-photo and child 5 is the dislike count.
            	if (childPosition==4){
            		
	            		if (isChecked){
	            			
	            			issavephoto=1;
	            			
	            		}else{	
	            		    issavephoto=0;
	            			
	            		}
	            		
	            		// Save-photo is written as part of the whole UserSettings object, while
	            		// the dislike-count flag has its own SysConfigTool setter.
	            		settings.setSavephoto(issavephoto);
	                    SysConfigTool.saveSettings(settings);  

            		
            	}else if (childPosition==5){
            		
	            		if (isChecked){
	            			
	            			isDislikeCount=true;
	            			
	            		}else{
	            			
	            			isDislikeCount=false;
	            		}
	            		SysConfigTool.saveDislikeCount(isDislikeCount);
            		
            	}

            }
        });
      //初始化界面   
        issavephoto=settings.getSavephoto();
        isDislikeCount=SysConfigTool.isDisLikeCount();
        // Checked state is applied after the listener is attached, and only for the two switch
        // rows; other rows leave their hidden switch as it was.
        if (groupPosition==1&&childPosition==4){
        	
        	if (issavephoto==1){
        		
        		holder.mSwitch.setChecked(true);
        	}else{
        		holder.mSwitch.setChecked(false);
        	}
        	
        }else if(groupPosition==1&&childPosition==5){
        	
        	if (isDislikeCount){
        		
        		holder.mSwitch.setChecked(true);
        	}else{
        		holder.mSwitch.setChecked(false);
        	}
        }
            
        // Every child row gets the same logout listener, but the button is visible only in group 3
        // child 0.
        holder.logout.setOnClickListener(onClickListener);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return childArray.get(groupPosition).size();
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        String string = groupArray.get(groupPosition);
        GropHolder gropHolder;
        if (convertView == null) {
            gropHolder = new GropHolder();
            convertView = inflater.inflate(R.layout.me_setting_list_group, null);
            gropHolder.tv = (TextView) convertView.findViewById(R.id.me_setting_list_group_title);
            gropHolder.lin2=(TextView)convertView.findViewById(R.id.line2);
            gropHolder.lin3=(TextView)convertView.findViewById(R.id.line3);
            convertView.setTag(gropHolder);
        } else {
            gropHolder = (GropHolder) convertView.getTag();
        }
        // Group 3 holds only the logout row, so its header shows no title and no divider lines.
        if (groupPosition==3){
        	
        	gropHolder.lin2.setVisibility(View.GONE);
        	gropHolder.lin3.setVisibility(View.GONE);
        	gropHolder.tv.setText("");
        	
        }else{
        	
        	gropHolder.lin2.setVisibility(View.VISIBLE);
        	gropHolder.lin3.setVisibility(View.VISIBLE);
        	gropHolder.tv.setText(string);
        	
        }
        

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they do not stay stable when the data changes.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class ChildViewHolder {
        public TextView title;
        public CircleImageView icon;
        public MySwitch mSwitch;
        public ImageView right;
        public TextView line;
        RelativeLayout rl;
        Button logout;
    }

    class GropHolder {
        TextView tv;
        TextView lin2;
        TextView lin3;
    }
}
