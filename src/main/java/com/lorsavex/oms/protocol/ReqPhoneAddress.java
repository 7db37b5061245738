/*
 * Looks up the region a mobile number belongs to by calling an external web service with that
 * number and reading its XML answer through PhoneAddressParser. The parsed text stays on the
 * request and is read with getPhoneAddress after EVENT_PHONE_ADDRESS_SUCCESS; a non-200 status or
 * a network error sends EVENT_PHONE_ADDRESS_FAIL instead.
 */
package com.lorsavex.oms.protocol;

import android.content.Context;

import com.lorsavex.oms.comm.Constant;
import com.lorsavex.oms.enums.Event;
import com.lorsavex.oms.utils.PhoneAddressParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.io.IOException;

import org.apache.http.HttpStatus;
import org.xmlpull.v1.XmlPullParserException;

public class ReqPhoneAddress extends Request {

	private String phoneNumber;
	private String phoneAddress;

	private AsyncHttpClient client;

	public ReqPhoneAddress(Context context, String phoneNumber) {
		super(context);
		this.phoneNumber = phoneNumber;
	}

	@Override
	public void doWork() {

		this.client = new AsyncHttpClient();
		client.setTimeout(Constant.HTTP_TIME_OUT);

		// No uid, token or common parameters are added here; only the two service fields are sent.
		RequestParams params = new RequestParams();
		params.put("mobileCode", phoneNumber);
		params.put("userID", "");

		client.get(
				mContext,
				Constant.PHONE_AREA_URL + "WebServices/MobileCodeWS.asmx/getMobileCodeInfo",
				params, new ResponseHandler() {
					
					// No loading indicator is shown for this lookup, so onStart and onFinish only
					// call the base handler.
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						switch (statusCode) {
						case HttpStatus.SC_OK:
							
							// A parse exception is only printed. The success event is still sent,
							// and phoneAddress keeps what it held before, which is null on a fresh
							// instance.
							try {
								phoneAddress = PhoneAddressParser.parseResponseXML(content);
							} catch (XmlPullParserException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							notifyListener(Event.EVENT_PHONE_ADDRESS_SUCCESS, ReqPhoneAddress.this);
							// Returning here means the error path below runs only for non-200
							// statuses.
							return;
						default:
							break;
						}
						requestHttpError(statusCode);
						notifyListener(Event.EVENT_PHONE_ADDRESS_FAIL, ReqPhoneAddress.this);
					}

					@Override
					public void onFailure(Throwable error, String content) {
						setOnFailure(error, content);
						notifyListener(Event.EVENT_PHONE_ADDRESS_FAIL, ReqPhoneAddress.this);
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
	}

	@Override
	public void cancelRequest() {
		if (client != null) {
			client.cancelRequests(mContext, true);
		}
	}

	public String getPhoneAddress() {
		return phoneAddress;
	}

}
