/*
 * Splash screen: two seconds after its views are set up, it opens MainActivity when the saved
 * login flag is true and LoginActivity otherwise, with a missing flag read as false.
 */
package com.lorsavex.oms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lorsavex.oms.R;
import com.lorsavex.oms.utils.MyUtils;
import com.lorsavex.oms.utils.Settings;

public class GuideActivity extends BaseActivity {

	private Intent intent;
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (Settings.getBoolean(Settings.PublicProperty.USER_IS_LOGIN, false, true)) {
				intent = new Intent(mContext, MainActivity.class);
				MyUtils.toLeftAnim(mContext, intent, true);
			} else {
				intent = new Intent(mContext, LoginActivity.class);
				MyUtils.toLeftAnim(mContext, intent, true);
			}
			super.handleMessage(msg);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.guide_layout);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		// Message code 1, sent after 2000 ms, triggers the redirect in handler; onDestroy removes
		// the same code.
		handler.sendEmptyMessageDelayed(1, 2000);
	}

	@Override
	public void initDataAfterOnCreate() {

	}

	@Override
	protected void onDestroy() {
		// A splash left before the delay opens nothing.
		handler.removeMessages(1);
		super.onDestroy();
	}

}
