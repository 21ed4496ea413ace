/*
 * Shows the comments of one status and lets the user post, reply to, copy and delete them. The
 * status object, or only its id, plus an initial reply mode and target user come from the
 * launching intent. The list starts with comments carried by the status, then requests the first
 * 20 from the server. ProtocolManager answers every request by sending a message to uiHandler,
 * whose codes decide whether the list is replaced, extended, added to or trimmed. The fields
 * replyMode, replyUser and replyToUser are set by the intent, comment taps and sends, and decide
 * which user a new comment targets. lastCommentId carries the paging position between a refresh
 * and the following load-more requests.
 */
package com.garretix.activity.local;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.activity.main.BaseActivity;
import com.garretix.adapter.CommentAdapter;
import com.garretix.entity.Status;
import com.garretix.entity.StatusComment;
import com.garretix.entity.StatusComments;
import com.garretix.entity.User;
import com.garretix.protocol.ProtocolManager;
import com.garretix.tools.AmapLocationTool;
import com.garretix.tools.CommonTool;
import com.garretix.tools.StringTool;
import com.garretix.tools.SysConfigTool;
import com.garretix.tools.ViewTool;
import com.garretix.view.LongConfirmDialog;
import com.garretix.view.FaceRelativeLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class MomentCommentsActivity extends BaseActivity {

	/***顶部导航区域***/

	private ImageButton leftButton;

	/***主要区域***/

	private PullToRefreshListView refreshListView;

	private ListView listView;

	private View headerView;

	private CommentAdapter commentAdapter;

	private TextView sendButton;

	private LinearLayout senderLayout;

	private EditText contentEdit;

	/**加载更多的区域**********************/

	private RelativeLayout loadMoreLayout;

	private TextView loadMoreText;

	private ProgressBar loadMoreProgress;

	/***键盘控制******************************/

	private CheckBox emotionCheckBox;

	private FaceRelativeLayout faceLayout;

	/**页面的Handler*************************/

	private Handler uiHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {

			if(context != null){

				refreshListView.onRefreshComplete();

				switch (msg.what) {

				case REFRESH_COMMENT_LIST:
					commentsResponse = (StatusComments) msg.obj;
					if (commentsResponse != null) {

						commentList = commentsResponse.getStatusCommmets();

						// An empty or missing page leaves the current list and load-more state
						// untouched.
						if (commentList != null && commentList.size() >= 1) {

							totalCount = commentsResponse.getCount();
							//将刷新的评论列表显示在界面
							commentAdapter.setComments(commentList);
							commentAdapter.notifyDataSetChanged();

							//当前总的数量超过20条，并且返回的数量超过20条时
							if (totalCount > 20 && commentList.size() >= 20) {
								loadMoreLayout.setVisibility(View.VISIBLE);
								loadMoreText.setVisibility(View.VISIBLE);
								loadMoreProgress.setVisibility(View.GONE);

								//刷新成功后，重置分段加载的标记
								lastCommentId = commentList.get(0).getId();

							} else {
								loadMoreLayout.setVisibility(View.GONE);
							}

						}
					}
					break;

				case LOAD_MORE_COMMENT_LIST:
					commentsResponse = (StatusComments) msg.obj;
					if (commentsResponse != null) {
						totalCount = commentsResponse.getCount();

						commentList = commentsResponse.getStatusCommmets();
						commentAdapter.appendComments(commentList);
						commentAdapter.notifyDataSetChanged();

						//总数超过20条且本次返回20条时显示加载更多
						if (totalCount > 20 && commentList.size() == 20) {
							loadMoreLayout.setVisibility(View.VISIBLE);
							loadMoreText.setVisibility(View.VISIBLE);
							loadMoreProgress.setVisibility(View.GONE);

							//刷新成功后，重置分段加载的标记
							lastCommentId = commentList.get(0).getId();

						} else {
							loadMoreLayout.setVisibility(View.GONE);
						}
					}

					break;

				case NEW_STATUS_COMMENT:
					StatusComment statusComment = (StatusComment) msg.obj;
					if (statusComment != null) {
						//回复标记
						replyMode = REPLY_MODE_GENERAL;

						commentAdapter.addComment(statusComment);
						commentAdapter.notifyDataSetChanged();

						// Always-scroll mode makes the list jump to the bottom, where the new
						// comment was added.
						listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

						hideFacePanel();

					}

					break;

				//删除评论
				case DELETE_COMMENT:

					// Uses the position captured when the long-press dialog opened, not a position
					// sent back by the server.
					commentAdapter.removeComment(deletePosition);
					commentAdapter.notifyDataSetChanged();

					break;

				case SHOW_SOFT_KEYBOARD:
					ViewTool.edtFocusable(contentEdit);
					break;

				case SHOW_SOFT_INPUT:
					ViewTool.edtFocusable(contentEdit);
					listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					break;

				case REPLY_STATUS_COMMENT:
					ViewTool.edtFocusable(contentEdit);
					contentEdit.setHint(context.getResources().getString(R.string.reply) + replyToUser.getName());
					listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
					break;

				case FORWARD:
					finish();
					break;

				default:
					loadMoreLayout.setVisibility(View.GONE);
					processError(msg.what, (String) msg.obj);
					break;

				}
			}
		}

	};

	/**当前位置**********************************/
	private double latitude; //纬度
	private double longitude; //经度

	private StatusComments commentsResponse;

	/**
	 * Holds the most recent page received, not the whole list shown, which lives in
	 * commentAdapter.
	 */
	private List<StatusComment> commentList;

	/**
	 * Comments embedded in the status passed by the intent, shown before the network page arrives.
	 */
	private List<StatusComment> statusComments;

	private User currentUser; //当前用户

	private User replyUser; //被评论的用户

	private User replyToUser; //回复用户

	private Status status;

	private String statusId;

	private int totalCount; //总的评论数量

	//分段加载的标记
	private String lastCommentId;

	/**消息与请求码*****************************/

	private static final int REQUEST_FOR_REMIND = 69906;

	/**
	 * Message codes given to ProtocolManager calls or posted locally; uiHandler switches on them.
	 */
	private static final int REFRESH_COMMENT_LIST = 69908;

	private static final int LOAD_MORE_COMMENT_LIST = 69909;

	private static final int SHOW_SOFT_INPUT = 69910;

	private static final int REPLY_STATUS_COMMENT = 69911;

	private static final int NEW_STATUS_COMMENT = 69913;

	private static final int DELETE_COMMENT = 69920;

	private static final int SHOW_SOFT_KEYBOARD = 69923;

	private static final int FORWARD = 200981;

	/**回复模式*****************************/

	private static final int REPLY_MODE_GENERAL = 200977;

	private static final int REPLY_MODE_DOCTOR = 200978;

	private static final int REPLY_MODE_REPLY = 200979;

	private static final int REPLY_MODE_DOCTOR_REPLY = 200980;

	private static final int REPLY_MODE_OWNER = 200981;

	private int replyMode;

	//当前所删除评论的位置
	private int deletePosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.status_comments_activity);

		//**不弹出键盘*****************************/

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		//**顶部左侧导航区域*****************************/

		leftButton = (ImageButton)findViewById(R.id.title_image_left);

		// The activity itself handles clicks on the back button and the load-more header,
		// dispatched by view id in onClick.
		leftButton.setOnClickListener(this);

		currentUser = SysConfigTool.getUser();

		//获取动态
		status = (Status) getIntent().getSerializableExtra("status");

		if (status != null) {

			// A full status wins over a bare "statusid" extra; either way statusId is what every
			// request uses.
			statusId = status.getId();

		} else {

			//获取动态id
			statusId = getIntent().getStringExtra("statusid");
		}

		//从评论图标进入标记
		replyMode = getIntent().getIntExtra("tag", -1);

		//获取回复用户
		replyToUser = (User)getIntent().getSerializableExtra("user");

		//获取当前经纬度
		if (AmapLocationTool.location != null) {
			latitude = AmapLocationTool.location.getLatitude();
			longitude = AmapLocationTool.location.getLongitude();
		}

		initListView();

	}

	@Override
	public void onClick(View v) {

		// Clicks are acted on only when CommonTool.isFastDoubleClick(800) returns false.
		if (!CommonTool.isFastDoubleClick(800)) {

			switch (v.getId()) {

			case R.id.title_image_left:
				finish();
				break;

			//点击评论按钮
			case R.id.btnComment:
				replyMode = REPLY_MODE_GENERAL;
				contentEdit.setHint("");
				ViewTool.edtFocusable(contentEdit);
				listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
				break;

			case R.id.ltLoadMore:
				// Disabling transcript mode keeps the list from jumping to the bottom when the
				// older page is appended.
				listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				loadMoreText.setVisibility(View.GONE);
				loadMoreProgress.setVisibility(View.VISIBLE);

				// Continues from lastCommentId, which the last full page set to its first
				// comment's id, asking for 20 more.
				ProtocolManager.getStatusComments(uiHandler, LOAD_MORE_COMMENT_LIST, statusId, lastCommentId,
						20);
				break;

			}
		}
	}

	/**
	 * listview获取评论数据
	 */
	private void initListView() {
		refreshListView = (PullToRefreshListView) findViewById(R.id.status_detail_pulltorefreshlistview);
		refreshListView.setPullToRefreshOverScrollEnabled(false);
		// setDetail(true) is the PullToRefresh fork's detail mode; the served library has none.

		listView = refreshListView.getRefreshableView();
		// The header holds the load-more views and is added before setAdapter, since older Android
		// releases reject headers added after an adapter is set.
		headerView = LayoutInflater.from(context).inflate(R.layout.status_comments_header, null);
		listView.addHeaderView(headerView);

		commentAdapter = new CommentAdapter(context);
		listView.setAdapter(commentAdapter);

		senderLayout = (LinearLayout) findViewById(R.id.status_detail_sender);

		//视图初始化
		initViews();

		if (status != null) {
			updateSenderVisibility(status);

			loadComments();
		} else {
			loadComments();
		}

		// The keyboard or reply hint is applied 500 ms after setup, through uiHandler, rather than
		// during onCreate.
		if (replyMode == REPLY_MODE_GENERAL) {
			uiHandler.sendEmptyMessageDelayed(SHOW_SOFT_INPUT, 500);
		} else if (replyMode == REPLY_MODE_DOCTOR) {
			uiHandler.sendEmptyMessageDelayed(REPLY_STATUS_COMMENT, 500);
		} else if (replyMode == REPLY_MODE_DOCTOR_REPLY) {
			// The reply hint is set immediately here, and replyToUser must be present in the
			// intent for this mode.
			contentEdit.setHint(context.getResources().getString(R.string.reply) + replyToUser.getName());
			uiHandler.sendEmptyMessageDelayed(SHOW_SOFT_INPUT, 500);
		} else if (replyMode == REPLY_MODE_OWNER) {
			listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		}

		refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Resets the paging marker exactly as loadComments does, so a pull always reloads
				// the newest 20.
				lastCommentId = "";
				ProtocolManager.getStatusComments(uiHandler, REFRESH_COMMENT_LIST, statusId, lastCommentId, 20);
			}

		});
	}

	/**
	 * 评论视图初始化
	 */
	public void initViews() {

		//**list第一个view的面板**************************************************************************************************/

		emotionCheckBox = (CheckBox) findViewById(R.id.emotionBtn);
		contentEdit = (EditText) findViewById(R.id.content);
		sendButton = (TextView) findViewById(R.id.send);

		faceLayout = (FaceRelativeLayout) findViewById(R.id.face_rl);
		faceLayout.setEditText(contentEdit);
		faceLayout.setInputFaceView(emotionCheckBox);

		//**加载更多区域**************************************************************************************************/

		loadMoreLayout = (RelativeLayout) headerView.findViewById(R.id.ltLoadMore);
		loadMoreText = (TextView) headerView.findViewById(R.id.btnLoadMore);
		loadMoreProgress = (ProgressBar) headerView.findViewById(R.id.pbLoadMore);

		loadMoreLayout.setVisibility(View.GONE);
		loadMoreProgress.setVisibility(View.GONE);

		//**加载更多区域***************************************************************************************************/

		loadMoreLayout.setOnClickListener(this);

		//**键盘显示***************************************************************************************************/

		contentEdit.addTextChangedListener(textWatcher);

		contentEdit.setOnFocusChangeListener(focusListener);

		// setMaxEms limits the field's width in ems; the text length rule lives in textWatcher.
		contentEdit.setMaxEms(300);

		sendButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendComment();
			}

		});

		// The send button starts disabled and gray until textWatcher sees acceptable text.
		sendButton.setClickable(false);

		sendButton.setBackgroundResource(R.drawable.selector_roundbutton_gray);

		//**显示评论的内容列表****************************************************************************************************/

		if (status != null) {
			statusComments = status.getStatusComments();

			//将评论显示在界面
			commentAdapter.setComments(statusComments);
			commentAdapter.notifyDataSetChanged();
		}

		//**点击评论用户操作***************************************************************************************************************/

		commentAdapter.setCommentClickListener(commentClickListener);

		//**长按弹出对话框******************************************************************************************************************/

		commentAdapter.setCommentActionListener(commentActionListener);

	}

	/**
	 * 初始化时加载评论（总是从第1条开始）
	 */
	private void loadComments() {
		// Shares the refresh path and message code with pull-to-refresh, so the first load also
		// decides the load-more link.
		lastCommentId = "";

		ProtocolManager.getStatusComments(uiHandler, REFRESH_COMMENT_LIST, statusId, lastCommentId, 20);
	}

	private void updateSenderVisibility(Status status) {
		User user = status.getUser();

		if (user != null) {

			// The input bar is hidden when the status owner's relstat is 5 or 6 and shown for any
			// other value; a status without a user leaves it as laid out.
			if (user != null
					&& (user.getRelstat() == 5 || user.getRelstat() == 6))
				senderLayout.setVisibility(View.GONE);
			else
				senderLayout.setVisibility(View.VISIBLE);

		}

	}

	/**
	 * 发送评论
	 */
	private void sendComment() {
		String message = contentEdit.getText().toString().trim();

		// The trimmed text is passed through StringTool.replaceLineToSpace before the emptiness
		// check and the send.
		message = StringTool.replaceLineToSpace(message);

		if (!TextUtils.isEmpty(message)) {

			contentEdit.setText("");

			contentEdit.setHint("");

			//重置回复状态
			if (replyMode == -1) {
				replyMode = REPLY_MODE_GENERAL;
			}
			else if (replyMode == REPLY_MODE_OWNER) {
				replyMode = REPLY_MODE_GENERAL;
			}

			if (replyMode == REPLY_MODE_DOCTOR || replyMode == REPLY_MODE_DOCTOR_REPLY) {
				// Both doctor modes target replyToUser from the intent, REPLY_MODE_REPLY targets
				// the commenter tapped last, and a plain comment passes null.
				ProtocolManager.getStatusComment(uiHandler, NEW_STATUS_COMMENT, statusId,
						replyToUser.getUid(), message);
			}
			else if (replyMode == REPLY_MODE_GENERAL) {
				ProtocolManager.getStatusComment(uiHandler, NEW_STATUS_COMMENT, statusId, null, message);
			}
			else if(replyMode == REPLY_MODE_REPLY) {
				ProtocolManager.getStatusComment(uiHandler, NEW_STATUS_COMMENT, statusId, replyUser.getUid(), message);
			}
		} else {
			CommonTool.showToast(context, context.getResources().getString(R.string.no_say));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a first, non-repeated back press while the emoji panel is open is intercepted; it
		// just closes the panel.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) && faceLayout.getVisibility()==View.VISIBLE) {
			faceLayout.setVisibility(View.GONE);
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 隐藏表情面板或软键盘
	 */
	private void hideFacePanel() {
		// Closes whichever is open: the emoji panel if visible, otherwise the soft keyboard.
		if (faceLayout.getVisibility() == View.VISIBLE) {
			faceLayout.setVisibility(View.GONE);
		} else {
			CommonTool.hideSoftInput(contentEdit);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_FOR_REMIND:
				if(data != null) {
					String remindName = data.getStringExtra("name");
					// The picked name is inserted with a trailing space, and the keyboard is
					// reopened through uiHandler.
					ViewTool.insertToET(remindName + " ", contentEdit);
					//显示软键盘
					uiHandler.sendEmptyMessage(SHOW_SOFT_KEYBOARD);
				}
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);


	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void finish() {
		super.finish();
		
	}

	//***************************************************************************statusDetail*************************************************************************************************/


	TextWatcher textWatcher = new TextWatcher() {

		private int selectionStart;

		private int selectionEnd;

		private boolean textAdded = false;

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			// Records whether this edit inserted characters, so deleting back to an "@" does not
			// open the picker.
			textAdded = count > 0;
		}

		@Override
		public void afterTextChanged(Editable s) {

			//得到光标开始和结束位置
			selectionStart = contentEdit.getSelectionStart();
			selectionEnd = contentEdit.getSelectionEnd();

			String str = contentEdit.getText().toString().trim();
			// Send is enabled only for trimmed text that StringTool.confirmStrLength accepts between
			// 1 and 200.
			if (StringTool.confirmStrLength(str, 1, 200)) {
				sendButton.setClickable(true);
				sendButton.setBackgroundResource(R.drawable.selector_roundbutton_green);
			} else {
				sendButton.setClickable(false);
				sendButton.setBackgroundResource(R.drawable.selector_roundbutton_gray);
			}

			if (s != null && !TextUtils.isEmpty(str)) {

				if (selectionStart > 0) {
					String tempStr = s.toString();
					// Reads the character just before the cursor. For example, typing "hi @"
					// leaves the cursor at 4, and subSequence(3, 4) is "@". With a selected range
					// the substring is longer, so it never matches.
					String subStr = tempStr.subSequence(selectionStart- 1,selectionEnd) .toString();
					if (subStr.equals("@")&&textAdded){
						// The chosen name comes back through onActivityResult with
						// REQUEST_FOR_REMIND.
						Intent remindIntent = new Intent("com.garretix.new_status.remind_person");
						startActivityForResult(remindIntent, REQUEST_FOR_REMIND);
					}
				}
			}
		}
	};


	View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			if (hasFocus) {
				// A current user with a null or empty phone is sent to the permission screen, and
				// focus is dropped so typing cannot start.
				if (SysConfigTool.getUser().getPhone() == null || TextUtils.isEmpty(SysConfigTool.getUser().getPhone())) {
					Intent intent = new Intent("com.garretix.main.permission");
					context.startActivity(intent);

					//取消焦点
					contentEdit.clearFocus();
				}
			}
		}

	};

	/**
	 * The adapter hands over the tapped comment through setComment, and onUserClick uses the value
	 * last set.
	 */
	CommentAdapter.CommentClickListener commentClickListener = new CommentAdapter.CommentClickListener(){

		private StatusComment comment;

		@SuppressWarnings("unused")
		private int position;

		@Override
		public void onUserClick(View view) {

			// Without a phone number the same permission screen opens instead of starting a reply.
			if (SysConfigTool.getUser().getPhone() == null || TextUtils.isEmpty(SysConfigTool.getUser().getPhone())) {
				Intent intent = new Intent("com.garretix.main.permission");
				context.startActivity(intent);
			}

			else {
				//回复标记
				replyMode = REPLY_MODE_REPLY;

				User temUser = comment.getUser();

				contentEdit.setHint(context.getResources().getString(R.string.reply) + temUser.getName());

				// Stored for sendComment, which sends REPLY_MODE_REPLY comments to this user's
				// uid.
				replyUser = temUser;

				ViewTool.edtFocusable(contentEdit);
			}

		}

		@Override
		public void setPosition(int position) {
			this.position = position;
		}

		@Override
		public void setComment(StatusComment statusComment) {
			this.comment = statusComment;
		}

	};

	/**
	 * 长按评论
	 */
	CommentAdapter.CommentActionListener commentActionListener = new CommentAdapter.CommentActionListener(){

		private StatusComment comment;

		private int position;

		@Override
		public void showActionDialog(View view) {

			// Captured now because the delete response arrives later through uiHandler and needs
			// to know which row to remove.
			deletePosition = getPosition();

			final StatusComment selected = comment;
			User user = selected.getUser();

			int type;

			// 对话框类型取决于当前用户是否为动态或评论的发布者
			if ((status == null || !status.getUser().getUid().equals(currentUser.getUid())) && !user.getUid().equals(currentUser.getUid())) {
				type = 1118481;
			}
			else {
				type = 1118482;
			}

			LongConfirmDialog.show(context, type, context.getResources().getString(R.string.cope),
					context.getResources().getString(R.string.delete), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!CommonTool.isFastDoubleClick(800)) {
								//复制评论内容
								LongConfirmDialog.dismiss(context);

								// Copies the text of the comment captured when the dialog opened,
								// even if setComment is called again meanwhile.
								ViewTool.copeText(context, selected.getContent());
							}
						}
					}, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!CommonTool.isFastDoubleClick(800)) {
								LongConfirmDialog.dismiss(context);

								//删除评论
								ProtocolManager.getStatusCommentDelete(uiHandler, DELETE_COMMENT, statusId, selected.getId());
							}
						}
					});
		}

		@Override
		public void setPosition(int position) {
			this.position = position;
		}

		@Override
		public void setComment(StatusComment statusComment) {
			this.comment = statusComment;
		}

		public int getPosition() {
			return position;
		}

	};
	/**
	 * 用户头像点击操作事件
	 */
	View.OnClickListener userClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			if (!CommonTool.isFastDoubleClick(800)) {

				//获取用户的信息
				User user = (User) view.getTag();

				try {

					Intent intent = new Intent("com.garretix.local.main.user_info");
					intent.putExtra("user", user);
					context.startActivity(intent);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	};
}
