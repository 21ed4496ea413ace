/*
 * Binds a group chat message list to rows that show either a centred join or leave notice, or a
 * chat bubble on the left for other members or on the right for the current user. Each bubble
 * holds text or an image. getView reuses a cached holder and records the previous message's
 * created time so setData can decide whether to show a time header, then showContent and its
 * helpers fill the row. Upload progress for the user's own images is routed through a shared map
 * from message what-id to the holder now showing it. setMe and setData must be called before the
 * list is drawn.
 */
package com.garretix.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.controller.ChatController;
import com.garretix.entity.IMessageData;
import com.garretix.entity.ImageSize;
import com.garretix.entity.User;
import com.garretix.net.ChatActCallback;
import com.garretix.tools.CommonTool;
import com.garretix.tools.DateTool;
import com.garretix.tools.DeviceTool;
import com.garretix.tools.FaceConversionTool;
import com.garretix.tools.ImageLoaderTool;
import com.garretix.view.ChattingImageMe;
import com.garretix.view.ChattingImageOther;
import com.garretix.view.CircleImageView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class GroupChatAdapter extends BaseAdapter {

	private static final int OTHER = 0;
	private static final int ME = 1;
	private Context context;
	private LayoutInflater mInflater;
	private List<IMessageData> imList;
	private User me;
	/**
	 * Created time of the message just above the row being bound; getView sets it before setData
	 * reads it, and it is 0 for the first row.
	 */
	private long lastTime = 0;
	private ChatActCallback callback;
	/**
	 * Maps a message's what-id to the holder now showing that message, so progress callbacks reach
	 * the right row after the list recycles views; created on first use.
	 */
	private SparseArray<MyHolder> holders;

	public GroupChatAdapter(Context context, ChatActCallback callback) {
		this.context = context;
		this.callback = callback;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a row only when there is no convertView to reuse, otherwise takes the MyHolder
		// cached in the view tag, so every field set below must be reset for each message.
		MyHolder holder = null;
		if (convertView == null) {
			holder = new MyHolder();
			convertView = mInflater.inflate(R.layout.group_chat_list_item, null);
			holder.chatItemMeRl = (RelativeLayout) convertView.findViewById(R.id.group_chat_item_me_rl);
			holder.chatItemOtherRl = (RelativeLayout) convertView.findViewById(R.id.group_chat_item_other_rl);
			holder.me = (CircleImageView) convertView.findViewById(R.id.group_chat_item_me_head);
			holder.other = (CircleImageView) convertView.findViewById(R.id.group_chat_item_other_head);
			holder.contentMe = (TextView) convertView.findViewById(R.id.group_chat_item_me_content);
			holder.contentOther = (TextView) convertView.findViewById(R.id.group_chat_item_other_content);
			holder.loading = (ProgressBar) convertView.findViewById(R.id.group_chat_item_me_loading);
			holder.sendFail = (ImageView) convertView.findViewById(R.id.group_chat_item_me_recend);
			holder.time = (TextView) convertView.findViewById(R.id.group_chat_item_time);
			holder.otherName = (TextView) convertView.findViewById(R.id.group_chat_item_other_name);
			holder.inOut = (TextView) convertView.findViewById(R.id.group_chat_item_in_out);
			holder.chattingImageMe = (ChattingImageMe) convertView.findViewById(R.id.group_chat_item_me_image_rl);
			holder.chattingImageOther = (ChattingImageOther) convertView.findViewById(R.id.group_chat_item_other_image_rl);
			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}
		final IMessageData data = imList.get(position);
		// Must run before setData, which compares this message's time with lastTime to decide on
		// the time header.
		if(position > 0){
			lastTime = imList.get(position - 1).getCreated();
		} else {
			lastTime = 0;
		}
		setData(holder, data);
		// Built anew on each bind so it captures this row's message rather than the one the
		// recycled view last showed; taps within 800 ms of the last are ignored.
		View.OnClickListener mOnclick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(CommonTool.isFastDoubleClick(800)){
					return ;
				}
				switch (v.getId()) {
				case R.id.group_chat_item_me_recend:
					// Resend: the text is restored from its raw text message before the message
					// goes back through the callback with code 0.
					data.getContent().setText(data.getContent().getTextmessage());
					callback.callback(data, false, 0);
					break;
				case R.id.group_chat_item_other_head:
					Intent intent = new Intent("com.garretix.local.main.user_info");
					intent.putExtra("user", data.getUser());
					context.startActivity(intent);
					break;
				}
			}
		};
		View.OnLongClickListener mLongClick = new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Long press on any bubble reports the message with code 1, and returning true
				// consumes the event so no click follows.
				callback.callback(data, false, 1);
				return true;
			}
		};
		// Runs on every bind because a reused holder may still be registered under the what-id of
		// the message it showed before.
		setImageProgressListener(holder, data);
		holder.sendFail.setOnClickListener(mOnclick);
		holder.other.setOnClickListener(mOnclick);
		holder.contentMe.setOnLongClickListener(mLongClick);
		holder.contentOther.setOnLongClickListener(mLongClick);
		holder.chattingImageMe.getImageView().setOnLongClickListener(mLongClick);
		holder.chattingImageOther.getImageView().setOnLongClickListener(mLongClick);
		return convertView;
	}

	/**
	 * 设置图片上传进度接口函数
	 * @param holder
	 * @param data
	 */
	private void setImageProgressListener(MyHolder holder, IMessageData data) {
		// Walks backwards so removeAt does not shift entries that are still to be checked.
		if(holders != null){
			for(int i = holders.size() - 1; i >= 0; i--){
				if(holders.valueAt(i) == holder){
					holders.removeAt(i);
				}
			}
		}
		// Only image messages that carry an sn are tracked for upload progress; the holder is put
		// under the message's what-id, replacing any holder stored there before.
		if(data.getType() == 1 && data.getSn() != null){
			if(holders == null){
				holders = new SparseArray<MyHolder>();
			}
			holders.put(data.getWhat(), holder);
			callback.setImgProgressListener(data.getWhat(), new ChatController.ImageProgressListener(){
				int pro;
				@Override
				public void success() {
				}

				@Override
				public void onProgress(int what, int progress) {
					// Keeps progress from going backwards, so a late smaller value is ignored; the
					// row is then looked up by what-id so a recycled row that shows another
					// message gets nothing.
					if(progress > pro){
						pro = progress;
						MyHolder h = holders.get(what);
						if(h != null){
							h.chattingImageMe.setProgress(pro);
						}
					}
				}

				@Override
				public void fail() {
				}
				
			});
		}
	}

	/**
	 * 设置各个视图
	 * @param data 数据需要显示的内容
	 */
	private void setData(MyHolder holder, IMessageData data) {
		int type = data.getType();
		User user = data.getUser();
		// Type 2 is a membership notice: both bubbles and the time header are hidden, and the text
		// is the user's name plus the joined string when the content type is 1, or the left string
		// otherwise.
		if(type == 2){
			holder.chatItemMeRl.setVisibility(View.GONE);
			holder.chatItemOtherRl.setVisibility(View.GONE);
			holder.time.setVisibility(View.GONE);
			holder.inOut.setVisibility(View.VISIBLE);
			String str = context.getResources().getString(R.string.group_member_out);
			if(1 == data.getContent().getType()){
				str = context.getResources().getString(R.string.group_member_in);
			}
			// With no user the notice is empty.
			holder.inOut.setText(user == null?"":user.getName() + str);
		} else {
			holder.inOut.setVisibility(View.GONE);
			String sn = data.getSn();
			int position = OTHER;
			long dataTime = data.getCreated();
			// The header shows when more than 3 * 60 has passed since the previous message, e.g.
			// previous 1000 and this 1200 gives 200, so the header shows; the first row compares
			// against 0.
			if((dataTime - lastTime) > 3 * 60){
				String time = DateTool.chattingTime(context, data.getCreated());
				holder.time.setText(time);
				holder.time.setVisibility(View.VISIBLE);
			} else {
				holder.time.setVisibility(View.GONE);
			}
			// A message counts as the user's own if it has a non-empty sn or its sender uid equals
			// me's uid; any other message, including one with no user, is drawn on the other side.
			if(!TextUtils.isEmpty(sn) || (user != null && TextUtils.equals(me.getUid(), user.getUid()))){
				position = ME;
			}
			showContent(holder, data, position);
		}
	}


	/**
	 * 显示气泡类容，为文字类或图片类
	 * @param data
	 * @param position
	 */
	private void showContent(MyHolder holder, IMessageData data, int position) {
		User user = data.getUser();
		int type = data.getType();
		switch (position) {
		case OTHER:
			holder.chatItemMeRl.setVisibility(View.GONE);
			holder.chatItemOtherRl.setVisibility(View.VISIBLE);
			if(user != null){
				ImageLoaderTool.display(holder.other, data.getUser().getAvatar(),
						R.drawable.avatar_default, "_tiny", null);
				holder.otherName.setText(user.getName());
			}
			break;
		case ME:
			holder.chatItemMeRl.setVisibility(View.VISIBLE);
			holder.chatItemOtherRl.setVisibility(View.GONE);
			ImageLoaderTool.display(holder.me, me.getAvatar(),
					R.drawable.avatar_default, "_tiny", null);

			//设置发送状态 未发送/ 发送中 / 已发送
			showStatus(holder, data);
			break;
		}
		// Types other than 0 and 1 fill no content, so the bubble keeps whatever the recycled row
		// last showed.
		if (type == 0) {
			showContentText(holder, data, position);
		} else if (type == 1) {
			showContentImage(holder, data, position);
		}
	}

	/**
	 * 显示内容 文字
	 * @param data
	 * @param position
	 */
	private void showContentText(MyHolder holder, IMessageData data, int position) {
		TextView tv = null;
		switch (position) {
		case OTHER:
			holder.contentOther.setVisibility(View.VISIBLE);
			holder.chattingImageOther.setVisibility(View.GONE);
			tv = holder.contentOther;
			break;
		case ME:
			holder.contentMe.setVisibility(View.VISIBLE);
			holder.chattingImageMe.setVisibility(View.GONE);
			tv = holder.contentMe;
			break;
		}
		// Converts the text message, with its emotion codes, and binds the result into the chosen
		// text view.
		FaceConversionTool.bindEmotionChatText(context, data.getContent().getTextmessage(), tv);
	}

	/**
	 * 显示内容 图片
	 * @param data
	 * @param position
	 */
	private void showContentImage(final MyHolder holder, IMessageData msg, int position) {
		ImageLoadingListener listener = null;
		ImageView iv = null;
		String img = msg.getContent().getImage();
		String path = msg.getImagePath();
		ImageSize size = msg.getContent().getSize();
		// getSize halves the message's own ImageSize object in place, so the stored size is
		// changed as well.
		size = getSize(size);
		// A width or height of 0, which getSize never changes, falls back to a fixed 408 x 464
		// bubble.
		if(size.getW() == 0 || size.getH() == 0){
			size.setW(408);
			size.setH(464);
		}
		switch (position) {
		case OTHER:
			holder.contentOther.setVisibility(View.GONE);
			holder.chattingImageOther.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(size.getW(), size.getH()));
			holder.chattingImageOther.setVisibility(View.VISIBLE);
			iv = holder.chattingImageOther.getImageView();
			// Only the other side gets a loading listener; the user's own images rely on
			// showStatus and the progress callbacks.
			listener = new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
				}

				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					holder.chattingImageOther.setProgress(100);
					String url = (String) holder.chattingImageOther.getImageView().getTag();
					if(url == null){
						url = null;
					}
					// Uses the bitmap only if the image view's string tag still equals the loaded
					// uri; otherwise the row has been reused for another image and the bitmap is
					// recycled.
					if(TextUtils.equals(url, imageUri)){
						holder.chattingImageOther.getImageView().setImageBitmap(loadedImage);
					} else {
						loadedImage.recycle();
					}
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			};
			break;
		case ME:
			holder.contentMe.setVisibility(View.GONE);
			holder.chattingImageMe.setLayoutParams(new LinearLayout.LayoutParams(size.getW(), size.getH()));
			holder.chattingImageMe.setVisibility(View.VISIBLE);
			iv = holder.chattingImageMe.getImageView();
			break;
		}
		if(!TextUtils.isEmpty(path)){
			path = "file://" + path;
			ImageLoaderTool.displayLocalImg(iv, path, R.drawable.morentu, false);
		} else {
			ImageLoaderTool.display(iv, img, R.drawable.morentu, "_tiny", listener);
		}
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(CommonTool.isFastDoubleClick(800)){
					return ;
				}
				showBigImg(v);
			}
		});
	}

	/**
	 * 图片显示的时候处理大小尺寸
	 * @param size
	 * @return
	 */
	private ImageSize getSize(ImageSize size) {
		// Halves width and height until the width is at most half the window width, e.g. window
		// 720 and image 1000 x 800 gives 500 x 400, then 250 x 200.
		if(size.getW() > DeviceTool.getWindowWidth() / 2){
			size.setW(size.getW() / 2);
			size.setH(size.getH() / 2);
			getSize(size);
		}
		return size;
	}

	/**
	 * 显示状态
	 * @param holder
	 * @param msg
	 */
	private void showStatus(MyHolder holder, IMessageData msg) {
		// Status -1 means failed, 1 means sending and 2 means sent; any other value leaves the
		// indicators as the recycled row had them.
		int status = msg.getStatus();
		if(msg.getType() == 0){
			switch (status) {
			case -1:
				holder.sendFail.setVisibility(View.VISIBLE);
				holder.loading.setVisibility(View.GONE);
				break;
			case 1:
				holder.loading.setVisibility(View.VISIBLE);
				holder.sendFail.setVisibility(View.GONE);
				break;
			case 2:
				holder.sendFail.setVisibility(View.GONE);
				holder.loading.setVisibility(View.GONE);
				break;
			}
		} else {
			// For images the spinner always stays hidden; progress 1 marks a sending upload, and
			// 100 marks a sent or failed one.
			switch (status) {
			case -1:
				holder.loading.setVisibility(View.GONE);
				holder.sendFail.setVisibility(View.VISIBLE);
				holder.chattingImageMe.setProgress(100);
				break;
			case 1:
				holder.loading.setVisibility(View.GONE);
				holder.sendFail.setVisibility(View.GONE);
				holder.chattingImageMe.setProgress(1);
				break;
			case 2:
				holder.loading.setVisibility(View.GONE);
				holder.sendFail.setVisibility(View.GONE);
				holder.chattingImageMe.setProgress(100);
				break;
			}
		}

	}

	/**
	 * 发送的图片大图显示
	 * @param v 
	 */
	private void showBigImg(View v) {
		Intent intent = new Intent("com.garretix.chat.big_image");
		// The big image screen gets the image view's string tag as its "image" extra.
		intent.putExtra("image", (String) v.getTag());
		context.startActivity(intent);
	}

	/**
	 * Copies the given items into the adapter's own list, so later changes to the caller's list do
	 * not affect it; notifyDataSetChanged is not called here.
	 */
	public void setData(List<IMessageData> imList) {
		if (this.imList == null) {
			this.imList = new ArrayList<IMessageData>();
		}
		this.imList.clear();
		this.imList.addAll(imList);
	}
	
	public void addData(List<IMessageData> chats){
		// Inserts older messages at the top; the list must already exist through setData.
		this.imList.addAll(0, chats);
	}

	public void addItem(IMessageData imSession) {
		this.imList.add(imSession);
	}

	public void deleteItem(int position) {
		this.imList.remove(position);
	}

	@Override
	public int getCount() {
		return imList.size();
	}

	@Override
	public Object getItem(int position) {
		return imList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change whenever items are inserted at the front or
		// removed.
		return position;
	}
	
	class MyHolder{
		RelativeLayout chatItemMeRl, chatItemOtherRl;
		CircleImageView me, other;
		TextView otherName, time, contentMe, contentOther, inOut;
		ProgressBar loading;
		ChattingImageMe chattingImageMe;
		ChattingImageOther chattingImageOther;
		ImageView sendFail;
	}

	public User getMe() {
		return me;
	}

	/**
	 * Must be set before rows are bound, since setData and showContent read me's uid and avatar.
	 */
	public void setMe(User me) {
		this.me = me;
	}
	
	public String getLastId(){
		return null;
	}

}
