/*
 * Collects a free-text answer in a custom-styled dialog and passes it back through
 * SelectInterface. showDialog must be called to build and show the views; the two buttons either
 * hand the trimmed text back or just close.
 */
package com.lorsavex.oms.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.lorsavex.oms.R;
import com.lorsavex.oms.interfaces.SelectInterface;

/**
 * Asks for a free text when "other" is picked; confirming hands it to SelectInterface.select.
 */
public class OtherDialog extends Dialog implements View.OnClickListener {
	private EditText et_other;
	private SelectInterface sInterface;

	public OtherDialog(Context context, SelectInterface sInterface) {
		// The dialog_style theme is applied here; the views are only built in showDialog.
		super(context, R.style.dialog_style);
		this.sInterface = sInterface;
	}

	public void showDialog() {
		setContentView(R.layout.other_dialog_layout);
		getWindow().setWindowAnimations(R.style.load_anim);
		// Looked up after setContentView, since before that the dialog has no views to find.
		et_other = (EditText) findViewById(R.id.other_info);
		findViewById(R.id.tv_confirm).setOnClickListener(this);
		findViewById(R.id.tv_cancel).setOnClickListener(this);
		// An exception from show is printed and the dialog simply stays hidden.
		try {
			show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_confirm:
			// The dialog closes before the callback, and -1 goes in place of an index; an empty
			// text is passed on as well.
			dismiss();
			sInterface.select(-1, et_other.getText().toString().trim());
			break;
		case R.id.tv_cancel:
			dismiss();
			break;
		}
	}
}
