/*
 * Sends a password change for an account number and reports the result to the listeners as
 * EVENT_UPDATE_PASSWORD_SUCCESS or EVENT_UPDATE_PASSWORD_FAIL. doWork builds the form from the
 * stored uid and token plus the three fields scrambled with Utility.simpleEncrypt, then posts it.
 * The response handler shows the loading dialog on start, sets the fail text on every failure path
 * before notifying, and hides the dialog on finish. cancelRequest stops the calls sent through
 * this request's client.
 */
package com.lorsavex.oms.protocol;

import android.content.Context;

import com.lorsavex.oms.R;
import com.lorsavex.oms.comm.Constant;
import com.lorsavex.oms.enums.Event;
import com.lorsavex.oms.utils.Settings;
import com.lorsavex.oms.utils.Utility;
import com.lorsavex.oms.utils.Utils;
import com.loopj.android.http.AsyncHttpClient;

import java.util.HashMap;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

public class ReqUpdatePwd extends Request {

	/**
	 * Joined to Constant.API_URL to form the full address.
	 */
	private String URL = "p2pManager/updatePassword.action";
	private AsyncHttpClient client;

	private String cusNum;
	private String oldPassword;
	private String newPassword;

	public ReqUpdatePwd(Context context, String num, String oldPassword, String newPassword) {
		super(context);
		this.cusNum = num;
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
	}

	@Override
	public void doWork() {
		// A fresh client on each doWork; cancelRequest reaches only the last one created.
		client = new AsyncHttpClient();
		client.setTimeout(Constant.HTTP_TIME_OUT);

		HashMap<String, String> params = new HashMap<String, String>();
		// With no stored uid or token, an empty string is sent, not a missing field.
		params.put("uid", Settings.getString(Settings.PrivateProperty.UID, "", false));
		params.put("token", Settings.getString(Settings.PrivateProperty.TOKEN, "", false));
		params.put("cusNum", Utility.simpleEncrypt(cusNum));
		params.put("oldPassword", Utility.simpleEncrypt(oldPassword));
		params.put("newPassword", Utility.simpleEncrypt(newPassword));

		client.post(mContext, Constant.API_URL + URL, Utils.addCommonParams(params),
				new ResponseHandler() {
					@Override
					public void onStart() {
						// The dialog closes by itself after 30 seconds even if no answer arrives;
						// onFinish closes it sooner.
						showLoading(mContext.getString(R.string.submit_ing), 30 * 1000L);
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						// A non-200 answer can still land in onSuccess, so the status is checked
						// first and turned into the HTTP error text.
						if (statusCode != HttpStatus.SC_OK) {
							requestHttpError(statusCode);
							notifyListener(Event.EVENT_UPDATE_PASSWORD_FAIL, ReqUpdatePwd.this);
							return;
						}
						int code;
						try {
							// A body without a code field gives -1, which falls to the default
							// branch as an unknown code; a body that is not JSON ends in the
							// exception text.
							code = new JSONObject(content).optInt("code", -1);
						} catch (Exception e) {
							setFailInfo(mContext.getString(R.string.occur_exception, e.getMessage()));
							notifyListener(Event.EVENT_UPDATE_PASSWORD_FAIL, ReqUpdatePwd.this);
							return;
						}
						// For example, code -3 sets the old-password message, breaks, and the
						// notify after the switch sends the fail event; only 200 returns early
						// with success.
						switch (code) {
						case 200:
							notifyListener(Event.EVENT_UPDATE_PASSWORD_SUCCESS, ReqUpdatePwd.this);
							return;
						case -2:
							setFailInfo(mContext.getString(R.string.account_is_error));
							break;
						case -3:
							setFailInfo(mContext.getString(R.string.old_password_is_error));
							break;
						default:
							requestError(code);
							break;
						}
						notifyListener(Event.EVENT_UPDATE_PASSWORD_FAIL, ReqUpdatePwd.this);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						// Sets the timeout text for socket or connect timeouts and the
						// cannot-connect text for any other error.
						setOnFailure(error, content);
						notifyListener(Event.EVENT_UPDATE_PASSWORD_FAIL, ReqUpdatePwd.this);
					}

					@Override
					public void onFinish() {
						// super.onFinish also drops this handler from the base class's running
						// set, which holds it alive until this point.
						hideLoading();
						super.onFinish();
					}
				});
	}

	@Override
	public void cancelRequest() {
		if (client != null) {
			// true lets requests already running be interrupted.
			client.cancelRequests(mContext, true);
		}
	}
}
