/*
 * Drives three pull-to-refresh lists (local statuses, circles and notifications) and up to three
 * pending status posts shown above the status list. initView must run first: it binds every view,
 * creates refreshMap and adds the post header, and the init methods, addNewStatus and both
 * handlers depend on that. A refresh or load-more flags its section in refreshMap, and
 * refreshNoLocation sends each flagged request through ProtocolManager; the status section first
 * starts a location fix and is sent from onLocationChanged, while circles and notifications reuse
 * the stored coordinates. Replies arrive on handler, which creates or extends the section's
 * adapter and moves its paging cursor to the last item's id. A post takes a slot from 1 to 3 in
 * newStatusMap; its image upload and then its compose request report to uploadStatusHandler, and a
 * successful compose moves the post into the status list and frees the slot.
 */
package com.garretix.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.garretix.INDModules.share.WeiboShare;
import com.garretix.R;
import com.garretix.activity.main.MainActivity;
import com.garretix.adapter.CircleAdapter;
import com.garretix.adapter.NotifyAdapter;
import com.garretix.adapter.StatusAdapter;
import com.garretix.entity.NewStatus;
import com.garretix.entity.Status;
import com.garretix.entity.StatusList;
import com.garretix.entity.UserCircle;
import com.garretix.entity.UserNotify;
import com.garretix.entity.UserRelation;
import com.garretix.protocol.ProtocolManager;
import com.garretix.tools.AmapLocationTool;
import com.garretix.tools.BitmapTool;
import com.garretix.tools.CommonTool;
import com.garretix.tools.SysConfigTool;
import com.garretix.tools.ViewTool;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as both the AMap location listener and the shared click listener for the error layouts and
 * the upload close and retry buttons, so one instance carries the state of all three sections.
 */
public class LocalController implements AMapLocationListener, View.OnClickListener {

    /**
     * Message what codes for handler: STATUS, CIRCLE and NOTIFY tag the three list requests, and
     * REFRSH is posted locally when no network is available.
     */
    private static final int STATUS = 11;
    private static final int CIRCLE = 12;
    private static final int NOTIFY = 13;
    private static final int REFRSH = 15;
    private PullToRefreshListView statusListView;//微博列表
    private PullToRefreshListView circleListView;//圈子列表
    private PullToRefreshListView notifyListView;//通知列表
    private View localLayout;
    private View circleLayout;
    private View notifyLayout;
    private StatusList statusListData;
    private UserRelation circleList;
    private UserRelation notifyList;
    private List<Status> statusData;
    private List<UserCircle> circleData;
    private List<UserNotify> notifyData;
    private StatusAdapter statusAdapter;//微博列表adapter 
    private CircleAdapter circleAdapter;//圈子列表adapter
    private NotifyAdapter notifyAdapter;//通知列表adapter
    private WeiboShare weboShare;
    private MainActivity.UpdateStatusCallback updateCallback;
    private View statusLoading;
    private View circleLoading;
    private View notifyLoading;
    private View statusNetworkGoneLayout;// 网络错误显示布局 微博
    private ImageView statusNetworkGoneIv;// 网络错误显示图片 微博
    private TextView statusNetworkGoneTv;// 网络错误显示文本 微博
    private View circleNetworkGoneLayout;// 网络错误显示布局 圈子
    private ImageView circleNetworkGoneIv;// 网络错误显示图片 圈子
    private TextView circleNetworkGoneTv;// 网络错误显示文本 圈子
    private View notifyNetworkGonelayout;// 网络错误显示布局 通知
    private ImageView notifyNetworkGoneIv;// 网络错误显示图片 通知
    private TextView notifyNetworkGoneTv;// 网络错误显示文本 通知
    /**
     * Paging cursors: an empty string asks for the first page, and after each non-empty reply the
     * cursor holds the id of the last item received.
     */
    private String circleStart;//圈子请求id
    private String statusStart;//微博请求id
    private String notifyStart;//通知请求id
    /**
     * Both stay 0 until a fix arrives; exactly 0 for both is treated as a failed fix by
     * onLocationChanged and setNoListView.
     */
    private double longitude;//经度
    private double latitude;//纬度 

    /**
     * Kept as an Activity because the handler casts it to MainActivity and resources and toasts
     * are read from it.
     */
    private Activity context;
    /**
     * Keys are the section numbers as strings ("0" status, "1" circle, "2" notify). A key's
     * presence means the section has had a request started, so init methods set up listeners only
     * once; a true value means a request is waiting to be sent by refreshNoLocation.
     */
    private Map<String, Boolean> refreshMap;
    /**
     * Matches the three upload slots; tooMoreNewStatus compares the pending count against it.
     */
    public final int NEWSTATUS_UPPER_LIMIT = 3;
    /**
     * Pending posts keyed by slot IMG_ONE to IMG_THREE; an entry stays until its compose succeeds
     * or its close button is pressed.
     */
    private SparseArray<NewStatus> newStatusMap;
    private ImageView uploadImage1;// 当前发布微博图片
    private ImageView uploadImage2;// 当前发布微博2图片
    private ImageView uploadImage3;// 当前发布微博3图片
    private ProgressBar uploadProgress1;// 当前发布微博进度条
    private ProgressBar uploadProgress2;// 当前发布微博进度条2
    private ProgressBar uploadProgress3;// 当前发布微博进度条3
    private TextView uploadTv1;// 当前发布微博状态提示文字
    private TextView uploadTv2;// 当前发布微博状态提示文字2
    private TextView uploadTv3;// 当前发布微博状态提示文字3
    private ImageButton uploadClose1;// 当前发布微博关闭按钮
    private ImageButton uploadClose2;// 当前发布微博关闭按钮2
    private ImageButton uploadClose3;// 当前发布微博关闭按钮3
    private ImageButton uploadRefresh1;// 当前发布微博重试按钮
    private ImageButton uploadRefresh2;// 当前发布微博重试按钮2
    private ImageButton uploadRefresh3;// 当前发布微博重试按钮3
    private RelativeLayout uploadRL1;// 当前发布微博布局
    private RelativeLayout uploadRL2;// 当前发布微博布局2
    private RelativeLayout uploadRL3;// 当前发布微博布局3
    /**
     * The inner ListView of statusListView, which carries the upload slots as a header view.
     */
    private ListView statusChildListView;// 获取当前listView

    /**
     * Slot numbers; they are both the keys of newStatusMap and the what codes that image upload
     * replies use on uploadStatusHandler.
     */
    private final int IMG_ONE = 1;
    private final int IMG_TWO = 2;
    private final int IMG_THREE = 3;
    /**
     * What codes passed with the compose request of slots 1, 2 and 3, so uploadStatusHandler can
     * route each compose reply back to its slot.
     */
    private static final int NEW_STATUS_ONE = 273;// 当前发布微博标识符1
    private static final int NEW_STATUS_TWO = 274;// 当前发布微博标识符2
    private static final int NEW_STATUS_THREE = 275;// 当前发布微博标识符3
    private AmapLocationTool locationTool;//定位工具类

    /**
     * The context must be an Activity, otherwise the cast throws ClassCastException.
     */
    public LocalController (Context context, WeiboShare weboShare) {
        this.context = (Activity) context;
        this.weboShare = weboShare;
        locationTool = AmapLocationTool.getInstance(this.context);
    }

    /**
     * <p>填充发布消息
     * @param status
     */
    public void addNewStatus(NewStatus status) {
        // Created lazily, so tooMoreNewStatus and newStatus also cope with a null map before the
        // first post.
        if (newStatusMap == null) {
            newStatusMap = new SparseArray<NewStatus>();
        }
        int index;
        int mWhat;
        // Takes the lowest free slot, e.g. with slot 1 busy and slot 2 free the post gets index 2
        // and what 274. When slots 1 and 2 are both busy slot 3 is used even if occupied,
        // replacing that entry, so callers check tooMoreNewStatus first.
        if (newStatusMap.get(IMG_ONE, null) == null) {
            index = IMG_ONE;
            mWhat = NEW_STATUS_ONE;
        } else if (newStatusMap.get(IMG_TWO, null) == null) {
            index = IMG_TWO;
            mWhat = NEW_STATUS_TWO;
        } else {
            index = IMG_THREE;
            mWhat = NEW_STATUS_THREE;
        }

        // The slot and compose code are stored on the post itself so a retry can reuse them
        // without searching.
        status.setId(index);
        status.setWhat(mWhat);

        // Must be in the map before uploadImage runs, because newStatus looks the post up by slot
        // when the image id comes back.
        newStatusMap.put(index, status);

        // 把listview滚到最顶部 显示上传信息
        statusChildListView.setSelection(0);
        // 回调
        if (updateCallback != null) {
            // The callback runs before the upload starts; statusChildListView has already been
            // scrolled to the top, which needs initView to have run.
            updateCallback.callback();
        }
        // 上传图片并显示发布栏
        uploadImage(status);
        // 显示待发布图片
        showIv(index, status);
    }

    /**
     * 下拉刷新数据
     * @param type
     * @return
     */
    private boolean refresh(int type) {
        // Without a network only REFRSH is posted, so no flag is set and the section's adapter and
        // cursor stay unchanged.
        if (!CommonTool.isNetworkAvailable()) {
            handler.sendEmptyMessage(REFRSH);
            return false;
        } else {
            // Shows the list and hides the loading and error layouts; onClick and initStatus call
            // loading afterwards to bring the spinner back until the reply arrives.
            networkOK(type);
            // Marks the request as pending; the section's own branch below decides when
            // refreshNoLocation actually sends it.
            refreshMap.put(type + "", true);
            //微博刷新
            if (type == 0) {
                // Dropping the adapter makes the next STATUS reply build a new one with setData,
                // replacing the old rows instead of appending.
                statusAdapter = null;
                statusStart = "";
                // The status request is not sent here: onLocationChanged stores the new
                // coordinates and then calls refreshNoLocation.
                locationTool.startMultiLocate(this, true);
            }
            //圈子刷新
            if (type == 1) {
                circleAdapter = null;
                // Circles and notifications are sent at once with whatever coordinates are stored,
                // 0 and 0 if no fix has arrived yet.
                circleStart = "";
                refreshNoLocation();
            }
            //通知刷新
            if (type == 2) {
                notifyAdapter = null;
                notifyStart = "";
                refreshNoLocation();
            }
        }
        return true;
    }

    /**
     * 上拉加载数据
     * @param type
     *      0、微博刷新 1、圈子刷新 2、通知刷新
     * @return
     */
    private boolean loadMore(int type) {
        // Unlike refresh, the adapter and cursor are kept, so the reply is appended via addData
        // and the request continues from the saved cursor.
        if (!CommonTool.isNetworkAvailable()) {
            handler.sendEmptyMessage(REFRSH);
            return false;
        } else {
            networkOK(type);
            // Load-more for the status section does not start a new fix; it goes out immediately
            // with the last stored coordinates.
            refreshMap.put(type + "", true);
            refreshNoLocation();
        }
        return true;
    }

    /**
     * <p>刷新数据,不获取位置
     */
    private void refreshNoLocation() {
        // Sends every section whose flag is true, not only the caller's, and clears each flag once
        // sent so a later call does not repeat the request.
        if (refreshMap.containsKey("0") && refreshMap.get("0")) {
            // Page sizes are 16 statuses and 24 circles or notifications; the what codes route the
            // replies to handler.
            ProtocolManager.getStatusLocal(handler, STATUS, latitude, longitude, statusStart, 16);
            refreshMap.put("0", false);
        }
        if (refreshMap.containsKey("1") && refreshMap.get("1")) {
            ProtocolManager.getUserCircle(handler, CIRCLE, latitude, longitude, circleStart, 24);
            refreshMap.put("1", false);
        }
        if (refreshMap.containsKey("2") && refreshMap.get("2")) {
            ProtocolManager.getUserNotifys(handler, NOTIFY, latitude, longitude, notifyStart, 24);
            refreshMap.put("2", false);
        }
    }

    /**
     * <p>显示待发布图片
     * @param index
     * @param status
     */
    private void showIv(int index, NewStatus status) {
        // Loads the post's picture into the thumbnail of its slot, stretched with FIT_XY to fill
        // the view.
        Bitmap bp;
        switch (index) {
        case IMG_ONE:
            uploadImage1.setScaleType(ImageView.ScaleType.FIT_XY);
            bp = BitmapTool.loadBitmap(status.getPicPath(), true);
            uploadImage1.setImageBitmap(bp);
            break;
        case IMG_TWO:
            uploadImage2.setScaleType(ImageView.ScaleType.FIT_XY);
            bp = BitmapTool.loadBitmap(status.getPicPath(), true);
            uploadImage2.setImageBitmap(bp);
            break;
        case IMG_THREE:
            uploadImage3.setScaleType(ImageView.ScaleType.FIT_XY);
            bp = BitmapTool.loadBitmap(status.getPicPath(), true);
            uploadImage3.setImageBitmap(bp);
            break;
        default:
            break;
        }
    }

    /**
     * <p>立即上传图片
     * @param status
     */
    private void uploadImage(NewStatus status) {
        // A post that already has an image id (for example, a retry after its compose failed)
        // skips the upload and goes straight to compose.
        if (!TextUtils.isEmpty(status.getImageId())) {
            Message msg = new Message();
            // First pass: obj is null and written equals total, so uploadImageResult shows
            // "sending" with the bar at 1 * 100 / 1 = 100.
            msg.arg1 = 1;
            msg.arg2 = 1;
            uploadImageResult(status.getId(), msg);
            // Second pass carries the image id, which makes uploadImageResult call newStatus to
            // send the compose request.
            msg.obj = status.getImageId();
            uploadImageResult(status.getId(), msg);
        } else {
            // The slot id passed here matches the IMG codes that uploadStatusHandler routes to
            // uploadImageResult.
            ProtocolManager.getUploadImage(uploadStatusHandler, status.getId(), status.getPicFile());
        }
        showUploadView(status.getId());
    }

    /**
     * 显示发布栏
     * @param id
     */
    private void showUploadView(int id) {
        switch (id) {
        case IMG_ONE:
            uploadRL1.setVisibility(View.VISIBLE);
            break;
        case IMG_TWO:
            uploadRL2.setVisibility(View.VISIBLE);
            break;
        case IMG_THREE:
            uploadRL3.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
    }

    /**
     * 隐藏发布栏
     * @param index
     */
    private void goneUploadView(int index) {
        // Frees the slot, so tooMoreNewStatus counts one fewer and addNewStatus can reuse it.
        newStatusMap.remove(index);
        switch (index) {
        case IMG_ONE:
            uploadRL1.setVisibility(View.GONE);
            break;
        case IMG_TWO:
            uploadRL2.setVisibility(View.GONE);
            break;
        case IMG_THREE:
            uploadRL3.setVisibility(View.GONE);
            break;
        default:
            break;
        }
    }

    /**
     * 单独一次上传图片返回结果
     * arg1为已上传文件大小 arg2为文件总大小 obj为图片id
     * @param msg
     */
    private void uploadImageResult(int index, Message msg) {
        // A non-empty id means the image is stored on the server and composing can start.
        String imageId = (String) msg.obj;
        if (!TextUtils.isEmpty(imageId)) {
            newStatus(index, imageId);
        } else {
            // Zero written and zero total with no id is handled as a compose outcome, and
            // newStatusResult shows the failure state if obj holds no Status.
            if (msg.arg1 == 0 && msg.arg2 == 0) {
                newStatusResult(index, msg); 
            } else {
                switch (index) {
                case IMG_ONE:
                    int written = msg.arg1;
                    int totle = msg.arg2;
                    uploadTv1.setText(context.getResources().getString(R.string.sending));
                    uploadClose1.setVisibility(View.GONE);
                    uploadRefresh1.setVisibility(View.GONE);
                    // Percentage of bytes sent, e.g. 512 of 2048 gives 512 * 100 / 2048 = 25; the
                    // close and retry buttons stay hidden while sending.
                    uploadProgress1.setProgress(written * 100 / totle);
                    uploadProgress1.setSecondaryProgress(0);
                    break;
                case IMG_TWO:
                    int written2 = msg.arg1;
                    int totle2 = msg.arg2; 
                    uploadTv2.setText(context.getResources().getString(R.string.sending));
                    uploadClose2.setVisibility(View.GONE);
                    uploadRefresh2.setVisibility(View.GONE);
                    uploadProgress2.setProgress(written2 * 100 / totle2);
                    uploadProgress2.setSecondaryProgress(0);
                    break;
                case IMG_THREE:
                    int written3 = msg.arg1;
                    int totle3 = msg.arg2;
                    uploadTv3.setText(context.getResources().getString(R.string.sending));
                    uploadClose3.setVisibility(View.GONE);
                    uploadRefresh3.setVisibility(View.GONE);
                    uploadProgress3.setProgress(written3 * 100 / totle3);
                    uploadProgress3.setSecondaryProgress(0);
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * 单独一次的发布微博返回结果
     * @param msg
     */
    private void newStatusResult(int index, Message msg) {
        // A non-null Status is the post as saved by the server; null means composing failed.
        Status status = (Status) msg.obj;
        if (status != null) {
            // Builds the adapter if no list has loaded yet, the same way the STATUS reply does, so
            // the new post can be shown on an empty list.
            if (statusAdapter == null) {
                statusListView.setMode(PullToRefreshBase.Mode.BOTH);
                statusAdapter = new StatusAdapter(context, weboShare, statusListView.getRefreshableView());
                statusAdapter.setIsBad(true);
                statusListView.setAdapter(statusAdapter);
            }
            // The post is placed at the start of the list, above the older rows.
            statusAdapter.addStartStatusItem(status);

            // The slot is freed only on success; on failure the post stays in newStatusMap so the
            // retry button can send it again.
            goneUploadView(index);
            statusAdapter.notifyDataSetChanged();
        } else {
            // Failure shows the error text together with close and retry, and swaps the bar so the
            // secondary track fills at 100 with no primary progress.
            switch (index) {
            case IMG_ONE:
                uploadTv1.setText(context.getResources().getString(R.string.update_failed));
                uploadClose1.setVisibility(View.VISIBLE);
                uploadRefresh1.setVisibility(View.VISIBLE);
                uploadProgress1.setProgress(0);
                // Setting primary progress to 0 and secondary to 100 is what renders the failed
                // bar.
                uploadProgress1.setSecondaryProgress(100);
                break;
            case IMG_TWO:
                uploadTv2.setText(context.getResources().getString(R.string.update_failed));
                uploadClose2.setVisibility(View.VISIBLE);
                uploadRefresh2.setVisibility(View.VISIBLE);
                uploadProgress2.setProgress(0);
                uploadProgress2.setSecondaryProgress(100);
                break;
            case IMG_THREE:
                uploadTv3.setText(context.getResources().getString(R.string.update_failed));
                uploadClose3.setVisibility(View.VISIBLE);
                uploadRefresh3.setVisibility(View.VISIBLE);
                uploadProgress3.setProgress(0);
                uploadProgress3.setSecondaryProgress(100);
                break;
            default:
                break;
            }
        }
    }

    /**
     * 重新发布微博
     * @param id
     */
    private void reUploadNewStatus(int id) {
        // Hides the slot when there is nothing stored for it; the upload below then runs on
        // whatever the map holds for that id.
        if (newStatusMap == null) {
            goneUploadView(id);
        } else if (newStatusMap.get(id) == null) {
            goneUploadView(id);
        }

        // Starts again from uploadImage, so a post that already has an image id goes straight to
        // compose.
        uploadImage(newStatusMap.get(id));
    }

    /**
     * <p>待发布微博超过3个
     */
    public boolean tooMoreNewStatus() {
        // No map yet means no post has ever been queued.
        if (newStatusMap == null) {
            return false;
        } else if (newStatusMap.size() >= NEWSTATUS_UPPER_LIMIT) {
            return true;
        }
        return false;
    }

    /**
     * 图片上传完成后发布微博
     * @param index
     * @param imageId
     */
    private void newStatus(int index, String imageId) {
        // The post may have been removed by its close button while the image was uploading; in
        // that case the late reply is dropped.
        if (newStatusMap == null) {
            return;
        }
        NewStatus ns = newStatusMap.get(index);
        if (ns == null) {
            return;
        }
        ns.setImageId(imageId);
        // The image id is saved on the post first, so a retry after a compose failure reuses it;
        // ns.getWhat() tags the reply for newStatusResult of this slot.
        ProtocolManager.getStatusCompose(uploadStatusHandler, ns.getWhat(), imageId, ns.getContent(), ns.getLatitude(),
                ns.getLongitude(), ns.getConceal(), null, ns.getAreaID());
    }

    /**
     * 刷新listview
     */
    private void showEmptyView(int type) {
        // Stops the refresh indicator on all three lists, because a missing network or an
        // unrecognised reply cannot be tied to one section.
        if (statusListView != null) {
            statusListView.onRefreshComplete();
        }
        if (circleListView != null) {
            circleListView.onRefreshComplete();
        }
        if (notifyListView != null) {
            notifyListView.onRefreshComplete();
        }
        // Error layouts appear only for sections that have never received data, and all three get
        // the same text from setNoListView.
        setListViewGone();
        setNoListView(type);
    }

    /**
     * 设置三个界面的标识图片和提示文字
     */
    private void setNoListView(int type) {
        // Type 0 keeps the network message; type 1 switches to the server error message, or to the
        // location failure message when latitude and longitude are both exactly 0.
        int drawable = R.drawable.refresh;
        int words = R.string.network_gone;
        if (type == 1) {// 查询服务端异常，type==1
            words = R.string.empty_status_server_error; // 获取列表异常
            // For example, type 1 with latitude 0 and longitude 0 shows failed_to_locate instead
            // of the server error.
            if (latitude == 0 && longitude == 0) {
                words = R.string.failed_to_locate;
            }
        }
        statusNetworkGoneTv.setText(words);
        statusNetworkGoneIv.setImageResource(drawable);
        circleNetworkGoneTv.setText(words);
        circleNetworkGoneIv.setImageResource(drawable);
        notifyNetworkGoneTv.setText(words);
        notifyNetworkGoneIv.setImageResource(drawable);
    }

    /**
     * 根据不同板块显示提示布局
     * @param type
     */
    private void networkOK(int type) {
        switch (type) {
        case 0:
            statusLoading.setVisibility(View.GONE);
            statusNetworkGoneLayout.setVisibility(View.GONE);// 提示布局图片和文字
            statusListView.setVisibility(View.VISIBLE);//显示listview
            break;
        case 1:
            circleLoading.setVisibility(View.GONE);
            circleNetworkGoneLayout.setVisibility(View.GONE);
            circleListView.setVisibility(View.VISIBLE);
            break;
        case 2:
            notifyLoading.setVisibility(View.GONE);
            notifyNetworkGonelayout.setVisibility(View.GONE);
            notifyListView.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
    }

    /**
     * 分别判断查询的三个板块返回的Status 判断每个板块的显示
     */
    private void setListViewGone() {
        // A null object means the section has never received a reply or the last reply carried no
        // object; a section with data keeps its list visible.
        if (statusListData == null) {//微博
            statusNetworkGoneLayout.setVisibility(View.VISIBLE);
            statusListView.setVisibility(View.GONE);
            statusLoading.setVisibility(View.GONE);
        }
        if (circleList == null) {//圈子
            circleNetworkGoneLayout.setVisibility(View.VISIBLE);
            circleListView.setVisibility(View.GONE);
            circleLoading.setVisibility(View.GONE);
        }
        if (notifyList == null) {//通知
            notifyNetworkGonelayout.setVisibility(View.VISIBLE);
            notifyListView.setVisibility(View.GONE);
            notifyLoading.setVisibility(View.GONE);
        }
    }

    /**
     * 显示等待进度条
     * @param type
     * 0为微博、1为圈子、2为通知
     */
    private void loading(int type) {
        // Hides the list and error layout and shows only the spinner; the next reply calls
        // networkOK to undo this.
        if (type == 0) {
            statusNetworkGoneLayout.setVisibility(View.GONE);
            statusListView.setVisibility(View.GONE);
            statusLoading.setVisibility(View.VISIBLE);
        }
        if (type == 1) {
            circleNetworkGoneLayout.setVisibility(View.GONE);
            circleListView.setVisibility(View.GONE);
            circleLoading.setVisibility(View.VISIBLE);

        }
        if (type == 2) {
            notifyNetworkGonelayout.setVisibility(View.GONE);
            notifyListView.setVisibility(View.GONE);
            notifyLoading.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // Taps repeated within the CommonTool window are ignored, so one tap cannot start two
        // refreshes or two uploads.
        if (CommonTool.isFastDoubleClick(800)) {
            return;
        }
        switch (v.getId()) {

        case R.id.status_network_gone:
            // The spinner is shown only when refresh sent something, and it must come after
            // refresh, because refresh's networkOK hides it again.
            if(refresh(0)){
                loading(0);
            };
            break;
        case R.id.circle_network_gone:
            if(refresh(1)){
                loading(1);
            };
            break;
        case R.id.notify_network_gone:
            if(refresh(2)){
                loading(2);
            };
            break;
        // Closing drops the pending post from newStatusMap; any upload reply that arrives later
        // for this slot finds no post in newStatus.
        case R.id.new_status_progress_close1:
            goneUploadView(IMG_ONE);
            break;
        case R.id.new_status_progress_close2:
            goneUploadView(IMG_TWO);
            break;
        case R.id.new_status_progress_close3:
            goneUploadView(IMG_THREE);
            break;
        // Retry buttons are visible only after newStatusResult has shown a failure.
        case R.id.new_status_progress_refresh1:
            reUploadNewStatus(IMG_ONE);
            break;
        case R.id.new_status_progress_refresh2:
            reUploadNewStatus(IMG_TWO);
            break;
        case R.id.new_status_progress_refresh3:
            reUploadNewStatus(IMG_THREE);
            break;
        default:
            break;
        }
    }

    /**
     * 三个界面的刷新以及点击重新加载的回调
     */
    public void initStatus() {
        // When the section has been requested before, only its visibility is restored, and only if
        // the adapter has rows; otherwise the current layout stays as it is.
        if (refreshMap.containsKey("0")) {
            if (statusAdapter != null && statusAdapter.getCount() > 0) {
                networkOK(0);
            }
        } else {
            // refresh adds the "0" key only when the network is available, so after a failure the
            // next initStatus call comes here again and sets up the listener once more.
            if (refresh(0)) {
                loading(0);
            };
            // Pull down restarts from the first page; pull up continues from statusStart.
            statusListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    refresh(0);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    loadMore(0);
                }
            });
        }
    }

    public void initCircle() {
        // Same flow as initStatus for the circle section, keyed by "1".
        if (refreshMap.containsKey("1")) {
            if (circleAdapter != null && circleAdapter.getCount() > 0) {
                networkOK(1);
            }

        } else {
            // The spinner is shown only when the request was sent; without a network REFRSH shows
            // the error layout instead.
            if (refresh(1)) {
                loading(1);
            }

            circleListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    refresh(1);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    loadMore(1);
                }
            });

            circleListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
                @Override
                public void onLastItemVisible() {

                }
            });
        }
    }

    public void initNotify() {
        // Same flow as initStatus for the notification section, keyed by "2".
        if (refreshMap.containsKey("2")) {
            if (notifyAdapter != null && notifyAdapter.getCount() > 0) {
                networkOK(2);
            }

        } else {
            if (refresh(2)) {
                loading(2);
            }

            notifyListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                @Override
                public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                    refresh(2);
                }

                @Override
                public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                    loadMore(2);
                }
            });
        }
    }

    /**
     * <p>初始化界面所有对象
     * @param status         本地动态主界面
     * @param circle         圈子主界面
     * @param notify         通知主界面
     * @param newStatusView  全局发布回调显示发布布局
     */
    public void initView(View status, View circle, View notify, View newStatusView) {
        // 本地动态页
        this.localLayout = status;
        statusListView = (PullToRefreshListView) localLayout.findViewById(R.id.local_status_listview);
        // Repeated for all three lists: over-scroll no longer triggers a pull, so refreshes start
        // only from a real pull or from scrollToTopAndRefresh.
        statusListView.setPullToRefreshOverScrollEnabled(false);
        // 网络错误显示布局
        statusNetworkGoneLayout = localLayout.findViewById(R.id.status_network_gone);
        statusNetworkGoneIv = (ImageView) statusNetworkGoneLayout.findViewById(R.id.network_gone_iv);
        statusNetworkGoneTv = (TextView) statusNetworkGoneLayout.findViewById(R.id.network_gone_tv);
        // 列表空界面
        statusListView.setEmptyView(ViewTool.initEmptyView(context, R.string.empty_status_local, R.drawable.icon_tip_empty));
        // 注册网络错误监听事件
        statusNetworkGoneLayout.setOnClickListener(this);
        // All three error layouts use this controller as their click listener, so onClick tells
        // them apart by their ids.
        statusLoading = localLayout.findViewById(R.id.local_status_loading);

        // 圈子页
        // 容器页
        this.circleLayout = circle;
        // list
        circleListView = (PullToRefreshListView) circleLayout.findViewById(R.id.local_cirle_listview);
        circleListView.setPullToRefreshOverScrollEnabled(false);
        // 网络错误显示布局
        circleNetworkGoneLayout = circleLayout.findViewById(R.id.circle_network_gone);
        circleNetworkGoneIv = (ImageView) circleNetworkGoneLayout.findViewById(R.id.network_gone_iv);
        circleNetworkGoneTv = (TextView) circleNetworkGoneLayout.findViewById(R.id.network_gone_tv);
        // 列表空界面
        circleListView.setEmptyView(ViewTool.initEmptyView(context, R.string.empty_status_circle, R.drawable.icon_tip_empty));
        // 注册网络错误监听事件
        circleNetworkGoneLayout.setOnClickListener(this);
        circleLoading = circleLayout.findViewById(R.id.local_circle_loading);

        // 通知页
        this.notifyLayout = notify;
        notifyListView = (PullToRefreshListView) notifyLayout.findViewById(R.id.local_notice_listview);
        notifyListView.setPullToRefreshOverScrollEnabled(false);
        // 网络错误显示布局
        notifyNetworkGonelayout = notifyLayout.findViewById(R.id.notify_network_gone);
        notifyNetworkGoneIv = (ImageView) notifyNetworkGonelayout.findViewById(R.id.network_gone_iv);
        notifyNetworkGoneTv = (TextView) notifyNetworkGonelayout.findViewById(R.id.network_gone_tv);
        // 列表空界面
        notifyListView.setEmptyView(ViewTool.initEmptyView(context, R.string.empty_status_notify, R.drawable.icon_tip_empty));
        // 注册网络错误监听事件
        notifyNetworkGonelayout.setOnClickListener(this);
        notifyLoading = notifyLayout.findViewById(R.id.local_notify_loading);

        // 各板块的刷新标记
        if (refreshMap == null) {
            // Kept across repeated initView calls, so sections already requested are not requested
            // again by the init methods.
            refreshMap = new HashMap<String, Boolean>();
        }

        // 全局发布回调 显示发布布局
        uploadProgress1 = (ProgressBar) newStatusView.findViewById(R.id.new_status_progress1);
        uploadTv1 = (TextView) newStatusView.findViewById(R.id.new_status_progress_status1);
        uploadImage1 = (ImageView) newStatusView.findViewById(R.id.new_status_progress_image1);
        uploadRefresh1 = (ImageButton) newStatusView.findViewById(R.id.new_status_progress_refresh1);
        uploadClose1 = (ImageButton) newStatusView.findViewById(R.id.new_status_progress_close1);
        uploadRL1 = (RelativeLayout) newStatusView.findViewById(R.id.local_fragment_progress1);

        uploadProgress2 = (ProgressBar) newStatusView.findViewById(R.id.new_status_progress2);
        uploadTv2 = (TextView) newStatusView.findViewById(R.id.new_status_progress_status2);
        uploadImage2 = (ImageView) newStatusView.findViewById(R.id.new_status_progress_image2);
        uploadRefresh2 = (ImageButton) newStatusView.findViewById(R.id.new_status_progress_refresh2);
        uploadClose2 = (ImageButton) newStatusView.findViewById(R.id.new_status_progress_close2);
        uploadRL2 = (RelativeLayout) newStatusView.findViewById(R.id.local_fragment_progress2);

        uploadProgress3 = (ProgressBar) newStatusView.findViewById(R.id.new_status_progress3);
        uploadTv3 = (TextView) newStatusView.findViewById(R.id.new_status_progress_status3);
        uploadImage3 = (ImageView) newStatusView.findViewById(R.id.new_status_progress_image3);
        uploadRefresh3 = (ImageButton) newStatusView.findViewById(R.id.new_status_progress_refresh3);
        uploadClose3 = (ImageButton) newStatusView.findViewById(R.id.new_status_progress_close3);
        uploadRL3 = (RelativeLayout) newStatusView.findViewById(R.id.local_fragment_progress3);

        // Both upload slots and the status rows share this ListView; the header is added before
        // any adapter is set.
        statusChildListView = statusListView.getRefreshableView();
        // Because the slots are a header, addNewStatus scrolls to position 0 to bring them into
        // view.
        statusChildListView.addHeaderView(newStatusView);//将发布内容布局添加到列表头部

        // Close and retry buttons share onClick with the error layouts.
        uploadClose1.setOnClickListener(this);
        uploadClose2.setOnClickListener(this);
        uploadClose3.setOnClickListener(this);
        uploadRefresh1.setOnClickListener(this);
        uploadRefresh2.setOnClickListener(this);
        uploadRefresh3.setOnClickListener(this);

    }

    /**
     * 滚动到最顶部并且刷新
     * @param type
     */
    public void scrollToTopAndRefresh(int type) {
        // Each case does the same steps for one list; any other type does nothing.
        switch (type) {
        case 0:
            // Pull from start only, so setRefreshing shows the indicator at the top rather than
            // the bottom.
            statusListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            // Ends any refresh still running so that setRefreshing can start a new one.
            statusListView.onRefreshComplete();
            statusListView.setRefreshing();
            refresh(0); // the served PullToRefresh 2.1.1 calls no listener from setRefreshing
            // Restores pull in both directions once the refresh has begun; the indicator stays
            // until the reply calls onRefreshComplete.
            statusListView.setMode(PullToRefreshBase.Mode.BOTH);
            break;
        case 1:
            circleListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            circleListView.onRefreshComplete();
            circleListView.setRefreshing();
            refresh(1); // the served PullToRefresh 2.1.1 calls no listener from setRefreshing
            circleListView.setMode(PullToRefreshBase.Mode.BOTH);
            break;
        case 2:
            notifyListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            notifyListView.onRefreshComplete();
            notifyListView.setRefreshing();
            refresh(2); // the served PullToRefresh 2.1.1 calls no listener from setRefreshing
            notifyListView.setMode(PullToRefreshBase.Mode.BOTH);
            break;
        default:
            break;
        }
    }
    /**
     * Receives the replies to list requests made by refreshNoLocation, plus the local REFRSH
     * message.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message message) {
            // Each list reply first shows the list and ends its refresh indicator, so an empty or
            // null reply still stops the spinner.
            switch (message.what) {
            case STATUS:
                networkOK(0);//设置对应布局的显示
                statusListView.onRefreshComplete();
                // Kept in a field so setListViewGone can tell whether this section has ever
                // received data.
                statusListData = (StatusList) message.obj;
                if (statusListData != null) {
                    // 给Adapter赋值
                    statusData = statusListData.getStatusList();
                    // An empty page returns early, leaving the adapter and cursor as they were.
                    if (statusData == null || statusData.size() < 1) {
                        return;
                    }
                    // A null adapter means this is the first page after refresh, so the rows
                    // replace the list; otherwise they are appended as a further page.
                    if (statusAdapter == null) {
                        statusListView.setMode(PullToRefreshBase.Mode.BOTH);
                        statusAdapter = new StatusAdapter(context, weboShare, statusListView.getRefreshableView());
                        statusAdapter.setData(statusData);
                        statusAdapter.setIsBad(true);
                        statusListView.setAdapter(statusAdapter);
                    } else {
                        // Appended after the existing rows; the adapter is notified so the
                        // ListView redraws them.
                        statusAdapter.addData(statusData);
                        statusAdapter.notifyDataSetChanged();
                    }
                    // For example, a page whose last item has id "981" makes the next load-more
                    // request start from "981".
                    statusStart = statusData.get(statusData.size() - 1).getId(); // 下一页请求的起始ID
                }
                break;
            case CIRCLE:
                networkOK(1);//隐藏此板块等待界面以及显示板块界面
                circleListView.onRefreshComplete();//结束刷新(重点在无网络或者返回空时完成刷新)
                circleList = (UserRelation) message.obj;
                if (circleList != null) {
                    // 给Adapter赋值
                    circleData = circleList.getUserFeeds();
                    if (circleData == null || circleData.size() < 1) {
                        return;
                    }
                    if (circleAdapter == null) {
                        circleListView.setMode(PullToRefreshBase.Mode.BOTH);
                        circleAdapter = new CircleAdapter(context, circleData);
                        circleListView.setAdapter(circleAdapter);
                    } else {
                        circleAdapter.addDate(circleData);
                        circleAdapter.notifyDataSetChanged();
                    }
                    circleStart = circleData.get(circleData.size() - 1).getId(); // 下一页请求的起始ID
                }
                break;
            case NOTIFY:
                ((MainActivity)context).notifyGone();
                // MainActivity.notifyGone is called on every notification reply, before the reply
                // is checked for data.
                networkOK(2);
                notifyListView.onRefreshComplete();
                // Stored for setListViewGone in the same way as the status and circle replies.
                notifyList = (UserRelation) message.obj;
                if (notifyList != null) {
                    // 给Adapter赋值
                    notifyData = notifyList.getUserNotifys();
                    if (notifyData == null || notifyData.size() < 1) {
                        return;
                    }
                    if (notifyAdapter == null) {
                        notifyListView.setMode(PullToRefreshBase.Mode.BOTH);
                        notifyAdapter = new NotifyAdapter(context, notifyData);
                        notifyListView.setAdapter(notifyAdapter);
                        // Saves the id of the first item of a non-empty first page, from a refresh
                        // only and never from load-more.
                        SysConfigTool.saveNewNotify(notifyData.get(0).getId());
                    } else {
                        notifyAdapter.addDate(notifyData);
                        notifyAdapter.notifyDataSetChanged();
                    }
                    notifyStart = notifyData.get(notifyData.size() - 1).getId(); // 下一页请求的起始ID
                }
                break;
            case REFRSH:
                // Posted only by refresh and loadMore; the error text uses type 0, the network
                // message.
                String network_invalid_error = context.getResources().getString(R.string.NETWORK_INVALID_ERROR);
                CommonTool.showToast(context, network_invalid_error);
                //如果没有网络直接显示布局提示刷新,有网络再设置对应的布局
                showEmptyView(0);
                break;
            default:
                // Any what other than the four codes above shows the error layouts with type 1
                // text: server error, or location failure when no fix is stored.
                showEmptyView(1);
                break;
            }
        };
    };

    /**
     * 上传图片及发布微博的回应处理
     */
    @SuppressLint("HandlerLeak")
    private Handler uploadStatusHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Slot codes carry image upload progress or an image id, and the NEW_STATUS codes
            // carry compose replies.
            switch (msg.what) {
            case IMG_ONE:
            case IMG_TWO:
            case IMG_THREE:
                // The what code is itself the slot, so it doubles as the index into newStatusMap.
                uploadImageResult(msg.what, msg);
                break;
            // Compose reply codes map back to slots: 273 to 1, 274 to 2, 275 to 3.
            case NEW_STATUS_ONE:
                newStatusResult(IMG_ONE, msg);
                break;
            case NEW_STATUS_TWO:
                newStatusResult(IMG_TWO, msg);
                break;
            case NEW_STATUS_THREE:
                newStatusResult(IMG_THREE, msg);
                break;
            default:
                // Other codes take the compose code from arg1 and map it to a slot in the same
                // way; an arg1 outside 273 to 275 is passed on unchanged.
                int id = msg.arg1;
                if (id == NEW_STATUS_ONE) {
                    id = IMG_ONE;
                } else if (id == NEW_STATUS_TWO) {
                    id = IMG_TWO;
                } else if (id == NEW_STATUS_THREE) {
                    id = IMG_THREE;
                }
                // A Status in obj then counts as success, and anything else shows the failure
                // state for that slot.
                newStatusResult(id, msg);
                break;
            }
        }
    };

    /**
     * The callback runs in addNewStatus each time a post is queued.
     */
    public void setUpdateCallback(MainActivity.UpdateStatusCallback callback) {
        this.updateCallback = callback;
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Stored for every later request, including circle and notification refreshes that do not
        // start a fix.
        latitude  = location.getLatitude(); 
        longitude = location.getLongitude();
        // A fix of exactly 0 and 0 is reported through CommonTool.getLocationFail but still used.
        if (0 == latitude && 0 == longitude) {
            CommonTool.getLocationFail(context);
        }
        // Sends the status request that refresh(0) flagged, together with any other flagged
        // sections.
        refreshNoLocation();
    }

    /**
     * Only the AMapLocation callback above is used; this and the following provider callbacks do
     * nothing.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

}
