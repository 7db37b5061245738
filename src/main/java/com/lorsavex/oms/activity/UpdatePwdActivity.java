/*
 * Form for changing the login password. onClick checks the three fields and sends a ReqUpdatePwd
 * with the stored employee number, and onUpdate receives the result. On success a one-button
 * dialog appears; its confirm callback clears the login flag and gesture lock and restarts at
 * LoginActivity in a fresh task. On failure the request's failure text is shown.
 */
package com.lorsavex.oms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsavex.oms.R;
import com.lorsavex.oms.adapter.ConfirmInterface;
import com.lorsavex.oms.dialog.SingleBtnDialog;
import com.lorsavex.oms.enums.Event;
import com.lorsavex.oms.protocol.ReqListener;
import com.lorsavex.oms.protocol.ReqUpdatePwd;
import com.lorsavex.oms.protocol.Request;
import com.lorsavex.oms.utils.MyUtils;
import com.lorsavex.oms.utils.Settings;

public class UpdatePwdActivity extends BaseActivity implements View.OnClickListener, ReqListener {
	private TextView tv_empployee_num;
	private EditText et_old_password;
	private EditText et_new_password;
	private EditText et_confirm_password;
	private TextView tv_submit;
	private String employee_num;
	private SingleBtnDialog singleBtnDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.update_password);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        setTitle(R.string.update_pwd_title);
        tv_empployee_num = (TextView)findViewById(R.id.tv_empployee_num);
        et_old_password = (EditText)findViewById(R.id.et_old_password);
        et_new_password = (EditText)findViewById(R.id.et_new_password);
        et_confirm_password = (EditText)findViewById(R.id.et_confirm_password);
        tv_submit = (TextView)findViewById(R.id.tv_submit);
        tv_submit.setOnClickListener(this);
        getLeftBtn().setOnClickListener(this);
    }

    @Override
    public void initDataAfterOnCreate() {
        // Read from settings, with "" as the default. The same value is shown in the tip and sent
        // with the request in onClick.
        employee_num = Settings.getString(Settings.PrivateProperty.USER_NUM, "", false);
        tv_empployee_num.setText(getString(R.string.employee_num_tip, employee_num));
        singleBtnDialog = new SingleBtnDialog(mContext);
    }

    @Override
    public void onUpdate(Event event, Request req) {
        switch (event) {
        case EVENT_UPDATE_PASSWORD_SUCCESS:
            // The user is sent to log in again only after confirming this dialog, through
            // confirmInterface.
            singleBtnDialog.showDialog(getString(R.string.pwd_update_success), getString(R.string.re_login), confirmInterface);
            break;
        case EVENT_UPDATE_PASSWORD_FAIL:
            toShow(req.getFailInfo());
            break;
        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_submit:
            String oldPass = et_old_password.getText().toString();
            String newPass = et_new_password.getText().toString();
            String confirmPass = et_confirm_password.getText().toString();
            // The checks run in order. The first one that fails shows its tip and breaks out of
            // the switch, so no request is sent. For example, an empty old password is reported
            // even when the other fields are also empty.
            if(TextUtils.isEmpty(oldPass)) {
                toShow(getString(R.string.old_pwd_is_empty_tip));
                break;
            }
            if(TextUtils.isEmpty(newPass)) {
                toShow(getString(R.string.new_pwd_is_empty_tip));
                break;
            }
            if(TextUtils.isEmpty(confirmPass)) {
                toShow(getString(R.string.confirm_pwd_is_empty_tip));
                break;
            }
            if(!TextUtils.isEmpty(newPass) && !TextUtils.isEmpty(confirmPass)) {
                // The match is exact and case-sensitive, so "abc" and "abc " are rejected as
                // different.
                if(!newPass.equals(confirmPass)) {
                    toShow(getString(R.string.two_pwd_different_tip));
                    break;
                }
            }
            // Reached only when all three fields are filled and the new and confirm values are
            // equal.
            ReqUpdatePwd reqUpdatePwd = new ReqUpdatePwd(mContext, employee_num, oldPass, newPass);
            reqUpdatePwd.addListener(this);
            reqUpdatePwd.doWork();
            break;
        case R.id.btn_left:
            MyUtils.toRightAnim(this);
            break;
        default:
            break;
        }
    }
    /**
     * Initialised at construction, so it is ready when onUpdate passes it to the dialog.
     */
    private ConfirmInterface confirmInterface = new ConfirmInterface() {
		@Override
		public void operation(boolean operation) {
			// Only a confirm acts. The login flag and gesture lock are cleared before the login
			// screen replaces the whole task.
			if(operation) {
	        	Settings.setBoolean(Settings.PublicProperty.USER_IS_LOGIN, false, true);
	        	//清空手势密码
			   Settings.clearLock();
	        	Intent intent = new Intent(UpdatePwdActivity.this, LoginActivity.class);
	        	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK 
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                MyUtils.toLeftAnim(UpdatePwdActivity.this, intent, true);
			}
			
		}
    };
}
