/*
 * Second step of a data-entry form: it shows and edits the loan fields of the Bill held by Global,
 * then writes them back and moves on to FormThreeActivity. initDataAfterOnCreate loads the Bill
 * into the views through initUIData and starts a phone-address request; onUpdate stores that
 * request's successful result on the Bill. Each selector TextView keeps the chosen option's label
 * as its text and the option's getValue() as its tag. onClick rebuilds the enum fields from those
 * tags, so a selector's text and tag must be set together. The borrower-name field only accepts
 * Chinese text.
 */
package com.lorsavex.oms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsavex.oms.R;
import com.lorsavex.oms.comm.Global;
import com.lorsavex.oms.dialog.MyDialog;
import com.lorsavex.oms.enums.BorrowType;
import com.lorsavex.oms.enums.ChildrenType;
import com.lorsavex.oms.enums.Event;
import com.lorsavex.oms.enums.GenderType;
import com.lorsavex.oms.enums.MarriageType;
import com.lorsavex.oms.enums.ProductType;
import com.lorsavex.oms.enums.ValidityType;
import com.lorsavex.oms.interfaces.SelectInterface;
import com.lorsavex.oms.model.Bill;
import com.lorsavex.oms.protocol.ReqListener;
import com.lorsavex.oms.protocol.ReqPhoneAddress;
import com.lorsavex.oms.protocol.Request;
import com.lorsavex.oms.utils.MyUtils;
import com.lorsavex.oms.utils.Utility;

public class FormTwoActivity extends BaseActivity implements View.OnClickListener,
		ReqListener {

	/**
	 * Selector views: the text is the shown label and the tag is the enum's getValue(), which
	 * onClick parses back with Integer.valueOf(tag.toString()).
	 */
	private TextView tvProductType, tvBorrowType, tvBorrowValidity,
			tvBorrowGender, tvBorrowMarriage, tvBorrowChildren;
	private EditText etBorrowValue, etBorrowerName;
	private MyDialog choiceDialog;
	private Global global;
	/**
	 * Fields are written directly on the object returned by global.getBill(), both by the debug
	 * fill and by the next-step handler.
	 */
	private Bill bill;
	private ReqPhoneAddress phoneAddress;
	private Intent intent;
	/**
	 * Callback for the borrow-type dialog's free-text entry. If the entered text is empty, the
	 * previous label is kept. The view is tagged BORROW_TYPE_OTHER in every case, so onClick
	 * stores the type as other.
	 */
	private SelectInterface selectInterface = new SelectInterface() {
		public void select(int value, String text) {
			if (!Utility.isNullOrEmpty(text)) {
				tvBorrowType.setText(text);
			}
			tvBorrowType.setTag(BorrowType.BORROW_TYPE_OTHER.getValue());
		}
	};

	private TextWatcher textWatcher = new TextWatcher() {
		int mStart, mCount;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			// Records where the current edit starts and how many characters it puts in, so a
			// rejected edit can be cut out.
			mStart = start;
			mCount = after;
		}

		@Override
		public void afterTextChanged(Editable s) {
			String name = s.toString();

			// Any edit that leaves the whole name not Chinese is rejected, not just the newly
			// typed characters.
			if (!Utility.isChinese(name)) {
				toShow(getString(R.string.borrower_name_not_chinese));
				// Removes just the characters of this edit. Editing the Editable here runs this
				// watcher again on the shortened text.
				s.delete(mStart, mStart + mCount);
			} else {
				// More than 10 characters only shows a warning; the text is left as typed.
				if (s.length() > 10) {
					toShow(getString(R.string.borrower_name_too_long));
				}
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.data_step_two);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		tvProductType = (TextView) findViewById(R.id.product_type);
		tvBorrowType = (TextView) findViewById(R.id.borrow_type);
		etBorrowValue = (EditText) findViewById(R.id.borrow_value);
		etBorrowerName = (EditText) findViewById(R.id.borrower_name);
		tvBorrowGender = (TextView) findViewById(R.id.borrower_gender);
		tvBorrowChildren = (TextView) findViewById(R.id.borrower_children);
		tvBorrowValidity = (TextView) findViewById(R.id.borrow_validity);
		tvBorrowMarriage = (TextView) findViewById(R.id.borrower_marriage);

		tvProductType.setOnClickListener(this);
		tvBorrowType.setOnClickListener(this);
		tvBorrowGender.setOnClickListener(this);
		tvBorrowChildren.setOnClickListener(this);
		tvBorrowValidity.setOnClickListener(this);
		tvBorrowMarriage.setOnClickListener(this);

		getLeftBtn().setOnClickListener(this);
		getRightBtn(getString(R.string.next_step)).setOnClickListener(this);

		etBorrowerName.addTextChangedListener(textWatcher);
	}

	@Override
	public void initDataAfterOnCreate() {
		global = Global.getInstance(this);
		choiceDialog = new MyDialog(this);
		bill = global.getBill();

		initUIData();
		if (Global.isDebug()) {
			setTitle(R.string.one_key_fill);
			getTitleBtn().setOnClickListener(this);
		} else
			setTitle(R.string.new_data2);

	}

	/**
	 * Copies each Bill field into its view, skipping null enums, empty strings and a zero amount,
	 * so unset fields stay blank and are caught by the checks in onClick.
	 */
	private void initUIData() {

		ProductType productType = bill.productType;
		BorrowType borrowType = bill.borrowType;
		String strOtherBorrow = bill.borrowOtherType;
		ValidityType validityType = bill.borrowValidity;

		String borrowerName = bill.borrowerName;
		String borrowValue = null;
		GenderType genderType = bill.genderType;
		MarriageType marriageType = bill.borrowMarriage;
		ChildrenType childrenType = bill.childrenType;

		// A zero amount counts as not entered: 0 leaves the field empty, while 5000 shows "5000".
		if (bill.borrowAmount != 0) {
			borrowValue = String.valueOf(bill.borrowAmount);
		}

		if (productType != null) {
			tvProductType.setText(productType.getText());
			tvProductType.setTag(productType.getValue());
		}

		if (borrowType != null) {
			// For the other type, the stored free text is shown in place of the enum label. If
			// that text is empty, the view keeps its layout text but still gets the tag.
			if (borrowType.getValue() == BorrowType.BORROW_TYPE_OTHER
					.getValue()) {
				if (!TextUtils.isEmpty(strOtherBorrow))
					tvBorrowType.setText(strOtherBorrow);
			} else
				tvBorrowType.setText(borrowType.getText());
			tvBorrowType.setTag(borrowType.getValue());
		}

		if (!TextUtils.isEmpty(borrowValue))
			etBorrowValue.setText(borrowValue);

		if (validityType != null) {
			tvBorrowValidity.setText(validityType.getText());
			tvBorrowValidity.setTag(validityType.getValue());
		}

		if (!TextUtils.isEmpty(borrowerName))
			etBorrowerName.setText(borrowerName);

		if (genderType != null) {
			tvBorrowGender.setText(genderType.getText());
			tvBorrowGender.setTag(genderType.getValue());
		}

		if (marriageType != null) {
			tvBorrowMarriage.setText(marriageType.getText());
			tvBorrowMarriage.setTag(marriageType.getValue());
		}

		if (childrenType != null) {
			tvBorrowChildren.setText(childrenType.getText());
			tvBorrowChildren.setTag(childrenType.getValue());
		}

		// time2 is the current time in milliseconds, kept as a string, and is reset each time
		// initUIData runs.
		bill.time2 = String.valueOf(System.currentTimeMillis());
		getPhoneAddress();

	}

	/**
	 * Looks up an address for mobilePhone1, or for mobilePhone2 when the first is empty; the
	 * result is handled in onUpdate.
	 */
	private void getPhoneAddress() {
		String phoneNumber = bill.mobilePhone1;
		if (TextUtils.isEmpty(phoneNumber))
			phoneNumber = bill.mobilePhone2;
		phoneAddress = new ReqPhoneAddress(this, phoneNumber);
		phoneAddress.addListener(this);
		phoneAddress.doWork();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.product_type:
			choiceDialog.showDialog(this, ProductType.getList(),
					tvProductType);
			break;
		case R.id.borrow_type:
			// The extra arguments let the dialog offer free-text entry for the other value and
			// report it through selectInterface.
			choiceDialog.showDialog(this, BorrowType.getList(),
					tvBorrowType, selectInterface,
					BorrowType.BORROW_TYPE_OTHER.getValue());
			break;
		case R.id.borrow_validity:
			choiceDialog.showDialog(this, ValidityType.getList(),
					tvBorrowValidity);
			break;
		case R.id.borrower_gender:
			choiceDialog.showDialog(this, GenderType.getList(),
					tvBorrowGender);
			break;
		case R.id.borrower_marriage:
			choiceDialog.showDialog(this, MarriageType.getList(),
					tvBorrowMarriage);
			break;
		case R.id.borrower_children:
			choiceDialog.showDialog(this, ChildrenType.getList(),
					tvBorrowChildren);
			break;
		case R.id.btn_left:
			MyUtils.toRightAnim(this);
			break;
		case R.id.title_text:
			// debug only: fill the form with sample data
			bill.productType = ProductType.getType(1);
			bill.borrowType = BorrowType.getType(1);
			bill.borrowAmount = 100000;
			bill.borrowValidity = ValidityType.getType(1);
			bill.borrowerName = "好人";
			bill.genderType = GenderType.getType(1);
			bill.borrowMarriage = MarriageType.getType(1);
			bill.childrenType = ChildrenType.getType(1);
			refreshData();
			break;
		case R.id.btn_right:
			// Checks run in screen order and stop at the first empty field, so each tap shows at
			// most one message.
			if (TextUtils.isEmpty(tvProductType.getText())) {
				toShow(getString(R.string.porduct_empty));
				break;
			}
			if (TextUtils.isEmpty(tvBorrowType.getText())) {
				toShow(getString(R.string.borrow_type_empty));
				break;
			}
			// Empty text or a parsed value of zero is rejected: "0" and "000" both fail, while
			// "20000" passes.
			if (TextUtils.isEmpty(etBorrowValue.getText())
					|| Integer.parseInt(etBorrowValue.getText().toString()) == 0) {
				toShow(getString(R.string.borrow_value_empty));
				break;
			}
			if (TextUtils.isEmpty(tvBorrowValidity.getText())) {
				toShow(getString(R.string.borrow_validity_empty));
				break;
			}
			if (TextUtils.isEmpty(etBorrowerName.getText())) {
				toShow(getString(R.string.borrower_name_empty));
				break;
			}
			if (TextUtils.isEmpty(tvBorrowGender.getText())) {
				toShow(getString(R.string.borrower_gender_empty));
				break;
			}
			if (TextUtils.isEmpty(tvBorrowMarriage.getText())) {
				toShow(getString(R.string.borrow_marriage_empty));
				break;
			}
			if (TextUtils.isEmpty(tvBorrowChildren.getText())) {
				toShow(getString(R.string.borrower_children_empty));
				break;
			}

			// Enum fields are rebuilt from the view tags, so every selector with a non-empty label
			// must also carry a tag.
			bill.productType = ProductType.getType(Integer
					.valueOf(tvProductType.getTag().toString()));
			bill.borrowType = BorrowType.getType(Integer.valueOf(tvBorrowType
					.getTag().toString()));
			bill.borrowValidity = ValidityType.getType(Integer
					.valueOf(tvBorrowValidity.getTag().toString()));
			bill.borrowMarriage = MarriageType.getType(Integer
					.valueOf(tvBorrowMarriage.getTag().toString()));
			// The borrow-type label is saved as borrowOtherType for every type; initUIData reads
			// it back only when the type is other.
			bill.borrowOtherType = tvBorrowType.getText().toString();
			bill.borrowAmount = Integer.parseInt(etBorrowValue.getText()
					.toString());
			bill.borrowerName = etBorrowerName.getText().toString();
			bill.genderType = GenderType.getType(Integer.valueOf(tvBorrowGender
					.getTag().toString()));
			bill.childrenType = ChildrenType.getType(Integer
					.valueOf(tvBorrowChildren.getTag().toString()));
			intent = new Intent(FormTwoActivity.this, FormThreeActivity.class);
			MyUtils.toLeftAnim(this, intent, false);
			break;
		default:
			break;
		}
	}

	@Override
	public void onUpdate(Event event, Request req) {
		switch (event) {
		// Only a successful lookup is handled; on any other event bill.phoneAddress keeps its
		// previous value.
		case EVENT_PHONE_ADDRESS_SUCCESS:
			phoneAddress = (ReqPhoneAddress) req;
			bill.phoneAddress = phoneAddress.getPhoneAddress();
			break;
		default:
			break;
		}
	}

	/**
	 * Pushes the Bill into the views after the debug fill. Unlike initUIData, it shows the enum
	 * label even for the other borrow type.
	 */
	private void refreshData() {
		if (bill.productType != null) {
			tvProductType.setText(bill.productType.getText());
			tvProductType.setTag(bill.productType.getValue());
		}
		if (bill.borrowType != null) {
			tvBorrowType.setText(bill.borrowType.getText());
			tvBorrowType.setTag(bill.borrowType.getValue());
		}
		if (bill.borrowAmount != 0) {
			etBorrowValue.setText(bill.borrowAmount + "");
		}
		if (bill.borrowValidity != null) {
			tvBorrowValidity.setText(bill.borrowValidity.getText());
			tvBorrowValidity.setTag(bill.borrowValidity.getValue());
		}
		if (!TextUtils.isEmpty(bill.borrowerName)) {
			etBorrowerName.setText(bill.borrowerName);
		}
		if (bill.genderType != null) {
			tvBorrowGender.setText(bill.genderType.getText());
			tvBorrowGender.setTag(bill.genderType.getValue());
		}
		if (bill.borrowMarriage != null) {
			tvBorrowMarriage.setText(bill.borrowMarriage.getText());
			tvBorrowMarriage.setTag(bill.borrowMarriage.getValue());
		}
		if (bill.childrenType != null) {
			tvBorrowChildren.setText(bill.childrenType.getText());
			tvBorrowChildren.setTag(bill.childrenType.getValue());
		}
	}
}
