/*
 * Shows a non-cancelable update dialog whose state is all static: show stores the title, changelog
 * and listeners, then creates and shows the one dialog, and onCreate applies them to its views.
 * typeNoCanle swaps the buttons for a progress bar. queryDownloadStatus reads one DownloadManager
 * row and posts a message to the static handler, which moves the bar, closes everything when the
 * download succeeds, or brings the buttons back when it fails. typeNoCanle and the handler use
 * views set in initView, so the dialog has to be created before either is used.
 */
package com.garretix.view;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garretix.R;
import com.garretix.common.BendiApp;

public class UpdateDialog extends Dialog {

	private TextView titleTV;

	private TextView logTV;

	private TextView canleTV;

	private TextView okTV;

	private static ProgressBar progress_bar;
	
	private static LinearLayout btn_container;
	
	private static String log;

	private  static String title;
	
	private static int  isType;
	
	/**
	 * Holds the most recent dialog only; each show replaces it, and dim dismisses just this one.
	 */
	private static UpdateDialog dialog;
	
	private static View.OnClickListener mCanleClick;
	private static View.OnClickListener mOKClick;

	private UpdateDialog(Context context) {
		super(context, R.style.myDialog);
		setCancelable(false);
	}

	/**
	 * The statics are set before dialog.show() because show triggers onCreate, which reads them
	 * into the views.
	 */
	public static void show(Context context, String notify, String changelog,int type,
			View.OnClickListener onOKClick, View.OnClickListener onCanleClick) {
		mCanleClick = onCanleClick;
		mOKClick = onOKClick;
		title = notify;
		log = changelog;
		isType = type;
		dialog = new UpdateDialog(context);
		dialog.show();
		// Together with setCancelable(false) in the constructor, neither back nor an outside touch
		// closes the dialog; only dim does.
		dialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Does nothing when no dialog was created or it is already hidden.
	 */
	public static void dim(){
		if(dialog!=null && dialog.isShowing()){
			dialog.dismiss();
		}
	}
	
	/**
	 * Hides the buttons and shows the bar reset to 0; the static views are null until initView has
	 * run.
	 */
	public static void typeNoCanle(){
		btn_container.setVisibility(View.GONE);
		progress_bar.setVisibility(View.VISIBLE);
		progress_bar.setProgress(0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initView, or every findViewById returns null.
		setContentView(R.layout.update_progress);
		initView();
	}

	private void initView() {
		btn_container = (LinearLayout) findViewById(R.id.btn_container);
		titleTV = (TextView) findViewById(R.id.title_tick);
		logTV = (TextView) findViewById(R.id.msg);

		canleTV = (TextView) findViewById(R.id.cancel_down);
		okTV = (TextView) findViewById(R.id.ok_down);
		progress_bar=(ProgressBar) findViewById(R.id.progress_bar);

		titleTV.setText(title);
		logTV.setText(log);
		canleTV.setOnClickListener(mCanleClick);
		okTV.setOnClickListener(mOKClick);
	}

	/**
	 * Reads one status snapshot for the given download id; when no row matches, nothing is sent
	 * and the cursor is still closed.
	 */
	public static void queryDownloadStatus(DownloadManager dowanloadmanager , long lastDownloadId){
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(lastDownloadId);
        Cursor c = dowanloadmanager.query(query);
        if (c != null && c.moveToFirst()) {
            int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            int reasonIdx = c.getColumnIndex(DownloadManager.COLUMN_REASON);
            int titleIdx = c.getColumnIndex(DownloadManager.COLUMN_TITLE);
            int fileSizeIdx =c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
            int bytesDLIdx = c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
            String title = c.getString(titleIdx);
            // Sizes are read as int; for example, 512000 of 2048000 bytes is sent as arg1 and
            // arg2, and the bar shows a quarter.
            int fileSize = c.getInt(fileSizeIdx);
            int bytesDL = c.getInt(bytesDLIdx);
            c.getInt(reasonIdx);
            StringBuilder sb = new StringBuilder();
            sb.append(title).append("\n");
            sb.append("Downloaded ").append(bytesDL).append(" / ")
                    .append(fileSize);
            Message msg = new Message();
            switch (status) {
            // Paused, pending and running all count as in progress and only update the bar.
            case DownloadManager.STATUS_PAUSED:
            case DownloadManager.STATUS_PENDING:
            case DownloadManager.STATUS_RUNNING:
                msg.what = 1;
                msg.arg1 = bytesDL;
                msg.arg2 = fileSize;
                handler.sendMessage(msg);
                break;
            case DownloadManager.STATUS_SUCCESSFUL:
              msg.what = 2;
              handler.sendMessage(msg);
              break;
            case DownloadManager.STATUS_FAILED:
              // A failed download is removed and the buttons are shown again.
              dowanloadmanager.remove(lastDownloadId);
              msg.what = 3;
              handler.sendMessage(msg);
              break;
            default:
                break;
            }
        }
        if (c != null) {
            c.close();
        }
	}	
	
	// 1: download progress update, 2: download finished
	public static  Handler handler = new Handler() {
        // Messages run on the looper of the thread that first loaded this class, so the view
        // updates happen on that thread.
        public void handleMessage(Message msg) {
         switch(msg.what){
         case 1:
        	// Setting the max before the progress keeps the new value from being clamped to an
        	// older, smaller maximum.
        	progress_bar.setMax(msg.arg2);
 			progress_bar.setProgress(msg.arg1);
        	 break;
         case 2:
        	 // On success the app's activities are removed through BendiApp and then the dialog is
        	 // dismissed.
        	 BendiApp.getInstance().removeActivitys();
        	 dim();
        	 break;
         case 3:
        	 // After a failure the buttons come back and the bar is hidden, so the user can choose
        	 // again.
        	 btn_container.setVisibility(View.VISIBLE);
        	 progress_bar.setVisibility(View.GONE);
        	 break;
         }
        };
    };
}
