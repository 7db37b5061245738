/*
 * Settings screen where each row opens another screen or starts an action, and logging out goes
 * through a confirmation dialog. On a confirm, confirmInterface clears the stored login flag and
 * starts LoginActivity as a new task, removing the existing activity stack.
 */
package com.lorsavex.oms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorsavex.oms.R;
import com.lorsavex.oms.adapter.ConfirmInterface;
import com.lorsavex.oms.dialog.ConfirmDialog;
import com.lorsavex.oms.utils.MyUtils;
import com.lorsavex.oms.utils.Settings;
import com.lorsavex.oms.utils.UpdateVersion;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	private TextView update_login_pwd;
	private TextView tv_feed_back;
	private TextView tv_update_version;
	private TextView tv_log_out;
	private TextView tv_about;
	private Intent intent;
	private ConfirmDialog confirmDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.setting_layout);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		update_login_pwd = (TextView)findViewById(R.id.update_login_pwd);
		tv_feed_back = (TextView)findViewById(R.id.tv_feed_back);
		tv_update_version = (TextView)findViewById(R.id.tv_update_version);
		tv_log_out = (TextView)findViewById(R.id.tv_log_out);
		tv_about = (TextView)findViewById(R.id.tv_about);
		update_login_pwd.setOnClickListener(this);
		tv_feed_back.setOnClickListener(this);
		tv_update_version.setOnClickListener(this);
		tv_log_out.setOnClickListener(this);
		tv_about.setOnClickListener(this);
		setTitle(R.string.setting_text);
		getLeftBtn().setOnClickListener(this);
	}

	@Override
	public void initDataAfterOnCreate() {
		// The dialog is built once here. It gets confirmInterface, a field initialised at
		// construction and therefore already non-null; onClick only shows the dialog.
		confirmDialog = new ConfirmDialog(mContext, confirmInterface);
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_left:
            MyUtils.toRightAnim(mContext);
            break;
        case R.id.update_login_pwd:
            intent = new Intent(mContext, UpdatePwdActivity.class);
            MyUtils.toLeftAnim(mContext, intent, false);
            break;
        case R.id.tv_feed_back:  // 意见反馈
            intent = new Intent(mContext, ConversationActivity.class);
            MyUtils.toLeftAnim(mContext, intent, false);
        	break;
        case R.id.tv_update_version:
        	UpdateVersion uv = new UpdateVersion(this);
        	uv.updateVersion();
        	break;
        case R.id.tv_about: // 关于
            intent = new Intent(mContext, AboutActivity.class);
            MyUtils.toLeftAnim(mContext, intent, false);
            break;
        case R.id.tv_log_out:
        	// Nothing is logged out here. That happens only in confirmInterface, once the dialog
        	// reports a confirm.
        	confirmDialog.showDialog(getString(R.string.logout_confirm));
        	break;
        default:
            break;
        }
    }
    private ConfirmInterface confirmInterface = new ConfirmInterface() {
		@Override
		public void operation(boolean operation) {
			// A false result does nothing and leaves the login flag as it is.
			if(operation) {
                intent = new Intent(mContext, LoginActivity.class);
                // FLAG_ACTIVITY_CLEAR_TASK together with NEW_TASK removes every activity in the
                // task, so pressing back on the login screen cannot return to settings or the main
                // page.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK 
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                // The login flag is cleared before the login screen starts.
                Settings.setBoolean(Settings.PublicProperty.USER_IS_LOGIN, false, true);
                MyUtils.toLeftAnim(mContext, intent, true);
			}
		}
    };
}
