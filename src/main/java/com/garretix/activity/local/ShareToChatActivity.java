/*
 * Lets the user pick a chat to send a shared status into. The list holds the chats ChatController
 * returns. refreshList rebuilds it on create, on resume and when the handler gets
 * ChatController.MESSAGE. Tapping a row, or returning from the add-chat screen with a user, opens
 * ShareDialog. Confirming it starts the chat screen with that user and the status from the
 * starting intent, then finishes this screen. The handler is handed to ChatController in onResume,
 * only for a logged-in user, and cleared in onPause.
 */
package com.garretix.activity.local;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.activity.main.BaseActivity;
import com.garretix.adapter.ChatFragmentAdapter;
import com.garretix.controller.ChatController;
import com.garretix.entity.ChatListItem;
import com.garretix.entity.IMessageData;
import com.garretix.entity.Status;
import com.garretix.entity.User;
import com.garretix.net.ChatActCallback;
import com.garretix.service.BendiNotification;
import com.garretix.tools.CommonTool;
import com.garretix.tools.SysConfigTool;
import com.garretix.view.LongConfirmDialog;
import com.garretix.view.ShareDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;

public class ShareToChatActivity extends BaseActivity {
	private TextView titleView;
	private ImageView rightImage;
	private PullToRefreshListView pullListView;
	private ListView chatListView;
	private List<ChatListItem> chatItems;
	private ChatFragmentAdapter chatAdapter;
	private ChatController chatManager;
	/**
	 * Read from the "status" extra of the starting intent, so it is null when that extra is
	 * absent. It is passed unchanged to the add-chat screen, both ShareDialog paths and the chat
	 * screen.
	 */
	private Status status;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_fragment);

		titleView = (TextView) findViewById(R.id.title_textView);
		titleView.setText(getResources().getString(R.string.chat_near));
		findViewById(R.id.title_image_left).setVisibility(View.VISIBLE);
		findViewById(R.id.title_image_left).setOnClickListener(this);
		rightImage = (ImageView) findViewById(R.id.title_image_right);

		pullListView = (PullToRefreshListView) findViewById(R.id.chat_fragment_listview);
		pullListView.setPullToRefreshOverScrollEnabled(false);
		chatManager = ChatController.getInstance(context);
		initListView();

		refreshList();
		status = (Status) getIntent().getSerializableExtra("status");
		
	}

	/**
	 * Reloads chatItems from ChatController on every call. The first call creates the adapter and
	 * attaches it to chatListView, so initListView must have run before it. Later calls reuse the
	 * same adapter and notify it that its data changed.
	 */
	private void refreshList() {
		chatItems = chatManager.getChatList();

		if (chatAdapter == null) {
			chatAdapter = new ChatFragmentAdapter(context, listener);
			chatListView.setAdapter(chatAdapter);
			chatAdapter.setData(chatItems);
		} else {
			chatAdapter.setData(chatItems);
			chatAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void onClick(View v) {
		// Taps that CommonTool.isFastDoubleClick(300) reports as too soon are dropped, so a double tap
		// cannot finish twice or start the add screen twice.
		if (CommonTool.isFastDoubleClick(300)) {
			return;
		}
		switch (v.getId()) {
		case R.id.title_image_left:
			finish();
			break;
		case R.id.title_image_right:
			Intent intent = new Intent("com.garretix.chat.add_chat");
			intent.putExtra("status", status);
			// onActivityResult matches this request code to handle the user the add-chat screen
			// returns.
			startActivityForResult(intent, 4353);
			break;

		default:
			break;
		}

	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, or a result with no data, leaves the screen as it is.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		switch (requestCode) {
		case 4353:
			final User user = (User) data.getSerializableExtra("user");
			
			// The first listener opens the chat with the picked user and finishes this screen. The
			// second only closes the dialog, so the user stays here to choose again.
			ShareDialog.show(context, status,new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ShareDialog.dismiss(context);
					Intent i = new Intent("com.garretix.chating");
					i.putExtra("user", user);
					i.putExtra("status", status);
					startActivity(i);
					ShareToChatActivity.this.finish();
				}
			}, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ShareDialog.dismiss(context);
				}
			});
			break;

		}

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages are ignored once context is null.
			if (context == null) {
				return;
			}
			// Every handled message ends any refresh spinner, but only ChatController.MESSAGE
			// reloads the list.
			pullListView.onRefreshComplete();
			switch (msg.what) {
			case ChatController.MESSAGE:
				refreshList();
				break;

			}
		}
	};

	private void initListView() {
		// chatListView has to be set here, because refreshList attaches the adapter to it.
		chatListView = pullListView.getRefreshableView();
		rightImage.setOnClickListener(this);
		chatListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final ChatListItem item = (ChatListItem) chatListView.getAdapter().getItem(position);
				if (item != null) {
					ShareDialog.show(context, status, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ShareDialog.dismiss(context);
							Intent i = new Intent("com.garretix.chating");
							i.putExtra("user", item.getUser());
							i.putExtra("status", status);
							startActivity(i);
							ShareToChatActivity.this.finish();
						}
					}, new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ShareDialog.dismiss(context);
						}
					});
					
				}
			}
		});
		chatListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				final ChatListItem item = (ChatListItem) chatListView.getAdapter().getItem(arg2);
				// The first button (R.string.cope) only closes the dialog. The second
				// (R.string.delete) closes it and asks ChatController to delete the pressed row's
				// chat.
				LongConfirmDialog.show(context, 0x111113,
						getResources().getString(R.string.cope),
							getResources().getString(R.string.delete),new View.OnClickListener() {
							public void onClick(View v) {
								LongConfirmDialog.dismiss(context);
							}
						},
						new View.OnClickListener() {

							public void onClick(View v) {
								LongConfirmDialog.dismiss(context);
								chatManager.deleteChatList(item);
							}
						});

				// Returning true consumes the long press, so the row's normal click does not also
				// fire.
				return true;
			}
		});
		// Pulling is disabled, so the empty onRefresh below is not triggered by a pull gesture.
		pullListView.setMode(PullToRefreshBase.Mode.DISABLED);
		pullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registering the handler, reloading the list and cancelling the message notification all
		// happen only when SysConfigTool reports a login.
		if (SysConfigTool.isLogin()) {
			chatManager.setChatFraHandler(handler);
			refreshList();
			BendiNotification.cancelMessageNotify(context);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clears the handler set in onResume. This runs whether or not the user is logged in.
		chatManager.setChatFraHandler(null);
	}

	
	

	/**
	 * Only toGetProfile acts, asking ChatController for the user behind a row. The other events
	 * are ignored here.
	 */
	ChatActCallback listener = new ChatActCallback() {

		@Override
		public void callback(IMessageData back, boolean succeed, int reason) {

		}

		@Override
		public void toGetProfile(String tag) {
			chatManager.getUserInfo(tag);
		}

		@Override
		public void setImgProgressListener(int position, ChatController.ImageProgressListener l) {

		}

	};


}
