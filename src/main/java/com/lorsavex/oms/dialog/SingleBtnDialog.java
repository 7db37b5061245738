/*
 * Shows a message with one button and no way to close it by key. The button runs an optional
 * ConfirmInterface callback with true and then closes the dialog.
 */
package com.lorsavex.oms.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.lorsavex.oms.R;
import com.lorsavex.oms.adapter.ConfirmInterface;

public class SingleBtnDialog extends Dialog implements View.OnClickListener{
	private Context mContext;
	private TextView tv_title;
	private TextView tv_btn_confirm;
	private ConfirmInterface confirmInterface;
	
	public SingleBtnDialog(Context context) {
		super(context, R.style.dialog_notitlebar);
		this.mContext = context;
	}

	/**
	 * Each call re-inflates the layout and replaces the stored callback; a null or empty msg or
	 * btnText leaves the layout's own text in place.
	 */
	public void showDialog(String msg,String btnText,ConfirmInterface confirmInterface) {
		setContentView(R.layout.single_btn_layout);
		getWindow().setWindowAnimations(R.style.load_anim);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_btn_confirm = (TextView) findViewById(R.id.tv_btn_confirm);
		
		if (!TextUtils.isEmpty(msg)) {
			tv_title.setText(msg);
		}
		
		if(!TextUtils.isEmpty(btnText)) {
			tv_btn_confirm.setText(btnText);
		}
		
		this.confirmInterface = confirmInterface;
		tv_btn_confirm.setOnClickListener(this);

		try {
			show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Consume every key event so the dialog cannot be closed with the back key
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) 
	{ 
	    // Returning true without calling super stops every key, not only back, from reaching the
	    // dialog's views.
	    return true;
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_btn_confirm:
			// Unlike ConfirmDialog, the callback runs while this dialog is still showing, and a
			// null callback just closes it.
			if (confirmInterface != null) {
				confirmInterface.operation(true);
			}
			
			dismiss();
			break;
		}
	}
}
