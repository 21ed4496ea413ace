/*
 * Searches contacts for the mention picker: text typed in the box filters the list passed in as
 * the "userList" extra, and a footer row sends the same text to the server. Server results are
 * merged into the current filtered list with duplicates removed. The footer is then removed until
 * the text changes again. Tapping a result returns its name in a "name" extra with RESULT_OK and
 * closes the screen.
 */
package com.garretix.activity.local;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.activity.main.BaseActivity;
import com.garretix.adapter.EmptyAdapter;
import com.garretix.adapter.RemindPsersonsAdapter;
import com.garretix.entity.User;
import com.garretix.entity.UserRelation;
import com.garretix.protocol.ProtocolManager;
import com.garretix.tools.CommonTool;
import com.garretix.tools.ListTool;
import com.garretix.tools.ViewTool;
import com.garretix.view.ClearAutoCompleteText;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
*@see 搜索用户列表
*/
public class SearchUserActivity extends BaseActivity  {
	/**
	 * 搜索结果
	 */
	private static final int SEARCH_SUCCUSS = 0x11111;
	/**
	 * 收起键盘
	 */
	private static final int KEYBREAD_UP = 0x11112;

	private ListView search_listview;
	private ClearAutoCompleteText search_edt;
	private TextView search_canle;
	/**
	 * 用户列表
	 */
	private List<User> userList;
	private List<User> userListIntent;
	/**
	 * 无数据适配器
	 */
	private EmptyAdapter emptyAdapter;
	private String edtContent;

	private RemindPsersonsAdapter adapter;
	private View footerView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_user_activity);
		userListIntent = (List<User>) getIntent().getSerializableExtra("userList");
		// An absent extra becomes an empty list so local filtering always has a list to read.
		if (userListIntent == null) {
			userListIntent = new ArrayList<User>();
		}
		initView();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		search_canle = (TextView) findViewById(R.id.search_tv_canle);
		search_canle.setVisibility(View.VISIBLE);
		search_canle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ViewTool.edtFocusableHide(search_edt);
				finish();
			}
		});
		search_edt = (ClearAutoCompleteText) findViewById(R.id.etSerach);

		search_listview = (ListView) findViewById(R.id.search_user_listview);
		search_edt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Text that is empty after trimming changes nothing, so the list keeps its last
				// contents.
				edtContent = search_edt.getText().toString().trim();
				if (edtContent != null && !edtContent.isEmpty()) {
					// The footer is re-added only when a server search has removed it, so it never
					// appears twice. Adding it before setAdapter follows the older ListView rule
					// that footers be added before the adapter is set.
					if (search_listview.getFooterViewsCount() < 1) {
						addFooterView();
					}
					userList = ListTool.getmDataSub(edtContent, userListIntent);
					// adapter is created at the end of initView(), before any text can be typed.
					adapter.setData(userList);
					search_listview.setAdapter(adapter);
					search_listview.setDividerHeight(1);
				}
			}
		});

		emptyAdapter = new EmptyAdapter(context);

		footerView = LayoutInflater.from(context).inflate(R.layout.listview_footer_view, null);
		footerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the keyboard 100 ms later through the handler; the server search runs only
				// for non-empty text.
				handler.sendEmptyMessageDelayed(KEYBREAD_UP, 100);
				if (!TextUtils.isEmpty(edtContent)) {
					findUser(edtContent);
				}
			}
		});
		search_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Rows map straight to adapter positions as the list has no header; any failure in
				// the lookup is printed and the tap ignored.
				try {
					User user = (User) adapter.getItem(position);
					if (user != null) {
						setResut(user.getName());
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Added once at start so the first search text shows the server-search row.
		addFooterView();
		adapter = new RemindPsersonsAdapter(context);

	}

	public void findUser(String keyword) {

		if (CommonTool.isNetworkAvailable()) {
			showLoading(getWindow().getDecorView(), true, context.getResources().getString(R.string.crop_wait));
			ProtocolManager.getUserFind(handler, SEARCH_SUCCUSS, keyword);
		} else {
			CommonTool.showToast(context, context.getResources().getString(R.string.NETWORK_INVALID_ERROR));
		}
	}

	/**
	 * 添加footer试图
	 */
	private void addFooterView() {
		search_listview.addFooterView(footerView);
	}

	/**
	 * 移除FooterView
	 */
	private void removeFooterView() {
		search_listview.removeFooterView(footerView);
	}

	/**
	 * @param content
	 * @see 设置传回去的结果
	 */
	private void setResut(String content) {
		Intent intent = new Intent();
		intent.putExtra("name", content);
		this.setResult(RESULT_OK, intent);
	}

	/**
	 * 消息处理
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Keyboard messages skip dismissLoading so a pending search keeps its dialog.
			if (msg.what != KEYBREAD_UP) {
				dismissLoading();
			}
			switch (msg.what) {
			/** 搜索结果 **/
			case SEARCH_SUCCUSS:
				UserRelation userRelation = (UserRelation) msg.obj;
				// A null reply swaps in the empty-state adapter without dividers; the next
				// non-empty text sets the user adapter back.
				if (userRelation == null) {
					search_listview.setAdapter(emptyAdapter);
					search_listview.setDividerHeight(0);
					emptyAdapter.setData(R.string.empty_search, R.drawable.search_empty);
				} else {
					search_listview.setDividerHeight(1);
					if (userList == null) {
						userList = new ArrayList<User>();
					}
					// Appends to the locally filtered list; for example, local [A, B] plus server
					// [B, C] becomes [A, B, C] after removeDuplicate.
					userList.addAll(userRelation.getResults());
					userList = removeDuplicate(userList);
					adapter.setData(userList);
					adapter.notifyDataSetChanged();
				}
				// Removed after every reply; afterTextChanged adds it back.
				removeFooterView();
				break;
			case KEYBREAD_UP:

				ViewTool.edtFocusableHide(search_edt);
				break;
			}

		}
	};

	/**
	 * list去重
	 * 
	 * @param list
	 * @return
	 */
	private List<User> removeDuplicate(List<User> list) {
		// LinkedHashSet keeps first-seen order and drops users that are equal by User's equals and
		// hashCode; the same list is cleared, refilled and returned.
		Set<User> set = new LinkedHashSet<User>();
		set.addAll(list);
		list.clear();
		list.addAll(set);
		return list;
	}

}
