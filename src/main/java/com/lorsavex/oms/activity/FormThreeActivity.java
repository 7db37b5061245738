/*
 * Third step of an order-entry form. It collects a start and end date-time, an address type and
 * address text, and a channel type, keeps them in a Bill shared through Global, and opens
 * FormFourActivity. initDataAfterOnCreate loads the Bill and fills the views, so the views must
 * already be bound by initViewAfterOnCreate when it runs. Click handling opens a date picker
 * followed by a time picker, or choice dialogs that write into the views. The next-step button
 * checks the views and then copies their values and tags back into the bill.
 */
package com.lorsavex.oms.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lorsavex.oms.R;
import com.lorsavex.oms.comm.Global;
import com.lorsavex.oms.dialog.MyDialog;
import com.lorsavex.oms.enums.AddressType;
import com.lorsavex.oms.enums.ChannelType;
import com.lorsavex.oms.interfaces.SelectInterface;
import com.lorsavex.oms.model.Bill;
import com.lorsavex.oms.utils.MyUtils;
import com.lorsavex.oms.utils.Settings;
import com.lorsavex.oms.utils.Utility;

import java.util.Calendar;

public class FormThreeActivity extends BaseActivity implements View.OnClickListener{
	private TextView tv_current_address;
	private TextView currentDate;
	private TextView tvStartTime;
	private TextView tvEndTime;
	private TextView tvAddressType;
	private TextView tvAddressInput;
	private TextView tvChannelTypeInput;
	private DatePickerDialog datePickerDialog;
	private TimePickerDialog timePickerDialog;
	private Calendar startCalendar;
	private Calendar endCalendar;
	private MyDialog choiceDialog;
	private Global global;
	private Bill bill;
	/**
	 * Epoch milliseconds of the chosen times. 0 means nothing is chosen yet: the pickers then open
	 * at "now", and the next-step order check is skipped.
	 */
	private long mStartTime = 0, mEndTime = 0;
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.data_step_three);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void initViewAfterOnCreate() {
		tv_current_address = (TextView) findViewById(R.id.current_address);
		currentDate = (TextView) findViewById(R.id.current_date);
		// The header date is always today's date, whatever the bill holds.
		currentDate.setText(Utility.getCurrentYearMonthDay());
		tvStartTime = (TextView) findViewById(R.id.start_time);
		tvEndTime = (TextView) findViewById(R.id.end_time);
		tvAddressType = (TextView) findViewById(R.id.address_type);
		tvAddressInput = (TextView) findViewById(R.id.address_input);
		tvChannelTypeInput = (TextView) findViewById(R.id.channel_type_input);
		
		tvAddressType.setOnClickListener(this);
		tvChannelTypeInput.setOnClickListener(this);
		tvStartTime.setOnClickListener(this);
		tvEndTime.setOnClickListener(this);
		getLeftBtn().setOnClickListener(this);
		getRightBtn(getString(R.string.next_step)).setOnClickListener(this);
	}

	@Override
	public void initDataAfterOnCreate() {
		global = Global.getInstance(this);
		choiceDialog = new MyDialog(this);
		startCalendar = Calendar.getInstance();
		endCalendar = Calendar.getInstance();
		intent = getIntent();
		if(intent != null) {
			if(intent.hasExtra("bill")) {
				// 返回修改下单
				bill = (Bill) intent.getSerializableExtra("bill");
				// Hands the passed-in bill to Global so that Global and this screen work on the
				// bill being edited, not the one Global already held.
				global.replaceBill(bill);
			} else {
				// 正常下单往下进行，刷新bill
				bill = global.getBill();
			}
		} else {
			bill = global.getBill();
		}
		// time1 is restamped with the current time each time this data setup runs.
		bill.time1 = String.valueOf(System.currentTimeMillis());
		tv_current_address.setText(Settings.getString(Settings.PrivateProperty.LOCATION_DETAIL_ADDRESS,"", false));
		// 准备开始时间、结束时间、地址等数据
		String startTime = bill.startTime, endTime = bill.endTime;
		AddressType addressType = bill.addressType;
		ChannelType channelType = bill.channelType;
		String strOtherChannel = bill.otherChanneType;
		// Times are stored in the bill as millisecond strings. Each one is parsed twice, once for
		// the short display text and once into the field the pickers and validation use; a
		// non-numeric string throws NumberFormatException here.
		if(!TextUtils.isEmpty(startTime)) {
			startTime = MyUtils.getBillTimeShort(Long.parseLong(bill.startTime));
			mStartTime = Long.parseLong(bill.startTime);
		}
		if(!TextUtils.isEmpty(endTime)) {
			endTime = MyUtils.getBillTimeShort(Long.parseLong(bill.endTime));
			mEndTime = Long.parseLong(bill.endTime);
		}
		
		if(!TextUtils.isEmpty(startTime)) {
			tvStartTime.setText(startTime);	
		}
		if(!TextUtils.isEmpty(endTime)) {
			tvEndTime.setText(endTime);		
		}
		if(addressType != null){
			tvAddressType.setText(addressType.getText());		
			// The tag carries the enum's numeric value, because the next-step handler rebuilds the
			// enum from the tag rather than from the displayed label.
			tvAddressType.setTag(addressType.getValue());	
		}
		tvAddressInput.setText(bill.address);
		if(channelType != null) {
			// For the "other" channel, the view shows the user's free text from otherChanneType
			// instead of the enum label, but the tag still holds the enum value.
			if(channelType == ChannelType.CHANNEL_TYPE_OTHER) {
				if(!TextUtils.isEmpty(strOtherChannel)) {
					tvChannelTypeInput.setText(strOtherChannel);	
				}
			} else {
				tvChannelTypeInput.setText(channelType.getText());	
			}
			tvChannelTypeInput.setTag(channelType.getValue());	
		}
		// In debug builds the title becomes a clickable one-key-fill button, handled by the
		// title_text case.
		if (Global.isDebug()) {
			setTitle(R.string.one_key_fill);
			getTitleBtn().setOnClickListener(this);	
		} else {
			setTitle(R.string.new_data3);
		}
	}
	
	// 选择某项后对应的处理逻辑
	private SelectInterface selectInterface = new SelectInterface() {
		@Override
		public void select(int index, String other) {  
			// An empty "other" text leaves the previous text in place, but the tag is switched to
			// the other-channel value in every case.
			if(!Utility.isNullOrEmpty(other)) {
				tvChannelTypeInput.setText(other);
			} 
			tvChannelTypeInput.setTag(ChannelType.CHANNEL_TYPE_OTHER.getValue());
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 开始时间
		case R.id.start_time:
			// A fresh Calendar is made on each tap, so a cancelled earlier pick cannot leak in. It
			// is seeded from the last confirmed start time, or from now when none is set.
			startCalendar = Calendar.getInstance();
			if (mStartTime != 0) startCalendar.setTimeInMillis(mStartTime);
			datePickerDialog = new DatePickerDialog(
					FormThreeActivity.this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							// Only the date fields change here; the hour and minute kept from the
							// seed are replaced when the time picker confirms.
							startCalendar.set(year, monthOfYear, dayOfMonth);
						}
					}, startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), 
					startCalendar.get(Calendar.DAY_OF_MONTH));
			// The time picker opens on dismiss, which fires whether the date was set or cancelled.
			// Cancelling the date therefore still asks for a time, on the seeded date.
			datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							timePickerDialog = new TimePickerDialog(FormThreeActivity.this,
									new TimePickerDialog.OnTimeSetListener() {
										@Override
										public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
											startCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
											startCalendar.set(Calendar.MINUTE, minute);
											// Only a confirmed time updates mStartTime and the
											// bill. For example, picking 5 March, then 14:30,
											// stores the millis for 5 March 14:30, with seconds
											// kept from the seed.
											mStartTime = startCalendar.getTimeInMillis();
											tvStartTime.setText(MyUtils.getBillTimeShort(mStartTime));
											bill.startTime = String.valueOf(mStartTime);
										}
									}, startCalendar.get(Calendar.HOUR_OF_DAY), startCalendar.get(Calendar.MINUTE), true);
							timePickerDialog.show();
						}
					});
			datePickerDialog.show();
			break;
		// 结束时间
		case R.id.end_time:
			endCalendar = Calendar.getInstance();
			// Mirrors the start-time flow, using its own Calendar and fields.
			if(mEndTime != 0) endCalendar.setTimeInMillis(mEndTime);
			datePickerDialog = new DatePickerDialog(FormThreeActivity.this,
					new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {
							endCalendar.set(year, monthOfYear, dayOfMonth);
						}
					}, endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH), 
					endCalendar.get(Calendar.DAY_OF_MONTH));
			datePickerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					timePickerDialog = new TimePickerDialog(FormThreeActivity.this,
							new TimePickerDialog.OnTimeSetListener() {
								@Override
								public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
									endCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
									endCalendar.set(Calendar.MINUTE, minute);
									mEndTime = endCalendar.getTimeInMillis();
									tvEndTime.setText(MyUtils.getBillTimeShort(mEndTime));
									bill.endTime = String.valueOf(mEndTime);
								}
							}, endCalendar.get(Calendar.HOUR_OF_DAY), endCalendar.get(Calendar.MINUTE), true);
					timePickerDialog.show();
				}
			});
			datePickerDialog.show();
			break;
		// 地址类型选择
		case R.id.address_type:
			// The dialog writes the chosen label and tag into tvAddressType.
			choiceDialog.showDialog(FormThreeActivity.this, AddressType.getList(), tvAddressType);
			break;
		// 渠道类型选择
		case R.id.channel_type_input:
			// Passing selectInterface and the other-channel value lets choosing "other" collect
			// free text, which is handled in select() above.
			choiceDialog.showDialog(FormThreeActivity.this, ChannelType.getList(), tvChannelTypeInput,
					selectInterface, ChannelType.CHANNEL_TYPE_OTHER.getValue());
			break;
		case R.id.btn_left:
			MyUtils.toRightAnim(this);
			break;
			/* DEBUG模式下，一键填写时间、地址和渠道 */
        case R.id.title_text:
          	// 准备开始时间、结束时间、地址等数据
        	mStartTime = mEndTime = Calendar.getInstance().getTimeInMillis();
        	bill.startTime = String.valueOf(mStartTime);
        	bill.endTime = String.valueOf(mEndTime);
        	bill.addressType = AddressType.getType(1);
		   	bill.address = "示例市示例区测试路1号样例大厦A座101室";
		   	bill.channelType = ChannelType.getType(1);
		   	refreshData();	
            break;
		// 点击下一步
		case R.id.btn_right:
			/* 做界面必填项的必要校验 */
			if (mEndTime != 0 && mStartTime > mEndTime) {
				toShow(getString(R.string.end_time_error));
				break;
			} else if (TextUtils.isEmpty(tvStartTime.getText())) {
				toShow(getString(R.string.start_time_empty));
				break;
			} else if (TextUtils.isEmpty(tvEndTime.getText())) {
				toShow(getString(R.string.end_time_empty));
				break;
			} else if (TextUtils.isEmpty(tvAddressType.getText())) {
				toShow(getString(R.string.address_type_empty));
				break;
			} else if (TextUtils.isEmpty(tvAddressInput.getText())) {
				toShow(getString(R.string.address_empty));
				break;
			} else if (TextUtils.isEmpty(tvChannelTypeInput.getText())) {
				toShow(getString(R.string.channel_empty));
				break;
			}
			// 通过所有验证
			bill.startTime = String.valueOf(mStartTime);
			bill.endTime = String.valueOf(mEndTime);
			// This relies on the tag holding the numeric enum value, set by the choice dialog, by
			// initDataAfterOnCreate or by refreshData.
			bill.addressType = AddressType.getType(Integer.valueOf(tvAddressType.getTag().toString()));
			bill.address = tvAddressInput.getText().toString();
			bill.channelType = ChannelType.getType(Integer.valueOf(tvChannelTypeInput.getTag().toString()));
			// The displayed text is stored as otherChanneType for every channel, not only for
			// "other".
			bill.otherChanneType = tvChannelTypeInput.getText().toString();
			Intent intent = new Intent(this, FormFourActivity.class);
			MyUtils.toLeftAnim(this, intent, false);
			break;
		default:
			break;
		}	
	}

	/**
	 * 用bill中的数据刷新界面
	 */
	private void refreshData() {
		// Unlike initDataAfterOnCreate, this does not update mStartTime or mEndTime; the debug
		// fill sets those itself before calling here.
		if(!TextUtils.isEmpty(bill.startTime)){
			tvStartTime.setText(MyUtils.getBillTimeShort(Long.parseLong(bill.startTime)));
		}
		if(!TextUtils.isEmpty(bill.endTime)){
			tvEndTime.setText(MyUtils.getBillTimeShort(Long.parseLong(bill.endTime)));
		}
		if(bill.addressType != null){
			tvAddressType.setText(bill.addressType.getText());
			tvAddressType.setTag(bill.addressType.getValue());
		}
		if(!TextUtils.isEmpty(bill.address)){
			tvAddressInput.setText(bill.address);
		}
		// The enum label is always shown here, even for the "other" channel, unlike the free-text
		// handling in initDataAfterOnCreate.
		if(bill.channelType != null){
			tvChannelTypeInput.setText(bill.channelType.getText());
			tvChannelTypeInput.setTag(bill.channelType.getValue());
		}
	}
}
