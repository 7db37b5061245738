/*
 * Login screen: it prefills the employee number saved in settings, checks that both fields are
 * filled, then sends a ReqLogin request whose result returns through onUpdate. Success opens
 * MainActivity; failure shows the request's failure text. On creation it also starts the Umeng
 * update check and the Baidu push service, and calls Utility.setNetworkMethod when no network is
 * available.
 */
package com.lorsavex.oms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.lorsavex.oms.R;
import com.lorsavex.oms.enums.Event;
import com.lorsavex.oms.protocol.ReqListener;
import com.lorsavex.oms.protocol.ReqLogin;
import com.lorsavex.oms.protocol.Request;
import com.lorsavex.oms.utils.MyUtils;
import com.lorsavex.oms.utils.Settings;
import com.lorsavex.oms.utils.Utility;
import com.umeng.update.UmengUpdateAgent;

public class LoginActivity extends BaseActivity implements View.OnClickListener,
		ReqListener {

	private EditText et_employee_num, et_userpass;
	private TextView bt_login;
	private Intent intent;
	private ReqLogin reqLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.login_layout);
		super.onCreate(savedInstanceState);
		UmengUpdateAgent.update(this);
	}

	@Override
	public void initViewAfterOnCreate() {
		et_employee_num = (EditText) findViewById(R.id.et_employee_num);
		et_userpass = (EditText) findViewById(R.id.et_userpass);
		bt_login = (TextView) findViewById(R.id.bt_login);

		bt_login.setOnClickListener(this);
	}

	@Override
	public void initDataAfterOnCreate() {
		intent = getIntent();
		// An empty string is the default when no employee number has been saved.
		et_employee_num.setText(Settings.getString(Settings.PrivateProperty.USER_NUM, "", false));
		PushManager.startWork(getApplicationContext(),
				0, "YOUR_BAIDU_PUSH_API_KEY");
		if (!Utility.isNetworkAvailable(this))
			Utility.setNetworkMethod(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_login:
			String employee_num = et_employee_num.getText().toString();
			String userPass = et_userpass.getText().toString();
			// The account is checked before the password, so when both are empty only the account
			// message appears.
			if (TextUtils.isEmpty(employee_num)) {
				toShow(getString(R.string.account_is_empty));
				break;
			} else if (TextUtils.isEmpty(userPass)) {
				toShow(getString(R.string.password_is_empty));
				break;
			}
			// Each tap builds a new request and registers this activity for its events.
			reqLogin = new ReqLogin(mContext, employee_num, userPass);
			reqLogin.addListener(this);
			reqLogin.doWork();
			break;
		default:
			break;
		}
	}

	@Override
	public void onUpdate(Event event, Request req) {
		switch (event) {
		case EVENT_LOGIN_SUCCESS:
			intent = new Intent(mContext, MainActivity.class);
			MyUtils.toLeftAnim(mContext, intent, true);
			break;
		// On failure the typed fields are left as they are, so the user can try again.
		case EVENT_LOGIN_FAIL:
			toShow(req.getFailInfo());
			break;
		default:
			break;
		}
	}
}
