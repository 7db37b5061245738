/*
 * Sends the stored user id, channel id and Baidu user id to the server so they are linked to the
 * logged-in account. doWork builds a GET request from values kept in Settings and shows no loading
 * message. JSON code 200 in an HTTP 200 response is reported as EVENT_BIND_USER_SUCCESS. A parse
 * error, another code, another HTTP status or a transport failure is reported as
 * EVENT_BIND_USER_FAIL after the matching failure helper has run.
 */
package com.lorsavex.oms.protocol;

import android.content.Context;

import com.lorsavex.oms.R;
import com.lorsavex.oms.comm.Constant;
import com.lorsavex.oms.enums.Event;
import com.lorsavex.oms.utils.Settings;
import com.loopj.android.http.AsyncHttpClient;

import java.util.HashMap;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class ReqBindUser extends Request {

    /**
     * Created anew in each doWork call, and cancelRequest cancels through it.
     */
    private AsyncHttpClient client;
    /**
     * Relative path, appended to Constant.API_URL.
     */
    private String BIND_USER_ACTION = "p2pManager/updateChannelIdByUserId.action";

    public ReqBindUser(Context context)
    {
        super(context);
    }

    @Override
    public void doWork()
    {
        // No timeout is set here, so AsyncHttpClient's own default applies.
        client = new AsyncHttpClient();

        HashMap<String, String> mParams = new HashMap<String, String>();
        // Each value falls back to "" when it is not stored, and the request is still sent.
        mParams.put("user_id", Settings.getString(Settings.PrivateProperty.UID, "", false));
        mParams.put("channel_id", Settings.getString(Settings.PrivateProperty.CHANNEL_ID, "", false));
        mParams.put("baidu_user_id", Settings.getString(Settings.PrivateProperty.BAIDU_USER_ID, "", false));

        // The params go through the inherited addCommonParams rather than Utils.addCommonParams.
        client.get(
                mContext,
                Constant.API_URL + BIND_USER_ACTION,
                addCommonParams(mParams),
                new ResponseHandler() {
                    @Override
                    public void onStart()
                    {
                        // No loading message is shown, so this request runs with no visible sign
                        // in the UI.
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(int statusCode, String content)
                    {
                        switch (statusCode) {
                            case HttpStatus.SC_OK:
                                int code = 0;
                                try
                                {
                                    JSONObject json = new JSONObject(content);
                                    // A body without "code" gives -1, which leads to
                                    // requestError(-1) and a fail event.
                                    code = json.optInt("code", -1);
                                }
                                catch (JSONException e)
                                {
                                    // A body that is not JSON ends here with a fail event, and the
                                    // early return skips the code switch.
                                    e.printStackTrace();
                                    setFailInfo(mContext.getString(R.string.occur_exception, e.getMessage()));
                                    notifyListener(
                                            Event.EVENT_BIND_USER_FAIL,
                                            ReqBindUser.this
                                    );
                                    return;
                                }
                                switch (code) {
                                    case 200:
                                        // Success carries no payload, so listeners only learn that
                                        // the server accepted the binding.
                                        notifyListener(
                                                Event.EVENT_BIND_USER_SUCCESS,
                                                ReqBindUser.this
                                        );
                                        break;
                                    default:
                                        // requestError turns the server code into failure info
                                        // before listeners are told.
                                        requestError(code);
                                        notifyListener(
                                                Event.EVENT_BIND_USER_FAIL,
                                                ReqBindUser.this
                                        );
                                        break;
                                }
                                break;
                            default:
                                // Handles a status other than 200 that still reaches onSuccess.
                                requestHttpError(statusCode);
                                notifyListener(
                                        Event.EVENT_BIND_USER_FAIL,
                                        ReqBindUser.this
                                );
                                break;
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content)
                    {
                        // Transport-level failures, such as no response, arrive here instead of in
                        // onSuccess.
                        setOnFailure(error, content);
                        notifyListener(
                                Event.EVENT_BIND_USER_FAIL,
                                ReqBindUser.this
                        );
                    }

                    @Override
                    public void onFinish()
                    {
                        super.onFinish();
                    }
                }
        );
    }

    @Override
    public void cancelRequest()
    {
        // Guards against a cancel that comes before doWork has created the client.
        if (client != null)
            client.cancelRequests(mContext, true);
    }
}
