/*
 * Shows a modal yes/no prompt with a title message and confirm and cancel buttons, and reports the
 * choice through ConfirmInterface.operation. A caller builds it with the callback, optionally
 * asking for the cancel button to be hidden, then calls showDialog, which inflates the layout,
 * wires both buttons and shows the window. Clicking either button dismisses the dialog first, then
 * passes true for confirm or false for cancel.
 */
package com.lorsavex.oms.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lorsavex.oms.R;
import com.lorsavex.oms.adapter.ConfirmInterface;
import com.lorsavex.oms.utils.Utility;

public class ConfirmDialog extends Dialog implements View.OnClickListener {
	private Context mContext;
	private TextView tv_title;
	private TextView tv_confirm;
	private TextView tv_cancel;
	private ConfirmInterface confirmInterface;
	private TextView tv_line_dialog;
	/**
	 * When true, the cancel button and its divider are hidden and the dialog cannot be closed by
	 * the back key or by tapping outside, so confirm is the only way out.
	 */
	private Boolean isHideCancelBtn = false;

	public ConfirmDialog(Context context,ConfirmInterface confirmInterface) {
		super(context, R.style.dialog_notitlebar);
		this.mContext = context;
		this.confirmInterface = confirmInterface;
	}

	public ConfirmDialog(Context context,ConfirmInterface confirmInterface,boolean isHideCancelBtn) {
		super(context,R.style.dialog_notitlebar);
		this.mContext = context;
		this.confirmInterface=confirmInterface;
		this.isHideCancelBtn = isHideCancelBtn;
	}

	public void showDialog(String msg) {
		setContentView(R.layout.confirm_dialog);
		
		getWindow().setWindowAnimations(R.style.load_anim);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_line_dialog = (TextView) findViewById(R.id.tv_line_dialog);

		// A null or empty message keeps whatever title text the layout already has.
		if (!Utility.isNullOrEmpty(msg)) {
			tv_title.setText(msg);
		}
		
		if(isHideCancelBtn){
			tv_cancel.setVisibility(View.GONE);
			tv_line_dialog.setVisibility(View.GONE);
			this.setCancelable(false);
		}else{
			tv_cancel.setVisibility(View.VISIBLE);
			tv_line_dialog.setVisibility(View.VISIBLE);
		}

		tv_cancel.setOnClickListener(this);
		tv_confirm.setOnClickListener(this);

		try {
			show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A press that no view handles dismisses without calling confirmInterface, so the caller
		// hears of neither choice.
		if (event.getAction() == MotionEvent.ACTION_DOWN && isShowing() && !isHideCancelBtn) {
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel:
			this.dismiss();
			confirmInterface.operation(false);
			break;
		case R.id.tv_confirm:
			this.dismiss();
			confirmInterface.operation(true);
			break;
		}
	}
}
