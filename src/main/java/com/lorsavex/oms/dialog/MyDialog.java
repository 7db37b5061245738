/*
 * Pops up a list of text/value options and writes the picked option into a caller's TextView, with
 * its text as the displayed text and its value as the view's tag. The five-argument showDialog
 * also keeps a SelectInterface and a trigger value. When the picked value matches that trigger, a
 * follow-up OtherDialog built with that interface opens. The list closes after every pick, and a
 * touch outside it closes it with the TextView left unchanged.
 */
package com.lorsavex.oms.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsavex.oms.R;
import com.lorsavex.oms.adapter.TextValueAdapter;
import com.lorsavex.oms.interfaces.SelectInterface;
import com.lorsavex.oms.model.TextValueObj;

import java.util.List;

public class MyDialog extends Dialog implements AdapterView.OnItemClickListener {
	private Context mContext;
	private ListView listView;
	private TextValueAdapter adapter;
	private TextView textView;
	private SelectInterface sInterface;
	private OtherDialog otherDialog;
	private List<TextValueObj> lists;
	/**
	 * Option value that opens otherDialog; only the five-argument showDialog sets it.
	 */
	private Integer otherValue;

	public MyDialog(Context context) {
		super(context, R.style.dialog_style);
		this.mContext = context;
	}

	public void showDialog(Context context, List<TextValueObj> list,
			TextView tv) {
		setContentView(R.layout.dialog_list_layout);
		getWindow().setWindowAnimations(R.style.load_anim);
		listView = (ListView) findViewById(R.id.lv_listview);
		adapter = new TextValueAdapter(context, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// The three-argument overload resets none of sInterface, otherValue or otherDialog, so
		// they carry over from an earlier five-argument call on the same instance.
		textView = tv;
		lists = list;
		try {
			show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showDialog(Context context, List<TextValueObj> list,
			TextView tv, SelectInterface sInterface, Integer other) {
		setContentView(R.layout.dialog_list_layout);
		getWindow().setWindowAnimations(R.style.load_anim);
		listView = (ListView) findViewById(R.id.lv_listview);
		adapter = new TextValueAdapter(context, list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		this.sInterface = sInterface;
		this.otherValue = other;
		textView = tv;
		lists = list;
		// Built anew on every five-argument call, so it exists whenever sInterface was set through
		// that overload.
		otherDialog = new OtherDialog(mContext, sInterface);
		try {
			show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && isShowing()) {
			this.dismiss();
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void dismiss() {
		try {
			super.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		TextValueObj obj = lists.get(position);
		textView.setText(obj.text);
		textView.setTag(obj.value);
		// The follow-up opens before this list is dismissed, and by then the TextView's text and
		// tag are already updated.
		if (sInterface != null && obj.value == otherValue) {
			otherDialog.showDialog();
		}
		this.dismiss();
	}

}
