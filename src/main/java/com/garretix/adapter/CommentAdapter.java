/*
 * Backs a comment list with its own copy of the comments, so later changes to the caller's list
 * are not seen. Rows inflate one layout and are recycled through a ViewHolder. bind fills the
 * avatar, name, time and content; when the comment refers to another user, it puts a clickable
 * name before the content. getView sets three listeners on each row. A row click goes to
 * CommentClickListener after its setPosition and setComment calls, and a long click goes to
 * CommentActionListener in the same order. A click on the avatar or name opens the user page. No
 * mutator calls notifyDataSetChanged, so the caller must.
 */
package com.garretix.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.entity.StatusComment;
import com.garretix.entity.User;
import com.garretix.tools.CommonTool;
import com.garretix.tools.DateTool;
import com.garretix.tools.FaceConversionTool;
import com.garretix.tools.ImageLoaderTool;
import com.garretix.view.CircleImageView;
import com.garretix.view.CustomizedClickableSpan;
import com.garretix.view.TextViewFixTouchConsume;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表(新版评论页与长文详情), 行与 StatusDetailCommnetAdapter 相同。点一行交给
 * CommentClickListener(回复), 长按交给 CommentActionListener(复制/删除); 头像和名字打开用户页。
 */
public class CommentAdapter extends BaseAdapter {

	/** 点评论: 先收到位置和评论, 再收到点击 */
	public interface CommentClickListener {
		void onUserClick(View view);

		void setPosition(int position);

		void setComment(StatusComment statusComment);
	}

	/** 长按评论: 先收到位置和评论, 再弹出操作框 */
	public interface CommentActionListener {
		void showActionDialog(View view);

		void setPosition(int position);

		void setComment(StatusComment statusComment);
	}

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Never null: every mutator ignores a null list rather than storing it.
	 */
	private List<StatusComment> comments;
	private CommentClickListener clickListener;
	private CommentActionListener actionListener;

	public CommentAdapter(Context context) {
		this(context, null);
	}

	/**
	 * Copies the given list; null gives an empty adapter.
	 */
	public CommentAdapter(Context context, List<StatusComment> comments) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.comments = new ArrayList<StatusComment>();
		if (comments != null) {
			this.comments.addAll(comments);
		}
	}

	/** 整表替换; null 清空 */
	public void setComments(List<StatusComment> list) {
		comments.clear();
		if (list != null) {
			comments.addAll(list);
		}
	}

	/**
	 * "加载更多"取的是更早的评论(游标是第一条的 id), 放在最前面。
	 */
	public void appendComments(List<StatusComment> list) {
		if (list != null) {
			// Example: shown [c5, c6] plus an earlier page [c3, c4] becomes [c3, c4, c5, c6],
			// keeping the page's own order.
			comments.addAll(0, list);
		}
	}

	/** 接在末尾 */
	public void addComments(List<StatusComment> list) {
		if (list != null) {
			comments.addAll(list);
		}
	}

	/** 新发的评论接在末尾 */
	public void addComment(StatusComment comment) {
		if (comment != null) {
			comments.add(comment);
		}
	}

	public void removeComment(int position) {
		// Out-of-range positions are ignored, so a stale position cannot throw.
		if (position >= 0 && position < comments.size()) {
			comments.remove(position);
		}
	}

	public void setCommentClickListener(CommentClickListener listener) {
		this.clickListener = listener;
	}

	public void setCommentActionListener(CommentActionListener listener) {
		this.actionListener = listener;
	}

	@Override
	public int getCount() {
		return comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when comments are put in front or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated without a parent, so the layout root's own layout params are dropped and
			// the list applies its defaults.
			convertView = inflater.inflate(R.layout.status_detail_item_comment, null);
			holder.avatar = (CircleImageView) convertView.findViewById(R.id.status_detail_comment_ivPhoto);
			holder.tvName = (TextView) convertView.findViewById(R.id.status_detail_comment_tvName);
			holder.tvTime = (TextView) convertView.findViewById(R.id.status_detail_comment_tvTime);
			holder.tvContent = (TextView) convertView.findViewById(R.id.status_detail_comment_tvContent);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final StatusComment comment = comments.get(position);
		bind(comment, holder);

		// Listeners are set on every bind because they capture this call's position and comment; a
		// recycled row would otherwise act on its old comment.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null && !CommonTool.isFastDoubleClick(800)) {
					clickListener.setPosition(position);
					clickListener.setComment(comment);
					clickListener.onUserClick(v);
				}
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (actionListener == null) {
					// Returning false leaves the long press unconsumed when no listener is set.
					return false;
				}
				actionListener.setPosition(position);
				actionListener.setComment(comment);
				actionListener.showActionDialog(v);
				// Returning true consumes the long press, so the row's click does not fire as
				// well.
				return true;
			}
		});
		View.OnClickListener userListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (comment.getUser() != null && !CommonTool.isFastDoubleClick(800)) {
					// An implicit intent, resolved by this action string, carrying the comment's
					// author as the "user" extra.
					Intent intent = new Intent("com.garretix.local.main.user_info");
					intent.putExtra("user", comment.getUser());
					context.startActivity(intent);
				}
			}
		};
		// These child views take their own clicks, so a tap on the avatar or name does not reach
		// the row's click listener.
		holder.avatar.setOnClickListener(userListener);
		holder.tvName.setOnClickListener(userListener);
		return convertView;
	}

	private void bind(StatusComment comment, ViewHolder holder) {
		User user = comment.getUser();
		if (user != null) {
			ImageLoaderTool.display(holder.avatar, user.getAvatar(), R.drawable.add_head_icon_man, "_tiny", null);
			holder.tvName.setText(user.getName());
		} else {
			// Resetting both views matters on recycled rows, which would otherwise keep the
			// previous author.
			holder.avatar.setImageResource(R.drawable.add_head_icon_man);
			holder.tvName.setText("");
		}
		holder.tvTime.setText(DateTool.LocalAndCommentDate(comment.getCreatedTime()));
		User referUser = comment.getReferuser();
		if (referUser != null) {
			// "回复name:内容", name 可点
			holder.tvContent.setText("");
			// The text was just cleared, so these appends build the line from scratch even on a
			// recycled row.
			holder.tvContent.append(context.getResources().getString(R.string.reply));
			// Falls back to the referred user's uid when the name is empty.
			String name = TextUtils.isEmpty(referUser.getName()) ? referUser.getUid() : referUser.getName();
			SpannableString span = new SpannableString(name);
			span.setSpan(new CustomizedClickableSpan(name, referUser, context), 0, name.length(),
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			holder.tvContent.append(span);
			holder.tvContent.append(":");
			FaceConversionTool.bindAppendEmotionText(context, comment.getContent(), holder.tvContent);
		} else {
			FaceConversionTool.bindEmotionText(context, comment.getContent(), holder.tvContent);
		}
		holder.tvContent.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
	}

	/**
	 * Holds the views found once per inflated row, so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		CircleImageView avatar;
		TextView tvName, tvTime, tvContent;
	}
}
