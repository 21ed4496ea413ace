/*
 * Feeds a ListView with notification rows, one per UserNotify, each showing the source user's
 * avatar, a time, a description line and, for some types, a comment and a status picture. getView
 * recycles rows through a MyHolder tag, and setData fills that holder by notification type (0
 * follow, 1 like, 2 comment, 3 reply, 4 mention). The row and avatar click listeners open a user
 * or status screen by intent action. The description line is built by bindReplayText or
 * bindReplay2ResterText as a clickable name span plus text, and imageload fetches the status
 * picture asynchronously. addDate appends to the same list the adapter reads and does not notify,
 * so the caller must call notifyDataSetChanged afterwards.
 */
package com.garretix.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.entity.Status;
import com.garretix.entity.User;
import com.garretix.entity.UserNotify;
import com.garretix.tools.CommonTool;
import com.garretix.tools.CustomLinkMovementMethod;
import com.garretix.tools.DateTool;
import com.garretix.tools.FaceConversionTool;
import com.garretix.tools.ImageLoaderTool;
import com.garretix.view.CircleImageView;
import com.garretix.view.CustomizedClickableSpan;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class NotifyAdapter extends BaseAdapter {

	/**
	 * Holder of the row most recently bound by getView; it is reassigned on every call, so it only
	 * refers to the current row during that call.
	 */
	private MyHolder holder;
	private Context context;
	private int windowWidth;
	/**
	 * The constructor keeps the caller's list by reference, or an empty list for null, so outside
	 * changes to that list show up here.
	 */
	List<UserNotify> notifyLists;

	public NotifyAdapter(Context context, List<UserNotify> notifyList) {
		this.context = context;
		this.notifyLists = notifyList == null ? new ArrayList() : notifyList;
	}

	/**
	 * Appends a page to the backing list; a null argument throws from addAll.
	 */
	public void addDate(List<UserNotify> notifyList) {
		this.notifyLists.addAll(notifyList);
	}

	@Override
	public int getCount() {
		return notifyLists.size();
	}

	@Override
	public Object getItem(int position) {
		return notifyLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated and its child views are cached in a MyHolder tag only when no
		// recycled view is offered; recycled rows reuse that tag.
		if (convertView == null) {
			holder = new MyHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.local_notify_listview_item, null);
			holder.local_circle_ivHead = (CircleImageView)convertView.findViewById(R.id.local_circle_ivHead);
			holder.local_circle_tvDes = (TextView)convertView.findViewById(R.id.local_circle_tvDes);
			holder.local_circle_tvTime = (TextView)convertView.findViewById(R.id.local_circle_tvTime);
			holder.local_circle_tvComment = (TextView)convertView.findViewById(R.id.local_circle_tvComment);
			holder.local_circle_layoutBottom = (RelativeLayout)convertView.findViewById(R.id.local_circle_layoutBottom);
			holder.local_circle_image = (ImageView)convertView.findViewById(R.id.local_circle_image);
			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}
		// Final so the listeners below capture this position's notification; the listeners are
		// reattached on every bind, so a recycled row never acts on its previous item.
		final UserNotify notify = notifyLists.get(position);
		setData(notify, holder);
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Taps that CommonTool.isFastDoubleClick reports as repeats within 800 ms are
				// ignored.
				if (!CommonTool.isFastDoubleClick(800)) {
					int type = notify.getType();
					// Follow opens the source user's profile.
					if (type == 0) { // 关注
						Intent intent = new Intent("com.garretix.local.main.user_info");
						intent.putExtra("user", notify.getSourceUser());
						context.startActivity(intent);
					} else if (notify.getType() == 1 || notify.getType() == 4) { // 点赞或@我
						// A like or mention opens the status, or shows the 'status deleted' toast
						// when the notification carries no status.
						if (notify.getStatus() != null) {
							Intent intent2 = new Intent("com.garretix.me.status_detail");
							intent2.putExtra("status", notify.getStatus());
							context.startActivity(intent2);
						} else {
							CommonTool.showToast(context, context.getResources().getString(R.string.status_deleted));
						}
					} else if (notify.getType() == 2 || notify.getType() == 3) { // 评论或回复
						// A comment or reply also passes the source user and the tag value 200980
						// to the detail screen.
						if (notify.getStatus() != null) {
							Intent intent2 = new Intent("com.garretix.me.status_detail");
							intent2.putExtra("status", notify.getStatus());
							intent2.putExtra("user", notify.getSourceUser());
							intent2.putExtra("tag", 200980);
							context.startActivity(intent2);
						} else {
							CommonTool.showToast(context, context.getResources().getString(R.string.status_deleted));
						}
					}
				}
			}
		});
		
		// An avatar tap always opens the source user's profile, whatever the notification type.
		holder.local_circle_ivHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!CommonTool.isFastDoubleClick(800)) {
					Intent intent = new Intent("com.garretix.local.main.user_info");
					intent.putExtra("user", notify.getSourceUser());
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	class MyHolder {
		CircleImageView local_circle_ivHead;
		TextView local_circle_tvDes;
		TextView local_circle_tvTime;
		TextView local_circle_tvComment;
		RelativeLayout local_circle_layoutBottom;
		ImageView local_circle_image;
	}

	/**
	 * Binds only when a source user is present; with none, nothing in the holder is changed.
	 */
	public void setData(UserNotify notify, MyHolder holder) {
		User sourceUser = notify.getSourceUser();
		if (sourceUser != null) {
			ImageLoaderTool.display(holder.local_circle_ivHead, sourceUser.getAvatar(), R.drawable.avatar_default, "_middle", null);
			String time = DateTool.LocalAndCommentDate(notify.getCreatedTime());
			holder.local_circle_tvTime.setText(time);
			Status status;
			// Each case sets the visibility of the bottom layout, picture and comment itself,
			// because a recycled row may carry the previous type's state; unknown types leave them
			// as they were.
			switch (notify.getType()) {
			case 0: // 关注
				holder.local_circle_layoutBottom.setVisibility(View.GONE);
				holder.local_circle_image.setVisibility(View.GONE);
				holder.local_circle_tvComment.setVisibility(View.GONE);
				bindReplayText(holder.local_circle_tvDes,context, sourceUser, " " + context.getResources().getString(R.string.text_followed_me));
				break;
			case 1: // 点赞
				holder.local_circle_layoutBottom.setVisibility(View.VISIBLE);
				holder.local_circle_image.setVisibility(View.VISIBLE);
				holder.local_circle_tvComment.setVisibility(View.GONE);
				status = notify.getStatus();
				bindReplayText(holder.local_circle_tvDes,context, sourceUser, " " + context.getResources().getString(R.string.praise));
				// A null status clears the picture so a recycled row does not keep an old image.
				if (status == null) {
					holder.local_circle_image.setImageDrawable(null);
				} else {
					imageload(status, holder.local_circle_image);
				}
				break;
			case 2: // 评论
				holder.local_circle_layoutBottom.setVisibility(View.VISIBLE);
				holder.local_circle_image.setVisibility(View.VISIBLE);
				holder.local_circle_tvComment.setVisibility(View.VISIBLE);
				status = notify.getStatus();
				// status不为空。
				if(status != null){
					bindReplayText(holder.local_circle_tvDes,context, sourceUser, " " + context.getResources().getString(R.string.comments));
					imageload(status, holder.local_circle_image);
					// The comment text goes through FaceConversionTool.bindEmotionText rather than
					// a plain setText.
					FaceConversionTool.bindEmotionText(context, notify.getContent(), holder.local_circle_tvComment);
				}else{ // status为空
					bindReplayText(holder.local_circle_tvDes,context, sourceUser, " " + context.getResources().getString(R.string.comments));
					// With the status gone, the comment text and the picture are both blanked.
					holder.local_circle_tvComment.setText("");
					holder.local_circle_image.setImageDrawable(null);
				}
				break;
			case 3: // 回复
				holder.local_circle_layoutBottom.setVisibility(View.VISIBLE);
				holder.local_circle_image.setVisibility(View.VISIBLE);
				holder.local_circle_tvComment.setVisibility(View.VISIBLE);
				status = notify.getStatus();

				if(status != null){
					User gUser = notify.getGoalUser(); // 根据goaluser判断是回复评论的回复，还是回复评论(对评论的回复)
					// With a goal user the line reads 'source reply target'; without one it reads
					// 'source reply'.
					if(gUser != null){
						bindReplay2ResterText(holder.local_circle_tvDes,context, sourceUser,gUser);
					}else{
						bindReplayText(holder.local_circle_tvDes, context,sourceUser, " " + context.getResources().getString(R.string.reply));
					}
					imageload(status, holder.local_circle_image);
					FaceConversionTool.bindEmotionText(context, notify.getContent(), holder.local_circle_tvComment);
				}else{ // status为空
					bindReplayText(holder.local_circle_tvDes, context,sourceUser, " " + context.getResources().getString(R.string.reply));
					holder.local_circle_tvComment.setText("");
					holder.local_circle_image.setImageDrawable(null);
				}
				break;
			case 4: // @我
				holder.local_circle_layoutBottom.setVisibility(View.VISIBLE);
				holder.local_circle_image.setVisibility(View.VISIBLE);
				holder.local_circle_tvComment.setVisibility(View.VISIBLE);
				status = notify.getStatus();
				bindReplayText(holder.local_circle_tvDes,context, sourceUser, " " + context.getResources().getString(R.string.mentioned_me));
				if (status == null) {
					holder.local_circle_image.setImageDrawable(null);
					holder.local_circle_tvComment.setText("");
				} else {
					imageload(status, holder.local_circle_image);
					FaceConversionTool.bindEmotionText(context, notify.getContent(), holder.local_circle_tvComment);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Loads the status picture with the morentu placeholder and the '_middle' suffix. Start,
	 * failure and cancel all clear the view. On completion the bitmap is applied only while the
	 * view's tag still equals the loaded URI, so a row recycled to another item mid-load is not
	 * overwritten; a bitmap that does not match is recycled.
	 */
	private void imageload(final Status status, final ImageView imageView) {
		ImageLoaderTool.display(imageView,status.getPicture(), R.drawable.morentu,"_middle", new SimpleImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				imageView.setImageDrawable(null);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				imageView.setImageDrawable(null);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				imageView.setImageDrawable(null);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				String avatarTag = (String) imageView.getTag();
				if (TextUtils.equals(avatarTag, imageUri)) {
					imageView.setImageBitmap(loadedImage);
				} else {
					loadedImage.recycle();
				}
			}
		});
	}

	/**
	 * Rewrites tv as the source user's name, as a clickable span, followed by nitify. For example,
	 * name 'Ann' with ' liked' gives 'Ann liked', with the span over characters 0 to 3. An empty
	 * name falls back to the uid, and a null sourceUser leaves tv untouched.
	 */
	public void bindReplayText(TextView tv,Context context, User sourceUser,String nitify) {
		if (sourceUser != null) {
			tv.setText("");
			String str;
			SpannableString spStr;
			ClickableSpan clickSpan;
			str = sourceUser.getName();
			if (TextUtils.isEmpty(str)) {
				str = sourceUser.getUid();
			}
			spStr = new SpannableString(str);
			clickSpan = new CustomizedClickableSpan(str, sourceUser, context);
			spStr.setSpan(clickSpan, 0, str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			tv.append(spStr);
			tv.append(nitify);
			// A TextView forwards taps to ClickableSpans only when a link-style movement method is
			// installed.
			tv.setMovementMethod(new CustomLinkMovementMethod(null));
		}
	}

	/**
	 * Writes 'source reply target' with each name as its own clickable span bound to that user,
	 * using the same uid fallback for empty names.
	 */
	public void bindReplay2ResterText(TextView tv,Context context, User sourceUser, User gUser) {
		if (sourceUser != null) {
			tv.setText("");
			String str;
			SpannableString spStr;
			ClickableSpan clickSpan;
			str = sourceUser.getName();
			if (TextUtils.isEmpty(str)) {
				str = sourceUser.getUid();
			}
			spStr = new SpannableString(str);
			clickSpan = new CustomizedClickableSpan(str, sourceUser, context);
			spStr.setSpan(clickSpan, 0, str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			tv.append(spStr);
			tv.append(" " + context.getResources().getString(R.string.reply) + " ");

			if (gUser != null) {
				str = gUser.getName();
				if (TextUtils.isEmpty(str)) {
					str = gUser.getUid();
				}
				spStr = new SpannableString(str);
				clickSpan = new CustomizedClickableSpan(str, gUser, context);
			}
			
			spStr.setSpan(clickSpan, 0, str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			tv.append(spStr);
			tv.setMovementMethod(new CustomLinkMovementMethod(null));
		}
	}

}
