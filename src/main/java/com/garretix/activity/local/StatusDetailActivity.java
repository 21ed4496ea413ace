/*
 * Shows one status post with its photo, text, praise avatars and a paged comment list, and lets
 * the user praise, comment, reply, copy or delete comments and share. onCreate reads the status or
 * its id from the intent, init builds the list with the status as a header view, and getData
 * requests the detail and the comments with a page size of 32. Each ProtocolManager call reports
 * back through the single handler, and the message code chooses how the views are updated. The tag
 * field carries the composer mode between the intent, the click listeners and sendComment, and it
 * decides whose uid a new comment replies to. Praise toggles update the views at once, and the
 * server's counts then overwrite them.
 */
package com.garretix.activity.local;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretix.INDModules.share.UmengShare;
import com.garretix.INDModules.share.WeiboShare;
import com.garretix.R;
import com.garretix.activity.main.BaseActivity;
import com.garretix.adapter.StatusDetailCommnetAdapter;
import com.garretix.entity.Area;
import com.garretix.entity.Status;
import com.garretix.entity.StatusComment;
import com.garretix.entity.StatusComments;
import com.garretix.entity.StatusList;
import com.garretix.entity.StatusPraise;
import com.garretix.entity.User;
import com.garretix.protocol.ProtocolManager;
import com.garretix.tools.AmapLocationTool;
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
import com.garretix.view.FaceRelativeLayout;
import com.garretix.view.LongConfirmDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 说详情
 * **/
public class StatusDetailActivity extends BaseActivity implements DoubleClickListener.DoubleCallback {
	
	/**
	 * Message codes posted to handler by ProtocolManager calls and by delayed UI steps. Each one
	 * selects a branch in handleMessage, and any code not listed falls to the error branch.
	 */
	private static final int DETAILS_SUCCUSS = 69905;
	private static final int ZAN_POST_SUCCUSS = 69906;
	private static final int ZAN_DELETE_SUCCUSS = 69907;
	private static final int STATUS_DETAIL_COMMENT_SUCCUSS = 69908;
	private static final int ADD_STATUS_DETAIL_COMMENT_SUCCUSS = 69909;
	private static final int EDT0_SUCCUSS = 69910;
	private static final int EDT1_SUCCUSS = 69911;
	private static final int STATUS_CONTENT = 69912;
	private static final int SEND_COMMENT = 69913;
	private static final int DETELE_COMMENT = 69920;
	private static final int KEY_B = 69923;
	private static final int SHOW_FOLDE = 69924;
	
	/*评论最大输入字长*/
	public static final int MAX_COMMENT_COUNT = 200;
	
	private RelativeLayout areaRl;
	private TextView areaMark;
	/**
	 * Status being shown. Each detail reply replaces it, and praise and full-content replies edit
	 * it in place.
	 */
	private Status mStatus;
	private ImageButton back;
	/**
	 * Composer mode read by sendComment: 200977 posts a plain comment, 200978 and 200980 reply to
	 * intentUser, and 200979 replies to listItemUser. When sending, -1 (no intent extra) and
	 * 200981 are turned into 200977.
	 */
	private int tag;
	private int commentCount;
	/**
	 * Adapter index of the comment chosen in the long-click dialog, removed when DETELE_COMMENT
	 * arrives.
	 */
	private int position;
	private TextView senBtn;
	private EditText sendEdt;
	private CheckBox emotionBtn;
	private FaceRelativeLayout faceRelativeLayout;
	private TextView tvContent;
	private TextView btnAll;
	private CircleImageView avatar;
	private TextView tvName;
	private TextView tvTime;
	private TextView tvDis;
	private ImageView imageView1;
	private TextView tvTag;
	private ImageView photo;
	private ImageView refresh;
	private ProgressBar photoProgressBar;
	private TextView tvZanNum;
	private TextView tvHeadNum;
	private ImageView btnZan;
	/**
	 * Whether the current user has praised, as shown on screen. zanToTrue and zanToFalse flip it
	 * before the server replies.
	 */
	private boolean isZan = false;
	/**
	 * True when the status has nonzero coordinates; only then do the distance text and the pin
	 * open the map.
	 */
	private boolean isLocal = false;
	/**
	 * True while the content is folded to four lines, so the next btnAll click expands it.
	 */
	private boolean isAll = true;
	private User MyUser;
	private TextView btnLoadMore;
	private ProgressBar pbLoadMore;
	private RelativeLayout ltLoadMore;
	private LinearLayout ll_more;
	private LinearLayout btnComment;
	private LinearLayout btnZanLayout;
	private ImageView ivAnim;
	private List<StatusComment> commentLists;
	private User listItemUser;
	/**
	 * Set when the author's relstat is 5 or 6; it hides the composer and blocks praising.
	 */
	private boolean isBad;
	private LinearLayout sendLy;
	
	private UmengShare umengShare;
	private WeiboShare share;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView listView;
	private View headView;
	private StatusDetailCommnetAdapter commentAdapter;
	private StatusComments statusComments;
	private List<StatusComment> statusCommentList ;
	//头像
	private ImageView[] imagHeads=new ImageView[9];
	private double latitude;
	private double longitude;
	private String statusId;
	/**
	 * Id of the first comment in the last full page, sent as the cursor for the next load-more
	 * request. It is reset to empty for a fresh load.
	 */
	private String startId;
	/**
	 * User passed in the intent. Its name fills the reply hint, and its uid is the reply target
	 * for tags 200978 and 200980.
	 */
	private User intentUser;
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Nothing is updated while context is null.
			if(context == null) return;
			// Every reply ends the pull-to-refresh spinner, whichever request it answers.
			mPullToRefreshListView.onRefreshComplete();
			switch (msg.what) {
			case DETAILS_SUCCUSS:
				mStatus = (Status) msg.obj;
				if(mStatus != null) {
					setViewData(mStatus);
				}
				break;
			case ZAN_POST_SUCCUSS:
				StatusPraise statusPraise = (StatusPraise) msg.obj;
				if(statusPraise != null) {
					// The server count and praiser list replace the optimistic values set in
					// performPraiseNote.
					zanToTrue();
					mStatus.setPraises(statusPraise.getPraisecount());
					mStatus.setUserPraises(statusPraise.getPraises());
					mStatus.setPraised(1);
					setPraiseRelateViews(mStatus.getUserPraises(), statusPraise.getPraisecount());
				}
				break;
			case ZAN_DELETE_SUCCUSS:
				StatusPraise statusPraise1 = (StatusPraise) msg.obj;
				if(statusPraise1 != null) {
					mStatus.setPraises(statusPraise1.getPraisecount());
					mStatus.setUserPraises(statusPraise1.getPraises());
					mStatus.setPraised(0);
					setPraiseRelateViews(mStatus.getUserPraises(), statusPraise1.getPraisecount());
				}
				break;
			case STATUS_DETAIL_COMMENT_SUCCUSS:
				statusComments = (StatusComments) msg.obj;
				if (statusComments!= null) {
					statusCommentList = statusComments.getStatusCommmets();
					// An empty first page leaves the adapter untouched, so comments carried by the
					// intent's status stay shown.
					if(statusCommentList != null && statusCommentList.size() >= 1 ){
						commentCount = statusComments.getCount();
						commentAdapter.setDate(statusCommentList);
						commentAdapter.notifyDataSetChanged();
						// Pages hold up to 32 comments, and the load-more row shows only when the
						// total exceeds 32 and this page is full. For example, a count of 50 with
						// 32 returned shows it, while a count of 30 hides it. The first item's id
						// becomes the cursor for the next page.
						if(commentCount > 32 && statusCommentList.size() >= 32){
							ltLoadMore.setVisibility(View.VISIBLE);
							btnLoadMore.setVisibility(View.VISIBLE);
							pbLoadMore.setVisibility(View.GONE);
							startId=statusCommentList.get(0).getId();
						}else{
							ltLoadMore.setVisibility(View.GONE);
						}
					}
				}
				break;
			case ADD_STATUS_DETAIL_COMMENT_SUCCUSS:
				statusComments = (StatusComments) msg.obj;
				if (statusComments != null) {
					commentCount = statusComments.getCount();
					statusCommentList = statusComments.getStatusCommmets();
					// Older pages are appended through addList, and the same 32-per-page rule
					// decides whether more remain.
					commentAdapter.addList(statusCommentList);
					commentAdapter.notifyDataSetChanged();
					if (commentCount > 32 && statusCommentList.size() == 32) {
						ltLoadMore.setVisibility(View.VISIBLE);
						btnLoadMore.setVisibility(View.VISIBLE);
						pbLoadMore.setVisibility(View.GONE);
						startId = statusCommentList.get(0).getId();
					} else {
						ltLoadMore.setVisibility(View.GONE);
					}
				}
				break;
			case EDT0_SUCCUSS:
				// Posted with a delay from init so the composer gets focus after layout.
				// Always-scroll keeps the newest rows in view.
				ViewTool.edtFocusable(sendEdt);
				listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				break;
			case EDT1_SUCCUSS:
				ViewTool.edtFocusable(sendEdt);
				// Reply entry mode: the hint names the intent user after focusing.
				sendEdt.setHint(context.getResources().getString(R.string.reply)
						+ intentUser.getName());
				listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				break;
			// Reply to getContentAll: replaces the truncated summary with the full text and
			// rebinds it with emoticons.
			case STATUS_CONTENT:
				@SuppressWarnings("unchecked")
				HashMap<String, String> statusContent = (HashMap<String, String>) msg.obj;
				if(statusContent != null ){
					String cotent = statusContent.get("content");
					if(!TextUtils.isEmpty(cotent)){
						mStatus.setSummary(cotent);
						FaceConversionTool.bindEmotionText(context, cotent,tvContent );
					}
				}
				break;
			case SEND_COMMENT:
				StatusComment sComment = (StatusComment) msg.obj;
				if(sComment != null) {
					// After a successful send the composer returns to plain-comment mode, so the
					// next send does not reply to the previous target.
					tag=200977;
					commentAdapter.addListItem(sComment);
					commentAdapter.notifyDataSetChanged();
					listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					hideInput();
				}
				break;
			// Posted 64 ms after the content is bound so the TextView has laid out and
			// getLineCount reflects the text. More than four lines folds it and shows the
			// full-text button.
			case SHOW_FOLDE:
				btnAll.setVisibility(View.GONE);
				if (tvContent.getLineCount() > 4) {
					btnAll.setVisibility(View.VISIBLE);
					tvContent.setMaxLines(4);
					btnAll.setText(context.getResources().getString(R.string.full_text));
					isAll = true;
				}
				break;
			case KEY_B:
				ViewTool.edtFocusable(sendEdt);
				break;
			case DETELE_COMMENT:
				// Removes the row at the index saved by the long-click handler.
				commentAdapter.delete(position);
				commentAdapter.notifyDataSetChanged();
				break;
			// These two codes are not declared here; umengShare receives this handler in setInit.
			// 200981 closes the screen, and 200982 sets the author's relstat to 4.
			case 200981:
				finish();
				break;
			case 200982:
				mStatus.getUser().setRelstat(4);
				break;
			// Any other code is treated as an error: the load-more row is hidden and obj is passed
			// as a String to processError.
			default:
				ltLoadMore.setVisibility(View.GONE);
				processError(msg.what, (String) msg.obj);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.status_detail_activity);
		// context must be set before init and the share helpers, which all use it.
		context = this;
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		back = (ImageButton) findViewById(R.id.title_image_left);
		back.setOnClickListener(this);
		MyUser = SysConfigTool.getUser();
		// A full Status in the intent is shown at once. Otherwise only its id is known, and the
		// header fills in when the detail reply arrives.
		mStatus = (Status) getIntent().getSerializableExtra("status");
		if(mStatus != null){
			statusId = mStatus.getId();
		}else{
			statusId = getIntent().getStringExtra("statusid");
		}
		tag = getIntent().getIntExtra("tag", -1);
		intentUser = (User) getIntent().getSerializableExtra("user");
		// The device position, when available, is sent with the detail request; otherwise both
		// coordinates stay 0.
		if (AmapLocationTool.location != null) {
			latitude = AmapLocationTool.location.getLatitude();
			longitude = AmapLocationTool.location.getLongitude();
		}
		umengShare = new UmengShare(context);
		share = new WeiboShare(context);
		init();
		
		// When the activity is recreated, the intent is re-tagged with the share SDK action and
		// passed to its response handler.
		if (savedInstanceState != null) {
			getIntent().setAction("com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY");
			share.getWeiboShareAPI().handleWeiboResponse(getIntent(), share);
		}
	}

	@Override
	public void onClick(View v) {
		// Clicks within 800 ms of a previous one are ignored for all these views.
		if (CommonTool.isFastDoubleClick(800L)) return;
		switch (v.getId()) {
		case R.id.title_image_left:
			finish();
			break;
		case R.id.tvName:
			Intent intentName = new Intent("com.garretix.local.main.user_info");
			intentName.putExtra("user", mStatus.getUser());
			context.startActivity(intentName);
			break;
		case R.id.avatar:
			Intent intentAvatar = new Intent("com.garretix.local.main.user_info");
			intentAvatar.putExtra("user", mStatus.getUser());
			context.startActivity(intentAvatar);
			break;
		// The distance text and the pin open the map with a one-item StatusList, and only for
		// statuses with coordinates.
		case R.id.tvDis:
			if (isLocal) {
				StatusList list = new StatusList();
				List<Status> statusList = new ArrayList<Status>();
				statusList.add(mStatus);
				list.setStatusList(statusList);
				Intent intentMap = new Intent("com.garretix.main.map_scence");
				intentMap.putExtra("statuslist", list);
				context.startActivity(intentMap);
			}
			break;
		case R.id.imageView1:
			if (isLocal) {
				StatusList list = new StatusList();
				List<Status> statusList = new ArrayList<Status>();
				statusList.add(mStatus);
				list.setStatusList(statusList);
				Intent intentMap = new Intent("com.garretix.main.map_scence");
				intentMap.putExtra("statuslist", list);
				context.startActivity(intentMap);
			}
			break;
		// Toggles the fold state. Expanding a summary of exactly 300 characters also requests the
		// full content, which arrives as STATUS_CONTENT; a limit of 500 lines lets the expanded
		// text show fully.
		case R.id.btnAll:
			if (!isAll) {
				isAll = true;
				// UI
				tvContent.setMaxLines(4);
				FaceConversionTool.bindEmotionText(context, mStatus.getSummary()
						.trim(), tvContent);
				tvContent.setMovementMethod(new CustomLinkMovementMethod(null));
				btnAll.setText(context.getResources().getString(R.string.full_text));
			} else {
				if (mStatus.getSummary().length() == 300) {
					getContentAll(mStatus);
				}
				// UI
				tvContent.setMaxLines(500);
				btnAll.setText(context.getResources().getString(R.string.retract));
				isAll = false;
			}
			break;
		case R.id.status_detail_mark_ry:
			Intent intentArea = new Intent("com.garretix.area.area_detail");
			intentArea.putExtra("area", mStatus.getArea());
			context.startActivity(intentArea);
			break;
		case R.id.status_detail_refresh:
			showPhoto(mStatus);
			break;
		case R.id.btnZanLayout:
			// Praise is blocked while isBad is set.
			if(!isBad){
				performPraiseNote();
			}
			break;
		case R.id.btnComment:
			// Resets the composer to a plain comment on the status.
			tag = 200977;
			sendEdt.setHint("");
			ViewTool.edtFocusable(sendEdt);
			listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			break;
		case R.id.ll_more:
			umengShare.setInit(mStatus, share, handler, photo, avatar);
			umengShare.showMorePopupWindow(v);
			break;
		case R.id.tvHeadNum:
			Intent intent = new Intent("com.garretix.local.status.detail.praises");
			intent.putExtra("statusid", statusId);
			startActivity(intent);
			break;
		case R.id.ltLoadMore:
			// Disables auto-scroll so appended older comments do not move the list to the bottom,
			// then requests the next page from startId.
			listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
			btnLoadMore.setVisibility(View.GONE);
			pbLoadMore.setVisibility(View.VISIBLE);
			ProtocolManager.getStatusComments(handler, ADD_STATUS_DETAIL_COMMENT_SUCCUSS,statusId, startId,32);
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the list with headView as its header, fills it from any status in the intent,
	 * requests fresh data and applies the entry mode in tag. initHeaderView must run before the
	 * tag block, which uses sendEdt.
	 */
	private void init() {
		mPullToRefreshListView = (PullToRefreshListView)findViewById(R.id.status_detail_pulltorefreshlistview);
		mPullToRefreshListView.setPullToRefreshOverScrollEnabled(false);
		listView = (ListView)mPullToRefreshListView.getRefreshableView();
		headView = LayoutInflater.from(context).inflate(R.layout.local_status_detail_header,null,false);
		listView.addHeaderView(headView);
		commentAdapter = new StatusDetailCommnetAdapter(context);
		listView.setAdapter(commentAdapter);
		initHeaderView();
		//加载数据
		if(mStatus != null) {
			setViewData(mStatus);
			getData();
		}else{
			getData();
		}
	
		//评论
		if(tag == 200977) {
			handler.sendEmptyMessageDelayed(EDT0_SUCCUSS, 500);
		}else if(tag == 200978) {
			handler.sendEmptyMessageDelayed(EDT1_SUCCUSS, 500);
		}else if(tag == 200980){
			sendEdt.setHint(context.getResources().getString(R.string.reply) + intentUser.getName());
			handler.sendEmptyMessageDelayed(EDT0_SUCCUSS, 500);
		}else if(tag == 200981){
			listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		}
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				ProtocolManager.getStatusDetail(handler, DETAILS_SUCCUSS, statusId,
						latitude, longitude);
				// A refresh restarts comments from the first page.
				startId="";
				ProtocolManager.getStatusComments(handler,STATUS_DETAIL_COMMENT_SUCCUSS,statusId, startId,32);
			}
		});
		sendLy = (LinearLayout) findViewById(R.id.status_detail_sender);
		
	}

	/**
	 * Binds the composer views from the activity layout and the status views from headView, then
	 * wires the listeners. It also shows any comments carried by the intent's status.
	 */
	public void initHeaderView() {
		emotionBtn = (CheckBox) findViewById(R.id.emotionBtn);
		sendEdt = (EditText) findViewById(R.id.content);
		senBtn = (TextView) findViewById(R.id.send);
		faceRelativeLayout = (FaceRelativeLayout) findViewById(R.id.face_rl);
		faceRelativeLayout.setEditText(sendEdt);
		faceRelativeLayout.setInputFaceView(emotionBtn);
		avatar = (CircleImageView) headView.findViewById(R.id.avatar);
		tvName = (TextView) headView.findViewById(R.id.tvName);
		tvTime = (TextView) headView.findViewById(R.id.tvTime);
		tvDis = (TextView) headView.findViewById(R.id.tvDis);
		imageView1 = (ImageView) headView.findViewById(R.id.imageView1);
		tvContent = (TextView) headView.findViewById(R.id.tvContent);
		tvTag = (TextView) headView.findViewById(R.id.status_detail_tag_tv);
		btnAll = (TextView) headView.findViewById(R.id.btnAll);
		photo = (ImageView) headView.findViewById(R.id.photo1);
		// The photo is square: width and height are both SysConfigTool.screenWith.
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(SysConfigTool.screenWith, SysConfigTool.screenWith);  
		photo.setLayoutParams(param);
		photoProgressBar = (ProgressBar) headView.findViewById(R.id.status_detail_progress);
		refresh = (ImageView) headView.findViewById(R.id.status_detail_refresh);
		ivAnim = (ImageView) headView.findViewById(R.id.ivAnim);
		btnZanLayout = (LinearLayout) headView.findViewById(R.id.btnZanLayout);
		btnZan = (ImageView) headView.findViewById(R.id.btnZan);
		tvZanNum = (TextView) headView.findViewById(R.id.tvZanNum);
		btnComment = (LinearLayout) headView.findViewById(R.id.btnComment);
		tvHeadNum = (TextView) headView.findViewById(R.id.tvHeadNum);
		ll_more = (LinearLayout) headView.findViewById(R.id.ll_more);
		ltLoadMore = (RelativeLayout) headView.findViewById(R.id.ltLoadMore);
		btnLoadMore = (TextView) headView.findViewById(R.id.btnLoadMore);
		pbLoadMore = (ProgressBar) headView.findViewById(R.id.pbLoadMore);
		//头像ImageView初始化
		int baseId = R.id.ivHead0;
		// The loop assumes the nine avatar ids follow R.id.ivHead0 in sequence. Each side is
		// windowWidth / 14, capped at dip2px(38); a 1080-pixel window gives 77, which is kept
		// unless the cap is smaller.
		for (int i = 0; i < 9; i++) {
			int id=baseId+i;
			imagHeads[i] = (ImageView) headView.findViewById(id);
			
			//动态计算图片的宽高
			final int windowWidth = DeviceTool.getWindowWidth();
			int itemWidth = windowWidth / 14;
			if (itemWidth > CommonTool.dip2px(context, 38)) {
				itemWidth = CommonTool.dip2px(context, 38);
			}
			imagHeads[i].getLayoutParams().width = itemWidth;
			imagHeads[i].getLayoutParams().height = itemWidth;
		}
			
		ltLoadMore.setVisibility(View.GONE);
		pbLoadMore.setVisibility(View.GONE);
		// Double taps on the photo reach onDoubleTab through DoubleClickListener.
		photo.setOnTouchListener(new DoubleClickListener(this));
		refresh.setOnClickListener(this);
		avatar.setOnClickListener(this);
		tvName.setOnClickListener(this);
		tvContent.setOnLongClickListener(mOnLongClickListener);
		ltLoadMore.setOnClickListener(this);
		btnZanLayout.setOnClickListener(this);
		tvHeadNum.setOnClickListener(this);
		ll_more.setOnClickListener(this);
		btnAll.setOnClickListener(this);
		imageView1.setOnClickListener(this);
		tvDis.setOnClickListener(this);
		btnComment.setOnClickListener(this);
		sendEdt.addTextChangedListener(textWatcher);
		sendEdt.setMaxEms(300);
		senBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendComment();
			}
		});
		
		// Send starts disabled; textWatcher enables it once the text length is in range.
		senBtn.setClickable(false);
		senBtn.setBackgroundResource(R.drawable.selector_roundbutton_gray);
		// Tapping the header leaves reply mode and hides the input through
		// ViewTool.edtFocusableHide.
		headView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tag=200977;
				ViewTool.edtFocusableHide(sendEdt);
			}
		});
		if(mStatus != null){
			commentLists = mStatus.getStatusComments();
			commentAdapter.setDate(commentLists);
			commentAdapter.notifyDataSetChanged();
		}
		// Adapter rows report taps and long presses through these callbacks.
		commentAdapter.setOnclickLinstener(myClick);
		commentAdapter.setLongOnclickLinstener(myLongClick);
		
		//area
		areaRl = (RelativeLayout) headView.findViewById(R.id.status_detail_mark_ry);
		areaMark = (TextView) headView.findViewById(R.id.status_detail_mark_tv);
		areaRl.setOnClickListener(this);
		
		// Long-pressing the photo opens the long-press variant of the share menu.
		photo.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				umengShare.setInit(mStatus, share, handler, photo, avatar);
				umengShare.showLongMorePopupWindow(v);
				return true;
			}
		});
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		// Both requests report to handler: DETAILS_SUCCUSS for the status and
		// STATUS_DETAIL_COMMENT_SUCCUSS for the first comment page.
		ProtocolManager.getStatusDetail(handler, DETAILS_SUCCUSS, statusId,
				latitude, longitude);
		startId="";
		ProtocolManager.getStatusComments(handler,STATUS_DETAIL_COMMENT_SUCCUSS, statusId,startId,32);
	}


	/**
	 * 显示主布局
	 */
	private void setViewData(Status mStatus) {
		//user
		User user = mStatus.getUser();
		// Everything below is skipped when the status has no user, so such a status leaves the
		// header as it was.
		if(user!= null){
			//avatar
			ImageLoaderTool.display(avatar, user.getAvatar(),R.drawable.avatar_default,"_tiny",null);
			//name
			tvName.setText(user.getName());
			//time
			long created = mStatus.getCreatedTime();
			String time = DateTool.statusDetailDate(created);
			tvTime.setText(time);
			//distance
			double distance = mStatus.getDistance();
			tvDis.setText(CommonTool.toDistance(distance));
			// These locals hold the status coordinates and shadow the device coordinate fields. A
			// zero in either one marks the status as not local.
			double latitude = mStatus.getLatitude();
			double longitude = mStatus.getLongitude();
			if(latitude != 0 && longitude != 0){
				imageView1.setImageResource(R.drawable.icon_poi);
				tvDis.setTextColor(getResources().getColor(R.color.bendi_blue_text));
				isLocal = true;
			}else{
				imageView1.setImageResource(R.drawable.icon_poi_dis);
				tvDis.setTextColor(getResources().getColor(R.color.bendi_gray_text_light));
				isLocal = false;
			}
			//content
			String content = mStatus.getSummary();
			if(!TextUtils.isEmpty(content)){
				tvContent.setVisibility(View.VISIBLE);
				FaceConversionTool.bindEmotionText(context, content.trim(), tvContent);
				tvContent.setMovementMethod(new CustomLinkMovementMethod(null));
				// SHOW_FOLDE decides the folding after layout.
				handler.sendEmptyMessageDelayed(SHOW_FOLDE,64);
			}else{
				tvContent.setVisibility(View.GONE);
			}
			
			//photo
			showPhoto(mStatus);
			
			
			// Praises
			int praised = mStatus.getPraised();
			// Only praised == 1 counts as praised.
			if(praised == 1) {
				zanToTrue();
			}else {
				zanToFalse();	
			}
			
			//head
			setPraiseRelateViews(mStatus.getUserPraises(), mStatus.getPraises());
			
			//area
			Area area = mStatus.getArea();
			if(area != null){
				areaRl.setVisibility(View.VISIBLE);
				areaMark.setText(area.getName());
			}else{
				areaRl.setVisibility(View.GONE);
			}
			//tag
			List<String> tagList = mStatus.getTagList();
			if(tagList != null){
				tvTag.setVisibility(View.VISIBLE);
				ViewTool.replayTextTag(context, tvTag, tagList);
			}else {
				tvTag.setVisibility(View.GONE);
			}
			//bad
			if(user.getRelstat() == 5 || user.getRelstat() == 6){
				sendLy.setVisibility(View.GONE);
				isBad = true;
			}else{
				isBad = false;
			}
		}
	}

	/**
	 * Loads the status picture at its large size. The spinner shows while loading and the refresh
	 * icon shows after a failure; tapping the refresh icon calls this again.
	 */
	private void showPhoto(Status mStatus){
		String picture = mStatus.getPicture();
		ImageLoaderTool.display(photo, picture,R.drawable.bendi_gray_bg,"_large",new SimpleImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				photo.setImageDrawable(null);
				photoProgressBar.setVisibility(View.VISIBLE);
				refresh.setVisibility(View.GONE);
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				photoProgressBar.setVisibility(View.GONE);
				refresh.setVisibility(View.VISIBLE);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				photoProgressBar.setVisibility(View.GONE);
				refresh.setVisibility(View.GONE);
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
				photoProgressBar.setVisibility(View.GONE);
				refresh.setVisibility(View.GONE);
				// The bitmap is shown only when the photo's tag equals the loaded URI; otherwise
				// it is recycled.
				Object obj = photo.getTag();
				if (obj == null) {
					obj = null;
				} else {
					obj = (String) obj;
				}
				if(TextUtils.equals((CharSequence) obj, imageUri)){
					photo.setImageBitmap(loadedImage);	
				}else{
					loadedImage.recycle();
				}
			}
		});
	}
	
	/**
	 * Marks the praise button as liked. The padding is reapplied because changing the background
	 * can replace the view's padding.
	 */
	private void zanToTrue() {
		isZan  = true;
		btnZan.setImageResource(R.drawable.circle_like);
		btnZanLayout.setBackgroundResource(R.drawable.bendi_button_gray_drak_selecter);
		tvZanNum.setTextColor(context.getResources().getColor(R.color.bendi_white));
		int padding = context.getResources().getDimensionPixelSize(R.dimen.padding_level7);
		btnZanLayout.setPadding(padding, 0, padding, 0);
	}
	
	private void zanToFalse() {
		isZan  = false;
		btnZan.setImageResource(R.drawable.circle_unlike);
		btnZanLayout.setBackgroundResource(R.drawable.bendi_button_gray_selecter);
		tvZanNum.setTextColor(context.getResources().getColor(R.color.bendi_status_praise_tv));
		int padding = context.getResources().getDimensionPixelSize(R.dimen.padding_level7);
		btnZanLayout.setPadding(padding, 0, padding, 0);
	}
	
	/**
	 * Shows up to nine praiser avatars, each tagged with its User for headClickListener, and hides
	 * unused slots. The total shows only when it is 9 or more; for example, three praisers with
	 * count 3 fill slots 0 to 2, hide 3 to 8 and hide the number.
	 */
	private void setPraiseRelateViews(List<User> praisesList, int praises) {
		if( praisesList != null && praisesList.size() > 0 ){
			headView.findViewById(R.id.headLayout).setVisibility(View.VISIBLE);
			int i;
			for (i = 0; i < praisesList.size(); i++) {
				if (i > 8) {// 最多显示9个头像
					break;
				}
				imagHeads[i].setOnClickListener(headClickListener);
				imagHeads[i].setVisibility(View.VISIBLE);
				ImageLoaderTool.display(imagHeads[i], praisesList.get(i).getAvatar(),R.drawable.avatar_default,"_tiny",null);
				imagHeads[i].setTag(praisesList.get(i));
			}
			
			if(praises >= 9){
				tvHeadNum.setVisibility(View.VISIBLE);
				tvHeadNum.setText(""+praises);
			}else{
				tvHeadNum.setVisibility(View.INVISIBLE);
			}
			// Starts past the filled slots, so with nine or more praisers it does nothing.
			for (int k = praisesList.size(); k < imagHeads.length; k++) {
				imagHeads[k].setVisibility(View.INVISIBLE);
			}
		}else{
			// With no praisers, both the avatar row and the number are hidden.
			tvHeadNum.setVisibility(View.GONE);
			headView.findViewById(R.id.headLayout).setVisibility(View.GONE);
		}
	}

	/**
	 * 双击Photo赞
	 */
	@Override
	public void onDoubleTab(MotionEvent event) {
		// Unless isBad is set, the animation plays. It praises only when not yet praised, so a
		// double tap does not unpraise.
		if(isBad) return;
		ViewTool.zanAddAnim(ivAnim);
		if(!isZan){
			performPraiseNote();
		}
	}

	/**
	 * 赞功能
	 */
	private void performPraiseNote() {
		
		// The UI changes before the reply arrives. Praising prepends the current user and shows
		// count + 1, and the ZAN_POST_SUCCUSS reply then applies the server values. Unpraising
		// removes every entry with the user's uid and shows count - 1.
		if (!isZan) {// 赞，数量+1，自己的头像加到最前
			
			ProtocolManager.getStatusPraisePost(handler, ZAN_POST_SUCCUSS, mStatus.getId());
			zanToTrue();
			List<User> praisesL = mStatus.getUserPraises();
			//如果是空
			if(praisesL == null) {
				praisesL = new ArrayList<User>();
			}
			praisesL.add(0, MyUser);
			setPraiseRelateViews(praisesL, mStatus.getPraises() + 1);

		} else {// 取消赞，数量-1，移除自己的头像
			zanToFalse();
			ProtocolManager.getStatusPraiseDelete(handler,ZAN_DELETE_SUCCUSS,mStatus.getId());
			isZan = false;
			setPraiseRelateViews(iteratorList(mStatus.getUserPraises(), MyUser),mStatus.getPraises() - 1);
		}
	}
	
	
	/**
	 * Returns the list with every user whose uid equals user's removed; a null list becomes a new
	 * empty list. Matches are gathered first and removed afterwards, since removing from the list
	 * while iterating it would throw ConcurrentModificationException.
	 */
	private List<User> iteratorList(List<User> praisesList, User user){
		if(praisesList == null){
			praisesList = new ArrayList<User>();
		}
		Iterator<User> it = praisesList.iterator();
		if (praisesList != null && praisesList.size() != 0) {
			List<User> listTwo = new ArrayList<User>();
			while (it.hasNext()) {
				User re = it.next();
				if (re.getUid().equals(user.getUid())) {
					listTwo.add(re);
				}
			}
			praisesList.removeAll(listTwo);
		}
		return praisesList;
	}
	
	
	
	/**
	 * 赞(头像)
	 */
	View.OnClickListener headClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(CommonTool.isFastDoubleClick(800L)) return;
			// The tag is the User stored on the avatar by setPraiseRelateViews, and its profile is
			// opened.
			User user = (User) v.getTag(); 
			try {
				Intent intent = new Intent("com.garretix.local.main.user_info");
				intent.putExtra("user", user);
				context.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	//===============评论==============
	TextWatcher textWatcher = new TextWatcher() {
		// onTextChanged sets this when the last edit inserted characters, so deleting back to an
		// '@' does not open the picker.
		private boolean isInput=false;
		private int editStart;
		private int editEnd;
		private boolean isTos;

		public void onTextChanged(CharSequence s, int start, int before, int count) {
			isInput = count > 0 ? true : false;
		}
		
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}
		
		public void afterTextChanged(Editable s) {
			editStart = sendEdt.getSelectionStart();
			editEnd = sendEdt.getSelectionEnd();
			String etstring = sendEdt.getText().toString().trim();
			// Send is enabled only while the trimmed text passes StringTool.confirmStrLength with
			// bounds 1 and MAX_COMMENT_COUNT.
			boolean isLength = StringTool.confirmStrLength(etstring,1,MAX_COMMENT_COUNT);
			if(isLength) {
				senBtn.setClickable(true);
				senBtn.setBackgroundResource(R.drawable.selector_roundbutton_green);
			}else {
				senBtn.setClickable(false);
				senBtn.setBackgroundResource(R.drawable.selector_roundbutton_gray);
			}
			if (s != null) {
				if(!TextUtils.isEmpty(etstring)) {
					if(editStart > 0) {
						// With no selection, editStart equals editEnd, so this is the single
						// character before the cursor. Typing '@' opens the person picker with
						// request code ZAN_POST_SUCCUSS.
						if(s.toString().subSequence(editStart -1, editEnd).equals("@")) {
							if(isInput){
								Intent intentPerson = new Intent("com.garretix.new_status.remind_person");
								startActivityForResult(intentPerson, ZAN_POST_SUCCUSS);
							}
						}
					}
				}
			}
		}
	};
	
	/**
	 * 获取第一条说具体内容
	 * @param mStatus
	 */
	private void getContentAll(Status mStatus){
		ProtocolManager.getStatusContent(handler,STATUS_CONTENT, mStatus.getId());
	}
	
	private void sendComment(){
		// Line breaks become spaces before sending, and an empty result shows a toast instead.
		String comment = sendEdt.getText().toString().trim();
		comment = StringTool.replaceLineToSpace(comment);
		if(!TextUtils.isEmpty(comment)){
			// Input is cleared before the request; the sent comment is added when SEND_COMMENT
			// returns it.
			sendEdt.setText("");
			sendEdt.setHint("");
			// No mode from the intent, or the scroll-only mode 200981, sends as a plain comment.
			if(tag == -1){
				tag = 200977;
			}else if(tag == 200981){
				tag = 200977;
			}
			// Reply modes pass the target's uid and a plain comment passes null. Other tag values
			// send nothing.
			if (tag == 200978 || tag == 200980) {
				ProtocolManager.getStatusComment(handler,SEND_COMMENT,statusId,intentUser.getUid(),comment);
			} else if (tag == 200977) {
				ProtocolManager.getStatusComment(handler,SEND_COMMENT,statusId,null,comment);
			}else if (tag == 200979) {
				ProtocolManager.getStatusComment(handler,SEND_COMMENT,statusId,listItemUser.getUid(),comment);
			}
		}else{
			CommonTool.showToast(context,context.getResources().getString(R.string.no_say));
		}
	}

	/**
	 * Reply callback: onClick uses the comment last stored through setStatusComment and switches
	 * to mode 200979 with that comment's author as the target.
	 */
	MyClick myClick = new MyClick() {
		private int index;
		private StatusComment statusComment;
		@Override
		public void onClick(View v) {//此事件作为回复某个人
			tag=200979;
			StatusComment mStatusComment = statusComment;
			User user = mStatusComment.getUser();
			sendEdt.setHint(context.getResources().getString(R.string.reply) +  user.getName());
			listItemUser = user;
			ViewTool.edtFocusable(sendEdt);
		}
		@Override
		public void setIndex(int index) {
			this.index = index;
		}
		@Override
		public int getIndex() {
			return index;
		}
		@Override
		public StatusComment getStatusComment() {
			return statusComment;
		}
		@Override
		public void setStatusComment(StatusComment statusComment) {
			this.statusComment = statusComment;
		}

	};

	MyLongClick myLongClick = new MyLongClick() {
		private int index;
		private StatusComment statusComment;



		@Override
		public void onClick(View v) {
			// Saves the index for DETELE_COMMENT, which removes that row after the server
			// confirms.
			position = getIndex();
			final StatusComment mStatusComment = statusComment;
			final User user = mStatusComment.getUser();
			// Dialog type 1118482 is used when the current user wrote the status or this comment,
			// and 1118481 otherwise. The dialog offers copy and delete.
			int Type;
			// 自己发的说，可以删除自己和别人的回复
			if (mStatus.getUser().getUid().equals(MyUser.getUid()))
				Type = 1118482;
			else if (user.getUid().equals(MyUser.getUid()))
				Type = 1118482;
			else
				// 别人的说可以删除自己的回复，不能删除别人的
				Type = 1118481;
			LongConfirmDialog.show(context, Type, context.getResources()
					.getString(R.string.cope), context.getResources().getString(
							R.string.delete), new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// 复制
									if (CommonTool.isFastDoubleClick(800L))
										return;
									LongConfirmDialog.dismiss(context);
									ViewTool.copeText(context, mStatusComment.getContent());
								}
							},
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// 删除
									if (CommonTool.isFastDoubleClick(800L))
										return;
									LongConfirmDialog.dismiss(context);
									// Deletion is sent by comment id, and the row is removed only
									// when the reply arrives.
									ProtocolManager.getStatusCommentDelete(handler, 
											DETELE_COMMENT, statusId, mStatusComment.getId());
								}
							});
		}

		@Override
		public int getIndex() {
			return index;
		}

		@Override
		public void setIndex(int index) {
			this.index = index;
		}

		@Override
		public StatusComment getStatusComment() {
			return statusComment;
		}

		@Override
		public void setStatusComment(StatusComment statusComment) {
		this.statusComment = statusComment;
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back closes the emoticon panel when it is open instead of going through super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0&& faceRelativeLayout.getVisibility() == View.VISIBLE) {
			faceRelativeLayout.setVisibility(View.GONE);
		} else
			handled = super.onKeyDown(keyCode, event);
		return handled;
	}
	
	/**
	 *软键盘隐藏
	 */
	private void hideInput(){
		// Closes the emoticon panel if it is shown; otherwise closes the soft keyboard.
		if (faceRelativeLayout.getVisibility() == View.VISIBLE) {
			faceRelativeLayout.setVisibility(View.GONE);
		} else {
			CommonTool.hideSoftInput(sendEdt);
		}
	}
	
	/**
	 * onLongClick
	 */
	View.OnLongClickListener mOnLongClickListener = new View.OnLongClickListener() {

		@Override
		public boolean onLongClick(View v) {
			// A long press on the content offers to copy the summary, using dialog type 1118481.
			LongConfirmDialog.show(context, 1118481, context.getResources().getString(
					R.string.cope), context.getResources().getString(
							R.string.delete), new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// 复制
									if (CommonTool.isFastDoubleClick(800L))
										return;
									LongConfirmDialog.dismiss(context);
                                    ViewTool.copeText(context, mStatus.getSummary());
								}
							},
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// 删除
									if (CommonTool.isFastDoubleClick(800L))
										return;
								}
							});

			return false;
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Picker result from the '@' trigger: the chosen name plus a space is inserted, and KEY_B
		// refocuses the composer.
		case ZAN_POST_SUCCUSS:
			if (data != null) {
				String nameResult = data.getStringExtra("name");
				ViewTool.insertToET(nameResult + " ", sendEdt);
				handler.sendEmptyMessage(KEY_B);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		//接收微博请求
		if(share.getWeiboShareAPI() != null){
			share.getWeiboShareAPI().handleWeiboResponse(intent, share);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * The implementation keeps one index and one comment, so whichever row last called the setters
	 * decides what onClick acts on.
	 */
	public interface MyLongClick {
		int getIndex();

		StatusComment getStatusComment();

		void onClick(View view);

		void setIndex(int index);

		void setStatusComment(StatusComment statusComment);
	}

	/**
	 * Same shape as MyLongClick, used for taps that start a reply to a comment's author.
	 */
	public interface MyClick {
		int getIndex();

		StatusComment getStatusComment();

		void onClick(View view);

		void setIndex(int index);

		void setStatusComment(StatusComment statusComment);
	}
}
