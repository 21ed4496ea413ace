/*
 * Emoticon picker panel that writes into an EditText. After inflation it points its paged face
 * lists at FaceConversionTool's static lists, fills the recent grid and wires a three-tab
 * RadioGroup. The default and emoji pagers, with their page dots, are built only the first time
 * their tab is shown. A tap on any grid cell goes to onItemClick, which deletes backwards or
 * inserts the face as a span at the cursor, then records it in the shared recent list. A Handler
 * switches between this panel, the soft keyboard and an optional send-image view, which
 * setEditText, setSendImageView and setInputFaceView connect.
 */
package com.garretix.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.garretix.R;
import com.garretix.adapter.FaceAdapter;
import com.garretix.adapter.ViewPagerAdapter;
import com.garretix.entity.ChatEmoji;
import com.garretix.tools.CommonTool;
import com.garretix.tools.FaceConversionTool;
import com.garretix.tools.OnKeyboardVisibilityTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 添加表情栏
 */
public class FaceRelativeLayout extends RelativeLayout implements AdapterView.OnItemClickListener {
	// 分页的表情数据
	private List<List<ChatEmoji>> defFaceList;
	/**
	 * getFaceList assigns the same list objects that FaceConversionTool holds statically, so
	 * changes made there are seen here.
	 */
	private List<List<ChatEmoji>> emojiFaceList;
	// 每页表情的显示
	private ArrayList<View> defPageViews;
	/**
	 * Both page lists stay null until their tab is first chosen; showDef and showEmoji use null to
	 * mean not built yet.
	 */
	private ArrayList<View> emojiPageViews;
	// 下方选择页的显示view
	private RelativeLayout defRL, emojiRL;
	// 小点的显示
	private ArrayList<ImageView> defPointViews;
	/**
	 * One dot per page, in page order, so a pager position indexes straight into this list.
	 */
	private ArrayList<ImageView> emojiPointViews;
	// 下方选择页
	private ViewPager defVP;
	private ViewPager emojiVP;
	// 最近使用的表情
	private GridView recentLayout;
	/**
	 * Created once in initRecent; showRecent reloads it from the static recent list each time the
	 * tab is shown.
	 */
	private FaceAdapter recentAdapter;
	// 小点
	private LinearLayout defPointLL, emojiPointLL;
	// 上方选择页
	private RadioGroup tabRG;
	/**
	 * drb is checked in onCreate when there are no usable recents, which fires the tab listener
	 * and builds the default pager.
	 */
	private RadioButton rrb, drb, erb;
	// 显示的编辑text
	private EditText et;
	private Context context;

	/**
	 * The three optional views below may stay null; showSendImageView, hideSendImageView and
	 * setFaceChooseChecked check for null first.
	 */
	private View sendImageView;
	private View sendImageButton;
	private View faceChooseView;

	/**
	 * Message codes: 1 opens this panel and checks the face toggle; 2 closes it and the send-image
	 * view and asks for the keyboard; 3 closes it and opens the send-image view. The no-argument
	 * Handler runs on the looper of the thread that built the view.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				hideSendImageView();
				setFaceChooseChecked(true);
				setVisibility(View.VISIBLE);
				break;
			case 2:
				setVisibility(View.GONE);
				hideSendImageView();
				setFaceChooseChecked(false);
				CommonTool.showSoftInput(et);
				break;
			case 3:
				setVisibility(View.GONE);
				showSendImageView();
				setFaceChooseChecked(false);
			}
		}
	};

	public FaceRelativeLayout(Context context) {
		super(context);
		this.context = context;
	}
	
	public FaceRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
	}

	public FaceRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	/**
	 * Children exist only after inflation, so the findViewById calls in initView must come after
	 * this point.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		getFaceList();

		// If either paged list is empty, the faces are initialised and the static fields are read
		// again, so the fields point at whatever lists initFace leaves there.
		if (emojiFaceList.size() == 0 || defFaceList.size() == 0) {
			FaceConversionTool.getInstace().initFace();
			getFaceList();
		}
		onCreate();
	}

	private void getFaceList() {
		emojiFaceList = FaceConversionTool.emojiLists;
		defFaceList = FaceConversionTool.defLists;
	}

	private void onCreate() {
		initView();

		// When recents are usable no tab is checked here, so what shows first comes from the
		// layout.
		if (!initRecent()) {
			drb.setChecked(true);
		}
	}

	/**
	 * 隐藏输入框和表情框
	 */
	public void hideInputView() {
		// Unlike message 2, this leaves the face toggle's checked state unchanged.
		CommonTool.hideSoftInput(et);
		hideSendImageView();
		setVisibility(View.GONE);
	}

	/**
	 * 初始化最近使用的表情
	 * 
	 * @return 是否有可用的最近表情
	 */
	private boolean initRecent() {
		// Recents count as usable only if the list is non-empty and its first entry has a non-zero
		// id.
		boolean ret = false;
		if (FaceConversionTool.recentList.size() > 0) {
			if (FaceConversionTool.recentList.get(0).getId() != 0) {
				ret = true;
			}
		}
		// The adapter is bound even when there are no recents, so showRecent can refresh it later.
		recentAdapter = new FaceAdapter(context);
		recentAdapter.setData(FaceConversionTool.recentList);
		recentLayout.setAdapter(recentAdapter);
		return ret;
	}

	/**
	 * 插入最近使用的表情
	 * 
	 * @param ce
	 */
	private synchronized void insertRecent(ChatEmoji ce) {
		// The duplicate lookup runs before the id is overwritten on the next line, so it matches
		// on the id the item had when tapped.
		ChatEmoji c = containChatEmoji(ce);
		ce.setId(FaceConversionTool.faceMap.get(ce.getCharacter()));
		if (c != null) {
			FaceConversionTool.recentList.remove(c);
		}
		// The newest face goes to the front.
		FaceConversionTool.recentList.add(0, ce);
		// Example: 21 entries plus one insert makes 22, and removing index 20 brings it back to
		// 21, keeping the last entry.
		if (FaceConversionTool.recentList.size() > 21) {
			FaceConversionTool.recentList.remove(20);
		}
	}

	/**
	 * 查看是否包含此表情
	 * 
	 * @param ce
	 * @return
	 */
	private ChatEmoji containChatEmoji(ChatEmoji ce) {
		// Matches by id and returns the stored instance so the caller can remove that exact
		// object; returns null when nothing matches.
		for (ChatEmoji emoji : FaceConversionTool.recentList) {
			if (ce.getId() == emoji.getId()) {
				return emoji;
			}
		}
		return null;
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		defVP = (ViewPager) findViewById(R.id.face_def_vp);
		emojiVP = (ViewPager) findViewById(R.id.face_emoji_vp);

		defPointLL = (LinearLayout) findViewById(R.id.face_def_ll);
		emojiPointLL = (LinearLayout) findViewById(R.id.face_emoji_ll);
		defRL = (RelativeLayout) findViewById(R.id.face_def_rl);
		emojiRL = (RelativeLayout) findViewById(R.id.face_emoji_rl);
		recentLayout = (GridView) findViewById(R.id.face_recent);
		// Selector, spacing and padding match the page grids that initViewPager builds.
		recentLayout.setSelector(R.color.bendi_gray_bg);
		recentLayout.setOnItemClickListener(this);
		recentLayout.setVerticalSpacing(16);
		recentLayout.setPadding(8, 16, 8, 8);
		tabRG = (RadioGroup) findViewById(R.id.face_tab);
		rrb = (RadioButton) findViewById(R.id.face_tab_recent);
		drb = (RadioButton) findViewById(R.id.face_tab_def);
		erb = (RadioButton) findViewById(R.id.face_tab_emoji);
		// Each tab shows one of three areas: the recent grid, the default pager or the emoji
		// pager.
		tabRG.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.face_tab_recent:
					showRecent();
					break;

				case R.id.face_tab_def:
					showDef();
					break;

				case R.id.face_tab_emoji:
					showEmoji();
					break;

				}
			}
		});
	}

	/**
	 * 初始化显示表情的viewpager
	 */
	private void initDefViewPager() {
		// One GridView page per sublist, each sending its clicks to onItemClick.
		defPageViews = new ArrayList<View>();
		for (int i = 0; i < defFaceList.size(); i++) {
			FaceAdapter adapter = new FaceAdapter(context);
			adapter.setData(defFaceList.get(i));
			initViewPager(defPageViews, adapter);
		}
	}

	/**
	 * 初始化显示表情的viewpager
	 */
	private void initEmojiViewPager() {
		emojiPageViews = new ArrayList<View>();
		for (int i = 0; i < emojiFaceList.size(); i++) {
			FaceAdapter adapter = new FaceAdapter(context);
			adapter.setData(emojiFaceList.get(i));
			initViewPager(emojiPageViews, adapter);
		}
	}

	/**
	 * 初始化显示表情的viewpager
	 * 
	 * @param viewList
	 * @param adapter
	 */
	private void initViewPager(ArrayList<View> viewList, FaceAdapter adapter) {
		GridView view = new GridView(context);
		view.setAdapter(adapter);
		view.setOnItemClickListener(this);
		// Seven columns whose widths stretch to fill the page.
		view.setNumColumns(7);

		view.setVerticalSpacing(16);
		view.setPadding(8, 16, 8, 8);
		view.setBackgroundColor(getResources().getColor(R.color.bendi_transparent));
		view.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		view.setCacheColorHint(getResources().getColor(R.color.bendi_transparent));
		view.setSelector(R.color.bendi_gray_bg);
		view.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		view.setGravity(Gravity.CENTER);
		viewList.add(view);
	}

	/**
	 * 初始化小圆点
	 */
	private void initDefPoint() {
		defPointViews = new ArrayList<ImageView>();
		// Adds one dot per page and marks dot 0 as selected; with zero pages the loop never runs,
		// so get(0) is never reached.
		for (int i = 0; i < defPageViews.size(); i++) {
			initPoint(defPointLL, defPointViews);
			defPointViews.get(0).setImageResource(R.drawable.auth_pic_select);
		}
	}

	/**
	 * 初始化小圆点
	 */
	private void initEmojiPoint() {
		emojiPointViews = new ArrayList<ImageView>();
		for (int i = 0; i < emojiPageViews.size(); i++) {
			initPoint(emojiPointLL, emojiPointViews);
			emojiPointViews.get(0).setImageResource(R.drawable.auth_pic_select);
		}
	}

	/**
	 * 初始化小圆点 与上面的方法合并 公用一个方法
	 * 
	 * @param ll
	 * @param ar
	 */
	private void initPoint(LinearLayout ll, ArrayList<ImageView> ar) {
		// Each dot starts unselected and is 16 by 16 pixels with 8-pixel side margins, since
		// LayoutParams sizes are in pixels.
		ImageView imageView = new ImageView(context);
		imageView.setImageResource(R.drawable.radio_btn_press);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = 8;
		layoutParams.rightMargin = 8;
		layoutParams.width = 16;
		layoutParams.height = 16;
		ll.addView(imageView, layoutParams);
		ar.add(imageView);
	}

	/**
	 * 初始化表情页
	 */
	private void initDefData() {
		// Page changes redraw the dots with type 0; initEmojiData below does the same with type 1.
		defVP.setAdapter(new ViewPagerAdapter(defPageViews));

		defVP.setCurrentItem(0);
		defVP.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				drawPoint(0, position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * 初始化表情页
	 */
	private void initEmojiData() {
		emojiVP.setAdapter(new ViewPagerAdapter(emojiPageViews));

		emojiVP.setCurrentItem(0);
		emojiVP.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				drawPoint(1, position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * 表情页改变时，点的状态发生改变
	 * 
	 * @param index
	 */
	public void drawPoint(int type, int index) {
		// Type 0 means the default dots and 1 the emoji dots; any other type does nothing. If
		// index matches no dot, every dot is drawn unselected.
		switch (type) {
		case 0:
			for (int i = 0; i < defPointViews.size(); i++) {
				if (index == i) {
					((ImageView) defPointViews.get(i)).setImageResource(R.drawable.auth_pic_select);
				} else {
					((ImageView) defPointViews.get(i)).setImageResource(R.drawable.radio_btn_press);
				}
			}
			break;
		case 1:
			for (int i = 0; i < emojiPointViews.size(); i++) {
				if (index == i) {
					((ImageView) emojiPointViews.get(i)).setImageResource(R.drawable.auth_pic_select);
				} else {
					((ImageView) emojiPointViews.get(i)).setImageResource(R.drawable.radio_btn_press);
				}
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
		if (CommonTool.isFastDoubleClick(300)) {
			return;
		} 
		// Needs the cell view to be a RelativeLayout whose first child's tag is the ChatEmoji.
		ChatEmoji emoji = (ChatEmoji) ((RelativeLayout) view).getChildAt(0).getTag();
		
		// With no EditText set, a tap changes nothing, not even the recent list.
		if(null!=et){
			// A cell whose id equals R.drawable.rn works as a backspace key.
			if (emoji.getId() == R.drawable.rn) {
				int selection = et.getSelectionStart();
				String text = et.getText().toString();
				if (selection > 0) {
					// This takes everything from one character before the cursor to the end.
					// Example: "hi[smile]" with the cursor at 9 gives "]", and text from the last
					// "[" (index 2) up to 9 is deleted, leaving "hi". With the cursor mid-text the
					// match fails and one character is removed.
					String text2 = text.substring(selection - 1);
					if ("]".equals(text2)) {
						int start = text.lastIndexOf("[");
						// 没有匹配的"["时按普通字符删除
						if (start >= 0) {
							int end = selection;
							et.getText().delete(start, end);
							return;
						}
					}
					et.getText().delete(selection - 1, selection);
				}
			} else {
				// Faces with an empty character insert nothing, but can still be added to the
				// recents below.
				if (!TextUtils.isEmpty(emoji.getCharacter())) {
					SpannableString spannableString = FaceConversionTool.getInstace().addFace(getContext(),
						emoji.getId(), emoji.getCharacter());
	                int s = et.getSelectionStart();
					Editable edit = et.getEditableText();
					// A cursor at the end (s equals length) or no selection (-1) falls through to
					// append, which puts the face at the end.
					if (s >= 0 && s < edit.length()){
						edit.insert(s, spannableString);
					}else{
						edit.append(spannableString);
					}
				}
			}
	
			// The last cell of the tapped grid is never recorded, nor is any face whose id is zero
			// or less.
			if (position != parent.getAdapter().getCount() - 1) {
				if (emoji.getId() > 0) {
					insertRecent(emoji);
				}
			}
		}
	}

	/**
	 * 显示表情
	 */
	private void showEmoji() {
		// Order matters: the dots need the page count, and the adapter needs the page views.
		if (emojiPageViews == null) {
			initEmojiViewPager();
			initEmojiPoint();
			initEmojiData();
		}
		defRL.setVisibility(View.GONE);
		emojiRL.setVisibility(View.VISIBLE);
		recentLayout.setVisibility(View.GONE);
	}

	/**
	 * 显示默认表情
	 */
	private void showDef() {
		if (defPageViews == null) {
			initDefViewPager();
			initDefPoint();
			initDefData();
		}
		defRL.setVisibility(View.VISIBLE);
		emojiRL.setVisibility(View.GONE);
		recentLayout.setVisibility(View.GONE);
	}

	private void showRecent() {
		// Reloads the shared list so faces inserted since the tab was last shown appear.
		if (recentAdapter != null) {
			recentAdapter.setData(FaceConversionTool.recentList);
			recentAdapter.notifyDataSetChanged();
		}
		recentLayout.setVisibility(View.VISIBLE);
		defRL.setVisibility(View.GONE);
		emojiRL.setVisibility(View.GONE);
	}

	/**
	 * Registers a keyboard listener: when the keyboard appears, message 2 closes the panel and the
	 * send-image view; when it hides, nothing happens.
	 */
	public void setEditText(EditText edit) {
		this.et = edit;
		OnKeyboardVisibilityTool.setKeyboardListener(context,
				new OnKeyboardVisibilityTool.OnKeyboardVisibilityListener() {

					@Override
					public void onVisibilityChanged(boolean visible) {
						if (visible) {
							handler.sendEmptyMessage(2);
						}
					}
				});
	}

	/**
	 * The button toggles: if the send-image view is showing, message 2 brings the keyboard back;
	 * otherwise the keyboard is hidden and message 3, posted 64 ms later, shows the send-image
	 * view.
	 */
	public void setSendImageView(View sendImageButton, View sendImageView) {
		this.sendImageButton = sendImageButton;
		this.sendImageView = sendImageView;

		this.sendImageButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (CommonTool.isFastDoubleClick(500)) {
					return;
				}
				
				if(FaceRelativeLayout.this.sendImageView.getVisibility() == View.VISIBLE){
					handler.sendEmptyMessageDelayed(2, 64);
				}else{
					CommonTool.hideSoftInput(et);
					handler.sendEmptyMessageDelayed(3, 64);
				}
			}
		});
	}

	private void showSendImageView() {
		if (sendImageView != null) {
			sendImageView.setVisibility(View.VISIBLE);
		}
	}

	private void hideSendImageView() {
		if (sendImageView != null) {
			sendImageView.setVisibility(View.GONE);
		}
	}

	/**
	 * Same toggle pattern for the face panel: if it is visible, message 2 goes back to the
	 * keyboard; otherwise message 1 opens it 64 ms after the keyboard is hidden.
	 */
	public void setInputFaceView(View v) {
		faceChooseView = v;

		faceChooseView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (CommonTool.isFastDoubleClick(500)) {
					return;
				}
				
				if(FaceRelativeLayout.this.getVisibility() == View.VISIBLE){
					handler.sendEmptyMessageDelayed(2, 64);
				}else{
					CommonTool.hideSoftInput(et);
					handler.sendEmptyMessageDelayed(1, 64);
				}
				
			}
		});
	}

	/**
	 * Only a Checkable toggle view reflects the panel state; any other view type is left
	 * unchanged.
	 */
	private void setFaceChooseChecked(Boolean chooseToShow) {
		if (faceChooseView != null) {
			if (faceChooseView instanceof Checkable) {
				((Checkable) faceChooseView).setChecked(chooseToShow);
			}
		}
	}
}
