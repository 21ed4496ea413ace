/*
 * Binds a list of chat messages to rows that show either the other user's or the local user's
 * bubble, holding text or an image, with an optional timestamp and a send status. getView recycles
 * a MyHolder and sets lastTime from the previous message. setData then picks the side by whether
 * the message has an sn, and showContent draws the avatar, the status and the body. Text bodies
 * are Base64-decoded and RC4-decrypted before emotion binding; image bodies are scaled by getSize
 * and loaded from a local file or a remote URL. Upload progress for the local user's images
 * reaches rows through the holders map, keyed by the message's what value.
 */
package com.garretix.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Base64;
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
import com.garretix.tools.RC4;
import com.garretix.view.ChattingImageMe;
import com.garretix.view.ChattingImageOther;
import com.garretix.view.CircleImageView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class ChattingAdapter extends BaseAdapter {

	// 对方
	private static final int OTHER = 0;
	// 自己
	private static final int ME = 1;

	private Context context;

	private User other;
	private User me;

	/**
	 * Created time of the message before the row being bound, or 0 for the first row; getView
	 * writes it just before setData reads it.
	 */
	private long lastTime = 0;

	private LayoutInflater mInflater;

	private List<IMessageData> imList;

	private ChatActCallback callback;

	/**
	 * Maps a message's what value to the holder currently showing it, so progress callbacks find
	 * the live row; a holder sits under at most one key because its old entry is removed before a
	 * new one is put.
	 */
	private SparseArray<MyHolder> holders;

	public ChattingAdapter(Context context, ChatActCallback callback) {
		this.context = context;
		this.callback = callback;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		MyHolder holder;
		if (null == convertView) {
			holder = new MyHolder();
			convertView = mInflater.inflate(R.layout.chat_list_item, null);
			holder.chatItemMeRl = (RelativeLayout) convertView
					.findViewById(R.id.chat_item_me_rl);
			holder.chatItemOtherRl = (LinearLayout) convertView
					.findViewById(R.id.chat_item_other_rl);
			holder.me = (CircleImageView) convertView
					.findViewById(R.id.chat_item_me_head);
			holder.other = (CircleImageView) convertView
					.findViewById(R.id.chat_item_other_head);
			holder.contentMe = (TextView) convertView
					.findViewById(R.id.chat_item_me_content);
			holder.contentOther = (TextView) convertView
					.findViewById(R.id.chat_item_other_content);
			holder.loading = (ProgressBar) convertView
					.findViewById(R.id.chat_item_me_loading);
			holder.sendFail = (ImageView) convertView
					.findViewById(R.id.chat_item_me_recend);
			holder.time = (TextView) convertView
					.findViewById(R.id.chat_item_time);
			holder.chattingImageMe = (ChattingImageMe) convertView
					.findViewById(R.id.chat_item_me_image_rl);
			holder.chattingImageOther = (ChattingImageOther) convertView
					.findViewById(R.id.chat_item_other_image_rl);
			convertView.setTag(holder);// 设置一个tag对象
		} else {
			holder = (MyHolder) convertView.getTag();// 获得一个tag对象
		}

		final IMessageData data = imList.get(position);

		// Must be set before setData, which compares this row's time with it to decide whether to
		// show a timestamp.
		if (position > 0) {
			lastTime = imList.get(position - 1).getCreated();
		} else {
			lastTime = 0;
		}

		setData(holder, data);

		// 设置点击事件
		View.OnClickListener mOnclick = new View.OnClickListener() {
			public void onClick(View v) {
				// Taps closer than 800 ms to the previous one are ignored.
				if (CommonTool.isFastDoubleClick(800)) {
					return;
				}
				switch (v.getId()) {
				// The resend icon hands the message to the callback with code 0; the long press
				// below uses code 1.
				case R.id.chat_item_me_recend:
					callback.callback(data, false, 0);
					break;

				case R.id.chat_item_other_head:
					Intent intent = new Intent("com.garretix.local.main.user_info");
					// Tapping the other user's avatar opens the user info screen with that User as
					// the extra.
					intent.putExtra("user", other);
					context.startActivity(intent);
					break;
				}
			}
		};

		View.OnLongClickListener mLongClick = new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				callback.callback(data, false, 1);
				return true;
			}
		};

		// Runs for every row, not only image rows, so a recycled holder always drops its old
		// progress registration.
		setImageProgressListener(holder, data);

		// Listeners are reattached on every bind because they close over this row's data.
		holder.sendFail.setOnClickListener(mOnclick);
		holder.other.setOnClickListener(mOnclick);
		holder.contentMe.setOnLongClickListener(mLongClick);
		holder.contentOther.setOnLongClickListener(mLongClick);
		holder.chattingImageMe.getImageView().setOnLongClickListener(mLongClick);
		holder.chattingImageOther.getImageView().setOnLongClickListener(
				mLongClick);

		return convertView;
	}

	/**
	 * 上传图片进度监听，自己的图片聊天消息
	 * 
	 * @param holder
	 *            对应的item
	 * @param data
	 *            消息数据
	 */
	private void setImageProgressListener(final MyHolder holder,
			IMessageData data) {
		// Unlinks this holder from the message it showed before recycling, so that message's
		// progress no longer draws into the reused row.
		if (holders != null) {
			int index = holders.indexOfValue(holder);
			if (index >= 0) {
				holders.removeAt(index);
			}
		}
		// Only messages of type 1 with an sn get a progress listener, registered under getWhat().
		if (data.getType() == 1 && data.getSn() != null) {
			if (holders == null) {
				holders = new SparseArray<MyHolder>();
			}
			holders.put(data.getWhat(), holder);
			callback.setImgProgressListener(data.getWhat(),
					new ChatController.ImageProgressListener() {
						// Highest progress seen so far; lower or repeated values are ignored, so
						// the bar never moves back.
						int pro;

						@Override
						public void success() {

						}

						@Override
						public void onProgress(int what, int progress) {
							if (progress > pro) {
								pro = progress;
								// The holder is looked up when the update arrives, so if the row
								// now shows another message the update is dropped.
								MyHolder h = holders.get(what);
								if (h != null) {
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
	 * 填充数据
	 * 
	 * @param holder
	 * @param msg
	 */
	private void setData(MyHolder holder, IMessageData msg) {
		// 聊天类型分为，自己发送，别人发送
		String sn = msg.getSn();

		long dataTime = msg.getCreated();

		// The timestamp shows only when more than 180 units of getCreated() have passed since the
		// previous message: previous 1000 and this 1181 shows it, 1180 hides it.
		if (dataTime - lastTime > 180) {
			String time = DateTool.chattingTime(context, msg.getCreated());
			holder.time.setText(time);
			holder.time.setVisibility(View.VISIBLE);
		} else {
			holder.time.setVisibility(View.GONE);
		}

		// An empty or null sn means the message came from the other user.
		if (TextUtils.isEmpty(sn)) {
			showContent(holder, msg, OTHER);
		} else {
			showContent(holder, msg, ME);
		}
	}

	/**
	 * 展示具体应该显示的内容
	 * 
	 * @param holder
	 * @param msg
	 * @param who
	 */
	private void showContent(MyHolder holder, IMessageData msg, int who) {

		int type = msg.getType();

		switch (who) {
		case OTHER:
			holder.chatItemMeRl.setVisibility(View.GONE);
			holder.chatItemOtherRl.setVisibility(View.VISIBLE);
			ImageLoaderTool.display(holder.other, other.getAvatar(),
					R.drawable.avatar_default, "_tiny", null);
			break;
		case ME:
			holder.chatItemMeRl.setVisibility(View.VISIBLE);
			holder.chatItemOtherRl.setVisibility(View.GONE);
			ImageLoaderTool.display(holder.me, me.getAvatar(),
					R.drawable.avatar_default, "_tiny", null);
			// Send status views are updated only on the local user's side.
			showStatus(holder, msg);
			break;
		}

		// Type 0 is text; every other type is drawn as an image.
		if (type == 0) {
			showContentText(holder, msg, who);
		} else {
			showContentImage(holder, msg, who);
		}
	}

	/**
	 * 显示文字聊天内容
	 * 
	 * @param holder
	 * @param msg
	 * @param who
	 */
	private void showContentText(MyHolder holder, IMessageData msg, int who) {

		TextView tv = null;

		switch (who) {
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

		// Text is stored as Base64 of RC4-encrypted bytes; if decoding or decryption throws, the
		// raw stored string is shown instead.
		String con = msg.getContent().getTextmessage();

		byte[] b;
		try {
			b = Base64.decode(con, Base64.DEFAULT);
			con = new String(RC4.Decrypt(b));
		} catch (Exception e) {
			e.printStackTrace();
		}

		FaceConversionTool.bindEmotionChatText(context, con, tv);
	}

	/**
	 * 展示图片聊天内容
	 * 
	 * @param holder
	 * @param msg
	 * @param who
	 */
	private void showContentImage(final MyHolder holder, IMessageData msg,
			int who) {
		ImageLoadingListener listener = null;

		ImageView iv = null;

		String img = msg.getContent().getImage();
		String path = msg.getImagePath();

		// Wide images are halved until they fit; a zero width or height then falls back to 408 by
		// 464.
		ImageSize size = msg.getContent().getSize();
		size = getSize(size);

		if (size.getW() == 0 || size.getH() == 0) {
			size.setW(408);
			size.setH(464);
		}

		switch (who) {
		case OTHER:
			holder.contentOther.setVisibility(View.GONE);
			holder.chattingImageOther
					.setLayoutParams(new LinearLayout.LayoutParams(
							size.getW(), size.getH()));
			holder.chattingImageOther.setVisibility(View.VISIBLE);
			iv = holder.chattingImageOther.getImageView();
			// Only the other user's images get a completion listener; the local user's images load
			// with none.
			listener = new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String arg0, View arg1) {

				}

				@Override
				public void onLoadingFailed(String arg0, View arg1,
						FailReason arg2) {

				}

				@Override
				public void onLoadingComplete(String arg0, View arg1,
						Bitmap arg2) {
					// Progress is set to 100 on completion, even if the bitmap is then discarded.
					holder.chattingImageOther.setProgress(100);

					String str = (String) holder.chattingImageOther
							.getImageView().getTag();
					if (str == null) {
						str = null;
					}

					// The bitmap is kept only if the image view's String tag still equals the
					// loaded URI; otherwise the row has been rebound and the bitmap is recycled.
					if (TextUtils.equals(str, arg0)) {
						holder.chattingImageOther.getImageView().setImageBitmap(
								arg2);
					} else {
						arg2.recycle();
					}
				}

				@Override
				public void onLoadingCancelled(String arg0, View arg1) {

				}
			};
			break;
		case ME:
			holder.contentMe.setVisibility(View.GONE);
			holder.chattingImageMe.setLayoutParams(new LinearLayout.LayoutParams(
					size.getW(), size.getH()));
			holder.chattingImageMe.setVisibility(View.VISIBLE);
			iv = holder.chattingImageMe.getImageView();
			break;
		}

		if (!TextUtils.isEmpty(path)) {
			path = "file://" + path;
			ImageLoaderTool.displayLocalImg(iv, path,
					R.drawable.morentu, false);
		} else {
			ImageLoaderTool.display(iv, img, R.drawable.morentu, "_tiny",
					listener);
		}
		// Tapping opens the big image screen with the view's tag; taps within 800 ms of the last
		// are ignored.
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!CommonTool.isFastDoubleClick(800)) {
					showBigImg(v);
				}
			}
		});
	}

	/**
	 * 超尺寸返回
	 * 
	 * @param size
	 * @return
	 */
	private ImageSize getSize(ImageSize size) {
		// Halves both sides while the width exceeds half the window width, changing size in place,
		// so the recursive call's return value need not be used. With half width 540, 1600x1200
		// becomes 800x600 and then 400x300.
		if (size.getW() > DeviceTool.getWindowWidth() / 2) {
			size.setW(size.getW() / 2);
			size.setH(size.getH() / 2);
			getSize(size);
		}
		return size;
	}

	/**
	 * 显示聊天消息状态
	 * 
	 * @param holder
	 * @param msg
	 */
	private void showStatus(MyHolder holder, IMessageData msg) {
		// Text messages use the spinner while status is 1; image messages use the image progress
		// instead, 1 while initial and 100 after success or failure. Status -1 shows the resend
		// icon, and any other status leaves the views as they were.
		int status = msg.getStatus();
		if (msg.getType() == 0) {
			switch (status) {
			// 初始
			case 1:
				holder.loading.setVisibility(View.VISIBLE);
				holder.sendFail.setVisibility(View.GONE);
				break;
			// 发送成功
			case 2:
				holder.sendFail.setVisibility(View.GONE);
				holder.loading.setVisibility(View.GONE);
				break;
			// 发送失败
			case -1:
				holder.sendFail.setVisibility(View.VISIBLE);
				holder.loading.setVisibility(View.GONE);
				break;
			}
		} else {
			switch (status) {
			// 初始
			case 1:
				holder.loading.setVisibility(View.GONE);
				holder.sendFail.setVisibility(View.GONE);
				holder.chattingImageMe.setProgress(1);
				break;
			// 发送成功
			case 2:
				holder.loading.setVisibility(View.GONE);
				holder.sendFail.setVisibility(View.GONE);
				holder.chattingImageMe.setProgress(100);
				break;
			// 发送失败
			case -1:
				holder.loading.setVisibility(View.GONE);
				holder.sendFail.setVisibility(View.VISIBLE);
				holder.chattingImageMe.setProgress(100);
				break;
			}
		}
	}

	private void showBigImg(View v) {
		Intent intent = new Intent("com.garretix.chat.big_image");
		// The clicked view's tag, read as a String, is passed as the image extra.
		intent.putExtra("image", (String) v.getTag());
		context.startActivity(intent);
	}

	/**
	 * Caches a row's views once per inflated row; the row keeps it as its tag.
	 */
	class MyHolder {
		CircleImageView me;
		CircleImageView other;

		LinearLayout chatItemOtherRl;
		RelativeLayout chatItemMeRl;

		TextView contentOther;
		TextView contentMe;
		TextView time;
		ImageView sendFail;

		ChattingImageMe chattingImageMe;
		ChattingImageOther chattingImageOther;

		ProgressBar loading;

	}

	/**
	 * Copies the given list into the adapter's own list, creating it on first use, so later
	 * changes to the caller's list don't reach the adapter; getCount needs this call first.
	 */
	public void setData(List<IMessageData> imList) {
		if (this.imList == null) {
			this.imList = new ArrayList<IMessageData>();
		}
		this.imList.clear();
		this.imList.addAll(imList);
	}

	public void addData(List<IMessageData> chats) {
		// Inserts the chats before all current messages, keeping their order.
		imList.addAll(0, chats);
	}

	public void addItem(IMessageData imSession) {
		imList.add(imSession);
	}

	public void deleteItem(int position) {
		imList.remove(position);
	}

	public int getCount() {
		return imList.size();
	}

	public Object getItem(int position) {
		return imList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public User getOther() {
		return other;
	}

	public void setOther(User other) {
		this.other = other;
	}

	public User getMe() {
		return me;
	}

	public void setMe(User me) {
		this.me = me;
	}

}
