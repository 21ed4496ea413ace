/*
 * Feeds a ListView with status rows, binding each Status into a cached MyHolder of views and
 * wiring its clicks. getView fills time, distance, text, comments, area and tags at once, then
 * posts delayed messages to the inner Handler so the big photo (32 ms), praise avatars (64 ms) and
 * the fold check (96 ms) run after the row has been laid out. The same Handler receives server
 * replies for praise, unpraise and full-text requests. statusPosition maps a status id to its list
 * index so those replies find their row, and textFolded keeps each status's folded or expanded
 * state across view recycling. Praise toggles change the Status and the views locally before the
 * server answers.
 */
package com.garretix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretix.INDModules.share.UmengShare;
import com.garretix.INDModules.share.WeiboShare;
import com.garretix.R;
import com.garretix.entity.Area;
import com.garretix.entity.Status;
import com.garretix.entity.StatusComment;
import com.garretix.entity.StatusList;
import com.garretix.entity.StatusPraise;
import com.garretix.entity.User;
import com.garretix.protocol.ProtocolManager;
import com.garretix.tools.CommonTool;
import com.garretix.tools.CustomLinkMovementMethod;
import com.garretix.tools.DateTool;
import com.garretix.tools.DeviceTool;
import com.garretix.tools.DoubleClickListener;
import com.garretix.tools.FaceConversionTool;
import com.garretix.tools.ImageLoaderTool;
import com.garretix.tools.StringTool;
import com.garretix.tools.SysConfigTool;
import com.garretix.tools.ViewTool;
import com.garretix.view.CircleImageView;
import com.garretix.view.LongConfirmDialog;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint({ "InflateParams", "HandlerLeak" })
public class StatusAdapter extends BaseAdapter {
	// Last device window width read while sizing the praise avatars; it is refreshed for every new
	// holder.
	private int windowWidth;
	private Context context;
	private LayoutInflater inflater;
	private List<Status> statusLists;
	private User myUser;
	// Status id to adapter position, filled on clicks and praise taps before a request is sent;
	// the handler looks replies up here by id.
	private Map<String, Integer> statusPosition;
	// Status id to true when the text is folded to 4 lines and false when expanded; an id with no
	// entry is treated as folded.
	private Map<String, Boolean> textFolded;
	// Status whose praise state was last toggled by a tap or a double tap.
	private Status nStatus;
	private WeiboShare weiboShare;
	private ListView listView;
	// Position of the row last acted on through the more menu or the dislike button; the removal
	// code reads it.
	private int mStatusPosition;
	private UmengShare umengShare;
	Map<Status, MyHolder> nowStatusMap;
	// Turns the dislike button on; isMeBad below switches it to showing a count and disables its
	// click.
	private boolean isBad = false;
	private boolean isMeBad = false;
	// Handler message codes; they share one number space with the public praise codes below.
	private static final int STATUS_CONTENT = 69908;
	private static final int SHOW_FOLDE = 69911;
	private static final int SHOW_PRAISE = 69912;
	private static final int SHOW_PHOTO = 69913;
	public final static int ZAN_POST_SUCCUSS = 69906;
	public final static int ZAN_DELETE_SUCCUSS = 69907;
	// Maximum number of praise avatars per row, also the praise-count threshold the handler checks
	// on replies.
	private static final int HEAD_NUM = 9;
	private static final int COMMENT_NUM = 3;
	private static final int BAD_SUCCUSS = 69920;
	// Created with no Looper argument, so it is bound to the Looper of the thread that constructs
	// the adapter; all row updates below run there.
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case ZAN_POST_SUCCUSS: {
				StatusPraise praise = (StatusPraise) msg.obj;
				// The server result is applied only when its code is 1 and its count is at least
				// HEAD_NUM; otherwise the local update from performPraiseNote stays as is. A reply
				// with count 5 leaves the row untouched, a reply with count 12 replaces count,
				// users and the praised flag.
				if ((praise.getResult() == 1) && (praise.getPraisecount() >= HEAD_NUM)) {
					// The id was put into statusPosition by the click path just before the request
					// went out.
					int p = statusPosition.get(praise.getStatusId());
					statusLists.get(p).setPraises(praise.getPraisecount());
					statusLists.get(p).setUserPraises(praise.getPraises());
					statusLists.get(p).setPraised(1);
					StatusAdapter.this.notifyDataSetChanged();
					
				}

			}
				break;

			// Same rule as the praise reply, but marks the status as not praised.
			case ZAN_DELETE_SUCCUSS: {
				StatusPraise praise = (StatusPraise) msg.obj;
				if ((praise.getResult() == 1) && (praise.getPraisecount() >= HEAD_NUM)) {
					int p = statusPosition.get(praise.getStatusId());
					statusLists.get(p).setPraises(praise.getPraisecount());
					statusLists.get(p).setUserPraises(praise.getPraises());
					statusLists.get(p).setPraised(0);
					StatusAdapter.this.notifyDataSetChanged();
					
				}
			}
				break;
				
			// Reply to the full-text request: a map with "status_id" and "content". The btnAll
			// click has already stored false in textFolded, so the redraw's SHOW_FOLDE pass sees
			// false and shows the new text expanded with the retract label.
			case STATUS_CONTENT: {
				HashMap<String, String> statusContent = (HashMap<String, String>) msg.obj;
				if (statusContent != null) {
					int position = statusPosition.get(statusContent.get("status_id"));
					statusLists.get(position).setSummary(statusContent.get("content"));
					notifyDataSetChanged();
					
				}

			}
				break;

			// Runs after a delay because getLineCount reflects the text only once the TextView has
			// a layout; before that it reports 0 and no button would appear.
			case SHOW_FOLDE: {
				MyHolder holder1 = (MyHolder) msg.obj;
				// The list may have shrunk during the delay, so a stale position is dropped rather
				// than indexed.
				if (msg.arg1 >= statusLists.size()) {
					break;
				}
				Status handlerStatus = statusLists.get(msg.arg1);
				int lineCount = holder1.tvContent.getLineCount();
				// More than 4 lines offers the toggle. A 6-line status with no stored state is
				// folded to 4 lines and recorded as folded; one stored as false stays expanded.
				if (lineCount > 4) {
					holder1.btnAll.setVisibility(View.VISIBLE);
					
					Boolean b = textFolded.get(handlerStatus.getId());
					if(b == null || b == true){
						holder1.tvContent.setMaxLines(4);
						holder1.btnAll.setText(context.getResources().getString(R.string.full_text));
						textFolded.put(handlerStatus.getId(), true);
					}else{
						// 400 lines lets any practical summary show in full.
						holder1.tvContent.setMaxLines(400);
						holder1.btnAll.setText(context.getResources().getString(R.string.retract));
						textFolded.put(handlerStatus.getId(), false);
					}
								
				} else {
					holder1.btnAll.setVisibility(View.GONE);
				}
			}
				break;

			// Deferred praise-avatar binding for the row at arg1, with the same stale-position
			// check.
			case SHOW_PRAISE: {
				MyHolder holder1 = (MyHolder) msg.obj;
				if (msg.arg1 >= statusLists.size()) {
					break;
				}
				Status handlerStatus = statusLists.get(msg.arg1);
				setPraiseRelateViews(holder1, handlerStatus);
			}
				break;

			// Deferred photo load for the row at arg1, with the same stale-position check.
			case SHOW_PHOTO: {
				MyHolder holder = (MyHolder) msg.obj;
				if (msg.arg1 >= statusLists.size()) {
					break;
				}
				Status handlerStatus = statusLists.get(msg.arg1);
				showPhoto(holder, handlerStatus);
			}
				break;

			// Removes the row whose position the more-menu click stored in mStatusPosition just
			// before passing this handler to the share helper.
			case 200981: {
				statusLists.remove(mStatusPosition);
				notifyDataSetChanged();
			}
				break;
				
			default:
				break;
			}

		}

	};

	// statusLists is still null at this point, so a fresh empty list is always created; setData
	// replaces it later.
	public StatusAdapter(Context context, WeiboShare weiboShare, ListView listView) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		myUser = SysConfigTool.getUser();
		if(statusLists == null){
			statusLists = new ArrayList<Status>();
		}
		this.weiboShare = weiboShare;
		this.listView = listView;
		umengShare = new UmengShare(context);

	}
	
	// Read in setViewData at bind time, so a change shows on rows bound afterwards.
	public void setIsBad(boolean isBad) {
		this.isBad = isBad;
	}
	
	// When true the dislike button shows a count and its click is ignored.
	public void setIsMeBad(boolean isMeBad) {
		this.isMeBad = isMeBad;
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The lookup maps are created lazily because getView is the first place that needs them.
		final Status mStatus = statusLists.get(position);
		if (statusPosition == null) {
			statusPosition = new HashMap<String, Integer>();
		}
		if (textFolded == null) {
			textFolded = new HashMap<String, Boolean>();
		}
		if (inflater == null) {
			inflater = LayoutInflater.from(context);
		}

		MyHolder holder;
		// A new holder is built only for a fresh view; recycled views bring theirs back through
		// the tag.
		if (convertView == null) {
			holder = new MyHolder();
			convertView = inflater.inflate(R.layout.local_status_listview_item, null);
			holder.avatar = (CircleImageView) convertView.findViewById(R.id.avatar);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.tvDis = (TextView) convertView.findViewById(R.id.tvDis);
			holder.location_imageView = (ImageView) convertView.findViewById(R.id.location_imageView);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			holder.btnAll = (TextView) convertView.findViewById(R.id.btnAll);
			holder.photo = (ImageView) convertView.findViewById(R.id.photo);
			// The photo is a square whose side is the screen width from SysConfigTool.
			RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(SysConfigTool.screenWith, SysConfigTool.screenWith);
			holder.photo.setLayoutParams(param);
			holder.ivAnim = (ImageView) convertView.findViewById(R.id.ivAnim);
			holder.tvTag = (TextView) convertView.findViewById(R.id.local_status_tag_tv);

			holder.btnZanLayout = (LinearLayout) convertView.findViewById(R.id.btnZanLayout);
			holder.btnZan = (ImageView) convertView.findViewById(R.id.btnZan);
			holder.tvZanNum = (TextView) convertView.findViewById(R.id.tvZanNum);
			
			holder.btnBadLayout = (LinearLayout) convertView.findViewById(R.id.btnBadLayout);
			holder.btnBad = (ImageView) convertView.findViewById(R.id.btnBad);
			holder.tvBadNum = (TextView) convertView.findViewById(R.id.tvBadNum);

			holder.btnComment = (LinearLayout) convertView.findViewById(R.id.btnComment);
			holder.ll_more = (LinearLayout) convertView.findViewById(R.id.ll_more);
			holder.headLayout = (LinearLayout) convertView.findViewById(R.id.headLayout);
			holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.commentLayout);
			holder.tvHeadNum = (TextView) convertView.findViewById(R.id.tvHeadNum);
			holder.btnCommentAll = (TextView) convertView.findViewById(R.id.btnCommentAll);
			holder.photoProgressBar = (ProgressBar)convertView.findViewById(R.id.status_adapter_progress);
			holder.refresh = (ImageView)convertView.findViewById(R.id.status_adapter_refresh);
			// head and comment views use consecutive ids starting at the first one
			int baseId = R.id.ivHead0;
			for (int i = 0; i < HEAD_NUM; i++) {
				int id = baseId + i;
				holder.imagHeads[i] = (ImageView) convertView.findViewById(id);
				// Each praise avatar is window width / 14, capped at 38dp in pixels; on a 1080 px
				// window that is 77 px unless 38dp converts to fewer pixels.
				windowWidth = DeviceTool.getWindowWidth();
				int width = windowWidth / 14;
				if(width > CommonTool.dip2px(context, 38)){
					width = CommonTool.dip2px(context, 38);
				}
				holder.imagHeads[i].getLayoutParams().width = width;
				holder.imagHeads[i].getLayoutParams().height = width;
			}
			baseId = R.id.tvComment0;
			for (int i = 0; i < COMMENT_NUM; i++) {
				int id = baseId + i;
				holder.comments[i] = (TextView) convertView.findViewById(id);
			}
			holder.areaRl = (RelativeLayout) convertView.findViewById(R.id.status_mark_ry);
			holder.areaStatusMark = (TextView) convertView.findViewById(R.id.status_mark_tv);
			
			convertView.setTag(holder);

		} else {
			holder = (MyHolder) convertView.getTag();
		}
		setViewData(holder, mStatus);

		// The three deferred jobs are staggered at 32, 64 and 96 ms so photo, praise heads and
		// fold check land on different frames after this call returns.
		Message m1 = new Message();
		m1.obj = holder;
		m1.arg1 = position;
		m1.what = SHOW_PHOTO;
		handler.sendMessageDelayed(m1, 32);

		Message m2 = new Message();
		m2.obj = holder;
		m2.arg1 = position;
		m2.what = SHOW_PRAISE;
		handler.sendMessageDelayed(m2, 64);

		// Hidden by default; only SHOW_FOLDE can reveal it, and rows with an empty summary never
		// post that message.
		holder.btnAll.setVisibility(View.GONE);
		String summary = mStatus.getSummary();
		if (!TextUtils.isEmpty(summary)) {
			Message m3 = new Message();
			m3.obj = holder;
			m3.arg1 = position;
			m3.what = SHOW_FOLDE;
			handler.sendMessageDelayed(m3, 96);
		}


		// Final copies so the anonymous listeners below can capture the holder and row view.
		final MyHolder holder1 = holder;
		final View cv = convertView;
		
		// A double tap always plays the heart animation but only praises when not yet praised, so
		// it never removes a praise.
		holder.photo.setOnTouchListener(new DoubleClickListener(new DoubleClickListener.DoubleCallback() {

			@Override
			public void onDoubleTab(MotionEvent event) {
				nStatus = statusLists.get(position);
				ViewTool.zanAddAnim(holder1.ivAnim);
				if (nStatus.getPraised() == 0) {
					statusPosition.put(mStatus.getId(), position);
					nStatus = performPraiseNote(holder1, mStatus);
				}
			}

		}));

		// Long press opens the copy/delete dialog; returning false leaves the event unconsumed.
		holder.tvContent.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				LongConfirmDialog.show(context, 1118481, context.getResources().getString(R.string.cope), context.getResources().getString(R.string.delete),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								LongConfirmDialog.dismiss(context);
								ViewTool.copeText(context, mStatus.getSummary());
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
							}
						});

				return false;
			}
		});

		View.OnClickListener mOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks within 500 ms of the previous one are ignored.
				if (!CommonTool.isFastDoubleClick(500)) {
					switch (v.getId()) {
					case R.id.tvName:
					case R.id.avatar: 
						Intent intent5 = new Intent(
								"com.garretix.local.main.user_info");
						intent5.putExtra("user", mStatus.getUser());
						context.startActivity(intent5);
						break;
					case R.id.tvDis:
						goToMap(mStatus.getLatitude(), mStatus.getLongitude());
						break;

					case R.id.btnAll:
						if (mStatus.getSummary() != null) {
							String id = mStatus.getId();
							// Folded or unknown state means this click expands; the truncated case
							// waits for the STATUS_CONTENT reply to redraw, the other case expands
							// in place.
							if (textFolded.get(id) == null || textFolded.get(id)) {
									// a summary of exactly 300 chars is truncated, so fetch the full text
									if(mStatus.getSummary().length() == 300){
										getContentAll(holder1, mStatus);
										statusPosition.put(id, position);
									}else{
										holder1.tvContent.setMaxLines(500);
										holder1.btnAll.setText(context.getResources().getString(R.string.retract));	
									}
									textFolded.put(mStatus.getId(), false);

							} else {
								holder1.tvContent.setMaxLines(4);
								FaceConversionTool.bindEmotionText(context, mStatus.getSummary().trim(),
										holder1.tvContent);
								holder1.tvContent.setMovementMethod(new CustomLinkMovementMethod(null));
								textFolded.put(id, true);
								holder1.btnAll.setText(context.getResources().getString(R.string.full_text));
								if (listView != null && !StringTool.confirmStrLength(mStatus.getSummary(), 0, 700)) {
									listView.setSelection(statusPosition.get(id) + 2);
								}
								
							}
						}

						break;
					// The position is recorded before the request so the praise reply can find
					// this row.
					case R.id.btnZanLayout:
							statusPosition.put(mStatus.getId(), position);
							nStatus = performPraiseNote(holder1, mStatus);

						break;
					case R.id.btnComment:
						Intent intent3 = new Intent("com.garretix.me.status_detail");
						intent3.putExtra("status", mStatus);
						intent3.putExtra("tag", 200977);
						context.startActivity(intent3);
						break;
					case R.id.ll_more:
						// Stored so the later 200981 message removes this row.
						mStatusPosition = position;
						umengShare.setInit(mStatus, weiboShare, handler, holder1.photo, holder1.avatar);
						umengShare.showMorePopupWindow(v);
						break;
					case R.id.tvHeadNum:
						Intent intent2 = new Intent("com.garretix.local.status.detail.praises");
						intent2.putExtra("statusid", mStatus.getId());
						context.startActivity(intent2);
						break;
					case R.id.location_imageView:
						goToMap(mStatus.getLatitude(), mStatus.getLongitude());
						break;
					case R.id.status_mark_ry:
						Intent intentArea = new Intent("com.garretix.area.area_detail");
						intentArea.putExtra("area", mStatus.getArea());
						context.startActivity(intentArea);
						break;
					case R.id.status_adapter_refresh:
						showPhoto(holder1, mStatus);
						break;
					case R.id.btnCommentAll:
						Intent intent = new Intent("com.garretix.me.status_detail");
						intent.putExtra("status", mStatus);
						intent.putExtra("tag", 200981);
						context.startActivity(intent);
						break;
					case R.id.btnBadLayout:
						// Disabled while the count view is active; otherwise the averse request is
						// sent and the row animates out.
						if(!isMeBad){
							mStatusPosition = position;
							differentialOperation(holder1, mStatus, cv);
						}
						
						break;
					default:
						break;
					}
				}

			}

			// A zero latitude or longitude means no location and nothing opens; otherwise the
			// single status is wrapped in a StatusList for the map screen.
			private void goToMap(double latitude, double longitude) {
				if (!(latitude == 0 || longitude == 0)) {
					StatusList list = new StatusList();
					List<Status> statusList = new ArrayList<Status>();
					statusList.add(mStatus);
					list.setStatusList(statusList);

					Intent intentMap = new Intent("com.garretix.main.map_scence");
					intentMap.putExtra("statuslist", list);
					context.startActivity(intentMap);
				}
			}

		};

		// Every click target shares one listener that dispatches on the view id.
		holder.tvName.setOnClickListener(mOnClickListener);
		holder.avatar.setOnClickListener(mOnClickListener);
		holder.btnZanLayout.setOnClickListener(mOnClickListener);
		holder.btnComment.setOnClickListener(mOnClickListener);
		holder.tvHeadNum.setOnClickListener(mOnClickListener);
		holder.btnAll.setOnClickListener(mOnClickListener);
		holder.btnCommentAll.setOnClickListener(mOnClickListener);
		holder.ll_more.setOnClickListener(mOnClickListener);
		holder.location_imageView.setOnClickListener(mOnClickListener);
		holder.tvDis.setOnClickListener(mOnClickListener);
		holder.refresh.setOnClickListener(mOnClickListener);
		holder.areaRl.setOnClickListener(mOnClickListener);
		holder.btnBadLayout.setOnClickListener(mOnClickListener);
		// Long press on the photo opens the share popup and consumes the event by returning true.
		holder.photo.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				umengShare.setInit(mStatus, weiboShare, handler, holder1.photo, holder1.avatar);
				umengShare.showLongMorePopupWindow(v);
				return true;
			}
		});

		return convertView;
	}

	// Binds the parts that need no layout pass; photo, praise heads and folding are left to the
	// delayed handler messages.
	private void setViewData(final MyHolder holder, Status mStatus) {
		long created = mStatus.getCreatedTime();
		String time = DateTool.LocalAndCommentDate(created);
		holder.tvTime.setText(time);

		double distance = mStatus.getDistance();
		holder.tvDis.setText(CommonTool.toDistance(distance));
		
		double latitude = mStatus.getLatitude();
		double longitude = mStatus.getLongitude();
		// Either coordinate being zero is treated as no location: grey icon, not clickable, light
		// grey distance text.
		if (!(latitude == 0 || longitude == 0)) {
			holder.location_imageView.setImageResource(R.drawable.icon_poi);
			holder.location_imageView.setClickable(true);
			holder.tvDis.setTextColor(context.getResources().getColor(R.color.bendi_blue_text));
		} else {
			holder.location_imageView.setImageResource(R.drawable.icon_poi_dis);
			holder.location_imageView.setClickable(false);
			holder.tvDis.setTextColor(context.getResources().getColor(R.color.bendi_gray_text_light));
		}

		int praised = mStatus.getPraised();
		if (praised == 1) {
			zanToTrue(holder);
		} else {
			zanToFalse(holder);
		}

		String content = mStatus.getSummary();
		if (!TextUtils.isEmpty(content)) {
			holder.tvContent.setVisibility(View.VISIBLE);
			FaceConversionTool.bindEmotionText(context, content.trim(), holder.tvContent);
			holder.tvContent.setMovementMethod(new CustomLinkMovementMethod(null));
		} else {
			holder.tvContent.setVisibility(View.GONE);
		}

		User user = mStatus.getUser();
		if (user != null) {

			holder.tvName.setText(user.getName());

			// The loaded bitmap is applied only when the avatar's tag equals the finished URI, so
			// a late load for a row rebound to another user is not shown.
			ImageLoaderTool.display(holder.avatar, user.getAvatar(), R.drawable.avatar_default, "_tiny",new SimpleImageLoadingListener(){
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					holder.avatar.setImageResource(R.drawable.avatar_default);
				}
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				}
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					String avatarTag = (String) holder.avatar.getTag();
					if(TextUtils.equals(avatarTag, imageUri)){
						holder.avatar.setImageBitmap(loadedImage);
					}
				}
			});

		}
		
		setCommentRelateViews(holder, mStatus);
		 
		Area area = mStatus.getArea();
		if(area != null){
			holder.areaRl.setVisibility(View.VISIBLE);
			holder.areaStatusMark.setText(area.getName());
		}else{
			holder.areaRl.setVisibility(View.GONE);
		}
		
		List<String> tagList = mStatus.getTagList();
		if(tagList != null){
			holder.tvTag.setVisibility(View.VISIBLE);
			ViewTool.replayTextTag(context, holder.tvTag, tagList);
		}else{
			holder.tvTag.setVisibility(View.GONE);
		}
		
		// Dislike button: hidden when isBad is off; with isMeBad on it shows with the averse count
		// only if SysConfigTool allows counts; otherwise it shows only for a relstat of 0 or 2.
		if(isBad){
			if(isMeBad){
				if(SysConfigTool.isDisLikeCount()){
					holder.btnBadLayout.setVisibility(View.VISIBLE);
					holder.tvBadNum.setVisibility(View.VISIBLE);
					holder.tvBadNum.setText(""+mStatus.getAverses());
				}else{
					holder.btnBadLayout.setVisibility(View.GONE);
				}
				
			}else{
				// This branch hides the button when user is null, like the name and avatar code
				// above skips it.
				if(user != null && (user.getRelstat()==0 || user.getRelstat()==2)){
					holder.btnBadLayout.setVisibility(View.VISIBLE);
				}else{
					holder.btnBadLayout.setVisibility(View.GONE);
				}
			}
			
		}else{
			holder.btnBadLayout.setVisibility(View.GONE);
		}
		
		
	}
	
	// Padding is set again after the background change because setBackgroundResource can replace
	// padding with the drawable's own.
	private void zanToTrue(MyHolder holder){
		holder.btnZan.setImageResource(R.drawable.circle_like);
		holder.btnZanLayout.setBackgroundResource(R.drawable.bendi_button_gray_drak_selecter);
		holder.tvZanNum.setTextColor(context.getResources().getColor(R.color.bendi_white));
		
		int a = context.getResources().getDimensionPixelSize(R.dimen.padding_level7);
		holder.btnZanLayout.setPadding(a, 0, a, 0);
	}
	// Unpraised look, with the same padding reset as zanToTrue.
	private void zanToFalse(MyHolder holder){
		holder.btnZan.setImageResource(R.drawable.circle_unlike);
		holder.btnZanLayout.setBackgroundResource(R.drawable.bendi_button_gray_selecter);
		holder.tvZanNum.setTextColor(context.getResources().getColor(R.color.bendi_status_praise_tv));
		
		int a = context.getResources().getDimensionPixelSize(R.dimen.padding_level7);
		holder.btnZanLayout.setPadding(a, 0, a, 0);
	}
	
	// Loads the large photo: start clears the image and shows the spinner, failure shows the
	// refresh button, whose click calls this method again, and completion hides both. A bitmap
	// whose URI no longer matches the photo's tag belongs to a rebound row, so it is recycled
	// instead of shown.
	private void showPhoto(final MyHolder holder,final Status mStatus) {
		String picture = mStatus.getPicture();
		ImageLoaderTool.display(holder.photo, picture, R.drawable.bendi_gray_bg, "_large", new SimpleImageLoadingListener(){
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				holder.photo.setImageDrawable(null);
				holder.photoProgressBar.setVisibility(View.VISIBLE);
				holder.refresh.setVisibility(View.GONE);
			}
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				holder.photoProgressBar.setVisibility(View.GONE);
				holder.refresh.setVisibility(View.VISIBLE);
			}
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				holder.photoProgressBar.setVisibility(View.GONE);
				holder.refresh.setVisibility(View.GONE);
			}
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				holder.photoProgressBar.setVisibility(View.GONE);
				holder.refresh.setVisibility(View.GONE);
				Object obj = holder.photo.getTag();
				String photoImageUri = null;
				if(obj != null){
					photoImageUri = (String)obj;
				}
				if(TextUtils.equals(photoImageUri, imageUri)){
					holder.photo.setImageBitmap(loadedImage);
				}else {
					loadedImage.recycle();
				}
			}
		});
		
	}
	
	// The holder is not used; the reply arrives in the handler as STATUS_CONTENT.
	private void getContentAll(MyHolder holder, Status mStatus) {
		ProtocolManager.getStatusContent(handler, STATUS_CONTENT, mStatus.getId());
	}

	// Shared by all praise avatars; each avatar's tag holds its User, set in setPraiseRelateViews.
	// Failures starting the activity are caught and printed.
	View.OnClickListener headClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!CommonTool.isFastDoubleClick(800)) {
				User user = (User) v.getTag();
				try {
					Intent intent5 = new Intent("com.garretix.local.main.user_info");
					intent5.putExtra("user", user);
					context.startActivity(intent5);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	// Shows up to HEAD_NUM praising users; unused slots are INVISIBLE so the row keeps its
	// spacing. The total appears only when it exceeds HEAD_NUM: 12 praises with 9 users listed
	// gives 9 heads and the label "12", while 5 praises hides the label.
	private void setPraiseRelateViews(MyHolder holder,Status mStatus){
		List<User> praisesList = mStatus.getUserPraises();
		if (praisesList != null && praisesList.size() > 0) {
			holder.headLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < holder.imagHeads.length; i++) {
				if (i < praisesList.size()) {
					holder.imagHeads[i].setVisibility(View.VISIBLE);
					ImageLoaderTool.display(holder.imagHeads[i], praisesList.get(i).getAvatar(), R.drawable.avatar_default, "_tiny", null);
					holder.imagHeads[i].setTag(praisesList.get(i));
					holder.imagHeads[i].setOnClickListener(headClickListener);
				} else {
					holder.imagHeads[i].setVisibility(View.INVISIBLE);
				}
			}
			
			int count = mStatus.getPraises();
			if(count > HEAD_NUM){
				holder.tvHeadNum.setVisibility(View.VISIBLE);
				holder.tvHeadNum.setText(""+ mStatus.getPraises());
			}else{
				holder.tvHeadNum.setVisibility(View.INVISIBLE);
			}
		} else {
			holder.tvHeadNum.setVisibility(View.GONE);
			holder.headLayout.setVisibility(View.GONE);
		}
		
	}
	// Binds up to COMMENT_NUM comments; clicking one opens the detail screen with the comment's
	// user, falling back to its referuser when that is null.
	private void setCommentRelateViews(MyHolder holder,final Status mStatus){
		final List<StatusComment> commentlist = mStatus.getStatusComments();
		if (commentlist != null && commentlist.size() > 0) {
			holder.commentLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < holder.comments.length && i < commentlist.size(); i++) {
				final User mUser = commentlist.get(i).getReferuser();
				final User mRUser = commentlist.get(i).getUser();
				holder.comments[i].setVisibility(View.VISIBLE);
				ViewTool.bindCommentItemView(commentlist.get(i), context, holder.comments[i], new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (!CommonTool.isFastDoubleClick(800)) {
							User user =mRUser==null?mUser:mRUser;
							Intent intent = new Intent("com.garretix.me.status_detail");
							intent.putExtra("status", mStatus);
							intent.putExtra("tag", 200978);
							intent.putExtra("user", user);
							context.startActivity(intent);
						}
					}
				});
				// Links are added after the item text has been bound so they apply to the final
				// text.
				Linkify.addLinks(holder.comments[i], Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
			}

				String f = context.getResources().getString(R.string.full_length_comments);
				// More comments than slots shows the "all comments" button with the total.
				// Otherwise slots past the list are hidden: 2 comments with a total of 2 hides
				// slot 2.
				if (mStatus.getComments() > COMMENT_NUM) {
					holder.btnCommentAll.setVisibility(View.VISIBLE);
					holder.btnCommentAll .setText(String.format(f, mStatus.getComments()));
				} else {
					holder.btnCommentAll.setVisibility(View.GONE);
					for (int i = commentlist.size(); i < holder.comments.length; i++) {
						holder.comments[i].setVisibility(View.GONE);
					}
				}
				
		} else {
			holder.commentLayout.setVisibility(View.GONE);
			holder.btnCommentAll.setVisibility(View.GONE);
		}
	}
	
	// The request is sent and the removal animation starts at once without waiting for a reply;
	// the handler has no case for BAD_SUCCUSS, so the reply falls to default.
	private void differentialOperation(MyHolder holder,final Status mStatus, View contentView) {
			ProtocolManager.getStatusAversePost(handler, BAD_SUCCUSS,mStatus.getId());
			removeListItemAnimation(contentView, mStatusPosition, statusLists);
	}

	// Toggles praise locally and sends the matching request. Praising puts the current user first
	// and adds 1; a list that reaches 10 drops index 9, so 9 heads plus me gives me first and 8
	// others. Unpraising removes every entry with my uid and subtracts 1. The views are then
	// redrawn from the updated Status, which is returned.
	private Status performPraiseNote(MyHolder holder, Status mStatus) {
		int isPra;
		List<User> praisesL = mStatus.getUserPraises();
		if (praisesL == null) {
			praisesL = new ArrayList<User>();
		}
		int praises = mStatus.getPraises();
		
		if (mStatus.getPraised() == 0) {
			isPra = 1;
			zanToTrue(holder);
			ProtocolManager.getStatusPraisePost(handler, ZAN_POST_SUCCUSS, mStatus.getId());

			praisesL.add(0, myUser);
			praises++;
			if (praisesL.size() == 10) {
				praisesL.remove(9);
			}
		} else {
			zanToFalse(holder);
			ProtocolManager.getStatusPraiseDelete(handler, ZAN_DELETE_SUCCUSS, mStatus.getId());
			isPra = 0;
			praisesL = iteratorList(praisesL, myUser);
			praises--;
		}
		mStatus.setPraises(praises);
		mStatus.setUserPraises(praisesL);
		mStatus.setPraised(isPra);
		setPraiseRelateViews(holder, mStatus);
		return mStatus;

	}

	@SuppressWarnings("unused")
	private List<User> iteratorList(List<User> praisesList, final User user) {
		if(praisesList == null){
			praisesList = new ArrayList<User>();
		}
		Iterator<User> it = praisesList.iterator();
		if (!(praisesList == null || praisesList.size() == 0)) {
			List<User> listTwo = new ArrayList<User>();
			while (it.hasNext()) {
				User re = it.next();
				if (re.getUid().equals(user.getUid())) {
					listTwo.add(re);
				}
			}
			praisesList.removeAll(listTwo);
			listTwo.clear();
		}
		return praisesList;
	}

	// Row count is the backing list size.
	@Override
	public int getCount() {

		return statusLists.size();
	}

	@Override
	public Object getItem(int position) {

		return statusLists.get(position);
	}

	// Ids are the positions, so they change when rows are inserted or removed.
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	// Keeps the caller's list itself, or an empty one for null; callers must call
	// notifyDataSetChanged.
	public void setData(List<Status> statusLists){
		this.statusLists = statusLists==null?new ArrayList<Status>():statusLists;
	}
	// This and the methods below change the list without notifying; the caller refreshes.
	public void addData(List<Status> statusList) {
		statusLists.addAll(statusList);
	}
	
	public void addStartStatusItem(Status mStatus) {
		statusLists.add(0, mStatus);
	}
	
	public void addEndStatusItem(Status mStatus) {
		statusLists.add(mStatus);
	}

	public void deleteItem(int position) {
		statusLists.remove(position);
	}

	// View cache for one row, stored as the row view's tag; the arrays have HEAD_NUM and
	// COMMENT_NUM slots filled from consecutive ids.
	class MyHolder {
		CircleImageView avatar;
		TextView tvName;
		TextView tvTime;
		TextView tvDis;
		ImageView location_imageView;
		TextView tvContent;
		TextView btnAll;
		ImageView photo;
		ImageView ivAnim;
		TextView tvTag;
		ImageView btnZan;
		LinearLayout btnZanLayout;
		TextView tvZanNum;
		ImageView btnBad;
		LinearLayout btnBadLayout;
		TextView tvBadNum;
		LinearLayout btnComment;
		LinearLayout ll_more;
		LinearLayout headLayout;
		LinearLayout commentLayout;
		TextView tvHeadNum;
		TextView btnCommentAll;
		ImageView[] imagHeads = new ImageView[HEAD_NUM];
		TextView[] comments = new TextView[COMMENT_NUM];
		RelativeLayout areaRl;
		TextView areaStatusMark;
		ProgressBar photoProgressBar;
		ImageView refresh;
	}

	// Plays the removal animation on the row view, then removes the entry from the given list and
	// refreshes the adapter when it ends.
	private void removeListItemAnimation(final View rowView, final int positon, final List<Status> list) {
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.status_adapter_item_anim);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The position is captured when the animation starts. If the list changes before
				// the animation ends, a different row is removed. clearAnimation below ends the
				// set again from inside this call, so the listener is dropped first.
				animation.setAnimationListener(null);
				list.remove(positon);
				notifyDataSetChanged();
				rowView.clearAnimation();

			}
		});
		rowView.startAnimation(animation);
	}
	
	// Scans the visible positions for the status with the given id and rebinds the first matching
	// child view through getView.
	private void updateSingleRow(ListView listView,String id) {
		if (listView != null) {
			int start = listView.getFirstVisiblePosition();
			System.out.println("start:" + start);
			listView.getLastVisiblePosition();
			int j = listView.getLastVisiblePosition();
			for (int i = start; i <= j; i++) {
				if(TextUtils.equals(id,((Status) listView.getItemAtPosition(i)).getId())){
					System.out.println("i:" + i);
					View view = listView.getChildAt(i - start -1); 
					getView(i, view, listView);
					break;
				}
			}
		}
	}
}
