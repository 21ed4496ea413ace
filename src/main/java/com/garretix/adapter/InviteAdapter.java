/*
 * Backs a list of users with one follow button per row, optionally capped at limit rows. getView
 * fills each recycled row through ViewHolder and lets bindFollow restyle the button from the
 * user's relstat. The button's click handler writes the row index into the single shared
 * OnFollowClickListener before delegating, so the listener reads getPosition inside its own
 * onClick. setData and addData change the list without notifying, so callers call
 * notifyDataSetChanged afterwards.
 */
package com.garretix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.entity.User;
import com.garretix.tools.ImageLoaderTool;
import com.garretix.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我邀请的用户, 每行一个关注按钮; 按钮的字和底色随 relstat。点按钮时先记下行号再交给
 * OnFollowClickListener, 由它按 relstat 发请求并改按钮。
 */
public class InviteAdapter extends BaseAdapter {

	/** 关注按钮的监听; getPosition 是被点的行 */
	public static abstract class OnFollowClickListener implements View.OnClickListener {
		/**
		 * One listener serves every row, so this holds only the most recently clicked row and is
		 * overwritten on each click.
		 */
		private int position;

		public int getPosition() {
			return position;
		}

		/**
		 * Package-private so only the adapter sets it, immediately before calling onClick.
		 */
		void setPosition(int position) {
			this.position = position;
		}
	}

	private Context context;
	private List<User> users;
	private OnFollowClickListener listener;
	/** 最多显示的行数, -1 不限 */
	private int limit;

	public InviteAdapter(Context context, List<User> users, OnFollowClickListener listener, int limit) {
		this.context = context;
		// The given list is kept as is rather than copied, so later addData calls append to the
		// caller's own list; null becomes a fresh empty list.
		this.users = users == null ? new ArrayList<User>() : users;
		this.listener = listener;
		this.limit = limit;
	}

	/** 整表替换; null 视为空 */
	public void setData(List<User> list) {
		// Copies the list, so later changes to the argument do not reach the adapter.
		users = list == null ? new ArrayList<User>() : new ArrayList<User>(list);
	}

	/** 接在末尾 */
	public void addData(List<User> list) {
		if (list != null) {
			users.addAll(list);
		}
	}

	@Override
	public int getCount() {
		// A negative limit shows every user; otherwise the count is capped, e.g. limit 3 with 10
		// users gives 3 rows, and limit 3 with 2 users gives 2.
		return limit < 0 ? users.size() : Math.min(limit, users.size());
	}

	@Override
	public User getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.invite_list_item, null);
			holder = new ViewHolder();
			holder.avatar = (CircleImageView) convertView.findViewById(R.id.ivHead);
			holder.name = (TextView) convertView.findViewById(R.id.tvName);
			holder.mind = (TextView) convertView.findViewById(R.id.tvBrief);
			holder.follow = (TextView) convertView.findViewById(R.id.btnFollow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		User user = users.get(position);
		ImageLoaderTool.display(holder.avatar, user.getAvatar(), R.drawable.add_head_icon_man, "_tiny", null);
		holder.name.setText(user.getName());
		holder.mind.setText(user.getMind());
		bindFollow(holder.follow, user);
		// A new handler is set on every bind because the closure captures position, and a recycled
		// button would otherwise report the row it was first bound to.
		holder.follow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// Position is set first so getPosition matches this row while the listener's
					// onClick runs.
					listener.setPosition(position);
					listener.onClick(v);
				}
			}
		});
		return convertView;
	}

	/** relstat: 0 关注他/她, 1 已关注, 2 关注了我, 3 互相关注, 4/6 解除拉黑, 5 隐藏 */
	private void bindFollow(TextView button, User user) {
		// Reset to visible first, since a recycled row may have been hidden by the default branch
		// for another user.
		button.setVisibility(View.VISIBLE);
		boolean solid = false;
		switch (user.getRelstat()) {
		case 0:
			// Sex 0 picks the "him" wording; any other value picks "her".
			button.setText(context.getResources().getString(user.getSex() == 0 ? R.string.follow_him : R.string.follow_her));
			break;
		case 1:
			button.setText(context.getResources().getString(R.string.followed));
			solid = true;
			break;
		case 2:
			button.setText(context.getResources().getString(R.string.follow_me));
			break;
		case 3:
			button.setText(context.getResources().getString(R.string.mutual_follow));
			solid = true;
			break;
		case 4:
		case 6:
			button.setText(context.getResources().getString(R.string.lift_block));
			break;
		// Relstat 5 and any value not listed above hide the button.
		default:
			button.setVisibility(View.GONE);
			break;
		}
		// Only relstat 1 and 3 get white text on the solid background; every other case, hidden
		// buttons included, gets green text on the stroked background.
		button.setTextColor(context.getResources().getColor(solid ? R.color.bendi_white_text : R.color.bendi_green_text));
		button.setBackgroundResource(solid ? R.drawable.follow_btn_solid_sel : R.drawable.follow_btn_stroke_sel);
	}

	static class ViewHolder {
		CircleImageView avatar;
		TextView name, mind, follow;
	}
}
