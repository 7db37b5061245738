/*
 * Shows the main page: a list header with the user's name, rankings and regional case counts,
 * above a paged pull-to-refresh list of bills. Every load sends a ReqMainPageInfo request. Its
 * result arrives in onUpdate, which fills the header and then either replaces the list with page 1
 * plus locally stored bills whose upload failed, or appends the next page. The load methods and
 * onUpdate share the flags loadMore, hasMore and noMore and the counter pageIndex, which decide
 * between those two outcomes. A refresh broadcast, which this class also sends after a successful
 * submit, reloads page 1.
 */
package com.lorsavex.oms.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsavex.oms.R;
import com.lorsavex.oms.adapter.CaseListAdapter;
import com.lorsavex.oms.comm.Constant;
import com.lorsavex.oms.comm.Global;
import com.lorsavex.oms.db.BillDBService;
import com.lorsavex.oms.enums.Event;
import com.lorsavex.oms.model.Bill;
import com.lorsavex.oms.protocol.ReqBillInfo;
import com.lorsavex.oms.protocol.ReqListener;
import com.lorsavex.oms.protocol.ReqMainPageInfo;
import com.lorsavex.oms.protocol.Request;
import com.lorsavex.oms.service.OmsSevice;
import com.lorsavex.oms.utils.MyUtils;
import com.lorsavex.oms.utils.Settings;
import com.lorsavex.oms.utils.Utils;
import com.lorsavex.oms.view.XListView;

import java.util.List;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener,
                        ReqListener{
    /**
     * Time in milliseconds of the last back press that showed the exit toast. It is 0 until then,
     * so the first press always falls outside the two-second window.
     */
    private long exitTime = 0;
    private Intent intent;
    private ImageView imageView;
    private BillDBService dbService;
    private XListView mListView;
    /**
     * True while the latest request is a load-more. onUpdate reads it to append rather than
     * replace, so it must be set before the request is sent.
     */
    private boolean loadMore = false;
    /**
     * Set by loadData when a load-more finds no further page. The delayed task in onLoadMore reads
     * it to decide whether to show the no-more-data toast.
     */
    private boolean noMore = false;
    /**
     * Copied from each successful response's isHasMore. It starts true so that the first load-more
     * may request page 2.
     */
    private boolean hasMore = true;
    private Global global;
    
    // 请求
    private ReqMainPageInfo reqMainPageInfo;
    private ReqBillInfo reqBillInfo;
    /**
     * Index of the last page requested. Any refresh sets it back to 1, and each load-more raises
     * it by one.
     */
    private int pageIndex = 1;
    private CaseListAdapter mAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.main_layout);
        super.onCreate(savedInstanceState);
    }
    
    @Override
    public void initViewAfterOnCreate() {
        setTitle(R.string.main_title);
        getRightBtn(getString(R.string.new_text)).setOnClickListener(this);
        mListView = (XListView)findViewById(R.id.case_list);
        mListView.addHeaderView(createHeaderView());
        startService(new Intent(mContext, OmsSevice.class));
        imageView = (ImageView)findViewById(R.id.btn_left);
        imageView.setImageResource(R.drawable.main_page_set);
        getLeftBtn().setOnClickListener(this);
    }
    
    @Override
    public void initDataAfterOnCreate() {
        global = Global.getInstance(this);
        dbService = new BillDBService(this, global.getDbHelper());
        // Paired with unregisterReceiver in onDestroy. From here on, a refresh broadcast reloads
        // page 1 through the receiver below.
        registerReceiver(receiver, new IntentFilter(Constant.ACTION_INTENT_REFRESH_LISTVIEW));
        intent = getIntent();
        // Relies on mListView having been set by initViewAfterOnCreate before this method runs.
        mListView.setPullLoadEnable(true);
        // reqBillInfo is only assigned when a bill response arrives in onUpdate, so the adapter
        // receives null at this point.
        mAdapter=new CaseListAdapter(mContext, dbService, reqBillInfo);
        mListView.setAdapter(mAdapter);
        mListView.setXListViewListener(this);
        // Runs before the first request, so any bill deleted here is already gone when the page 1
        // response reads local upload-failed bills through getUploadFail.
        handleMessage(intent);
        // First load of page 1. pageIndex stays 1 and loadMore is false, so the response replaces
        // the list.
        reqMainPageInfo = new ReqMainPageInfo(this, 1);
        reqMainPageInfo.addListener(this);
        reqMainPageInfo.doWork();
    }
    
    // 设置头
    private View createHeaderView() {
        // Inflated without a parent and added to the list as a header. onUpdate later reaches its
        // TextViews by id through the activity.
        View headView = getLayoutInflater().inflate(R.layout.main_list_header, null);
        // The labels are filled only when a user name is stored; otherwise the header keeps the
        // layout's own text. Each label joins the stored location name with resource strings, so a
        // location "A" gives "A" followed by the champion text.
        if(!TextUtils.isEmpty(Settings.getString(Settings.PrivateProperty.USER_NAME, "", false))) {
            TextView tvAccountName=(TextView)headView.findViewById(R.id.account_name);
            tvAccountName.setText(Settings.getString(Settings.PrivateProperty.USER_NAME, "", false));
            
            TextView tvLocationName=(TextView)headView.findViewById(R.id.champion_in_region_tip);
            tvLocationName.setText(Settings.getString(Settings.PrivateProperty.LOCATION_NAME, "", false)+getString(R.string.champion));
            
            TextView tvRegionTip = (TextView)headView.findViewById(R.id.rank_in_region_tip);
            tvRegionTip.setText(Settings.getString(Settings.PrivateProperty.LOCATION_NAME, "", false)+ getString(R.string.rank));
            
            TextView tvTodayCaseValueTip=(TextView)headView.findViewById(R.id.today_case_value_tip);
            tvTodayCaseValueTip.setText(getString(R.string.today)+Settings.getString(Settings.PrivateProperty.LOCATION_NAME, "", false)+getString(R.string.sales_team_success_case));
            
            TextView tvYesterdayCaseValueTip=(TextView)headView.findViewById(R.id.yesterday_value_tip);
            tvYesterdayCaseValueTip.setText(getString(R.string.yesterday)+Settings.getString(Settings.PrivateProperty.LOCATION_NAME, "", false)+getString(R.string.sales_team_success_case));
            TextView tvTotalCaseValueTip=(TextView)headView.findViewById(R.id.total_count_value_tip);
            tvTotalCaseValueTip.setText(Settings.getString(Settings.PrivateProperty.LOCATION_NAME, "", false)+getString(R.string.sales_team_total_success_case));
        }
        return headView;      
    }

    @Override
    public void onRefresh() {
        loadMore = false;
        loadData();
        // The refresh indicator stops 500 ms later whether or not the response has arrived. The
        // list content changes only when onUpdate runs.
        new Handler().postDelayed(new Runnable() {
            
            @Override
            public void run() {
                stopRefresh();
            }
        }, 500);
        
    }

    @Override
    public void onLoadMore() {
        loadMore = true;
        loadData();
        // loadData has already set noMore synchronously, so after 500 ms the toast appears only
        // when the last response reported no further page.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                stopRefresh();
                if(noMore) {
                    Toast.makeText(mContext, R.string.no_more_data, Toast.LENGTH_SHORT).show();
                }
            }
        }, 500);
    }
    
    private void stopRefresh() {
        mListView.stopRefresh();
        mListView.stopLoadMore();
        mListView.setRefreshTime(Utils.getCurrDate());
    }
    
    /** 加载数据 **/
    private void loadData() {
        // Example: with pageIndex 1 and hasMore true, page 2 is requested and pageIndex is left at
        // 2. With hasMore false, no request is sent and only noMore is set.
        if(loadMore) {
            if(hasMore) {
                // Pre-increment: page 1 is already shown, so the request asks for the page after
                // the current index.
                reqMainPageInfo = new ReqMainPageInfo(mContext, ++ pageIndex);
                reqMainPageInfo.addListener(this);
                reqMainPageInfo.doWork();
                noMore = false;
            } else {
                noMore = true;
            }
        } else {
            reqMainPageInfo = new ReqMainPageInfo(mContext, 1);
            reqMainPageInfo.addListener(this);
            reqMainPageInfo.doWork();
            noMore = false;
            // A refresh restarts paging, so the next load-more asks for page 2 again.
            pageIndex = 1;
        }
    }
    
    private void handleMessage(Intent intent) {
        // Only intents flagged as coming from a notice are handled. When the notice result is
        // true, the local bill with that case id is deleted from the database.
        if(intent != null && intent.getBooleanExtra(Constant.FROM_NOTICE, false)) {
            boolean result = intent.getBooleanExtra(Constant.NOTICE_RESULT, false);
            String caseId = intent.getStringExtra(Constant.NOTICE_CASE_ID);
            if(result) {
                dbService.delBillByCaseId(caseId);
            }
        }
    }
    
    /** 广播的接受者 
     * 
     * 接收到刷新广播就重新请求主界面的第一页数据
     * **/
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals(Constant.ACTION_INTENT_REFRESH_LISTVIEW)) {
                // Page 1 replaces the list, as on a refresh, even after a load-more.
                loadMore = false;
                pageIndex = 1;
                reqMainPageInfo = new ReqMainPageInfo(context, 1);
                reqMainPageInfo.addListener(MainActivity.this);
                reqMainPageInfo.doWork();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Undoes the registerReceiver call made in initDataAfterOnCreate, so the receiver does not
        // outlive the activity.
        unregisterReceiver(receiver);
        super.onDestroy();
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A back-key ACTION_DOWN goes to the exit check; every other key event is dispatched as
        // usual.
        return event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getKeyCode() == KeyEvent.KEYCODE_BACK ? twoGoBackExit() : super.dispatchKeyEvent(event);
    }
    
    /**
     * Finishing needs two back presses within 2000 ms. A press more than 2000 ms after the
     * recorded time shows the toast and records the new time. For example, presses at t and t+1500
     * finish the activity, while presses at t and t+2500 show the toast twice. It returns true
     * either way, so the back key is always consumed here.
     */
    private boolean twoGoBackExit() {
        if(System.currentTimeMillis() - exitTime > 2000) {
            Toast.makeText(this, R.string.exit_string, Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_left:
                Intent intent = new Intent(this, SettingActivity.class);
                MyUtils.toLeftAnim(this, intent, false);
                break;
            case R.id.btn_right: // 新建
                // Global's createBill runs before FormOneActivity starts. The intent field, first
                // set from getIntent, is reused here for the new screen.
                global.createBill();
                this.intent = new Intent(this, FormOneActivity.class);
                MyUtils.toLeftAnim(this, this.intent, false);
                break;
            default:
                break;
        }
    }

    @Override
    public void onUpdate(Event event, Request req) {
        switch (event) {
            case EVENT_GET_MAIN_INFO_SUCCESS: // 成功
                // The response object is kept in reqMainPageInfo. The header values are rewritten
                // on every successful response, including load-more pages.
                reqMainPageInfo=(ReqMainPageInfo)req;
            
                //  接受数据
                String  chinaChampion=reqMainPageInfo.getChinaChampion(); 
                String localChampion=reqMainPageInfo.getLocalChampion();
                int todayLocalCaseCount = reqMainPageInfo.getTodayLocalCaseCount();
                int yesterdayLocalCaseCount=reqMainPageInfo.getYesterdayLocalCaseCount();
                int localTotalCaseCount=reqMainPageInfo.getLocalCaseTotalCount();
                String userName=reqMainPageInfo.getUserName();
                int rankInChina=reqMainPageInfo.getRankInChina();
                int rankInLocal=reqMainPageInfo.getRankInLocal();
                int totalSuccessCaseCount=reqMainPageInfo.getTotalSuccessCaseCount();
                TextView tvChinaChampion=(TextView)findViewById(R.id.champion_in_country);
                TextView tvLocalChampion=(TextView)findViewById(R.id.champion_in_region);
                TextView tvTodayCaseValue=(TextView)findViewById(R.id.today_case_value);
                TextView tvYesterdayCaseValue=(TextView)findViewById(R.id.yesterday_value);
                TextView tvTotalCaseValue=(TextView)findViewById(R.id.total_count_value);
                TextView tvAccountName=(TextView)findViewById(R.id.account_name);
                TextView tvRankInCountry = (TextView)findViewById(R.id.rank_in_country);
                TextView tvRankInRegion=(TextView)findViewById(R.id.rank_in_region);
                TextView tvSuccessCaseCount=(TextView)findViewById(R.id.completed_case_count);
                // 给控件赋值
                tvChinaChampion.setText(chinaChampion);
                tvLocalChampion.setText(localChampion);
                // The three case counts are formatted through the piece string resource, while the
                // ranks and the success count are shown as plain numbers.
                tvTodayCaseValue.setText(getString(R.string.piece, todayLocalCaseCount));
                tvYesterdayCaseValue.setText(getString(R.string.piece, yesterdayLocalCaseCount));
                tvTotalCaseValue.setText(getString(R.string.piece, localTotalCaseCount));
                tvAccountName.setText(userName);
                tvRankInCountry.setText(String.valueOf(rankInChina));
                tvRankInRegion.setText(String.valueOf(rankInLocal));
                tvSuccessCaseCount.setText(String.valueOf(totalSuccessCaseCount));
                
                // A load-more appends the new page. Otherwise page 1 replaces the list together
                // with bills from the local database whose upload failed. Both paths take hasMore
                // from the response for the next loadData.
                if(loadMore) {
                    mAdapter.addBillList(reqMainPageInfo.getBillList());
                    // 数据
                    hasMore = reqMainPageInfo.isHasMore();
                } else {
                    List<Bill> localList = dbService.getUploadFail();
                    mAdapter.setBillList(reqMainPageInfo.getBillList(),localList);
                    hasMore = reqMainPageInfo.isHasMore();
                }
                break;
            case EVENT_GET_MAIN_INFO_FAIL: // 失败
                // On failure the remote part is null, so the list shows only the local
                // upload-failed bills, and then the failure text is shown.
                List<Bill>localList = dbService.getUploadFail();
                mAdapter.setBillList(null, localList);
                toShow(req.getFailInfo());
                break;
            case EVENT_GET_BILL_SUCCESS: 
                // The fetched bill is saved to the local database and replaces Global's current
                // bill before FormOneActivity opens.
                reqBillInfo=(ReqBillInfo)req;
                Bill bill = reqBillInfo.getBill();
                dbService.saveBill(bill);
                global.replaceBill(bill);
                intent = new Intent(mContext, FormOneActivity.class);
                MyUtils.toLeftAnim(mContext, intent, false);
                break;
            case EVENT_GET_BILL_FAIL:
                toShow(req.getFailInfo());
                break;
            case EVENT_SUBMIT_SUCCESS:
                // This broadcast reaches the receiver above, which reloads page 1 with loadMore
                // cleared.
                sendBroadcast(new Intent(Constant.ACTION_INTENT_REFRESH_LISTVIEW));
                break;
            case EVENT_SUBMIT_FAIL:
                toShow(req.getFailInfo());
                break;
            default:
                break;
        }
    }
}
