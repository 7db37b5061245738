/*
 * Holds one loan case as a single flat record that is both stored locally through ORMLite and
 * built from server JSON. The annotated fields map to columns of tb_bill, while the loaded_N flags
 * and isSave are plain fields that only live in memory. The parser method fills the few fields
 * shown in a case list, and parserAllBillInfo fills nearly every field from a full case response.
 * The full parser also sets uploadSuccess to true. A new Bill starts with status SENT_FAIL,
 * uploadSuccess false and all image paths null.
 */
package com.lorsavex.oms.model;

import com.lorsavex.oms.enums.AddressType;
import com.lorsavex.oms.enums.BillStatus;
import com.lorsavex.oms.enums.BorrowType;
import com.lorsavex.oms.enums.ChannelType;
import com.lorsavex.oms.enums.ChildrenType;
import com.lorsavex.oms.enums.GenderType;
import com.lorsavex.oms.enums.MarriageType;
import com.lorsavex.oms.enums.NotifyFamilyType;
import com.lorsavex.oms.enums.ProductType;
import com.lorsavex.oms.enums.ValidityType;
import com.lorsavex.oms.utils.MyUtils;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ORMLite stores the ENUM_INTEGER fields by enum ordinal, so reordering the constants of any enum
 * used here changes how existing rows are read back.
 */
@DatabaseTable(tableName = "tb_bill")
public class Bill implements Serializable {

    /**
     * Keep this value fixed, otherwise Bill objects serialized earlier can no longer be
     * deserialized.
     */
    private static final long serialVersionUID = 4488468860259930748L;

    /**
     * The database assigns this value on insert, so it stays 0 on Bill objects built by either
     * parser.
     */
    @DatabaseField(generatedId = true, dataType = DataType.LONG)
	public long id;

	/**
	 * Persisted flag that neither parser in this class ever sets.
	 */
	@DatabaseField(dataType = DataType.BOOLEAN)
	public boolean isLocal;

	/**
	 * Only the list parser fills this, using the result of MyUtils.getBillTimeShort.
	 */
	@DatabaseField(dataType = DataType.STRING)
	public String statusTime;

	/** 订单状态 */
	@DatabaseField(dataType = DataType.ENUM_INTEGER)
	public BillStatus status = BillStatus.SENT_FAIL;

	/** 图片1 */
	@DatabaseField(dataType = DataType.STRING)
	public String imagePath1; //http地址
	/** 图片2 */
	@DatabaseField(dataType = DataType.STRING)
	public String imagePath2; //http地址
	/** 图片3 */
	@DatabaseField(dataType = DataType.STRING)
	public String imagePath3; //http地址
	/** 图片4，http地址 */
	@DatabaseField(dataType = DataType.STRING)
	public String imagePath4 = null;
	/** 图片5，http地址 */
	@DatabaseField(dataType = DataType.STRING)
	public String imagePath5 = null;
	/** 图片6，http地址 */
	@DatabaseField(dataType = DataType.STRING)
	public String imagePath6 = null;

	/**
	 * Taken from the server's "salary_day" field.
	 */
	@DatabaseField(dataType = DataType.STRING)
	public String payDay;
	@DatabaseField(dataType = DataType.STRING)
	public String mobilePhone1;

	/** 业务类型 */
	@DatabaseField(dataType = DataType.ENUM_INTEGER)
	public ProductType productType;
	/** 接受联系 */
	@DatabaseField(dataType = DataType.ENUM_INTEGER)
	public NotifyFamilyType notifyFamilyType;
	/** 每月还款 */
	@DatabaseField(dataType = DataType.INTEGER)
	public int reimbursementEveryMonth;
	/**
	 * Taken from "seriId"; its expiry comes from "seriId_validity".
	 */
	@DatabaseField(dataType = DataType.STRING)
	public String IDCard;
	@DatabaseField(dataType = DataType.STRING)
	public String IDCardExpiration;
	@DatabaseField(dataType = DataType.STRING)
	public String mobilePhone2;
	/** 借款类型 */
	@DatabaseField(dataType = DataType.ENUM_INTEGER)
	public BorrowType borrowType;
	/** 借款用途 */
	@DatabaseField(dataType = DataType.STRING)
	public String borrowOtherType;
	/** 借款期限 */
	@DatabaseField(dataType = DataType.ENUM_INTEGER)
	public ValidityType borrowValidity;
	/** 借款金额 */
	@DatabaseField(dataType = DataType.INTEGER)
	public int borrowAmount;

	/**
	 * Taken from "apply_name".
	 */
	@DatabaseField(dataType = DataType.STRING)
	public String borrowerName;
	@DatabaseField(dataType = DataType.ENUM_INTEGER)
	public GenderType genderType;
	@DatabaseField(dataType = DataType.ENUM_INTEGER)
	public MarriageType borrowMarriage;
	@DatabaseField(dataType = DataType.STRING)
	public String birthday;
	@DatabaseField(dataType = DataType.ENUM_INTEGER)
	public ChildrenType childrenType;
	@DatabaseField(dataType = DataType.STRING)
	public String startTime;
	@DatabaseField(dataType = DataType.STRING)
	public String endTime;

	/** 面谈地点 */
	@DatabaseField(dataType = DataType.ENUM_INTEGER)
	public AddressType addressType;
	@DatabaseField(dataType = DataType.STRING)
	public String address;
	/** 手机号归属地 */
	@DatabaseField(dataType = DataType.STRING)
	public String phoneAddress;

	/** 渠道 */
	@DatabaseField(dataType = DataType.ENUM_INTEGER)
	public ChannelType channelType;
	/**
	 * Free-text channel from "source_str", kept next to the channelType enum that comes from
	 * "source".
	 */
	@DatabaseField(dataType = DataType.STRING)
	public String otherChanneType;

	/**
	 * Case key from "case_id"; ReqBillInfo sends the same kind of key as its case_id parameter.
	 */
	@DatabaseField(dataType = DataType.STRING)
	public String caseId;

	/**
	 * Taken from "auditInfo" by the list parser only.
	 */
	@DatabaseField(dataType = DataType.STRING)
	public String auditingReason;

	/**
	 * Each timeN comes from the "time" member of the nested object of the same name, and stays
	 * null when that object is absent.
	 */
	@DatabaseField(dataType = DataType.STRING)
	public String time1;
	public boolean loaded_1;

	@DatabaseField(dataType = DataType.STRING)
	public String time2;
	public boolean loaded_2;

	@DatabaseField(dataType = DataType.STRING)
	public String time3;
	public boolean loaded_3;

	@DatabaseField(dataType = DataType.STRING)
	public String time4;
	public boolean loaded_4;

	@DatabaseField(dataType = DataType.STRING)
	public String time5;
	public boolean loaded_5;

	@DatabaseField(dataType = DataType.STRING)
	public String time6;
	public boolean loaded_6;

	/**
	 *  用户id
	 */
	@DatabaseField(dataType = DataType.STRING)
	public String uid;
	
	/**
	 * 缓存信息，是否已经上传成功
	 */
	@DatabaseField(dataType = DataType.BOOLEAN)
	public boolean uploadSuccess = false;
	/**
	 * 是否在之前保存成功了
	 */
	public boolean isSave = false;
	
	/**
	 * ORMLite needs a no-argument constructor so it can build rows it reads from the table.
	 */
	public Bill() {

	}

	/**
	 * Builds a summary Bill from one case-list entry. Missing plain fields become "" through
	 * optString and 0 through optInt before the enum lookup.
	 */
	public static Bill parser(JSONObject jBill) {
		Bill bill = new Bill();
		try {
			bill.caseId = jBill.optString("case_id");
			bill.status = BillStatus.getType(jBill.optInt("case_status"));
			// getJSONObject throws when "createdDate" is missing. caseId and status are already
			// set by then, but statusTime, startTime, endTime and auditingReason stay null.
			JSONObject jTime = jBill.getJSONObject("createdDate");
			long createDate = jTime.optLong("time");
			bill.statusTime = MyUtils.getBillTimeShort(createDate);
			bill.startTime = jBill.optString("start_time");
			bill.endTime = jBill.optString("end_time");
			bill.auditingReason = jBill.optString("auditInfo");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return bill;
	}
	
	/**
	 * Builds a full Bill from a response whose fields sit under "data". Here start_time, end_time
	 * and birthday are nested objects whose "time" member is read, unlike the plain strings the
	 * list parser uses.
	 */
	public static Bill parserAllBillInfo(JSONObject jBill) {
		Bill bill = new Bill();
		try {
			// If "data" is absent, jData is null and the next line throws. The catch below absorbs
			// this, so the returned Bill keeps its defaults and uploadSuccess stays false.
			JSONObject jData = jBill.optJSONObject("data");
			bill.caseId = jData.optString("case_id");
			bill.status = BillStatus.getType(jData.optInt("case_status"));
			
			bill.IDCard = jData.optString("seriId");
			bill.IDCardExpiration = jData.optString("seriId_validity");
			bill.reimbursementEveryMonth = jData.optInt("repayment");
			bill.payDay = jData.optString("salary_day");
			bill.notifyFamilyType = NotifyFamilyType.getType(jData.optInt("notify_family"));
			bill.mobilePhone1 = jData.optString("mobile1");
			bill.mobilePhone2 = jData.optString("mobile2");
			bill.productType = ProductType.getType(jData.optInt("product_type"));
			bill.borrowType = BorrowType.getType(jData.optInt("purpose"));
			bill.borrowOtherType = jData.optString("purpose_str");
			bill.borrowAmount = jData.optInt("limitNum");
			bill.borrowValidity = ValidityType.getType(jData.optInt("agreeLimit"));
			bill.borrowerName = jData.optString("apply_name");
			bill.genderType = GenderType.getType(jData.optInt("gender"));
			bill.borrowMarriage = MarriageType.getType(jData.optInt("marital_status"));
			// The optJSONObject null check leaves birthday null, not "", when the server omits it.
			JSONObject jTime = jData.optJSONObject("birthday");
			if (jTime != null) {
				bill.birthday =jTime.optString("time");
			}
			bill.childrenType = ChildrenType.getType(jData.optInt("child_status"));
			jTime = jData.optJSONObject("start_time");
			if (jTime != null) {
				bill.startTime = jTime.optString("time");
			}
			jTime = jData.optJSONObject("end_time");
			if (jTime != null) {
				bill.endTime = jTime.optString("time");
			}
			bill.addressType = AddressType.getType(jData.optInt("interview_location"));
			bill.address = jData.optString("address");
			bill.channelType = ChannelType.getType(jData.optInt("source"));
			bill.otherChanneType = jData.optString("source_str");

			JSONObject jsonTime1 = jData.optJSONObject("time1");
			if(jsonTime1 != null){
				bill.time1 = jsonTime1.optString("time");
			}

			JSONObject jsonTime2 = jData.optJSONObject("time2");
			if (jsonTime2 != null) {
				bill.time2 = jsonTime2.optString("time");
			}

			JSONObject jsonTime3 = jData.optJSONObject("time3");
			if (jsonTime3 != null) {
				bill.time3 = jsonTime3.optString("time");
			}

			JSONObject jsonTime4 = jData.optJSONObject("time4");
			if (jsonTime4 != null) {
				bill.time4 = jsonTime4.optString("time");
			}

			JSONObject jsonTime5 = jData.optJSONObject("time5");
			if (jsonTime5 != null) {
				bill.time5 = jsonTime5.optString("time");
			}

			JSONObject jsonTime6 = jData.optJSONObject("time6");
			if (jsonTime6 != null) {
				bill.time6 = jsonTime6.optString("time");
			}

			// Images arrive in order, and entry i goes to imagePath(i+1).
			JSONArray imageList = jData.optJSONArray("casePicList");
			if(imageList!=null && imageList.length() > 0){
				// optJSONObject returns null for an index past the end. For example, with two
				// entries only imagePath1 and imagePath2 are set and imagePath3 to imagePath6 stay
				// null.
				if(imageList.optJSONObject(0) != null){
					bill.imagePath1 = imageList.optJSONObject(0).optString("pic_url");
				}
				
				if(imageList.optJSONObject(1) != null){
					bill.imagePath2 = imageList.optJSONObject(1).optString("pic_url");
				}
				
				if(imageList.optJSONObject(2) != null){
					bill.imagePath3 = imageList.optJSONObject(2).optString("pic_url");
				}
				
				if(imageList.optJSONObject(3) != null){
					bill.imagePath4 = imageList.optJSONObject(3).optString("pic_url");
				}
				
				if(imageList.optJSONObject(4) != null){
					bill.imagePath5 = imageList.optJSONObject(4).optString("pic_url");
				}
				
				if(imageList.optJSONObject(5) != null){
					bill.imagePath6 = imageList.optJSONObject(5).optString("pic_url");
				}
			}
			// Reached only when every step above ran without an exception, so a partly parsed Bill
			// keeps uploadSuccess false.
			bill.uploadSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bill;
	}
}
