/*
 * Shows status comments in a ListView, one row per comment with avatar, name, relative time and
 * content. getView reuses rows through a MyHolder kept in the view tag, fills them in SetData, and
 * hands taps and long presses to the StatusDetailActivity listeners, which the two setters must
 * supply first. Comments that refer to another user are rendered by bindReplayZanText, with that
 * user's name as a tappable span. The list mutators never notify the view, so refreshing after a
 * change is left to the caller.
 */
package com.garretix.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.activity.local.StatusDetailActivity;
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

public class StatusDetailCommnetAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Holds the row bound most recently; getView assigns it just before calling SetData, which
	 * reads this field rather than its own parameter.
	 */
	private MyHolder holder;
	List<StatusComment> commentLists;
	User commentUser;
	User referUser;
	private StatusDetailActivity.MyClick onClickListener = null; //用于点击的监听事件
	private StatusDetailActivity.MyLongClick longOnClickListener = null; //用于长按的监听事件

	/**
	 * Keeps the given list itself rather than a copy, so changes made through the adapter alter
	 * the caller's list; null becomes a new empty list.
	 */
	public StatusDetailCommnetAdapter(Context context, List<StatusComment> commentLists) {
		super();
		this.context = context;
		if (commentLists == null) {
			commentLists = new ArrayList<StatusComment>();
		}
		this.commentLists = commentLists;
		mInflater = LayoutInflater.from(context);

	}

	public StatusDetailCommnetAdapter(Context context) {
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// commentLists has no initializer, so it is always null here and this constructor always
		// starts from an empty list.
		if (commentLists == null) {
			commentLists = new ArrayList<StatusComment>();
		}
	}

	public void setDate(List<StatusComment> commentLists) {
		if (commentLists != null) {
			this.commentLists = commentLists;
		}
	}

	public void addListItem(StatusComment comment) {
		if (comment != null) {
			commentLists.add(comment);
		}
	}

	public void addList(List<StatusComment> commentList) {
		if (commentList != null) {
			// Inserts at the front and keeps the batch's order: with [c, d] held, adding [a, b]
			// gives [a, b, c, d].
			commentLists.addAll(0, commentList);
		}
	}

	public void delete(int position) {
		commentLists.remove(position);
	}

	@Override
	public int getCount() {
		return commentLists.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			holder = new MyHolder();
			convertView = mInflater.inflate(R.layout.status_detail_item_comment, null);

			holder.avatar = (CircleImageView) convertView.findViewById(R.id.status_detail_comment_ivPhoto);
			holder.tvName = (TextView) convertView.findViewById(R.id.status_detail_comment_tvName);
			holder.tvTime = (TextView) convertView.findViewById(R.id.status_detail_comment_tvTime);
			holder.tvContent = (TextViewFixTouchConsume) convertView
					.findViewById(R.id.status_detail_comment_tvContent);
			// 把position存为convertView的id
			convertView.setId(position);
			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}
		final StatusComment comment = commentLists.get(position);
		SetData(comment, holder);

		// The listeners are set again on every bind, so they capture this row's position and
		// comment rather than those of the row the view last showed.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shared MyClick object gets the index and comment before its onClick runs, so
				// the activity reads both from it; taps that isFastDoubleClick(800) rejects do
				// nothing.
				if (!CommonTool.isFastDoubleClick(800))
				{
					onClickListener.setIndex(position);
					onClickListener.setStatusComment(comment);
					onClickListener.onClick(v);
				}
			}
		});

		// Returning true consumes the long press, so lifting the finger does not also fire the
		// row's click listener.
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				longOnClickListener.setIndex(position);
				longOnClickListener.setStatusComment(comment);
				longOnClickListener.onClick(v);
				return true;
			}
		});

		// Avatar and name both open the user-info screen through an implicit intent that carries
		// the comment's user under the key "user".
		holder.avatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!CommonTool.isFastDoubleClick(800))
				{
					Intent intentAvatar = new Intent("com.garretix.local.main.user_info");
					intentAvatar.putExtra("user", comment.getUser());
					context.startActivity(intentAvatar);
				}
			}
		});
		holder.tvName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!CommonTool.isFastDoubleClick(800))
				{
					Intent intentAvatar = new Intent("com.garretix.local.main.user_info");
					intentAvatar.putExtra("user", comment.getUser());
					context.startActivity(intentAvatar);
				}
			}
		});
		return convertView;
	}

	private void SetData(StatusComment comment, MyHolder myHolder) {
		// A comment without a user clears every field of the row, so a recycled row does not keep
		// the previous comment's author.
		commentUser = comment.getUser();
		if (commentUser != null) {
			ImageLoaderTool.display(holder.avatar, commentUser.getAvatar(), R.drawable.add_head_icon_man, "_tiny", null);
			holder.tvName.setText(commentUser.getName());
			holder.tvName.setTag(commentUser);
			holder.tvTime.setText(DateTool.LocalAndCommentDate(comment.getCreatedTime()));
		} else {
			holder.avatar.setImageResource(R.drawable.add_head_icon_man);
			holder.tvName.setText("");
			holder.tvName.setTag(null);
			holder.tvTime.setText("");
		}

		// With a referred user, the content is prefixed by a reply label and that user's name;
		// otherwise it only gets emoticon conversion. Both paths set the movement method that lets
		// spans in the text receive taps.
		referUser = comment.getReferuser();
		if (referUser != null) {
			bindReplayZanText(holder.tvContent,context,referUser,comment.getContent());
		} else {
			FaceConversionTool.bindEmotionText(context,comment.getContent(), holder.tvContent);
			holder.tvContent.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
		}
	}

	public void bindReplayZanText(TextView tv,Context context,User replyUser,String content){
		// The view is cleared first because every later step appends, so the result reads label,
		// name, a colon, then the content; an empty name falls back to the uid.
		tv.setText("");
		tv.append(context.getResources().getString(R.string.reply));
		String name = replyUser.getName();
		if (TextUtils.isEmpty(name))
			name = replyUser.getUid();

		String displayName = name;
		SpannableString spStr = new SpannableString(displayName);
		ClickableSpan clickSpan = new CustomizedClickableSpan(displayName, replyUser, context);
		// The span covers the whole name, so for "Ann" it runs from offset 0 to 3.
		spStr.setSpan(clickSpan, 0, displayName.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		tv.append(spStr);
		tv.append(":");
		FaceConversionTool.bindAppendEmotionText(context,content,tv);
		tv.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
	}

	/**
	 * Span that also works as a plain click listener, forwarding to the wrapped listener unless
	 * isFastDoubleClick(800) rejects the click.
	 */
	class Clickable extends ClickableSpan implements View.OnClickListener {
		private final View.OnClickListener mListener;

		public Clickable(View.OnClickListener l) {
			mListener = l;
		}

		@Override
		public void onClick(View v) {
			if (!CommonTool.isFastDoubleClick(800))
				mListener.onClick(v);
		}
	}

	class MyHolder {
		CircleImageView avatar;
		TextView tvName, tvTime;
		TextViewFixTouchConsume tvContent;
	}

	View.OnClickListener emptyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// empty
		}
	};
	//为评论设置回调监听
	public void setOnclickLinstener(StatusDetailActivity.MyClick onClickListener){
		this.onClickListener = onClickListener;
	}
	//为评论设置长按监听
	public void setLongOnclickLinstener(StatusDetailActivity.MyLongClick longOnClickListener){
		this.longOnClickListener = longOnClickListener;
	}
}
