/*
 * Shows a profile's statuses as a three-column picture grid in a ListView. The flat status list is
 * cut into groups of up to three, and each list row shows one group. setData resets the flat list
 * and the grouping. addData appends and tops up the last group before grouping the rest. getView
 * binds a row's images and opens a status detail screen on tap. setData must run before the list
 * is shown, since getView, getCount and addData read the lists it creates.
 */
package com.garretix.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garretix.R;
import com.garretix.entity.Status;
import com.garretix.tools.CommonTool;
import com.garretix.tools.DeviceTool;
import com.garretix.tools.ImageLoaderTool;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class ProfileGridAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Rows of up to three statuses each; formatData only leaves the final group short.
	 */
	private List<List<Status>> formatStatus;
	private List<Status> statusList;
	private int width;
	/**
	 * Flat-list size as of the last setData or addData, compared in getView to detect changes made
	 * elsewhere.
	 */
	private int statusListSize;

	public ProfileGridAdapter(Context context) {
		this.context = context;
	}

	class MyHolder {
		ImageView iv1;
		ImageView iv2;
		ImageView iv3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 数据数量变化时重新分组
		if (statusListSize != statusList.size()) {
			formatData(statusList);
		}
		// The cast holds because formatData builds every group as an ArrayList.
		final ArrayList<Status> mStatus = (ArrayList<Status>) formatStatus.get(position);
		MyHolder holder;
		if (convertView == null) {
			holder = new MyHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.profile_grid_list_item, null);
			holder.iv1 = (ImageView) convertView.findViewById(R.id.profile_grid_iv1);
			holder.iv2 = (ImageView) convertView.findViewById(R.id.profile_grid_iv2);
			holder.iv3 = (ImageView) convertView.findViewById(R.id.profile_grid_iv3);
			// Sizes are applied once per inflated row; recycled rows keep them.
			setImageSize(holder);
			convertView.setTag(holder);
		} else {
			holder = (MyHolder) convertView.getTag();
		}
		setViewData(holder, mStatus);
		// One listener serves all three images and picks the status by view id; an index beyond a
		// short group leaves s null, and nothing opens.
		View.OnClickListener mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!CommonTool.isFastDoubleClick(800)) {
					Intent intent = new Intent("com.garretix.me.status_detail");
					Status s = null;
					switch (v.getId()) {

						case R.id.profile_grid_iv1:
							s = mStatus.get(0);
							break;
						case R.id.profile_grid_iv2:
							if (mStatus.size() > 1) {
								s = mStatus.get(1);
							}
							break;
						case R.id.profile_grid_iv3:
							if (mStatus.size() > 2) {
								s = mStatus.get(2);
							}
							break;
						default:
							break;
					}
					if (s != null) {
						intent.putExtra("status", s);
						ProfileGridAdapter.this.context.startActivity(intent);
					}
				}
			}
		};
		holder.iv1.setOnClickListener(mOnClickListener);
		holder.iv2.setOnClickListener(mOnClickListener);
		holder.iv3.setOnClickListener(mOnClickListener);
		return convertView;
	}

	// 设置图片大小
	private void setImageSize(MyHolder holder) {
		if (width == 0) {
			width = DeviceTool.getWindowWidth();
		}
		// Three square images share the window width minus a total gap of 4 dp; for example, a
		// width of 1080 and a 12-pixel gap gives 356 pixels per image.
		int imgWidth = (width - DeviceTool.Dp2Px(context, 4)) / 3;
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(imgWidth, imgWidth);
		holder.iv1.setLayoutParams(param);
		holder.iv2.setLayoutParams(param);
		holder.iv3.setLayoutParams(param);
	}

	/**
	 * The first image is always filled. The second shows for groups of two or more, and the third
	 * only for full groups; unused ones are hidden so recycled rows do not show stale pictures.
	 */
	private void setViewData(MyHolder holder, ArrayList<Status> mStatus) {

		setImagedis(holder.iv1, mStatus.get(0).getPicture());
		if (mStatus.size() > 1) {
			holder.iv2.setVisibility(View.VISIBLE);
			setImagedis(holder.iv2, mStatus.get(1).getPicture());
		} else {
			holder.iv2.setVisibility(View.GONE);
		}
		if (mStatus.size() == 3) {
			setImagedis(holder.iv3, mStatus.get(2).getPicture());
			holder.iv3.setVisibility(View.VISIBLE);
		} else {
			holder.iv3.setVisibility(View.GONE);
		}
	}

	private void setImagedis(final ImageView image, String path) {
		ImageLoaderTool.display(image, path, R.drawable.morentu, "_middle",
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,  Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						String avatarTag = (String) image.getTag();
						if (TextUtils.equals(avatarTag, imageUri)) {
							image.setImageBitmap(loadedImage);
						} else {
							loadedImage.recycle();
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					// Each load first resets the view to the placeholder. On completion the bitmap
					// is set only if the view's tag still equals the URI, and is recycled
					// otherwise.
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						image.setImageResource(R.drawable.morentu);
					}
				});
	}

	// 集合分解
	private void formatData(List<Status> statusList) {

		// Appends groups of three to formatStatus. When the current group is full, i-- replays the
		// same item into a new group, and the last item closes whatever group is open. For
		// example, 7 statuses give groups of 3, 3 and 1.
		if (statusList == null || statusList.size() == 0) {
			return;
		} else {
			List<Status> tmp = null;
			for (int i = 0; i < statusList.size(); i++) {
				if (tmp == null) {
					tmp = new ArrayList<Status>();

				}
				if (tmp.size() < 3) {
					tmp.add(statusList.get(i));
					if (i == statusList.size() - 1) {
						formatStatus.add(tmp);
						tmp = null;
					}
				} else { // 大于＝3 ，执行添加
					i--;
					formatStatus.add(tmp);
					tmp = null;
				}
			}
		}
	}

	// 加载更多的情况下，集合重新分解
	private void formatAddData(List<Status> statusList) {
		if (statusList == null || statusList.size() == 0) {
			return;
		} else {

			// Fills the last group up to three first. With a last group of 1 and 4 new items, l is
			// 2, so two items move across and are removed from the list, and formatData groups the
			// other 2 as a new row. The list passed in is emptied or shortened by this.
			List<Status> tmp = formatStatus.get(formatStatus.size() - 1);
			int l = 3 - tmp.size();
			if (l >= statusList.size()) {
				formatStatus.get(formatStatus.size() - 1).addAll(statusList);
				statusList.clear();
				statusList = null;
			} else {
				for (int j = 0; j < l; j++) {
					formatStatus.get(formatStatus.size() - 1).add(
							statusList.get(0));
					statusList.remove(0);
				}
			}
			formatData(statusList);
		}

	}

	@Override
	public int getCount() {
		return formatStatus.size();
	}

	@Override
	public Object getItem(int position) {
		return formatStatus.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Copies the items into statusList, rebuilds formatStatus from scratch and records the size.
	 */
	public void setData(List<Status> statusList) {
		if (this.statusList == null) {
			this.statusList = new ArrayList<Status>();
		}
		if (formatStatus == null) {
			formatStatus = new ArrayList<List<Status>>();
		} else {
			formatStatus.clear();
		}

		this.statusList.clear();
		this.statusList.addAll(statusList);
		formatData(statusList);
		statusListSize = statusList.size();
	}

	// 添加数据
	public void addData(List<Status> statusList) {
		// The items are copied into statusList before formatAddData removes them from the caller's
		// list.
		this.statusList.addAll(statusList);
		formatAddData(statusList);
		statusListSize = this.statusList.size();
	}
}
