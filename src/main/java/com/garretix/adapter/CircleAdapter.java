/*
 * Feeds a list of activity entries (UserCircle) to a list view, one row per entry. getView
 * inflates a row or reuses one, keeps the row's child views in a MyHolder stored as the view's
 * tag, and calls setData. setData picks visibility and text by the entry's type: 0 builds a
 * "followed" sentence from a user list, while 1, 2 and 5 build a praise, comment or new-status
 * sentence and pass the entry's statuses to a CircleGridViewAdapter for the thumbnail grid. The
 * holder field is shared state: getView sets it, and bindReplayNewStatusText reads it instead of a
 * parameter, so that method only targets the right row when getView has just bound that row.
 */
package com.garretix.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.entity.Status;
import com.garretix.entity.User;
import com.garretix.entity.UserCircle;
import com.garretix.tools.CommonTool;
import com.garretix.tools.CustomLinkMovementMethod;
import com.garretix.tools.DateTool;
import com.garretix.tools.DeviceTool;
import com.garretix.tools.FaceConversionTool;
import com.garretix.tools.ImageLoaderTool;
import com.garretix.tools.SysConfigTool;
import com.garretix.view.CircleImageView;
import com.garretix.view.CustomizedClickableSpan;
import com.garretix.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class CircleAdapter extends BaseAdapter {

	/**
	 * Backs the rows and is never null after construction; addDate appends to this same list in
	 * place.
	 */
	private List<UserCircle> userCircleLists;
	private Context context;
	/**
	 * The holder of the row most recently bound by getView, overwritten on every call.
	 */
	private MyHolder holder;
	private User myUser;

	public CircleAdapter(Context context, List<UserCircle> userCircleLists) {
		this.context = context;
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		this.userCircleLists = userCircleLists == null ? new ArrayList<UserCircle>()
				: userCircleLists;
				myUser = SysConfigTool.getUser();
	}

	/**
	 * Appends without notifying the list view, so the caller must call notifyDataSetChanged for
	 * new rows to appear.
	 */
	public void addDate(List<UserCircle> userCircleLists) {
		this.userCircleLists.addAll(userCircleLists);
	}

	@Override
	public int getCount() {
		return userCircleLists.size();
	}

	@Override
	public Object getItem(int position) {

		return userCircleLists.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The id is only the position, so it does not follow an entry when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final UserCircle userCircle = userCircleLists.get(position);
		// Child views are looked up once per inflated row, and recycled rows get them back from
		// the tag; because the layout is inflated with a null parent, the layout's root
		// LayoutParams are not applied.
		if (convertView == null) {
			holder = new MyHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.local_circle_listview_item, null);
			holder.local_circle_ivHead = (CircleImageView) convertView.findViewById(R.id.local_circle_ivHead);
			holder.local_circle_tvDes = (TextView) convertView.findViewById(R.id.local_circle_tvDes);
			holder.local_circle_tvTime = (TextView) convertView.findViewById(R.id.local_circle_tvTime);
			holder.local_circle_tvComment = (TextView) convertView.findViewById(R.id.local_circle_tvComment);
			holder.local_circle_layoutBottom = (RelativeLayout) convertView.findViewById(R.id.local_circle_layoutBottom);
			holder.local_circle_GV = (MyGridView) convertView.findViewById(R.id.local_circle_GV);
			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}

		// A recycled row still shows the previous entry's text and visibility, so setData has to
		// reset every view it relies on.
		setData(userCircle, holder);

		// The listener is replaced on every bind so that it captures this row's userCircle. The
		// inner position parameter shadows the outer one and is the index of the tapped grid cell.
		holder.local_circle_GV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, final View view, final int position,
					final long id) {
				// An entry with no statuses shows the status_deleted toast instead of opening a
				// detail screen.
				if (userCircle != null && userCircle.getStatuList().size() > 0) {
					Status status = userCircle.getStatuList().get(position);
					if (status != null) {
						// Opens the detail screen through an implicit action, with the tapped
						// Status as the "status" extra.
						Intent intent = new Intent("com.garretix.me.status_detail");
						intent.putExtra("status", status);
						context.startActivity(intent);
					}
				} else {
					CommonTool.showToast(context, context.getResources().getString(R.string.status_deleted));

				}

			}
		});

		//点击头像跳到用户主页
		holder.local_circle_ivHead.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Ignores the tap when CommonTool reports a repeat within the 800 threshold, so
				// rapid taps don't open the user page twice.
				if (!CommonTool.isFastDoubleClick(800)) 
				{
					Intent intent =  new Intent("com.garretix.local.main.user_info");
					intent.putExtra("user", userCircle.getSourceUser());
					context.startActivity(intent);							
				}

			}
		});

		return convertView;
	}

	class MyHolder 
	{

		CircleImageView local_circle_ivHead;
		TextView local_circle_tvDes;	
		TextView local_circle_tvComment;
		TextView local_circle_tvTime;
		RelativeLayout local_circle_layoutBottom;
		MyGridView local_circle_GV;
	}

	/**
	 * The time is set for every type, but only types 0, 1, 2 and 5 reset the rest of the row. Any
	 * other value leaves the text, visibility and grid that the recycled row last showed.
	 */
	private void setData(UserCircle userCircle, MyHolder holder) {

		User sUser = userCircle.getSourceUser();
		// Shows the source user's avatar with the "_tiny" variant and falls back to
		// avatar_default.
		ImageLoaderTool.display(holder.local_circle_ivHead, sUser.getAvatar(), R.drawable.avatar_default, "_tiny",null);
		String time = DateTool.LocalAndCommentDate(userCircle.getCreatedTime());
		holder.local_circle_tvTime.setText(time);
		int circleType = userCircle.getType();
		switch (circleType) 
		{
		// A follow row has no grid or comment, so the whole bottom area is hidden.
		case 0:
			List<User> userList = userCircle.getUserList();
			holder.local_circle_layoutBottom.setVisibility(View.GONE);
			holder.local_circle_tvComment.setVisibility(View.GONE);
			bindReplayText(holder.local_circle_tvDes, context,sUser, userList);
			break;
		case 1://赞
			holder.local_circle_layoutBottom.setVisibility(View.VISIBLE);
			holder.local_circle_GV.setVisibility(View.VISIBLE);
			holder.local_circle_tvComment.setVisibility(View.GONE);
			List<Status> statusList = userCircle.getStatuList();
			// With exactly one status, the sentence names that status's owner. With more, it shows
			// a count instead: 3 statuses give "name praised 3" followed by text_status_count.
			if (statusList != null && statusList.size() > 0) {
				int count = statusList.size();
				if (count == 1) {
					Status status = statusList.get(0);
					User gUser = status.getUser();
					bindReplayZanText(holder.local_circle_tvDes, context, sUser,gUser, holder.local_circle_GV, statusList, circleType);
				} else {
					bindReplayZanText(holder.local_circle_tvDes, context, sUser,holder.local_circle_GV, statusList, circleType);
				}
			} else {
				// The grid adapter is cleared as well, so a recycled row doesn't keep thumbnails
				// from an earlier entry.
				holder.local_circle_tvDes.setText("");
				holder.local_circle_GV.setAdapter(null);
			}
			break;
		case 2://评论
			holder.local_circle_layoutBottom.setVisibility(View.VISIBLE);
			holder.local_circle_GV.setVisibility(View.VISIBLE);
			holder.local_circle_tvComment.setVisibility(View.VISIBLE);
			List<Status> statusList_mm = userCircle.getStatuList();
			if (statusList_mm != null && statusList_mm.size() > 0) {
				// The sentence names the owner of the first status, and the comment text comes
				// from the entry itself.
				Status status = statusList_mm.get(0);
				User gUser = status.getUser();
				bindReplayCommentText(holder.local_circle_tvDes, context,sUser, gUser, holder.local_circle_tvComment, userCircle.getContent(), holder.local_circle_GV, statusList_mm, circleType);
			} else {
				holder.local_circle_tvDes.setText("");
				holder.local_circle_tvComment.setText("");
				holder.local_circle_GV.setAdapter(null);
			}
			break;
		case 5://新说说
			List<Status> statusList_New = userCircle.getStatuList();
			if (statusList_New != null && statusList_New.size() > 0) {
				// The comment view is not shown here, because bindReplayNewStatusText hides it
				// through the holder field.
				holder.local_circle_layoutBottom.setVisibility(View.VISIBLE);
				holder.local_circle_GV.setVisibility(View.VISIBLE);
				Status status = statusList_New.get(0);
				bindReplayNewStatusText(holder.local_circle_tvDes, context,sUser, holder.local_circle_tvComment, status, holder.local_circle_GV, statusList_New, circleType);
			} else {
				// Without statuses the bottom area is hidden, and the text and grid are cleared
				// for the recycled row.
				holder.local_circle_layoutBottom.setVisibility(View.GONE);
				holder.local_circle_tvComment.setVisibility(View.GONE);
				holder.local_circle_tvDes.setText("");
				holder.local_circle_GV.setAdapter(null);
			}
			break;
		}

	}

	/**
	 * Builds "Name followed A、B、C". Each name is a clickable span and falls back to the user's uid
	 * when the name is empty. At most three followed users are listed, and a longer list adds the
	 * text_followed_and_other string formatted with the full count: for 5 users it shows A, B, C
	 * and then that string formatted with 5.
	 */
	public void bindReplayText(TextView tv, Context context, User sUser, List<User> userList) {
		tv.setText("");
		String name = sUser.getName();
		if (TextUtils.isEmpty(name)) {
			name = sUser.getUid();
		}
		String str = name;
		SpannableString spStr = new SpannableString(str);
		ClickableSpan clickSpan = new CustomizedClickableSpan(str,sUser,context);
		// INCLUSIVE_EXCLUSIVE makes text inserted at the span's start join the span, while text
		// appended after it stays outside, so the later suffix is not clickable.
		spStr.setSpan(clickSpan, 0, str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		tv.append(spStr);
		// 加入“跟随”
		tv.append(" "+context.getResources().getString(R.string.text_followed));
		// 默认显示三个
		int count = userList.size();
		if (count > 0) {
			// The loop visits every user, but only indexes 0 to 2 append anything.
			for (int i = 0; i < count; i++) {
				if (i < 3) {
					User gUser = userList.get(i);
					if (i == 0) {
						name = gUser.getName();
						if (TextUtils.isEmpty(name)) {
							name = gUser.getUid();
						}
						str = name;
						SpannableString gSpStr = new SpannableString(str);
						ClickableSpan gClickSpan = new CustomizedClickableSpan(str,gUser,context);
						gSpStr.setSpan(gClickSpan, 0, str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
						tv.append(gSpStr);
					} else {
						String language = DeviceTool.getLanguage();
						// The separator follows the device language: any language code containing
						// "zh" gets "、", and every other language gets ", ".
						if (language.indexOf("zh") != -1) {
							// 加入“、”
							tv.append("、");
						} else {
							tv.append(", ");
						}
						name = gUser.getName();
						if (TextUtils.isEmpty(name)) {
							name = gUser.getUid();
						}
						str = name;
						SpannableString gSpStr = new SpannableString(str);
						ClickableSpan gClickSpan = new CustomizedClickableSpan(str,gUser,context);
						gSpStr.setSpan(gClickSpan, 0, str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
						tv.append(gSpStr);
					}
				}
			}
			if (count > 3) {
				String f = context.getResources().getString(R.string.text_followed_and_other);
				tv.append(String.format(f, count));
			}
		}
		// A ClickableSpan only receives taps when the TextView has a movement method, so this is
		// set after the spans are appended.
		tv.setMovementMethod(new CustomLinkMovementMethod(null));
	}

	/**
	 * Single-status praise sentence: "sUser praised gUser's status". A null sUser makes the method
	 * do nothing, which leaves the previous text and grid in place. A null gUser ends the sentence
	 * after "praised".
	 */
	public void bindReplayZanText(TextView tv, Context context, User sUser, User gUser,
			MyGridView local_circle_GV, List<Status> statuList, int type) {
		if (sUser != null) {
			tv.setText("");
			String name = sUser.getName();
			if (TextUtils.isEmpty(name)) {
				name = sUser.getUid();
			}
			String str = name;
			SpannableString spStr = new SpannableString(str);
			ClickableSpan clickSpan = new CustomizedClickableSpan(str,sUser,context);
			spStr.setSpan(clickSpan, 0, str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			tv.append(spStr);
			tv.append(" "+context.getResources().getString(R.string.text_praised)+" ");
			if (gUser != null) {
				name = gUser.getName();
				if (TextUtils.isEmpty(name)) {
					name = gUser.getUid();
				}
				str = name;
				SpannableString gSpStr = new SpannableString(str);
				ClickableSpan gClickSpan = new CustomizedClickableSpan(str,gUser,context);
				gSpStr.setSpan(gClickSpan, 0, str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				tv.append(gSpStr);
				tv.append(" "+context.getResources().getString(R.string.is_status));
			}
			tv.setMovementMethod(new CustomLinkMovementMethod(null));
			CircleGridViewAdapter mCircleGridViewAdapter = new CircleGridViewAdapter(
					context, statuList, type);
			local_circle_GV.setAdapter(mCircleGridViewAdapter);
		}

	}

	/**
	 * Multi-status praise sentence that states the number of statuses instead of an owner. Unlike
	 * the single-status form, it does not check sUser for null.
	 */
	public void bindReplayZanText(TextView tv, Context context, User sUser,
			MyGridView local_circle_GV, List<Status> statuList, int type) {
		tv.setText("");
		String name = sUser.getName();
		if (TextUtils.isEmpty(name)) {
			name = sUser.getUid();
		}
		String str = name;
		SpannableString spStr = new SpannableString(str);
		ClickableSpan clickSpan = new CustomizedClickableSpan(str,sUser,context);
		spStr.setSpan(clickSpan, 0, str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		tv.append(spStr);
		// For example, two statuses give "name praised 2" followed by text_status_count.
		tv.append(" "+context.getResources().getString(R.string.text_praised)+" "+statuList.size()+" "+context.getResources().getString(R.string.text_status_count));
		tv.setMovementMethod(new CustomLinkMovementMethod(null));

		CircleGridViewAdapter mCircleGridViewAdapter = new CircleGridViewAdapter(
				context, statuList, type);
		local_circle_GV.setAdapter(mCircleGridViewAdapter);
	}

	/**
	 * Comment sentence "sUser commented on gUser's status". The entry's content goes into the
	 * separate comment view, and the statuses go to the grid; a null sUser makes the method do
	 * nothing.
	 */
	public void bindReplayCommentText(TextView tv, Context context, User sUser,
			User gUser, TextView local_circle_tvComment, String content, MyGridView local_circle_GV,
			List<Status> statuList, int type) {
		if (sUser != null) {
			tv.setText("");
			String name = sUser.getName();
			if (TextUtils.isEmpty(name)) {
				name = sUser.getUid();
			}
			String str = name;
			SpannableString spStr = new SpannableString(str);
			ClickableSpan clickSpan = new CustomizedClickableSpan(str,sUser,context);
			spStr.setSpan(clickSpan, 0, str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			tv.append(spStr);
			
			tv.append(" "+context.getResources().getString(R.string.text_comments)+" ");
			if (gUser != null) {
				name = gUser.getName();
				if (TextUtils.isEmpty(name)) {
					name = gUser.getUid();
				}
				str = name;
				SpannableString gSpStr = new SpannableString(str);
				ClickableSpan gClickSpan = new CustomizedClickableSpan(str,gUser,context);
				gSpStr.setSpan(gClickSpan, 0, str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
				tv.append(gSpStr);
				tv.append(" "+context.getResources().getString(R.string.is_status));
			}
			tv.setMovementMethod(new CustomLinkMovementMethod(null));

			// FaceConversionTool writes the comment content into its own view, apart from the
			// span-built sentence.
			FaceConversionTool.bindEmotionText(context, content,local_circle_tvComment);

			CircleGridViewAdapter mCircleGridViewAdapter = new CircleGridViewAdapter(context, statuList, type);
			local_circle_GV.setAdapter(mCircleGridViewAdapter);
		}
	}

	/**
	 * New-status sentence: the source user's clickable name followed by cricle_new_status, with
	 * the statuses in the grid.
	 */
	public void bindReplayNewStatusText(TextView tv, Context context, User sUser,
			TextView local_circle_tvComment,Status status, MyGridView local_circle_GV, List<Status> statuList, int type) {

		if (sUser != null) {
			tv.setText("");
			String name = sUser.getName();
			if (TextUtils.isEmpty(name)) {
				name = sUser.getUid();
			}
			String str = name;
			SpannableString spStr = new SpannableString(str);
			ClickableSpan clickSpan = new CustomizedClickableSpan(str,sUser,context);
			spStr.setSpan(clickSpan, 0, str.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			tv.append(spStr);

			tv.append(" "+context.getResources().getString(R.string.cricle_new_status)+" ");

			tv.setMovementMethod(new CustomLinkMovementMethod(null));
			// This reads the shared holder field, not a parameter, so it hides the comment view of
			// the row that getView bound last.
			holder.local_circle_tvComment.setVisibility(View.GONE);

			CircleGridViewAdapter mCircleGridViewAdapter = new CircleGridViewAdapter(context, statuList, type);
			local_circle_GV.setAdapter(mCircleGridViewAdapter);

		}
	}

}
