/*
 * Logs the user in with an account number and password, and stores the session data the server
 * returns. doWork sends a POST request with both credentials passed through Utility.simpleEncrypt,
 * along with the stored push ids and location. On JSON code 200 it writes the user id, token,
 * names and account number into Settings and marks the user as logged in, then reports
 * EVENT_LOGIN_SUCCESS. Codes -2 and -3 give specific account and password messages, and every
 * other outcome reports EVENT_LOGIN_FAIL. A loading message is shown from start to finish.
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

public class ReqLogin extends Request {

	/**
	 * Relative path, appended to Constant.API_URL.
	 */
	private String URL = "p2pManager/login.action";
	private AsyncHttpClient client;

	/**
	 * Read when doWork runs and again when a successful response arrives, because it is saved as
	 * USER_NUM.
	 */
	private String cusNum;
	private String mPassword;

	public ReqLogin(Context context, String num, String password) {
		super(context);
		this.cusNum = num;
		this.mPassword = password;
	}

	@Override
	public void doWork() {
		// A new client is made for each doWork call, with the shared Constant.HTTP_TIME_OUT.
		client = new AsyncHttpClient();
		client.setTimeout(Constant.HTTP_TIME_OUT);

		HashMap<String, String> params = new HashMap<String, String>();
		// The ids fall back to "" when none are stored.
		params.put("baiduUserId", Settings.getString(Settings.PrivateProperty.BAIDU_USER_ID, "", false));
		params.put("channelId", Settings.getString(Settings.PrivateProperty.CHANNEL_ID, "", false));

		// Both credentials are sent only in the form returned by Utility.simpleEncrypt, while the
		// raw values stay in this object.
		params.put("cusNum", Utility.simpleEncrypt(cusNum));
        params.put("password",Utility.simpleEncrypt(mPassword));
        // Location values come from Settings and default to "" when none are stored.
        params.put("lat", Settings.getString(Settings.PrivateProperty.LOCATION_LATITUDE, "", false));
        params.put("lon", Settings.getString(Settings.PrivateProperty.LOCATION_LONGITUDE, "", false));
        params.put("location_name", Settings.getString(Settings.PrivateProperty.LOCATION_DETAIL_ADDRESS, "", false));


		client.post(mContext,
                Constant.API_URL + URL,
                Utils.addCommonParams(params),
                new ResponseHandler() {
                    @Override
                    public void onStart() {
                        // The loading message is shown with a limit of 30 * 1000L, which is 30000
                        // ms.
                        showLoading(mContext.getString(R.string.login_ing), 30 * 1000L);
                        super.onStart();
                    }
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        switch (statusCode) {
                            case HttpStatus.SC_OK: {
                                JSONObject json = null;
                                int code = 0;
                                try
                                {
                                    json = new JSONObject(content);
                                    // A missing "code" gives -1, which falls to the default
                                    // branch.
                                    code = json.optInt("code", -1);
                                }
                                catch (Exception e)
                                {
                                    // Any parse exception ends in a fail event, and the early
                                    // return skips the code switch.
                                    e.printStackTrace();
                                    setFailInfo(mContext.getString(R.string.occur_exception, e.getMessage()));
                                    notifyListener(Event.EVENT_LOGIN_FAIL, ReqLogin.this);
                                    return;
                                }
                                switch (code) {
                                    case 200:
                                    {
                                        // If "data" is missing, nothing is stored but success is
                                        // still reported below.
                                        JSONObject jData = json.optJSONObject("data");
                                        if (jData != null)
                                        {
                                            // user_id and tokenStr saved here are the UID and
                                            // TOKEN that other requests read back when they build
                                            // their parameters.
                                            Settings.setString(Settings.PrivateProperty.UID, jData.optString("user_id"), false);
                                            Settings.setString(Settings.PrivateProperty.TOKEN, jData.optString("tokenStr"), false);
                                            Settings.setString(Settings.PrivateProperty.LOCATION_NAME, jData.optString("location_name"), false);
                                            Settings.setString(Settings.PrivateProperty.USER_NAME, jData.optString("user_name"), false);
                                            Settings.setString(Settings.PrivateProperty.USER_NAME, jData.optString("user_name"), false);
                                            Settings.setString(Settings.PrivateProperty.USER_NUM, cusNum, false);
                                            // The login flag is written as a PublicProperty with
                                            // the last argument true, unlike the PrivateProperty
                                            // values above.
                                            Settings.setBoolean(Settings.PublicProperty.USER_IS_LOGIN, true, true);
                                        }
                                        notifyListener(Event.EVENT_LOGIN_SUCCESS, ReqLogin.this);
                                    }
                                        break;
                                    // Server code -2 gets the account-error message instead of the
                                    // generic handling in requestError.
                                    case -2:
                                        setFailInfo(mContext.getString(R.string.account_is_error));
                                        notifyListener(Event.EVENT_LOGIN_FAIL, ReqLogin.this);
                                        break;
                                    // Server code -3 gets the password-error message.
                                    case -3:
                                        setFailInfo(mContext.getString(R.string.password_is_error));
                                        notifyListener(Event.EVENT_LOGIN_FAIL, ReqLogin.this);
                                        break;
                                    default:
                                        // Any other code, including -1 for a missing code, goes
                                        // through requestError.
                                        requestError(code);
                                        notifyListener(Event.EVENT_LOGIN_FAIL, ReqLogin.this);
                                        break;
                                }
                            }
                                break;
                            default:
                                // Handles a status other than 200 that still reaches onSuccess.
                                requestHttpError(statusCode);
                                notifyListener(Event.EVENT_LOGIN_FAIL, ReqLogin.this);
                                break;
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        // Transport-level failures arrive here instead of in onSuccess.
                        setOnFailure(error, content);
                        notifyListener(Event.EVENT_LOGIN_FAIL, ReqLogin.this);
                    }
                    
                    @Override
                    public void onFinish() {
                    	// Runs on every path, so the loading message shown in onStart is always
                    	// hidden.
                    	hideLoading();
                    	super.onFinish();
                    }

                });
	}

	public String getAccount() {
		return cusNum;
	}
	/**
	 * Changing the account after doWork does not alter the request already sent, but a later
	 * success saves the new value as USER_NUM.
	 */
	public void setAccount(String account) {
		this.cusNum = account;
	}
	public String getPassword() {
		return mPassword;
	}
	public void setPassword(String password) {
		this.mPassword = password;
	}

	@Override
	public void cancelRequest() {
		// client is null before doWork, so cancelling at that point has no effect.
		if (client != null) {
			client.cancelRequests(mContext, true);
		}
	}

}
