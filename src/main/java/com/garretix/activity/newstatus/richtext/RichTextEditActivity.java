/*
 * Runs a rich-text compose screen with a title field, a cover image and a RichEditor body, plus a
 * style panel added through WindowManager over the keyboard area. onCreate builds the option lists
 * and binds views and listeners. It then restores any draft AppConfig holds and prepares the
 * window parameters and wheel adapters that showFontPanel needs. HTML carried in Handler messages
 * drives publishing, draft saving, preview and the keep-or-discard dialog. Each of these builds a
 * RichTextBase from coverUri, nativeCoverUri, the trimmed title and the images held by
 * RichTextMediaManager. keyboardVisible, keyboardHeight and fontPanelShown are shared by the
 * keyboard listener, the panel methods and the lifecycle callbacks.
 */
package com.garretix.activity.newstatus.richtext;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.RichTextImage;
import com.garretix.activity.main.BaseActivity;
import com.garretix.chat.RichTextMediaManager;
import com.garretix.common.BendiApp;
import com.garretix.entity.RichTextBase;
import com.garretix.tools.AppConfig;
import com.garretix.tools.AppConfig2;
import com.garretix.tools.CommonTool;
import com.garretix.tools.EmptyViewFactory;
import com.garretix.tools.ImageLoaderTool;
import com.garretix.tools.OnKeyboardVisibilityTool;
import com.garretix.tools.RichTextComparator;
import com.garretix.tools.SysConfigTool;
import com.garretix.view.DialogHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.wasabeef.richeditor.RichEditor;
import jp.wasabeef.richeditor.datepicker.wheelview.WheelView;
import jp.wasabeef.richeditor.datepicker.wheelview.a.c;
import jp.wasabeef.richeditor.datepicker.wheelview.a.e;
import jp.wasabeef.richeditor.datepicker.wheelview.a.f;

public class RichTextEditActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Keyboard height in pixels, measured by the global layout listener. It is used as the panel
	 * window height and as the offset passed when showing the style notice.
	 */
	private int keyboardHeight;
	private ImageButton cancelButton;
	private ImageButton previewButton;
	private ImageButton picButton;
	private TextView commitView;
	private ImageButton boldButton;
	private ImageButton italicButton;
	private ImageButton underlineButton;
	private ImageButton alignLeftButton;
	private ImageButton alignCenterButton;
	private ImageButton alignRightButton;
	private RelativeLayout coverLayout;
	private ImageView coverImage;
	private EditText titleEdit;
	private RichEditor editor;
	private CheckBox keyboardCheckBox;
	private LayoutInflater inflater;
	private RelativeLayout fontPanelView;
	private WindowManager.LayoutParams windowParams;
	private WindowManager windowManager;
	/**
	 * These are null until showFontPanel inflates the panel, which is why the decoration callback
	 * checks them before use.
	 */
	private WheelView colorWheel, styleWheel, fontWheel, sizeWheel;
	private c colorAdapter;
	private f styleAdapter;
	private e sizeAdapter;
	private jp.wasabeef.richeditor.datepicker.wheelview.a.d fontAdapter;
	/**
	 * A wheel's position is an index into its list, so the scroll listener and the decoration
	 * callback rely on list order.
	 */
	private List<String> colorList;
	private List<String> styleList;
	private List<String> sizeList;
	private List<String> fontList;
	/**
	 * Set by the keyboard listener; showFontPanel does nothing while this is false.
	 */
	private boolean keyboardVisible;
	private boolean fontPanelShown = false;
	private String title;
	/**
	 * coverUri is the cover shown on screen, and publish refuses to continue while it is null;
	 * nativeCoverUri supplies the path stored as the cover SD path.
	 */
	private Uri coverUri,nativeCoverUri;
	private RichTextMediaManager mediaManager;
	/**
	 * Cleared by both dialog buttons so the request made in onPause does not run after the user
	 * has chosen; onResume sets it back to true.
	 */
	private boolean shouldSaveDraft = true;
	/**
	 * Rebuilt by publish, confirmSave and saveDraft; the dialog's save button stores whichever
	 * snapshot confirmSave built last.
	 */
	private RichTextBase pendingRichText;
	/**
	 * Draft loaded at start; confirmSave compares the current content against it to decide whether
	 * leaving needs a prompt.
	 */
	private RichTextBase savedRichText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters: initLists fetches mediaManager, which loadContent uses when it
		// restores images, and bindViews must run before bindListeners attaches to those views.
		setContentView(R.layout.rich_text_edit_activity);	
		initLists();
		bindViews();
		bindListeners();
		loadContent();
		initWindowAndAdapters();
	}
	
	private void bindViews(){
		cancelButton=(ImageButton)findViewById(R.id.cancel);
		commitView=(TextView)findViewById(R.id.commit);
		coverImage=(ImageView) findViewById(R.id.rich_text_cover);
		titleEdit=(EditText)findViewById(R.id.rich_text_heading);
		previewButton=(ImageButton)findViewById(R.id.rich_text_preview);
		editor=(RichEditor)findViewById(R.id.richeditor);
		keyboardCheckBox=(CheckBox)findViewById(R.id.rich_text_keybort);
		picButton=(ImageButton)findViewById(R.id.rich_text_pic);
		// This is the same view later held in scrollView; it is scrolled to the bottom and then
		// hidden until the editor body is touched.
		ScrollView scroll=(ScrollView)findViewById(R.id.rich_text_scroll); 
		scroll.fullScroll(ScrollView.FOCUS_DOWN);
		coverLayout=(RelativeLayout)findViewById(R.id.cover_rl);
		scrollView=(ScrollView)findViewById(R.id.rich_text_scroll);
		scrollView.setVisibility(View.GONE);
		cancelButton.setOnClickListener(this);
		commitView.setOnClickListener(this);
		picButton.setOnClickListener(this);
		previewButton.setOnClickListener(this);
		coverImage.setOnClickListener(this);
	}
	
	private void loadContent(){
	    savedRichText=(RichTextBase) AppConfig.getRichTextDraft();
		if (savedRichText==null) {
			// With no draft, the cover comes from the launch intent's "image" and "native_image"
			// extras.
			coverUri=getIntent().getParcelableExtra("image");
			nativeCoverUri=getIntent().getParcelableExtra("native_image");
			String url = coverUri!=null ? coverUri.getPath() : null;		
			if (coverUri!=null&&!TextUtils.isEmpty(url)) {
				if (!url.startsWith("file")) {
					url="file://"+url;
				}
				ImageLoaderTool.displayLocalImg(coverImage, url, R.drawable.morentu, false);
			}

		}else {
			final String title=savedRichText.getTitle();
			 final String html = savedRichText.getHtml();
			// The saved body is applied inside the editor's initial-load callback rather than
			// right away, with newline characters stripped before setHtml.
			editor.setOnInitialLoadListener(new RichEditor.AfterInitialLoadListener() {
	                @Override
	                public void onAfterInitialLoad(boolean isReady) {
	                    if (!TextUtils.isEmpty(html)) {
	                    	String html2 = html.replaceAll("\n", "").replaceAll("'", "'");
	                    	editor.setHtml(html2);
						}             
	                }
	            });
			if (!TextUtils.isEmpty(title)) {
				titleEdit.setText(title);
			}
			String coverUrl=savedRichText.getCoverPath();
			if (coverImage!=null&&!TextUtils.isEmpty(coverUrl)) {
				if (!coverUrl.startsWith("file")) {
					coverUrl="file://"+coverUrl;
				}
				ImageLoaderTool.displayLocalImg(coverImage, coverUrl, R.drawable.morentu, false);
				coverUri=Uri.parse(coverUrl);
			}
			String coverSDPath=savedRichText.getCoverSDPath();
			if (!TextUtils.isEmpty(coverSDPath)) {
				nativeCoverUri=Uri.fromFile(new File(coverSDPath));
			}
			
			List<RichTextImage> richTextImages = savedRichText.getRichTextImages();
			// Images of type 2 that already have a URL are skipped; every other image is
			// re-registered so that mediaManager.getImages matches the restored draft.
			for (RichTextImage richTextImage : richTextImages) {
				if (richTextImage.getType()==2&&richTextImage.getUrl()!=null) {
					continue;
				}
				mediaManager.addImage(richTextImage);
			}
		}
		
	}

	public void initWindowAndAdapters() {
		windowParams = new WindowManager.LayoutParams();
		windowManager = (WindowManager)context.getSystemService(context.WINDOW_SERVICE);
		// From API 19 the panel window uses TYPE_TOAST, and before that TYPE_PHONE.
		if (Build.VERSION.SDK_INT >= 19) {
			windowParams.type = WindowManager.LayoutParams.TYPE_TOAST;
		} else {
			windowParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		}
		// The panel window never takes focus, so the keyboard stays with the editor, and touches
		// outside it pass through to the activity.
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		// With bottom-left gravity and zero offsets, the panel sits at the bottom edge where the
		// keyboard appears.
		windowParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
		windowParams.x = 0;
		windowParams.y = 0;
		inflater = LayoutInflater.from(context);
		colorAdapter = new c(this, colorList);
		styleAdapter = new f(this, styleList);
		sizeAdapter = new e(this, sizeList);
		fontAdapter = new jp.wasabeef.richeditor.datepicker.wheelview.a.d(this, fontList);
	}

	private void bindListeners() {
		editor.setHandler(handler);
		editor.setEditorHeight(400);
		editor.setPlaceholder(getResources().getString(R.string.rich_text_edit_content_hint));
		// Keeps the panel's wheels in step with the style indices the editor reports, moving only
		// the wheels whose value differs; nothing happens before the panel exists.
		editor.setOnDecorationChangeListener(new RichEditor.OnDecorationStateListener() {
			@Override
			public void onStateChangeListener(String text, final int styleResId,
											  final int fontResId, final int colorResId, final int sizeResId) {
				if (fontWheel != null && sizeWheel != null && fontWheel != null && styleWheel != null) {
					int targetFontResId = fontWheel.d();
					int targetSizeResId = sizeWheel.d();
					int targetColorResId = colorWheel.d();
					int targetStyleResId = styleWheel.d();
					if (targetFontResId != fontResId) {
						fontWheel.setCurrentItem(fontResId);
					}
					if (targetSizeResId != sizeResId) {
						sizeWheel.setCurrentItem(sizeResId);
					}
					if (targetColorResId != colorResId) {
						colorWheel.setCurrentItem(colorResId);
					}
					if (targetStyleResId != styleResId) {
						styleWheel.setCurrentItem(styleResId);
					}
				}
			}
		});
		editor.setOnImageChangeListener(new RichEditor.OnImageChangeListener() {

			@Override
			public void onImageChange(String path) {
				// Image changes reported by the editor are passed to the media manager so its
				// image list follows the HTML.
				mediaManager.onImageChanged(path);
			}

		});
		OnKeyboardVisibilityTool.setKeyboardListener(context, new OnKeyboardVisibilityTool.OnKeyboardVisibilityListener() {
			@Override
			public void onVisibilityChanged(boolean isShow) {
				// When the keyboard appears, message 1 asks for soft input on the editor. When it
				// hides, the cover returns, the style scroll area closes and the panel is removed.
				if (isShow) {
					handler.sendEmptyMessage(1);

				} else {
					coverLayout.setVisibility(View.VISIBLE);
					scrollView.setVisibility(View.GONE);
					hideFontPanel();
				}
				keyboardVisible = isShow;

			}
		});

		keyboardCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checkbox toggles the panel: an open panel is closed and the keyboard
				// requested again, otherwise showFontPanel is tried, which only works while the
				// keyboard is up.
				if (fontPanelShown) {
					hideFontPanel();
					handler.sendEmptyMessage(1);
				} else {
					showFontPanel();
				}
			}
		});
		previewButton.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// Measurement stops once a height above 100 has been stored, and differences of
				// 100 or less count as no keyboard. Example: a root of 1920 with a visible frame
				// from 63 to 1100 gives 1920 - 1037 = 883; minus a 63 status bar that is 820.
				if (keyboardHeight <= 100) {
					Rect r = new Rect();
					previewButton.getWindowVisibleDisplayFrame(r);
					int screenHeight = previewButton.getRootView().getHeight();
					int heightDifference = screenHeight - (r.bottom - r.top);
					int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
					if (resourceId > 0) {
						heightDifference -= getResources().getDimensionPixelSize(resourceId);
					}
					if (heightDifference > 100) {
						keyboardHeight = heightDifference;
					}
				}

			}
		});
		titleEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideFontPanel();
				scrollView.setVisibility(View.GONE);
				// Returning false lets the EditText still handle the touch and take focus.
				return false;
			}
		});
		editor.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Lifting a finger on the body swaps the cover for the style scroll area. If the
				// style notice is due, the panel is closed and the keyboard is up, message 18
				// shows the notice after 1000 ms.
				if (event.getAction()==MotionEvent.ACTION_UP) {
					scrollView.setVisibility(View.VISIBLE);
					coverLayout.setVisibility(View.GONE);
					if (AppConfig.shouldShowStyleNotice() && !fontPanelShown&&keyboardVisible) {
						handler.sendEmptyMessageDelayed(18, 1000);
					}
				}
				
				return false;
			}
		});
	}
	
	/**
	 * Runs on the main thread and serialises UI work. Cases 1 and 2 show and hide the keyboard,
	 * cases 7, 8, 9 and 16 take HTML in msg.obj, and 17895705 is what the compression thread
	 * posts.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				CommonTool.showSoftInput(editor);
				break;
			case 2:
				CommonTool.hideSoftInput(editor);
				break;
			case 17895705:
				RichTextImage image=(RichTextImage) msg.obj;
				// Only an image with a non-empty path is passed to the editor and registered with
				// mediaManager; the keyboard is requested in either case.
				if (!TextUtils.isEmpty(image.getPath())) {
					editor.a(image.getPath(), "");
					mediaManager.addImage(image);
				}
				handler.sendEmptyMessage(1);
				break;
		    case 8:
		    	String html=(String) msg.obj;
		    	// A null HTML string finishes at once with no dialog.
		    	if (html!=null) {
					confirmSave(html);
				}else {
					finish();
				}    			
			    break;
		    case 16:
		    	String draft_html=(String) msg.obj;
				saveDraft(draft_html);
					
				break;
		    case 9:
		    	String preview_html=(String) msg.obj;
		    	openPreview(preview_html);
		    	break;
		    case 7:
		    	String publish_html=(String) msg.obj;
		    	publish(publish_html);
		    	break;
		    case 18:
		    	EmptyViewFactory.showNotice(context, keyboardCheckBox, R.drawable.notice_style, keyboardHeight);
		    break;
		    case 17895704:
		    	finish();
		    	break;		
			}}
	};		   
		    
	private void showFontPanel() {
		// The panel is inflated anew each time, spans the full width and is exactly keyboardHeight
		// tall, so it covers the keyboard area. Listeners are rebound to the new buttons and
		// wheels.
		if (keyboardVisible) {
			windowParams.width = WindowManager.LayoutParams.MATCH_PARENT;
			windowParams.height = keyboardHeight;
			fontPanelView = (RelativeLayout) inflater.inflate(R.layout.rich_text_edit_font_layout, null);
			boldButton = (ImageButton) fontPanelView.findViewById(R.id.rich_bold);
			underlineButton = (ImageButton) fontPanelView.findViewById(R.id.rich_underline);
			italicButton = (ImageButton) fontPanelView.findViewById(R.id.rich_italic);
			alignLeftButton = (ImageButton) fontPanelView.findViewById(R.id.rich_align_left);
			alignCenterButton = (ImageButton) fontPanelView.findViewById(R.id.rich_align_center);
			alignRightButton = (ImageButton) fontPanelView.findViewById(R.id.rich_align_right);
			styleWheel = (WheelView) fontPanelView.findViewById(R.id.rich_text_styleWV);
			fontWheel = (WheelView) fontPanelView.findViewById(R.id.rich_text_fontWV);
			colorWheel = (WheelView) fontPanelView.findViewById(R.id.rich_text_colorWV);
			sizeWheel = (WheelView) fontPanelView.findViewById(R.id.rich_text_sizeWV);
			boldButton.setOnClickListener(toolbarClickListener);
			italicButton.setOnClickListener(toolbarClickListener);
			underlineButton.setOnClickListener(toolbarClickListener);
			alignLeftButton.setOnClickListener(toolbarClickListener);
			alignCenterButton.setOnClickListener(toolbarClickListener);
			alignRightButton.setOnClickListener(toolbarClickListener);
			colorWheel.setViewAdapter(colorAdapter);
			colorWheel.setCyclic(true);
			sizeWheel.setViewAdapter(sizeAdapter);
			sizeWheel.setCyclic(true);
			styleWheel.setViewAdapter(styleAdapter);
			styleWheel.setCyclic(true);
			fontWheel.setViewAdapter(fontAdapter);
			fontWheel.setCyclic(true);
			styleWheel.setVisibleItems(4);
			fontWheel.setVisibleItems(4);
			colorWheel.setVisibleItems(4);
			sizeWheel.setVisibleItems(4);
			// These are the starting positions: style 2 is the third style label, font 10 is the
			// first CJK font (family "0"), color 7 is "#111111" and size 2 is "18".
			styleWheel.setCurrentItem(2);
			fontWheel.setCurrentItem(10);
			colorWheel.setCurrentItem(7);
			sizeWheel.setCurrentItem(2);
			styleWheel.a(wheelScrollListener);
			fontWheel.a(wheelScrollListener);
			colorWheel.a(wheelScrollListener);
			sizeWheel.a(wheelScrollListener);
			windowManager.addView(fontPanelView, windowParams);
			// fontPanelShown and the unchecked box mark the panel as attached; hideFontPanel
			// undoes both.
			fontPanelShown = true;
			fontPanelView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			keyboardCheckBox.setChecked(false);
		}
	}
	
	private void publish(String htmlText){
		// The checks run in order (network, login, cover), and the first one that fails shows a
		// toast and keeps the screen open.
		if (!CommonTool.isNetworkAvailable()) {
			CommonTool.showToast(context, getResources().getString(R.string.network_disable));
		}else if(!SysConfigTool.isLogin()){
			CommonTool.showToast(context, getResources().getString(R.string.please_login));
		}else if (coverUri==null) {
			CommonTool.showToast(context, getResources().getString(R.string.select_picture));
		}else {
			pendingRichText=new RichTextBase();
			if (coverUri!=null) {
				pendingRichText.setCoverPath(coverUri.getPath());
			}
			if (nativeCoverUri!=null) {
				pendingRichText.setCoverSDPath(nativeCoverUri.getPath());
			}
			// The title comes from the field, which the commit click has already read and required
			// to be non-empty.
			pendingRichText.setTitle(title);	
			// The HTML goes to the media manager rather than into pendingRichText. The snapshot
			// returns to the caller under "richText" with RESULT_OK.
			mediaManager.setHtml(htmlText);
			Intent intent=new Intent();
			Bundle bundle=new Bundle();
			bundle.putSerializable("richText", pendingRichText);
			intent.putExtras(bundle);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	}
	
	private void confirmSave(String html){
		pendingRichText=new RichTextBase();
		if (coverUri!=null) {
			pendingRichText.setCoverPath(coverUri.getPath());
		}
		if (nativeCoverUri!=null) {
			pendingRichText.setCoverSDPath(nativeCoverUri.getPath());
		}
		title=titleEdit.getText().toString().trim();
		if (!TextUtils.isEmpty(title)) {
			pendingRichText.setTitle(title);
		}
	    pendingRichText.setHtml(html);
	    pendingRichText.setRichTextImages(mediaManager.getImages());
	    // When a draft exists and the comparator finds the snapshot identical, the screen closes
	    // silently. Otherwise the keyboard is hidden through message 2 and the dialog decides.
	    if (savedRichText!=null) {
			if (RichTextComparator.isSame(savedRichText, pendingRichText)) {
				finish();
			}else {
				handler.sendEmptyMessage(2);
				showDiscardDialog();
			}
		}else {
			handler.sendEmptyMessage(2);
			showDiscardDialog();
		}
	}
	
	private void showDiscardDialog(){
		// One button stores pendingRichText as the draft, and the other clears the media manager
		// singleton. Both close the screen, ignore repeat taps within 800 ms, and clear
		// shouldSaveDraft so onPause during finish does not overwrite that choice.
		DialogHelper.showDialog(context, getResources().getString(R.string.remind), 
				getResources().getString(R.string.clear_content_hint), 
				getResources().getString(R.string.clear_content),  
				getResources().getString(R.string.save_rich_text), 
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!CommonTool.isFastDoubleClick(800l)) {
							DialogHelper.dismissDialog(context);
							AppConfig.saveRichTextDraft(pendingRichText);
							shouldSaveDraft=false;
							finish();
						}
					}
				}, 
				new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (!CommonTool.isFastDoubleClick(800l)) {
							DialogHelper.dismissDialog(context);
							RichTextMediaManager.getInstance().clear();
							shouldSaveDraft=false;
							finish();
						}
					}
				});
	}
	
	/**
	 * Builds the same snapshot as confirmSave but writes it straight to the draft store without
	 * comparing or prompting.
	 */
	private void saveDraft(String html){
		pendingRichText=new RichTextBase();
		if (coverUri!=null) {
			pendingRichText.setCoverPath(coverUri.getPath());
		}
		if (nativeCoverUri!=null) {
			pendingRichText.setCoverSDPath(nativeCoverUri.getPath());
		}
		title=titleEdit.getText().toString().trim();
		if (!TextUtils.isEmpty(title)) {
			pendingRichText.setTitle(title);
		}
	    pendingRichText.setHtml(html);
	    pendingRichText.setRichTextImages(mediaManager.getImages());
		AppConfig.saveRichTextDraft(pendingRichText);
	}
	
	private void openPreview(final String preview_html) {
		// The preview screen is reached by an implicit action and gets the cover Uri and the title
		// only when they are set, plus the HTML.
		Intent intent = new Intent("com.garretix.local.preview");
		if (coverUri!=null) {
			intent.putExtra("url", coverUri);
		}
		title=titleEdit.getText().toString().trim();
		if (!TextUtils.isEmpty(title)) {
			intent.putExtra("title", title);
		}
		intent.putExtra("html", preview_html);
		context.startActivity(intent);
	}
		
	/**
	 * The style scroll area; it is visible only while the body is being edited.
	 */
	private ScrollView scrollView;
	/**
	 * Each list is created only when it is still null, so a repeat call keeps the existing lists.
	 * The media manager singleton is fetched here and must be available before loadContent.
	 */
	private void initLists() {

		String[] colorArray = { "#55EECC", "#BBEE88", "#DD0011", "#885522", "#555555", "#FFAA33", "#990000", "#111111", "#1CA461", "#4499EE", "#77DD22", "#6600AA", "#1111EE", "#447700", "#BB11EE", "#AAAAAA" };
		if (colorList == null) {// init color list
			colorList = new ArrayList<String>(Arrays.asList(colorArray));
		}
		// These sizes are parsed with Integer.parseInt when chosen, so every entry must be a plain
		// integer.
		String[] sizeArray = { "14", "16", "18", "22", "24", "28" };
		if (sizeList == null) {// init size list
			sizeList = new ArrayList<String>(Arrays.asList(sizeArray));
		}
		// The wheel listener matches these labels by exact string, so changing one here needs the
		// same change there.
		String[] font=new String[]{"备注","节选","正文",
                "无序","有序","标题","H1","H2"};
		if (styleList == null) {// init style list
			styleList = new ArrayList<String>(Arrays.asList(font));
		}
		// Each name maps to a family code in the wheel listener; a name with no case there has no
		// effect.
		String[] fonts = { "Menlo", "Futura", "Cochin", "Times", "Helvetica", "Courier", "Georgia", "Verdana", "Avenir", "Baskerville", "黑体", "楷体", "隶书", "行楷" };
		if (fontList == null) {// init font list
			fontList = new ArrayList<String>(Arrays.asList(fonts));
		}
		mediaManager=RichTextMediaManager.getInstance();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rich_text_pic:
			Intent intent=new Intent("com.garretix.newstatus.rich_text_choose_photo");
			// Request code 5 picks an image for the body, and 6 below picks the cover;
			// onActivityResult branches on these codes.
			startActivityForResult(intent, 5);
			break;
		case R.id.cancel:
			// Cancel, commit and preview each set a different intent type on the editor before
			// calling it, and onPause uses type 3.
			editor.setIntentType(2);
			editor.b();			
			break;
		case R.id.commit:
			title=titleEdit.getText().toString().trim();
			// A blank trimmed title stops commit with a toast before the editor is touched.
			if (TextUtils.isEmpty(title)) {
				CommonTool.showToast(context, getResources().getString(R.string.rich_text_title_not_empty));
				return;
			}
			editor.setIntentType(0);
			editor.b();
			break;
		case R.id.rich_text_preview:
			
			editor.setIntentType(1);
			editor.setIntent(new Intent("com.garretix.local.preview"));
			editor.b();
			break;
		case R.id.rich_text_cover:
			Intent intent2 =new Intent("com.garretix.newstatus.rich_text_cover_choose_photo");
			startActivityForResult(intent2, 6);
			break;
		default:
			break;
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled. A cover result replaces both Uris even when the
		// extras are missing.
		if (resultCode==Activity.RESULT_OK) {
			switch (requestCode) {
			case 6:
				if (data!=null) {
					coverUri=data.getParcelableExtra("image");
					nativeCoverUri=data.getParcelableExtra("native_image");
					String url = coverUri!=null ? coverUri.getPath() : null;
					if (coverUri!=null&&!TextUtils.isEmpty(url)) {
						if (!url.startsWith("file")) {
							url="file://"+url;
						}
						ImageLoaderTool.displayLocalImg(coverImage, url, R.drawable.morentu, false);
					}
				}
				
				break;
			case 5:
				final String path=data.getStringExtra("path");
				if (!TextUtils.isEmpty(path)) {
					// Compression runs off the main thread, and the result is posted to the
					// handler because only the main thread may change the editor. A missing file
					// or failed compression drops the image silently.
					new Thread(){
						@Override
						public void run() {
							RichTextImage image=new RichTextImage();
							  File imageFile=new File(path);
							  if (imageFile!=null&&imageFile.exists()) {
								  File compressedImage = AppConfig2.compressImage(imageFile);
								  if (compressedImage!=null&&compressedImage.exists()) {
									  image.setPath(compressedImage.getPath());
									  Message msg=new Message();
							    		msg.obj=image;
							    		  msg.what=17895705;
							    		  handler.sendMessage(msg);
								}
							}
						   
						}}.start();
				}		
			default:
				break;
			}
		}}

	/**
	 * Callback a is empty, and b applies the value at the moved wheel's index. For example, size
	 * index 3 gives setFontSize(22), and font "Menlo" gives family code "4".
	 */
	jp.wasabeef.richeditor.datepicker.wheelview.d wheelScrollListener = new jp.wasabeef.richeditor.datepicker.wheelview.d() {

		@Override
		public void a(WheelView wheel) {
		}

		@Override
		public void b(WheelView wheel) {
			switch (wheel.getId()) {
			case R.id.rich_text_colorWV:
				int colorId = colorWheel.d();
				String item2Color = colorList.get(colorId);
				editor.setTextColor(item2Color);
				break;

			case R.id.rich_text_sizeWV:
				int sizeId = sizeWheel.d();
				String targetSize = sizeList.get(sizeId);
				editor.setFontSize(Integer.parseInt(targetSize));
				
				break;
			case R.id.rich_text_fontWV:
				int fontId = fontWheel.d();
				String targetFont = fontList.get(fontId);
				switch (targetFont) {
				case "Menlo":
					editor.setFontFamily("4");
					break;
				case "Futura":
					editor.setFontFamily("5");
					break;
				case "Cochin":
					editor.setFontFamily("6");
					break;
				case "Times":
					editor.setFontFamily("7");
					break;
				case "Helvetica":
					editor.setFontFamily("8");
					break;
				case "Courier":
					editor.setFontFamily("9");
					break;
				case "Georgia":
					editor.setFontFamily("10");
					break;
				case "Verdana":
					editor.setFontFamily("11");
					break;
				case "Avenir":
					editor.setFontFamily("12");
					break;
				case "Baskerville":
					editor.setFontFamily("13");
					break;
				case "黑体":
					editor.setFontFamily("0");
					break;
				case "楷体":
					editor.setFontFamily("1");
					break;
				case "隶书":
					editor.setFontFamily("2");
					break;
				case "行楷":
					editor.setFontFamily("3");
					break;
				default:
					break;
				}

				break;
			case R.id.rich_text_styleWV:
				int styleId = styleWheel.d();
				String targetStyle = styleList.get(styleId);
				switch (targetStyle.toString()) {
				case "备注":
					editor.setBlockquote();
					break;
				case "节选":
					editor.setArticle();
					break;
				case "正文":
					editor.setParagraph();
					break;
				case "无序":
					editor.setUnorderedList();
					break;
				case "有序":
					editor.setOrderedList();
					break;
				case "标题":
					editor.setHeader();
					break;
				case "H1":
					editor.setHeading(1);
					break;
				case "H2":
					editor.setHeading(2);
					break;
				}
				break;
			}
		}
	};

	/**
	 * Attached to the panel's buttons each time showFontPanel inflates it; each button toggles or
	 * sets one format on the editor.
	 */
	View.OnClickListener toolbarClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rich_bold:
				editor.setBold();
				break;
			case R.id.rich_italic:
				editor.setItalic();
				break;
			case R.id.rich_underline:
				editor.setUnderline();
				break;
			case R.id.rich_align_left:
				editor.setAlignLeft();
				break;
			case R.id.rich_align_center:
				editor.setAlignCenter();
				break;
			case R.id.rich_align_right:
				editor.setAlignRight();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of a held back key removes the panel; normal back handling follows.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			hideFontPanel();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void hideFontPanel() {
		// With no attached panel, the window is left alone, so callers need not check first. The
		// style notice is dismissed in either case.
		if (fontPanelView != null) {
			windowManager.removeView(fontPanelView);
			fontPanelShown = false;
			fontPanelView = null;
			keyboardCheckBox.setChecked(true);

		}
		EmptyViewFactory.dismissNotice();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the screen rearms the draft request that onPause makes.
		shouldSaveDraft=true;
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The panel is a separate window and is removed before the activity leaves the foreground.
		hideFontPanel();
		if (shouldSaveDraft) {
			if (editor!=null) {
				editor.setIntentType(3);
				editor.b();
			}
		}
		
	}
	
	@Override
	public void finish() {
		// The panel is removed and the window references are dropped here. Because fontPanelView
		// is then null, the hideFontPanel call in the following onPause never reaches the cleared
		// windowManager.
		if (fontPanelView!=null) {
			windowManager.removeView(fontPanelView);
			fontPanelShown = false;
			windowManager = null;
			windowParams = null;
			fontPanelView = null;
		}		
		super.finish();

	}
}
