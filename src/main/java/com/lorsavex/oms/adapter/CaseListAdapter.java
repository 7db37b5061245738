/*
 * Backs a list of bills by merging local and server bills into one list and binding each to a
 * recycled row. The row's times, status text, colour and buttons depend on the bill's status.
 * Submit sends the bill through ReqSubmitBill. Edit opens FormOneActivity with the bill as
 * Global's current bill, or, for a server bill with no stored copy, fetches it through
 * ReqBillInfo. Both requests report to the hosting MainActivity, so the context passed in must be
 * one.
 */
package com.lorsavex.oms.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsavex.oms.R;
import com.lorsavex.oms.activity.FormOneActivity;
import com.lorsavex.oms.activity.MainActivity;
import com.lorsavex.oms.comm.Global;
import com.lorsavex.oms.db.BillDBService;
import com.lorsavex.oms.enums.BillStatus;
import com.lorsavex.oms.model.Bill;
import com.lorsavex.oms.protocol.ReqBillInfo;
import com.lorsavex.oms.protocol.ReqSubmitBill;
import com.lorsavex.oms.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

public class CaseListAdapter extends BaseAdapter
{
	private List<Bill> mBillList = new ArrayList<Bill>();
	private Context mContext;
	private LayoutInflater mInflater;
	private Intent intent;
	private BillDBService dbService;
	private ReqBillInfo reqBillInfo;
	private Global global;
	
	public CaseListAdapter(Context context, BillDBService dbService, ReqBillInfo reqBillInfo)
	{
		mContext = context;
		this.dbService = dbService;
		mInflater = LayoutInflater.from(context);
		this.reqBillInfo = reqBillInfo;
		global = Global.getInstance(mContext);
	}
	
	@Override
	public int getCount()
	{
		return mBillList==null ? 0 : mBillList.size();
	}

	@Override
	public Bill getItem(int position)
	{
		// Past the end this gives null instead of throwing; with five bills, position 5 returns
		// null.
		return position < mBillList.size() ? mBillList.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	/**
	 * Clears, then adds local bills before server bills, so the first localBillList.size() rows are
	 * local. Either list may be null.
	 */
	public void setBillList(List<Bill> billList, List<Bill> localBillList)
	{
		mBillList.clear();
		if(localBillList != null)
			mBillList.addAll(localBillList);
		if(billList != null)
			mBillList.addAll(billList);
		notifyDataSetChanged();
	}
	
	/**
	 * Appends after the current rows; a null list makes ArrayList.addAll throw
	 * NullPointerException.
	 */
	public void addBillList(List<Bill> billList)
	{
		mBillList.addAll(billList);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder vh;
		// Captured as final so the click listeners below act on this binding's bill, not on
		// whatever the row shows later.
		final Bill bill = getItem(position);
		// Only a new row inflates bill_item and looks up its views; the holder is kept as the tag
		// and read back when the row is recycled.
		if(convertView == null)
		{
			convertView = mInflater.inflate(R.layout.bill_item, null);
			vh= new ViewHolder();
			vh.time_line = (TextView) convertView.findViewById(R.id.time_line);
			vh.startTime = (TextView) convertView.findViewById(R.id.start_time);
			vh.endTime = (TextView) convertView.findViewById(R.id.endTime);
			vh.statusValue = (TextView) convertView.findViewById(R.id.status_value);
			vh.edit_view = convertView.findViewById(R.id.edit_view);
			vh.tv_submit = (TextView) convertView.findViewById(R.id.tv_submit);
			vh.tv_edit = (TextView) convertView.findViewById(R.id.tv_edit);
			vh.auditingReason = (TextView) convertView.findViewById(R.id.tv_auditing);
			vh.tvLine = (TextView) convertView.findViewById(R.id.tv_line);
			vh.ll_auditing = (LinearLayout) convertView.findViewById(R.id.ll_auditing);
			convertView.setTag(vh);
		}
		else
		{
			vh = (ViewHolder) convertView.getTag();
		}
		
		// A non-empty time must be a numeric string, or Long.parseLong throws
		// NumberFormatException. An empty one clears what a reused row showed.
		if(!TextUtils.isEmpty(bill.startTime))
			vh.startTime.setText(MyUtils.getBillTimeShort(Long.parseLong(bill.startTime)));
		else
			vh.startTime.setText("");
		if(!TextUtils.isEmpty(bill.endTime))
			vh.endTime.setText(MyUtils.getBillTimeShort(Long.parseLong(bill.endTime)));
		else
			vh.endTime.setText("");
		
		// The divider between the two times is hidden only when both are empty; INVISIBLE still
		// reserves its space in the layout.
		if(TextUtils.isEmpty(bill.startTime) && TextUtils.isEmpty(bill.endTime))
		{
			vh.time_line.setVisibility(View.INVISIBLE);
		}
		else
		{
			vh.time_line.setVisibility(View.VISIBLE);
		}
		vh.statusValue.setText(bill.status.getText());
		// Only a successfully sent bill shows its status in black; every other status is red.
		if(BillStatus.SENT_SUCCESS == bill.status)
			vh.statusValue.setTextColor(mContext.getResources().getColor(R.color.bill_item_black));
		else
			vh.statusValue.setTextColor(mContext.getResources().getColor(R.color.bill_item_red));
		
		if(bill.isLocal)
		{
			vh.edit_view.setVisibility(View.VISIBLE);
		}else{
			vh.edit_view.setVisibility(View.GONE);
		}
		
		// Status decides which actions show: an expired bill offers edit only; a rejected bill
		// offers edit and shows the audit reason; a failed send offers edit and submit with the
		// divider between them; any other status hides the edit area and the reason.
		if(bill.status == BillStatus.EXPIRE)
		{
			vh.edit_view.setVisibility(View.VISIBLE);
			vh.tv_submit.setVisibility(View.GONE);
			vh.tvLine.setVisibility(View.GONE);
			vh.ll_auditing.setVisibility(View.GONE);
		}
		else if(bill.status == BillStatus.NOT_PASS)
		{
			vh.edit_view.setVisibility(View.VISIBLE);
			vh.tv_submit.setVisibility(View.GONE);
			vh.tvLine.setVisibility(View.GONE);
			vh.ll_auditing.setVisibility(View.VISIBLE);
			vh.auditingReason.setText(bill.auditingReason);
		}
		else if(bill.status == BillStatus.SENT_FAIL)
		{
			vh.edit_view.setVisibility(View.VISIBLE);
			vh.tv_submit.setVisibility(View.VISIBLE);
			vh.tvLine.setVisibility(View.VISIBLE);
			vh.ll_auditing.setVisibility(View.GONE);
			vh.auditingReason.setText(bill.auditingReason);
		}
		else
		{
			vh.edit_view.setVisibility(View.GONE);
			vh.ll_auditing.setVisibility(View.GONE);
		}
		
		
		// For a failed send, the status text set above is replaced by the sent_fail string.
		if(bill.status == BillStatus.SENT_FAIL)
		{
			vh.statusValue.setText(R.string.sent_fail);
		}
		
		// Set on every bind, replacing a recycled row's old listener; the cast needs mContext to
		// be a MainActivity, which is registered as the request's listener.
		vh.tv_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReqSubmitBill req = new ReqSubmitBill(mContext, dbService, bill, true);
				req.addListener((MainActivity)mContext);
				req.doWork();
			}
		});

		// Local bills go straight to the form as Global's current bill; others go through toEdit,
		// which first looks for a stored copy.
		vh.tv_edit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(bill.isLocal)
				{
					Intent intent = new Intent(mContext, FormOneActivity.class);
					Global.getInstance(mContext).replaceBill(bill);
					MyUtils.toLeftAnim(mContext, intent, false);
				}else{
					toEdit(bill);
				}
			}
		});

		return convertView;
	}
	
	private class ViewHolder
	{
		TextView time_line, startTime, endTime, statusValue, auditingReason, tvLine;
		TextView tv_submit, tv_edit;
		View edit_view;
		LinearLayout ll_auditing;
	}
	
	/**
	 * Looks the bill up in the database by caseId. With no stored copy, it starts a ReqBillInfo
	 * for that case, keeps it in reqBillInfo and registers MainActivity for the reply. With a
	 * stored copy, it marks that copy saved, makes it Global's current bill and opens
	 * FormOneActivity.
	 */
	private void toEdit(Bill tmpBill)
	{
		Bill bill = dbService.getBillByCaseId(tmpBill.caseId);
		if(bill == null)
		{
			reqBillInfo = new ReqBillInfo(mContext, tmpBill.caseId);
			reqBillInfo.addListener((MainActivity)mContext);
			reqBillInfo.doWork();
		}
		else
		{
			bill.isSave = true;
			global.replaceBill(bill);
			intent = new Intent(mContext, FormOneActivity.class);
			MyUtils.toLeftAnim(mContext, intent, false);
		}
	}
	
	
}
