package com.lorsavex.oms.comm;

/**
 * App-wide keys, sizes and file names.
 */
public class Constant
{
	public static final String FROM_NOTICE = "from_notice";
	public static final String NOTICE_CASE_ID = "case_id";
	public static final String NOTICE_RESULT = "success";
	public static final String NOTICE_TYPE = "notice_type";
	
	public static class Config
	{
		/**
		 * This is a compile-time constant, so branches on it are fixed when the app is built.
		 */
		public static final boolean DEVELOPER_MODE = false;
	}
	
	public static final String BAIDU_LOCATION_API_KEY = "YOUR_BAIDU_API_KEY";
	//百度推送 appKey
	public static final String BAIDU_PUSH_ACCESS_KEY = "YOUR_BAIDU_API_KEY";

	//Server base URLs: each is a setting whose default is the real host; a run or a test points
	//it elsewhere with the system property named beside it, or by assigning it.
	public static String API_URL = System.getProperty("oms.api_url", "https://api.loanservice.example/");
	public static String WAP_URL = System.getProperty("oms.wap_url", "https://wap.lender.example/");
	public static String PHONE_AREA_URL = System.getProperty("oms.phone_area_url", "http://webservice.webxml.com.cn/");

	//Http
    public static final int HTTP_TIME_OUT = 60*1000;
	//mainactivity page size
	public static final int MAIN_PAGE_SIZE = 10;
    
	public static final String PARAM_ACCOUNT = "account";
	
	public static final String ACTION_INTENT_REFRESH_LISTVIEW = "action_intent_refresh_listview";
	
    /**
     * 640 by 960 gives a 2:3 width-to-height ratio.
     */
    public static final int PHOTO_WIDTH = 640;
    public static final int PHOTO_HEIGHT = 960;
    
    //fill form
    public static final String PHOTO_NAME_1 = "tolite.jpg";
    /**
     * Each photo slot is saved under its own fixed name, so these names must stay distinct.
     */
    public static final String PHOTO_NAME_2 = "bedroom.jpg";
    public static final String PHOTO_NAME_3 = "kitchen.jpg";
    public static final String PHOTO_NAME_4 = "living_room.jpg";
    public static final String PHOTO_NAME_5 = "house_number.jpg";
    public static final String PHOTO_NAME_6 = "other.jpg";
 
}
