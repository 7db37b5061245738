/*
 * Fetches one page of the main-screen summary for the signed-in user and keeps the parsed result
 * on the request object for listeners to read. doWork sends a GET with the stored uid and token,
 * the page number given to the constructor and the fixed page size. The response handler then
 * fills the ranking and count fields and appends each returned bill to billList. Listeners receive
 * EVENT_GET_MAIN_INFO_SUCCESS or EVENT_GET_MAIN_INFO_FAIL with this object, so the getters hold
 * response data only after a success event. cancelRequest has an effect only once doWork has
 * created the client.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONObject;

public class ReqMainPageInfo extends Request {

	/**
	 * Relative path; doWork puts Constant.WAP_URL in front of it.
	 */
	private String URL = "p2pManager/firstPageInfo.action";
	/**
	 * A new client is created in each doWork call; cancelRequest does nothing while this is still
	 * null.
	 */
	private AsyncHttpClient client;

	private String regionName;
	private String chinaChampion;
	private String locationChampion;
	private int todayLocalCaseCount;
	private int yesterdayLocalCaseCount;
	private String userName;
	private int rankInChina;
	private int rankInLocal;
	private int totalSuccessCaseCount;
	private int localCaseTotalCount;

	/**
	 * Fixed at construction and sent as page_num, so loading a different page needs a new
	 * instance.
	 */
	private int pageNum;
	/**
	 * Starts true, so a caller sees more data before any response arrives. It is recomputed only
	 * when the response carries a user_case_list array; otherwise it keeps its prior value.
	 */
	private boolean hasMore = true;
	// 当前用户的单子列表
	private List<Bill> billList = new ArrayList<Bill>();

	public ReqMainPageInfo(Context context, int pageNum) {
		super(context);
		this.pageNum = pageNum;
	}

	@Override
	public void doWork() {

		this.client = new AsyncHttpClient();
		client.setTimeout(Constant.HTTP_TIME_OUT);

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("uid", Settings.getString(Settings.PrivateProperty.UID, "", false));
		params.put("token", Settings.getString(Settings.PrivateProperty.TOKEN, "", false));
		params.put("page_num", String.valueOf(getPageNum()));
		params.put("page_size", String.valueOf(Constant.MAIN_PAGE_SIZE));
		// Utils.addCommonParams turns the map into the request parameters. The handler's callbacks
		// run when the request starts, answers, fails and finishes.
		client.get(mContext, Constant.WAP_URL + URL,
				Utils.addCommonParams(params), new ResponseHandler() {
					@Override
					public void onStart() {
						// The loading indicator gets a 15 000 ms limit; onFinish hides it on
						// success and on failure.
						showLoading(null, 15 * 1000);
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						switch (statusCode) {
						case HttpStatus.SC_OK:
							JSONObject json = null;
							try {
								// A body that is not JSON is reported as a failure, with the
								// exception message put into the occur_exception string, and the
								// handler returns before any field is set.
								json = new JSONObject(content);
							} catch (Exception e) {
								e.printStackTrace();
								setFailInfo(mContext.getString(
										R.string.occur_exception,
										e.getMessage()));
								notifyListener(Event.EVENT_GET_MAIN_INFO_FAIL,
										ReqMainPageInfo.this);
								return;
							}

							// The application result code is read from the body. If it is missing
							// it becomes -1 and goes to the default branch, even though HTTP
							// returned 200.
							int code = json.optInt("code", -1);
							switch (code) {
							case 200: {
								// 解析数据包
								JSONObject jData = json
										.optJSONObject("data");
								// optString and optInt give an empty string or 0 for absent keys,
								// so a partial payload still counts as a success with those
								// defaults.
								chinaChampion = jData
										.optString("china_Champion");
								locationChampion = jData
										.optString("location_Champion");
								todayLocalCaseCount = jData
										.optInt("today_Location_Case_Count");
								yesterdayLocalCaseCount = jData
										.optInt("last_Location_Case_Count");
								localCaseTotalCount = jData
										.optInt("location_Count");
								userName = jData.optString("user_name");
								rankInChina = jData.optInt("china_rank_count");
								rankInLocal = jData
										.optInt("location_rank_cunt");
								totalSuccessCaseCount = jData
										.optInt("success_num");

								// Each entry is parsed by Bill.parser and appended to billList. A
								// response without this array leaves both billList and hasMore
								// unchanged.
								if (jData.optJSONArray("user_case_list") != null) {
									JSONArray jBillList = jData
											.optJSONArray("user_case_list");

									int length = jBillList.length();
									for (int i = 0; i < length; i++) {
										billList.add(Bill
												.parser(jBillList
														.optJSONObject(i)));
									}
									// 判断是否有更多数据需要加载
									if (billList.size() > 0 && billList.size() >= Constant.MAIN_PAGE_SIZE) {
										// The threshold is the page_size sent in doWork, so a
										// shorter result means the last page was reached. The
										// comparison uses the size of the whole list, not just
										// this page.
										hasMore = true;
									} else {
										// For example, with a page size of 10, a response of 7
										// bills lands here and ends paging, while 10 bills keep
										// hasMore true. An empty array also lands here because the
										// size check fails.
										hasMore = false;
									}
								}

								notifyListener(
										Event.EVENT_GET_MAIN_INFO_SUCCESS,
										ReqMainPageInfo.this);
								break;
							}
							default:
								// requestError turns the server code into failure info before
								// listeners are told.
								requestError(code);
								notifyListener(Event.EVENT_GET_MAIN_INFO_FAIL,
										ReqMainPageInfo.this);
								break;
							}
							break;
						default:
							// A non-200 status that reaches onSuccess goes through
							// requestHttpError and the body is not parsed.
							requestHttpError(statusCode);
							notifyListener(Event.EVENT_GET_MAIN_INFO_FAIL,
									ReqMainPageInfo.this);
							break;
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						// Network errors and timeouts arrive here; setOnFailure records the error
						// and the body before the fail event goes out.
						setOnFailure(error, content);
						notifyListener(Event.EVENT_GET_MAIN_INFO_FAIL,
								ReqMainPageInfo.this);
					}

					@Override
					public void onFinish() {
						hideLoading();
						super.onFinish();
					}
				});
	}

	/**
	 * Returns the field itself, not a copy, so a caller that changes the list changes this
	 * request's state.
	 */
	public List<Bill> getBillList() {
		return billList;
	}

	public String getRegionName() {
		return regionName;
	}

	public void setRegionName(String regionName) {
		this.regionName = regionName;
	}

	public String getChinaChampion() {
		return chinaChampion;
	}

	public void setChinaChampion(String chinaChampion) {
		this.chinaChampion = chinaChampion;
	}

	/**
	 * The getter and setter names differ (Local vs Location), but both work on locationChampion.
	 */
	public String getLocalChampion() {
		return locationChampion;
	}

	public void setLocationChampion(String locationChampion) {
		this.locationChampion = locationChampion;
	}

	public int getTodayLocalCaseCount() {
		return todayLocalCaseCount;
	}

	public void setTodayLocalCaseCount(int todayLocalCaseCount) {
		this.todayLocalCaseCount = todayLocalCaseCount;
	}

	public int getYesterdayLocalCaseCount() {
		return yesterdayLocalCaseCount;
	}

	public void setYesterdayLocalCaseCount(int yesterdayLocalCaseCount) {
		this.yesterdayLocalCaseCount = yesterdayLocalCaseCount;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getRankInChina() {
		return rankInChina;
	}

	public void setRankInChina(int rankInChina) {
		this.rankInChina = rankInChina;
	}

	public int getRankInLocal() {
		return rankInLocal;
	}

	public void setRankInLocal(int rankInLocal) {
		this.rankInLocal = rankInLocal;
	}

	public int getTotalSuccessCaseCount() {
		return totalSuccessCaseCount;
	}

	public void setTotalSuccessCaseCount(int totalSuccessCaseCount) {
		this.totalSuccessCaseCount = totalSuccessCaseCount;
	}

	public int getLocalCaseTotalCount() {
		return localCaseTotalCount;
	}

	public void setLocalCaseTotalCount(int localCaseTotalCount) {
		this.localCaseTotalCount = localCaseTotalCount;
	}

	public int getPageNum() {
		return pageNum;
	}

	public boolean isHasMore() {
		return hasMore;
	}

	@Override
	public void cancelRequest() {
		if (client != null) {
			// Passing true allows requests already running for mContext to be interrupted.
			client.cancelRequests(mContext, true);
		}
	}

}
