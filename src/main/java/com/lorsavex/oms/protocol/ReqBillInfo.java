/*
 * Fetches the full details of one case by its id and turns the response into a Bill. doWork sends
 * a GET request with the case id and the stored uid and token, and shows a loading message while
 * it runs. A response with HTTP 200 and JSON code 200 is parsed through Bill.parserAllBillInfo and
 * reported as EVENT_GET_BILL_SUCCESS. Every other outcome sets failure info and reports
 * EVENT_GET_BILL_FAIL. The caller reads the result through getBill after the success event.
 */
package com.lorsavex.oms.protocol;

import android.content.Context;

import com.lorsavex.oms.R;
import com.lorsavex.oms.comm.Constant;
import com.lorsavex.oms.enums.Event;
import com.lorsavex.oms.model.Bill;
import com.lorsavex.oms.utils.Settings;
import com.lorsavex.oms.utils.Utils;
import com.loopj.android.http.AsyncHttpClient;

import java.util.HashMap;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class ReqBillInfo extends Request {

    /**
     * Stays null until a response with code 200 has been parsed.
     */
    private Bill mBill;
    private AsyncHttpClient client;
    /**
     * This relative path is appended to Constant.API_URL.
     */
    private String GET_INFO_URL = "p2pManager/getInfoByCaseId.action";
    private String caseId;

    public ReqBillInfo(Context context, String id)
    {
        super(context);
        caseId = id;
    }

    @Override
    public void doWork()
    {
        client = new AsyncHttpClient();
        client.setTimeout(Constant.HTTP_TIME_OUT);

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("case_id", caseId);
        // uid and token fall back to "" when nothing has been stored, and the request is still
        // sent.
        params.put("uid", Settings.getString(Settings.PrivateProperty.UID, "", false));
        params.put("token", Settings.getString(Settings.PrivateProperty.TOKEN, "", false));
        client.get(
                mContext,
                Constant.API_URL + GET_INFO_URL,
                Utils.addCommonParams(params),
                new ResponseHandler() {
                    @Override
                    public void onStart()
                    {
                        // The loading message is shown with a limit of 30 * 1000L, which is 30000
                        // ms.
                        showLoading(mContext.getString(R.string.get_bill_from_net), 30 * 1000L);
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(int statusCode, String content)
                    {
                        switch (statusCode) {
                            case HttpStatus.SC_OK:
                                // optInt defaults to -1, so a body without "code" goes to the
                                // default branch as requestError(-1).
                                int code = 0;
                                JSONObject json = null;
                                try
                                {
                                    json = new JSONObject(content);
                                    code = json.optInt("code", -1);
                                }
                                catch (JSONException e)
                                {
                                    // A body that is not JSON is reported as a failure straight
                                    // away, and the early return skips the code switch.
                                    e.printStackTrace();
                                    setFailInfo(mContext.getString(R.string.occur_exception, e.getMessage()));
                                    notifyListener(Event.EVENT_GET_BILL_FAIL, ReqBillInfo.this);
                                    return;
                                }
                                switch (code) {
                                    case 200:
                                        mBill = Bill.parserAllBillInfo(json);
                                        notifyListener(Event.EVENT_GET_BILL_SUCCESS, ReqBillInfo.this);
                                        break;
                                    default:
                                        requestError(code);
                                        notifyListener(Event.EVENT_GET_BILL_FAIL, ReqBillInfo.this);
                                        break;
                                }
                                break;
                            default:
                                // A status other than 200 that still reaches onSuccess is handled
                                // by status code instead of the JSON code.
                                requestHttpError(statusCode);
                                notifyListener(Event.EVENT_GET_BILL_FAIL, ReqBillInfo.this);
                                break;
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content)
                    {
                        setOnFailure(error, content);
                        notifyListener(Event.EVENT_GET_BILL_FAIL, ReqBillInfo.this);
                    }

                    @Override
                    public void onFinish()
                    {
                        // Runs after both success and failure, so the loading message is hidden on
                        // every path.
                        hideLoading();
                        super.onFinish();
                    }
                }
        );
    }

    /**
     * Returns null unless EVENT_GET_BILL_SUCCESS has been sent for this request.
     */
    public Bill getBill()
    {
        return mBill;
    }

    @Override
    public void cancelRequest()
    {
        // client is null before doWork runs, so a cancel at that point does nothing.
        if(client != null)
            client.cancelRequests(mContext, true);
    }
}
