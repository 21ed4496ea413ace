/*
 * Backs a three-tab search screen for areas, users and tags. initView binds each list view once,
 * and initArea, initUser and initTag each attach their adapter once. findArea, findUser and
 * findTag send the query when the network is up and show a toast when it is not. All replies go to
 * one handler, which closes the loading dialog and then fills the matching adapter or shows an
 * EmptyAdapter with a message. In the user list, tapping a row's relation button sends a follow,
 * unfollow or unblock request chosen by the user's relstat, and the reply updates that row's icon
 * and user.
 */
package com.garretix.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.garretix.R;
import com.garretix.adapter.EmptyAdapter;
import com.garretix.adapter.SearchAreaAdapter;
import com.garretix.adapter.TagAdapter;
import com.garretix.adapter.UserListAdapter;
import com.garretix.entity.Area;
import com.garretix.entity.User;
import com.garretix.entity.UserRelation;
import com.garretix.protocol.ProtocolManager;
import com.garretix.tools.AmapLocationTool;
import com.garretix.tools.CommonTool;
import com.garretix.view.LoadingDialog;

import java.util.HashMap;
import java.util.List;

public class SearchController {
	private Activity context;
	private View userLayout,tagLayout,areaLayout;
	private ListView areaListview,userListview,tagListview;
	private TagAdapter tagAdapter;
	private SearchAreaAdapter areaAdapter;
	private LoadingDialog loading;
	private EmptyAdapter emptyAdapter;
	/*follow*/
	private List<User> userList;
	private UserListAdapter userAdapter;
	/**
	 * Index in userAdapter of the most recently tapped row.
	 */
	private int positionCount;
	/*follow*/
	private static final int followed_SUCCUSS = 0x11114;
	private static final int unfollow_SUCCUSS = 0x11115;
	
	private static final int mutual_SUCCUSS = 0x11116;
	private static final int followme_SUCCUSS = 0x11117;
	
	private static final int block_SUCCUSS = 0x11118;
	/*follow*/
	
	/*user search*/
	private static final int SEARCH_USER_SUCCUSS = 0x11119;
	private static final int SEARCH_AREA_SUCCUSS = 0x11120;
	private static final int SEARCH_TAG_SUCCUSS = 0x11121;
	private int userRelstat;
	/**
	 * Row button and user that the handler updates; replyHandler restores them before each
	 * relation reply.
	 */
	private ImageView imageView;
	private User praisesUser;
	private HashMap<String, Boolean> refreshMap;
	/**
	 * Read once in the constructor; they stay 0 if there is no location fix at that time.
	 */
	private double latitude,longitude;
	private List<Area> areaList;
	
	private String statusId;
	/*user search*/
	
	public SearchController(Context context){
		this.context = (Activity) context;
		if (AmapLocationTool.location != null) {
			latitude = AmapLocationTool.location.getLatitude();
			longitude = AmapLocationTool.location.getLongitude();
		}
		emptyAdapter = new EmptyAdapter(context);
	}

	public void initView(View areaView,View userView,View tagView) {
		// Each layout is bound only on the first call; later calls with other views keep the first
		// ones.
		if (areaLayout == null) {
			areaLayout = areaView;
			areaListview = (ListView) areaView.findViewById(R.id.search_area_listview);
		}
		if (userLayout == null) {
			userLayout = userView;
			userListview = (ListView) userView.findViewById(R.id.search_user_listview);
		}
		if (tagLayout == null) {
			tagLayout = tagView;
			tagListview = (ListView) tagView.findViewById(R.id.search_tag_listview);
		}
		if (refreshMap == null) {
			refreshMap = new HashMap<String, Boolean>();
		}
	}

	/**
	 * initArea
	 */
	public void initArea(){
		if (areaAdapter == null) {
			areaAdapter = new SearchAreaAdapter(context);
			areaListview.setAdapter(areaAdapter);
		}
	}
	
	/**
	 * initUser
	 */
	public void initUser(){
		if(userAdapter == null){
			// The adapter starts from the userList field; search results reach it later through
			// setData in the handler.
			userAdapter = new UserListAdapter(context,userList,listener,0);
			userListview.setAdapter(userAdapter);
		}
	}
	
	/**
	 * initTag
	 */
	public void initTag() {
		if (tagAdapter == null) {
			tagAdapter = new TagAdapter(context);
			tagListview.setAdapter(tagAdapter);
		}
	}
	
	public void findArea(String edtContent) {

		if (CommonTool.isNetworkAvailable()) {
			// Sends the query with the coordinates saved at construction; the reply comes back as
			// SEARCH_AREA_SUCCUSS.
			ProtocolManager.getAreaSearch(handler, SEARCH_AREA_SUCCUSS, latitude, longitude, edtContent, 40);
		}else{
			CommonTool.showToast(context, context.getResources().getString(R.string.NETWORK_INVALID_ERROR));
		}
	}
	/**
	 * Search users by name
	 * @param edtContent
	 */
	public void findUser(String edtContent) {
		if (CommonTool.isNetworkAvailable()) {
			ProtocolManager.getUserFind(handler, SEARCH_USER_SUCCUSS, edtContent);
		}else{
			CommonTool.showToast(context, context.getResources().getString(R.string.NETWORK_INVALID_ERROR));
		}
	}

	/**
	 * findTag
	 */
	public void findTag(String edtContent) {
		if (CommonTool.isNetworkAvailable()) {
			ProtocolManager.getStatusFindTags(handler, SEARCH_TAG_SUCCUSS, edtContent);
		}else{
			CommonTool.showToast(context, context.getResources().getString(R.string.NETWORK_INVALID_ERROR));
		}
	}

	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// Every reply closes the loading dialog first, including search replies that never
			// opened it.
			dismissLoading();
			switch (msg.what) {
			// Relstat values as used here: 0 none, 1 following, 2 follows me, 3 mutual. Each
			// success sets the state reached by the request sent from that state. The update goes
			// to the row of the tap that sent the request.
			case followed_SUCCUSS://followed
				imageView.setImageResource(R.drawable.selector_user_list_item__followed);
				praisesUser.setRelstat(1);
				break;
			case unfollow_SUCCUSS: // unfollowed
				imageView.setImageResource(R.drawable.selector_user_list_item_unfollow);
				praisesUser.setRelstat(0);
				break;
			case mutual_SUCCUSS: // mutual
				imageView.setImageResource(R.drawable.selector_user_list_item__mutual);
				praisesUser.setRelstat(3);
				break;
			case followme_SUCCUSS: // followme
				imageView.setImageResource(R.drawable.selector_user_list_item__followme);
				praisesUser.setRelstat(2);
				break;
			case block_SUCCUSS: // block
				// For an unblock, arg1 carries the new relstat, while the icon is always reset to
				// the unfollow style.
				int resltat = msg.arg1;
				imageView.setImageResource(R.drawable.selector_user_list_item_unfollow);
				praisesUser.setRelstat(resltat);
				break;
			case SEARCH_USER_SUCCUSS:
				UserRelation userRelation = (UserRelation) msg.obj;
				// A null reply and an empty result list both show a new EmptyAdapter with no
				// divider. Real results restore the 1px divider and switch back to userAdapter,
				// which initUser must already have created.
				if(userRelation == null){
					emptyAdapter = new EmptyAdapter(context);
					userListview.setAdapter(emptyAdapter);
					userListview.setDividerHeight(0);
					emptyAdapter.setData(R.string.empty_search, R.drawable.search_empty);
					break;
				}
				List<User> userList = userRelation.getResults();
				if (userList == null || userList.isEmpty()) {
					emptyAdapter = new EmptyAdapter(context);
					userListview.setAdapter(emptyAdapter);
					userListview.setDividerHeight(0);
					emptyAdapter.setData(R.string.empty_search, R.drawable.search_empty);
					break;
				}
				userListview.setDividerHeight(1);
				userListview.setAdapter(userAdapter);
				userAdapter.setData(userList);
				break;
			case SEARCH_TAG_SUCCUSS:
				List<String> tagList = (List<String>)msg.obj;
				if (tagList == null || tagList.isEmpty()) {
					emptyAdapter = new EmptyAdapter(context);
					tagListview.setAdapter(emptyAdapter);
					tagListview.setDividerHeight(0);
					emptyAdapter.setData(R.string.empty_search_tag, R.drawable.search_empty);
					break;
				}
				// Relies on initTag having created tagAdapter before this reply arrives.
				tagListview.setDividerHeight(1);
				tagListview.setAdapter(tagAdapter);
				tagAdapter.setData(tagList);
				
				break;
				
			case SEARCH_AREA_SUCCUSS:
				areaList = (List<Area>)msg.obj;
				if(areaList == null || areaList.isEmpty()){
					emptyAdapter = new EmptyAdapter(context);
					areaListview.setAdapter(emptyAdapter);
					areaListview.setDividerHeight(0);
					emptyAdapter.setData(R.string.empty_search_area, R.drawable.search_empty);
					break;
				}
				// The area adapter is created here if initArea has not run yet.
				if(areaAdapter == null){
					areaAdapter = new SearchAreaAdapter(context);
				}
				areaListview.setDividerHeight(1);
				areaListview.setAdapter(areaAdapter);
				areaAdapter.setDate(areaList);
				break;

			default:
				break;
			}
		}
	};
	
	private UserListAdapter.MyOnClickListener listener = new UserListAdapter.MyOnClickListener(){
		
		@Override
		public void onClick(View v) {
			if(!CommonTool.isFastDoubleClick(800L)){
				// The position comes from the listener base class and selects the tapped user in
				// userAdapter.
				positionCount = getPosition();
				praisesUser = (User) userAdapter.getItem(positionCount);
				userRelstat = praisesUser.getRelstat();
				imageView = (ImageView) v;
				// Final copies of the tapped row and user for this request's reply handler.
				final ImageView tappedView = imageView;
				final User tappedUser = praisesUser;
				// Each request gets its own handler so the reply updates the row that sent it.
				Handler replyHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						// The copies are put back into the shared fields just before delegating,
						// because the shared handler reads imageView and praisesUser. For example,
						// if row 2 and then row 5 are tapped before row 2's reply arrives, that
						// reply still updates row 2.
						imageView = tappedView;
						praisesUser = tappedUser;
						handler.handleMessage(msg);
					}
				};
				// Relstat chooses the request: 0 and 2 send a follow, 1 and 3 send an unfollow,
				// and 4 and 6 remove a block. Each request carries its own reply code; any other
				// value sends nothing.
				switch (userRelstat) {
				case 0://follow
					showLoading(context.getWindow().getDecorView(), true, context.getResources().getString(R.string.user_followe));
					ProtocolManager.getUserFollowPost(replyHandler, followed_SUCCUSS, praisesUser.getUid());
					break;
				case 1://unfollow
					showLoading(context.getWindow().getDecorView(), true, context.getResources().getString(R.string.user_unfollow));
					ProtocolManager.getUserFollowDelete(replyHandler, unfollow_SUCCUSS, praisesUser.getUid());
					break;
				case 2://follow back
					showLoading(context.getWindow().getDecorView(), true, context.getResources().getString(R.string.user_followe));
					ProtocolManager.getUserFollowPost(replyHandler, mutual_SUCCUSS, praisesUser.getUid());
					break;
				case 3://unfollow
					showLoading(context.getWindow().getDecorView(), true, context.getResources().getString(R.string.user_unfollow));
					ProtocolManager.getUserFollowDelete(replyHandler, followme_SUCCUSS, praisesUser.getUid());
					break;
				case 4:
				case 6:
					showLoading(context.getWindow().getDecorView(), true, context.getResources().getString(R.string.user_block_delete));
					ProtocolManager.getUserBlockDelete(replyHandler, block_SUCCUSS, praisesUser.getUid());
					break;
				default:
					break;
				}
			}
		}
	};
	
	private void showLoading(View parent, boolean cancelable, String text){
		// The dialog is created on first use and reused after that.
		if (loading == null) {
			loading = new LoadingDialog(context);
		}
		loading.loading(parent, cancelable, text);
	}
	private void dismissLoading(){
		if (loading != null) {
			loading.dismiss();
		}
	}
}
