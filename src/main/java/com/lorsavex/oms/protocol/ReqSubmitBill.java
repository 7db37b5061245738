/*
 * Sends one bill to the server and, after a successful photo upload, records it in the local
 * database. With pictures it is a multipart upload of the bill and its photos; without them it is
 * plain form fields. doWork copies the bill's fields into a string map and adds the picName list,
 * then converts the map with Utils.addCommonParams. When hasPic is set, it picks the image
 * endpoint and attaches each photo file that exists on disk. The handler sends
 * EVENT_SUBMIT_SUCCESS or EVENT_SUBMIT_FAIL with this object, and only a code of 200 with hasPic
 * true calls dbService.uploadSuccess with the case id from data. Photos 4 to 6 are used only when
 * the interview address type is the residence.
 */
package com.lorsavex.oms.protocol;

import android.content.Context;
import android.text.TextUtils;

import com.lorsavex.oms.R;
import com.lorsavex.oms.comm.Constant;
import com.lorsavex.oms.db.BillDBService;
import com.lorsavex.oms.enums.AddressType;
import com.lorsavex.oms.enums.BorrowType;
import com.lorsavex.oms.enums.ChannelType;
import com.lorsavex.oms.enums.Event;
import com.lorsavex.oms.model.Bill;
import com.lorsavex.oms.utils.Settings;
import com.lorsavex.oms.utils.Utility;
import com.lorsavex.oms.utils.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

public class ReqSubmitBill extends Request {

	private String SUBMIT_URL_WITH_PIC = "p2pManager/FileImageUploadServlet";
	private String SUBMIT_URL_WITHOUT_PIC = "p2pManager/submitInfo.action";
	/**
	 * Set in doWork from hasPic just before posting; it is null until then.
	 */
	private String REQUEST_URL = null;

	// 创建客户端
	private AsyncHttpClient client;

	// 待提交的单据
	private Bill bill;
	// 数据库提交服务
	private BillDBService dbService;

	// 是否需要上传图片
	private boolean hasPic = true;

	/**
	 * The bill is read when doWork runs, not here, so changes made to it before then are sent.
	 */
	public ReqSubmitBill(Context context, BillDBService dbService, Bill bill,
			boolean hasPic) {
		super(context);
		this.dbService = dbService;
		this.bill = bill;
		this.hasPic = hasPic;
	}

	@Override
	public void doWork() {

		 this.client = new AsyncHttpClient();
		client.setTimeout(Constant.HTTP_TIME_OUT);
		// The header is set on the client, so it applies to both endpoints, including the one
		// without pictures.
		client.addHeader("Content-Type", "multipart/form-data");

		// 封装参数
		HashMap<String, String> params = new HashMap<String, String>();
		// case_id is sent only when the bill already has one, so a bill without an id is submitted
		// without this key.
		if (!TextUtils.isEmpty(bill.caseId)) {
			params.put("case_id", bill.caseId);
		}
		params.put("uid", Settings.getString(Settings.PrivateProperty.UID, "", false));
		params.put("token", Settings.getString(Settings.PrivateProperty.TOKEN, "", false));

		params.put("apply_name", bill.borrowerName);
		// Enum fields are sent as the text of their numeric getValue().
		params.put("purpose", bill.borrowType.getValue() + "");
		// 如果借款用途为其它
		if(bill.borrowType.getValue() == BorrowType.BORROW_TYPE_OTHER.getValue()){
			params.put("purpose_str", bill.borrowOtherType);
		}
		params.put("limit", bill.borrowAmount + "");
		params.put("gender", bill.genderType.getValue() + "");
		params.put("repayment", bill.reimbursementEveryMonth + "");
		params.put("product_type", bill.productType.getValue() + "");
		params.put("salary_day", bill.payDay);
		params.put("id", bill.IDCard);
		
		params.put("birthday", bill.birthday);
		
		if (!Utility.isNullOrEmpty(bill.mobilePhone1)) {
			params.put("mobile1", bill.mobilePhone1);
		}
		if (!Utility.isNullOrEmpty(bill.mobilePhone2)) {
			params.put("mobile2", bill.mobilePhone2);
		}
		params.put("marital_status", bill.borrowMarriage.getValue() + "");
		params.put("agreeLimit", bill.borrowValidity.getValue() + "");
		params.put("id_validity", bill.IDCardExpiration);

		params.put("interview_location", String.valueOf(bill.addressType.getValue()));
		String address = bill.address;
		// A null or empty address is replaced so that the address key is always present.
		if (TextUtils.isEmpty(address)) {
			address = "";
		}
		params.put("address", address);
		params.put("mobile_location", bill.phoneAddress);
		params.put("notify_family", bill.notifyFamilyType.getValue() + "");
		params.put("child_status", bill.childrenType.getValue() + "");
		params.put("source", bill.channelType.getValue() + "");

		// 如果客户渠道为其它
		if(bill.channelType.getValue() == ChannelType.CHANNEL_TYPE_OTHER.getValue()){
			params.put("source_str", bill.otherChanneType);
		}
		
		params.put("start_time", bill.startTime);
		params.put("end_time", bill.endTime);
		params.put("time1", bill.time1);
		params.put("time2", bill.time2);
		params.put("time3", bill.time3);
		params.put("time4", bill.time4);
		params.put("time5", bill.time5);
		params.put("time6", bill.time6);

		// 图片名参数格式: "序号%23文件名;"，住宅面访时附加4~6号图片
		StringBuffer buffer = new StringBuffer();
		// Example: an imagePath1 of "/sdcard/p/a.jpg" adds "1%23a.jpg;". An empty path still adds
		// "1%23;", so slots 1 to 3 are always listed.
		buffer.append("1").append("%23").append(getName(bill.imagePath1))
				.append(";");
		buffer.append("2").append("%23").append(getName(bill.imagePath2))
				.append(";");
		buffer.append("3").append("%23").append(getName(bill.imagePath3))
				.append(";");
		// This residence check must match the one in the upload block below, so that picName and
		// the attached files name the same slots.
		if(bill.addressType == AddressType.ADDRESS_TYPE_RESIDENCE){
			buffer.append("4").append("%23").append(getName(bill.imagePath4))
			.append(";");
			buffer.append("5").append("%23").append(getName(bill.imagePath5))
					.append(";");
			buffer.append("6").append("%23").append(getName(bill.imagePath6))
					.append(";");
		}
		params.put("picName", buffer.toString());
		
		RequestParams requestParams = Utils.addCommonParams(params);
		// hasPic chooses both the endpoint and the hasPic parameter, and only this branch attaches
		// files.
		if (hasPic) {
			REQUEST_URL = SUBMIT_URL_WITH_PIC;
			requestParams.put("hasPic", "1");

			// Each photo is attached with its file name as both the part name and the file name,
			// the same name that appears in picName. An empty path or a file that does not exist
			// is skipped without notice.
			try {
				String name;
				
				if (!TextUtils.isEmpty(bill.imagePath1)) {
					File fileToilet = new File(bill.imagePath1);
					if (fileToilet.exists()) {
						name = getName(bill.imagePath1);
						requestParams.put(name, new FileInputStream(fileToilet),
								name, "multipart/form-data");
					}
				}
				if (!TextUtils.isEmpty(bill.imagePath2)) {
					File fileBedroom = new File(bill.imagePath2);
					if (fileBedroom.exists()) {
						name = getName(bill.imagePath2);
						requestParams.put(name, new FileInputStream(fileBedroom),
								name, "multipart/form-data");
					}
				}
				if (!TextUtils.isEmpty(bill.imagePath3)) {
					File fileKitchen = new File(bill.imagePath3);
					if (fileKitchen.exists()) {
						name = getName(bill.imagePath3);
						requestParams.put(name, new FileInputStream(fileKitchen),
								name, "multipart/form-data");
					}
				}
				
				if(bill.addressType == AddressType.ADDRESS_TYPE_RESIDENCE){
					if (!TextUtils.isEmpty(bill.imagePath4)) {
						File fileLivingRoom = new File(bill.imagePath4);
						if (fileLivingRoom.exists()) {
							name = getName(bill.imagePath4);
							requestParams.put(name, new FileInputStream(fileLivingRoom),
									name, "multipart/form-data");
						}
					}
					if (!TextUtils.isEmpty(bill.imagePath5)) {
						File fileHouseNumber = new File(bill.imagePath5);
						if (fileHouseNumber.exists()) {
							name = getName(bill.imagePath5);
							requestParams.put(name, new FileInputStream(fileHouseNumber),
									name, "multipart/form-data");
						}
					}
					if (!TextUtils.isEmpty(bill.imagePath6)) {
						File fileOther = new File(bill.imagePath6);
						if (fileOther.exists()) {
							name = getName(bill.imagePath6);
							requestParams.put(name, new FileInputStream(fileOther),
									name, "multipart/form-data");
						}
					}
				}
				
			} catch (FileNotFoundException e) {
				// A file that cannot be opened lands here. Files already added stay attached, the
				// remaining ones are skipped, and the post still goes ahead.
				e.printStackTrace();
			}
		} else {
			REQUEST_URL = SUBMIT_URL_WITHOUT_PIC;
			requestParams.put("hasPic", "0");
		}

		client.post(
				mContext,
				Constant.WAP_URL + REQUEST_URL,
				requestParams, new ResponseHandler() {
					@Override
					public void onStart() {
						// An upload with pictures gets a 60 000 ms loading limit with the
						// uploading text. A submit without pictures shows no indicator, though
						// onFinish still calls hideLoading.
						if(hasPic){
							showLoading(mContext.getString(R.string.uploading),
									60000L);
						}
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						switch (statusCode) {
						case HttpStatus.SC_OK:
							JSONObject json = null;
							try {
								json = new JSONObject(content);
							} catch (JSONException e) {
								e.printStackTrace();
								setFailInfo(mContext.getString(
										R.string.occur_exception,
										e.getMessage()));
								notifyListener(Event.EVENT_SUBMIT_FAIL,
										ReqSubmitBill.this);
								return;
							}

							int code = json.optInt("code", -1);
							// data is read as the server's case id; optString gives an empty
							// string when it is absent.
							String caseId = json.optString("data");

							switch (code) {
							case 200:
								// Only picture uploads mark the bill as uploaded locally; a submit
								// without pictures reports success without touching the database.
								if (hasPic) {
									// 如果是带图片
									dbService.uploadSuccess(caseId, bill);
								}
								notifyListener(Event.EVENT_SUBMIT_SUCCESS,
										ReqSubmitBill.this);
								break;
							default:
								// A non-200 body code sends the fail event directly, with no
								// requestError call.
								notifyListener(Event.EVENT_SUBMIT_FAIL,
										ReqSubmitBill.this);
								break;
							}
							break;
						default:
							requestHttpError(statusCode);
							notifyListener(Event.EVENT_SUBMIT_FAIL,
									ReqSubmitBill.this);
							break;
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						setOnFailure(error, content);
						notifyListener(Event.EVENT_SUBMIT_FAIL,
								ReqSubmitBill.this);
					}

					@Override
					public void onFinish() {
						hideLoading();
						super.onFinish();
					}
				});
	}
	
	@Override
	public void cancelRequest() {
		if (this.client != null) {
			this.client.cancelRequests(mContext, true);
		}
	}

	// 解析图片名称
	private String getName(String path) {
		// Takes the text after the last '/', so "/a/b/c.jpg" gives "c.jpg". A path with no '/'
		// gives lastIndexOf -1, so the substring starts at 0 and is the whole path. A null or
		// empty path gives an empty name.
		if (!TextUtils.isEmpty(path)) {
			return path.substring(path.lastIndexOf("/") + 1, path.length());
		} else {
			return "";
		}
	}

	public boolean isHasPic() {
		return hasPic;
	}
}
