/*
 * Dialog that shows a title over a list, using an adapter and item-click listener supplied by the
 * caller. The constructor only stores them; onCreate inflates the layout and binds them, so they
 * take effect when the dialog is first created.
 */
package com.garretix.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garretix.R;

public class RadioDialog extends Dialog {

	private Context context;
	private BaseAdapter adapter;
	private AdapterView.OnItemClickListener listener;
	private String title;

	private TextView titleTV;
	private ListView list;

	public RadioDialog(Context context, boolean outcancelable, String title, BaseAdapter adapter,
			AdapterView.OnItemClickListener listener) {
		// The outcancelable argument is not read by this constructor.
		super(context, R.style.myDialog);
		this.context = context;
		this.adapter = adapter;
		this.listener = listener;
		this.title = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.radio_dialog_layout);
		initView();
	}

	private void initView() {
		titleTV = (TextView) findViewById(R.id.radio_dialog_title);
		list = (ListView) findViewById(R.id.radio_dialog_list);
		// The adapter's rows and the listener decide what a tap does; this class closes nothing
		// when an item is tapped.
		titleTV.setText(title);
		list.setAdapter(adapter);
		list.setOnItemClickListener(listener);
	}
}
