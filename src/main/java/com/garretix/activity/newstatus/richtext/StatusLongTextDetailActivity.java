/*
 * Shows one long-form post and its comments. It fetches the post's details, HTML body and first
 * comment page through ProtocolManager, and renders them in a header view above a comment list.
 * Every reply comes back to the single handler, which dispatches on msg.what and updates fields
 * that the click handlers also read, such as status, praised and statusComments. Most buttons stay
 * inert until the detail reply has set status. Comments are typed in a bottom input bar that swaps
 * with the action bar as the keyboard or emoji panel appears, and they go to a chosen comment's
 * author when replyUser is set.
 */
package com.garretix.activity.newstatus.richtext;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.INDModules.share.UmengShare;
import com.garretix.INDModules.share.WeiboShare;
import com.garretix.activity.local.StatusDetailActivity;
import com.garretix.activity.main.BaseActivity;
import com.garretix.adapter.CommentAdapter;
import com.garretix.entity.Status;
import com.garretix.entity.StatusComment;
import com.garretix.entity.StatusComments;
import com.garretix.entity.StatusList;
import com.garretix.entity.StatusPraise;
import com.garretix.entity.User;
import com.garretix.protocol.ProtocolManager;
import com.garretix.service.FollowApi;
import com.garretix.tools.AmapLocationTool;
import com.garretix.tools.CommonTool;
import com.garretix.tools.DateTool;
import com.garretix.tools.ImageLoaderTool;
import com.garretix.tools.OnKeyboardVisibilityTool;
import com.garretix.tools.StringTool;
import com.garretix.tools.SysConfigTool;
import com.garretix.tools.ViewTool;
import com.garretix.view.LongConfirmDialog;
import com.garretix.view.FaceRelativeLayout;
import com.garretix.view.StatusMenuPopup;
import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

//长文章详情页
public class StatusLongTextDetailActivity extends BaseActivity {
    /**
     * Read from SysConfigTool in initData; its uid is compared with post and comment authors in
     * showActionDialog.
     */
    private User currentUser = null;
    private String statusId;
    /**
     * Stays null until the detail reply arrives; onClick uses that to ignore most buttons before
     * then.
     */
    private Status status;
    /**
     * Last comment page received. Its count is adjusted locally after a send or delete, and both
     * comment count texts show it.
     */
    private StatusComments statusComments;
    private List<StatusComment> statusCommentList;
    private List<StatusComment> comments;
    private CommentAdapter commentAdapter;
    /**
     * Mirrors the server's praise flag for the current user; it changes only when a praise reply
     * reports success.
     */
    private boolean praised = false;
    /**
     * Set while a praise or unpraise request is in flight, so further taps are dropped until the
     * reply clears it.
     */
    private boolean praisePending = false;
    /**
     * Set in showStatus when both post coordinates are nonzero; it gates the jump to the map
     * screen.
     */
    private boolean hasLocation;
    /**
     * Device position sent with the detail request. Both stay 0.0 when no location is known.
     */
    private double latitude;
    private double longitude;
    /**
     * Paging cursor for comments; it is reset to the empty string for the first page.
     */
    private String lastCommentId;
    private View headerView;

    private PullToRefreshListView pullListView;
    private ListView listView;
    private ImageView praiseButton;
    private TextView praiseCountText;
    private TextView topCommentCountText;
    private ImageView commentButton;
    private ImageView shareButton;
    private ImageView otherButton;
    private ImageView backButton;
    private CheckBox emotionCheckBox;
    private EditText contentEdit;
    private TextView sendButton;
    private FaceRelativeLayout faceLayout;
    private View sendersView;
    private SimpleDraweeView photoImage;
    private SimpleDraweeView avatarImage;
    private TextView titleText;

    private TextView userNameText;
    private TextView timeText;
    private TextView readCountText;
    private TextView topReadCountText;
    private TextView distanceText;
    private TextView followText;
    private TextView headerCommentCountText;
    private TextView headerPraiseCountText;
    private TextView moreCommentsText;
    private TextView reportText;
    private View commentHeader;
    private WebView detailWebView;
    private ImageView locationIcon;
    private UmengShare shareManager;
    private StatusMenuPopup otherMenu;
    private WeiboShare shareHelper;
    /**
     * Null means a new comment goes to the post itself. onUserClick sets it to a comment's author,
     * and the comment button clears it again.
     */
    private User replyUser;
    /**
     * Row index copied from commentMenuListener when its dialog opens, and read later when the
     * delete reply removes that row.
     */
    private int pendingPosition;
    private View distanceLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.status_detail_longtext_activity);
        shareManager = new UmengShare(context);
        otherMenu = new StatusMenuPopup(context);
        shareHelper = new WeiboShare(context);
        // Views must be found before listeners are attached, and initData runs last because it
        // sets the adapter and starts requests whose replies touch those views.
        initViews();
        initListeners();
        initData();
    }

    private void initViews() {
        pullListView = (PullToRefreshListView) findViewById(R.id.status_detail_pulltorefreshlistview);
        // Over-scroll and pull modes are off, so the list only scrolls. The handler still calls
        // onRefreshComplete on every message.
        pullListView.setPullToRefreshOverScrollEnabled(false);
        // setDetail(true) is the PullToRefresh fork's detail mode; the served library has none.
        pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView = (ListView) pullListView.getRefreshableView();

        praiseButton = (ImageView) findViewById(R.id.btnPaise);
        praiseCountText = (TextView) findViewById(R.id.praise_count_text);
        topCommentCountText = (TextView) findViewById(R.id.comment_count_text);
        commentButton = (ImageView) findViewById(R.id.btnComment);
        shareButton = (ImageView) findViewById(R.id.btnShare);
        otherButton = (ImageView) findViewById(R.id.btnOther);
        backButton = (ImageView) findViewById(R.id.title_image_left);
        emotionCheckBox = (CheckBox) findViewById(R.id.emotionBtn);
        contentEdit = (EditText) findViewById(R.id.content);
        sendButton = (TextView) findViewById(R.id.send);
        faceLayout = (FaceRelativeLayout) findViewById(R.id.face_rl);
        faceLayout.setEditText(contentEdit);
        faceLayout.setInputFaceView(emotionCheckBox);
        sendersView = findViewById(R.id.status_detail_senders);
        sendersView.setVisibility(View.GONE);
        initHeaderView();
        // The header is added here, before initData calls setAdapter, because older platform
        // versions of ListView reject headers added after an adapter is set.
        listView.addHeaderView(headerView);
        // Showing the keyboard swaps the action bar for the input bar. Hiding it restores the
        // action bar only when the emoji panel is closed, so moving from the keyboard to emojis
        // keeps the input bar up.
        OnKeyboardVisibilityTool.setKeyboardListener(context, new OnKeyboardVisibilityTool.OnKeyboardVisibilityListener() {
            @Override
            public void onVisibilityChanged(boolean show) {
                if (show) {
                    findViewById(R.id.opeLayout).setVisibility(View.GONE);
                    sendersView.setVisibility(View.VISIBLE);
                } else {
                    if (faceLayout.getVisibility() != View.VISIBLE) {
                        findViewById(R.id.opeLayout).setVisibility(View.VISIBLE);
                        sendersView.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private void initHeaderView() {
        // Inflated with no parent, so it is attached only through addHeaderView. Every header
        // lookup below goes through headerView rather than the activity.
        headerView = LayoutInflater.from(this).inflate(R.layout.status_detail_longtext_header, null, false);
        photoImage = (SimpleDraweeView) headerView.findViewById(R.id.photo);
        titleText = (TextView) headerView.findViewById(R.id.status_title);
        avatarImage = (SimpleDraweeView) headerView.findViewById(R.id.avatar);
        userNameText = (TextView) headerView.findViewById(R.id.tvName);
        timeText = (TextView) headerView.findViewById(R.id.tvTime);
        distanceText = (TextView) headerView.findViewById(R.id.tvDis);
        locationIcon = (ImageView) headerView.findViewById(R.id.location_imageView);
        followText = (TextView) headerView.findViewById(R.id.tvFollow);
        detailWebView = (WebView) headerView.findViewById(R.id.detail_html);
        headerCommentCountText = (TextView) headerView.findViewById(R.id.comment_count);
        moreCommentsText = (TextView) headerView.findViewById(R.id.tvMoreComments);
        distanceLayout = headerView.findViewById(R.id.distance_layout);
        topReadCountText = (TextView) headerView.findViewById(R.id.top_read_count);
        readCountText = (TextView) headerView.findViewById(R.id.read_count);
        headerPraiseCountText = (TextView) headerView.findViewById(R.id.tv_praise_count);
        reportText = (TextView) headerView.findViewById(R.id.report);
        commentHeader = headerView.findViewById(R.id.comment_header);
    }

    private void initListeners() {
        // The activity itself is the shared click listener, and onClick tells these views apart by
        // id.
        praiseButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        praiseCountText.setOnClickListener(this);
        topCommentCountText.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        otherButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        avatarImage.setOnClickListener(this);
        userNameText.setOnClickListener(this);
        timeText.setOnClickListener(this);
        followText.setOnClickListener(this);
        distanceLayout.setOnClickListener(this);
        moreCommentsText.setOnClickListener(this);
        reportText.setOnClickListener(this);

        contentEdit.addTextChangedListener(inputWatcher);
        contentEdit.setOnFocusChangeListener(focusListener);
        contentEdit.setMaxEms(300);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment(replyUser);
                faceLayout.hideInputView();
            }
        });
        // Send starts disabled and gray; inputWatcher enables it once the text is valid.
        sendButton.setClickable(false);
        sendButton.setBackgroundResource(R.drawable.selector_roundbutton_gray);
    }

    private void initData() {
        // The adapter is wired to the reply and long-press listeners before any comment reply can
        // arrive.
        commentAdapter = new CommentAdapter(context, comments);
        commentAdapter.setCommentClickListener(replyListener);
        commentAdapter.setCommentActionListener(commentMenuListener);
        listView.setAdapter(commentAdapter);

        // The post id comes from the "statusid" extra and is passed unchanged into all three
        // requests.
        statusId = getIntent().getStringExtra("statusid");
        currentUser = SysConfigTool.getUser();
        // Reads the shared static location. When it is null, the coordinates keep their 0.0
        // defaults.
        if (AmapLocationTool.location != null) {
            latitude = AmapLocationTool.location.getLatitude();
            longitude = AmapLocationTool.location.getLongitude();
        }

        WebSettings settings = detailWebView.getSettings();
        // LOAD_CACHE_ELSE_NETWORK uses cached resources even when they are stale and goes to the
        // network only when nothing is cached.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setDefaultTextEncodingName("UTF-8");
        loadData();
    }

    private void showStatus(Status status) {
        User status_user;
        String time_string;
        status_user = status.getUser();
        // A post without a user returns early, so praise state, counts and photo are also left
        // unset.
        if (status_user == null) {
            return;
        }
        ImageLoaderTool.display(avatarImage, status_user.getAvatar(), R.drawable.avatar_default, "_tiny", null);
        titleText.setText(status.getSummary());
        userNameText.setText(status_user.getName());
        int relStat = status_user.getRelstat();
        // The follow link is visible only for relstat 0 or 2; any other value hides it.
        if (relStat == 0 || relStat == 2) {
            followText.setVisibility(View.VISIBLE);
        } else {
            followText.setVisibility(View.GONE);
        }

        time_string = DateTool.groupSettingDate(status.getCreatedTime());
        timeText.setText(time_string);
        // Praise, comment and view counts each fill both the action bar and the header copies.
        praiseCountText.setText(status.getPraises() + "");
        headerCommentCountText.setText(status.getComments() + "");
        topCommentCountText.setText(status.getComments() + "");
        topReadCountText.setText(status.getViews() + "");
        readCountText.setText(status.getViews() + "");
        headerPraiseCountText.setText(status.getPraises() + "");

        double distancedouble = status.getDistance();
        String distanceString = CommonTool.toDistance(distancedouble);
        distanceText.setText(distanceString);
        double latitude = status.getLatitude();
        double longitude = status.getLongitude();

        // A value of exactly 0 on either axis counts as no location, so a post at latitude 0 and
        // longitude 30 gets the gray icon and no map jump.
        if (latitude != 0 && longitude != 0) {
            locationIcon.setImageResource(R.drawable.icon_poi);
            distanceText.setTextColor(getResources().getColor(R.color.bendi_blue_text));
            hasLocation = true;
        } else {
            locationIcon.setImageResource(R.drawable.icon_poi_dis);
            distanceText.setTextColor(getResources().getColor(R.color.bendi_gray_text_light));
            hasLocation = false;
        }

        // Only a server value of 1 counts as praised. updatePraiseView then draws the button and
        // count from status.
        praised = status.getPraised() == 1;
        updatePraiseView();
        showPhoto(status);
    }

    private void showPhoto(Status status) {
        float aspect = status.getAspect();
        RelativeLayout.LayoutParams params;
        // Width is always the screen width and height is width divided by aspect. For example,
        // 1080 wide at aspect 1.5 gives 720 high, while aspect 1.0 takes the square branch.
        if (aspect != 1.0f) {
            int ImageHeight = (int) (SysConfigTool.screenWith / aspect);
            params = new RelativeLayout.LayoutParams(SysConfigTool.screenWith, ImageHeight);
            photoImage.setLayoutParams(params);
        } else {
            params = new RelativeLayout.LayoutParams(SysConfigTool.screenWith, SysConfigTool.screenWith);
            photoImage.setLayoutParams(params);
        }
        String picture_origin = status.getPicture();
        ImageLoaderTool.display(photoImage, picture_origin, R.drawable.bendi_gray_bg, "_l", null);
    }

    private void loadData() {
        // The three requests are independent and their replies may arrive in any order. For
        // example, comments can show before the post, and a comment send before statusComments
        // exists leaves the count texts alone.
        ProtocolManager.getStatusDetail(handler, 69905, statusId, latitude, longitude);
        ProtocolManager.getStatusContent(handler, 69910, statusId);
        lastCommentId = "";
        // An empty cursor asks for the first page, 10 comments long.
        ProtocolManager.getStatusComments(handler, 69908, statusId, lastCommentId, 10);
    }

    private void togglePraise() {
        // praisePending drops repeat taps. The current praised flag decides between the delete and
        // post requests, and both replies clear the flag in the handler.
        if (!praisePending) {
            praisePending = true;
            if (praised) {
                ProtocolManager.getStatusPraiseDelete(handler, 69907, status.getId());
            } else {
                ProtocolManager.getStatusPraisePost(handler, 69906, status.getId());
            }
        }
    }

    private void updatePraiseView() {
        if (praised) {
            // The count text reappears when praised and is hidden only when unpraised with a zero
            // count. For example, unpraising a count of 1 down to 0 hides it.
            if (praiseCountText.getVisibility() == View.GONE) {
                praiseCountText.setVisibility(View.VISIBLE);
            }
            praiseButton.setImageResource(R.drawable.status_op_praised);
        } else {
            praiseButton.setImageResource(R.drawable.status_op_praise);
            if (status.getPraises() == 0) {
                praiseCountText.setVisibility(View.GONE);
            }
        }
        // The text is refreshed from status on every call, whatever the visibility.
        praiseCountText.setText(status.getPraises() + "");
    }

    private void sendComment(User replyUser) {
        // The text is trimmed and passed through StringTool.replaceLineToSpace. Empty text only
        // shows a toast and sends nothing.
        String content = contentEdit.getText().toString().trim();
        content = StringTool.replaceLineToSpace(content);
        if (!TextUtils.isEmpty(content)) {
            // Input and hint are cleared as soon as the request is sent, before any reply.
            contentEdit.setText("");
            contentEdit.setHint("");
            // atUid stays null for a comment on the post and carries the author's uid when
            // replying to a comment.
            String atUid = null;
            if (replyUser != null) {
                atUid = replyUser.getUid();
            }

            ProtocolManager.getStatusComment(handler, 69890, statusId, atUid, content);
        } else {
            CommonTool.showToast(context, context.getResources().getString(R.string.no_say));
        }
    }

    private void hideInput() {
        // An open emoji panel is closed and the action bar restored directly. Otherwise only the
        // soft keyboard is hidden, and the keyboard listener then swaps the bars.
        if (faceLayout.getVisibility() == View.VISIBLE) {
            faceLayout.setVisibility(View.GONE);
            findViewById(R.id.opeLayout).setVisibility(View.VISIBLE);
            sendersView.setVisibility(View.GONE);
        } else {
            CommonTool.hideSoftInput(contentEdit);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Before the detail reply sets status, only back, the comment button and the comment count
        // respond, because every other case reads status.
        if (status == null && v.getId() != R.id.title_image_left
                && v.getId() != R.id.btnComment && v.getId() != R.id.comment_count_text) {
            return;
        }
        switch (v.getId()) {
            case R.id.title_image_left:
                finish();
                break;
            case R.id.avatar:
            case R.id.tvName:
                Intent userIntent = new Intent("com.garretix.local.main.user_info");
                userIntent.putExtra("user", status.getUser());
                context.startActivity(userIntent);
                break;
            case R.id.tvDis:
            case R.id.distance_layout:
                if (hasLocation) {
                    StatusList statusList = new StatusList();
                    List<Status> statuListInfo = new ArrayList<Status>();
                    statuListInfo.add(status);
                    statusList.setStatusList(statuListInfo);
                    Intent intent_map = new Intent("com.garretix.main.map_scence");
                    intent_map.putExtra("statuslist", statusList);
                    context.startActivity(intent_map);
                }
                break;
            case R.id.tvFollow:
                User followUser = status.getUser();
                // The follow reply arrives as 4354, which hides the follow link.
                ProtocolManager.getUserFollowPost(handler, 4354, followUser.getUid());
                break;
            case R.id.btnPaise:
            case R.id.praise_count_text:
                togglePraise();
                break;
            case R.id.btnComment:
            case R.id.comment_count_text:
                // A user with a null or empty phone is sent to the permission screen instead of
                // the composer. onUserClick and focusListener repeat the same check.
                if (SysConfigTool.getUser().getPhone() == null || TextUtils.isEmpty(SysConfigTool.getUser().getPhone())) {
                    Intent i = new Intent("com.garretix.main.permission");
                    context.startActivity(i);
                } else {
                    sendersView.setVisibility(View.VISIBLE);
                    replyUser = null;
                    contentEdit.setHint("");
                    ViewTool.edtFocusable(contentEdit);
                    // ALWAYS_SCROLL makes the list jump to its bottom whenever its data changes.
                    listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                }
                break;
            case R.id.btnShare:
                // The share popup gets the post, the handler and the loaded photo view before it
                // is shown.
                shareManager.setInit(status, shareHelper, handler, photoImage, null);
                shareManager.showMorePopupWindow(v);
                break;
            case R.id.btnOther:
                otherMenu.setStatus(status, handler);
                otherMenu.show(v);
                break;
            case R.id.report:
                Intent intent = new Intent("com.garretix.local.sys_reprot_complain");
                intent.putExtra("type", 1);
                intent.putExtra("id", status.getId());
                intent.putExtra("name", status.getUser().getName());
                context.startActivity(intent);
                break;
            case R.id.tvMoreComments:
                Intent i = new Intent("com.garretix.local.status_comments");
                i.putExtra("status", status);
                i.putExtra("tag", 200981);
                context.startActivity(i);
                break;
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Handling is skipped when context is null. Otherwise every message, including errors,
            // ends the refresh state first.
            if (context != null) {
                pullListView.onRefreshComplete();
                switch (msg.what) {
                    case 69908:
                        statusComments = (StatusComments) msg.obj;
                        if (statusComments != null) {
                            statusCommentList = statusComments.getStatusCommmets();
                            // An empty or missing page hides the comment section header; a
                            // non-empty page is appended to the adapter.
                            if (statusCommentList != null && statusCommentList.size() >= 1) {
                                commentAdapter.addComments(statusCommentList);
                                commentAdapter.notifyDataSetChanged();

                            } else {
                                commentHeader.setVisibility(View.GONE);
                            }
                        }
                        break;
                    case 69905:
                        status = (Status) msg.obj;
                        if (status != null) {
                            showStatus(status);
                            // A view log is sent after the post is shown, and its 69889 reply is
                            // ignored.
                            FollowApi.addLog(handler, 69889, status.getId(), "view");
                        }
                        break;
                    case 69889:
                        break;
                    case 69910:
                        // ProtocolManager's status/content reply is a map holding "content".
                        String html = msg.obj == null ? null : ((java.util.Map<String, String>) msg.obj).get("content");
                        if (!TextUtils.isEmpty(html)) {
                            // The asset base URL lets relative paths in the HTML resolve against
                            // the app's assets folder.
                            detailWebView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "UTF-8", null);
                        }
                        break;
                    case 4354:
                        followText.setVisibility(View.GONE);
                        break;
                    case 69890:
                        StatusComment comment = (StatusComment) msg.obj;
                        if (comment != null) {
                            commentAdapter.addComment(comment);
                            commentAdapter.notifyDataSetChanged();

                            // The count is bumped locally rather than fetched again, and only when
                            // a comment page has already arrived.
                            if (statusComments != null) {
                                statusComments.setCount(statusComments.getCount() + 1);
                            }
                            listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                            // The first comment on a post with none brings back the section header
                            // hidden earlier.
                            if (commentHeader.getVisibility() == View.GONE) {
                                commentHeader.setVisibility(View.VISIBLE);
                            }
                            if (statusComments != null) {
                                headerCommentCountText.setText(statusComments.getCount() + "");
                                topCommentCountText.setText(statusComments.getCount() + "");
                            }
                            hideInput();
                        }
                        break;
                    case 69906:
                    case 69907:
                        // The pending flag is cleared before the result is read, so the next tap
                        // can send again.
                        praisePending = false;
                        StatusPraise result = (StatusPraise) msg.obj;
                        int praiseResult = result.getResult();
                        // A result of 1 means the server applied the toggle, so the flag flips.
                        // Only then does the count move by the new state: not praised with 5
                        // praises becomes praised with 6.
                        praised = praiseResult == 1 ? !praised : praised;
                        if (praiseResult == 1 && praised) {
                            status.setPraises(status.getPraises() + 1);
                        } else if (praiseResult == 1) {
                            status.setPraises(status.getPraises() - 1);
                        }

                        updatePraiseView();
                        break;
                    case 69920:
                        // The row at pendingPosition is removed, and the count drops by one. A
                        // count that reaches 0 hides the section header.
                        commentAdapter.removeComment(pendingPosition);
                        commentAdapter.notifyDataSetChanged();
                        if (statusComments != null) {
                            statusComments.setCount(statusComments.getCount() - 1);
                            if (statusComments.getCount() == 0) {
                                commentHeader.setVisibility(View.GONE);
                            }
                            headerCommentCountText.setText(statusComments.getCount() + "");
                            topCommentCountText.setText(statusComments.getCount() + "");
                        }
                        break;

                    default:
                        // Every other code, including an unmatched request code, goes to
                        // processError with msg.obj cast to String.
                        processError(msg.what, (String) msg.obj);
                }
            }

        }
    };

    CommentAdapter.CommentClickListener replyListener = new CommentAdapter.CommentClickListener() {
        // onUserClick reads the comment stored through setComment, so that must be set before a
        // click is handled.
        private int position;
        private StatusComment comment;

        @Override
        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void setComment(StatusComment comment) {
            this.comment = comment;
        }

        @Override
        public void onUserClick(View v) {
            if (SysConfigTool.getUser().getPhone() == null || TextUtils.isEmpty(SysConfigTool.getUser().getPhone())) {
                Intent i = new Intent("com.garretix.main.permission");
                context.startActivity(i);
            } else {
                User commentUser = comment.getUser();
                replyUser = commentUser;
                // The hint shows the reply prefix plus the author's name, and replyUser makes the
                // next send target that author's uid.
                contentEdit.setHint(context.getResources().getString(R.string.reply) + replyUser.getName());
                ViewTool.edtFocusable(contentEdit);
            }
        }
    };

    CommentAdapter.CommentActionListener commentMenuListener = new CommentAdapter.CommentActionListener() {
        private int position;
        private StatusComment comment;

        public int getPosition() {
            return position;
        }

        @Override
        public void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void setComment(StatusComment comment) {
            this.comment = comment;
        }

        @Override
        public void showActionDialog(View v) {
            // The position is copied to the activity because the delete reply arrives later in the
            // handler, long after this listener's own fields may have changed.
            pendingPosition = getPosition();
            User commentUser = comment.getUser();
            int tag;
            // tag is 1118481 only when the current user wrote neither the post nor the comment;
            // the author of either gets 1118482. For example, the post owner long-pressing someone
            // else's comment gets 1118482.
            if (!status.getUser().getUid().equals(currentUser.getUid())
                    && !commentUser.getUid().equals(currentUser.getUid())) {
                tag = 1118481;
            } else {
                tag = 1118482;
            }
            View.OnClickListener coverListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // isFastDoubleClick(800L) ignores taps that follow too closely. A passing tap
                    // dismisses the dialog before copying.
                    if (!CommonTool.isFastDoubleClick(800L)) {
                        LongConfirmDialog.dismiss(context);
                        ViewTool.copeText(context, comment.getContent());
                    }
                }
            };
            View.OnClickListener deleteListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!CommonTool.isFastDoubleClick(800L)) {
                        LongConfirmDialog.dismiss(context);
                        // The delete reply comes back as 69920, which removes the row at
                        // pendingPosition.
                        ProtocolManager.getStatusCommentDelete(handler, 69920, statusId,
                                comment.getId());
                    }
                }
            };
            LongConfirmDialog.show(context, tag,
                    context.getResources().getString(R.string.cope),
                    context.getResources().getString(R.string.delete),
                    coverListener, deleteListener);
        }
    };

    TextWatcher inputWatcher = new TextWatcher() {
        private int selectionStart;
        private int selectionEnd;
        private boolean textAdded = false;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // textAdded is true only when this change inserted characters. Deleting back to an "@"
            // therefore does not reopen the picker.
            textAdded = count > 0;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The selection is read after the change, so it marks the cursor just past any
            // inserted text.
            selectionStart = contentEdit.getSelectionStart();
            selectionEnd = contentEdit.getSelectionEnd();

            String text = contentEdit.getText().toString().trim();
            // Send is enabled only while the trimmed text passes StringTool.confirmStrLength for 1
            // to 200. Text made only of spaces keeps it gray.
            if (StringTool.confirmStrLength(text, 1, 200)) {
                sendButton.setClickable(true);
                sendButton.setBackgroundResource(R.drawable.selector_roundbutton_green);
            } else {
                sendButton.setClickable(false);
                sendButton.setBackgroundResource(R.drawable.selector_roundbutton_gray);
            }

            // typing "@" opens the person picker
            if (s != null && !TextUtils.isEmpty(text)) {
                // selectionStart must be above 0 so that a character sits before the cursor. The
                // range matches "@" only with no text selected. For example, "hi@" with the cursor
                // at 3 gives the range 2 to 3, "@".
                if (selectionStart > 0) {
                    if (s.toString().subSequence(selectionStart - 1, selectionEnd).equals("@")) {
                        if (textAdded) {
                            Intent intent = new Intent("com.garretix.new_status.remind_person");
                            // The picker is started with request code 69906.
                            startActivityForResult(intent, 69906);
                        }
                    }
                }
            }
        }
    };

    View.OnFocusChangeListener focusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                // Gaining focus without a phone opens the permission screen and drops focus, so
                // the keyboard does not stay up for a user who cannot comment.
                if (SysConfigTool.getUser().getPhone() == null || TextUtils.isEmpty(SysConfigTool.getUser().getPhone())) {
                    Intent intent = new Intent("com.garretix.main.permission");
                    context.startActivity(intent);
                    contentEdit.clearFocus();
                }
            }
        }
    };
}
