/*
 * Collects the first step of a Bill: ID number, ID validity, monthly repayment, pay day, family
 * notification type and up to two mobile numbers. On start it reuses or creates the Bill held by
 * Global, fills the form from it, and stamps bill.time3. The right button checks the fields in a
 * fixed order and stops at the first failure with a toast. Once all checks pass it copies the
 * values into the Bill and moves on to FormTwoActivity. The Bill object is shared through Global
 * and edited in place, so values written here stay on that shared object.
 */
package com.lorsavex.oms.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsavex.oms.R;
import com.lorsavex.oms.comm.Global;
import com.lorsavex.oms.dialog.MyDialog;
import com.lorsavex.oms.enums.NotifyFamilyType;
import com.lorsavex.oms.model.Bill;
import com.lorsavex.oms.utils.MyUtils;
import com.lorsavex.oms.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class FormOneActivity extends BaseActivity implements View.OnClickListener {

    private DatePickerDialog datePickerDialog;
    private MyDialog choiceDialog;
    private EditText etIdCard, etMonthPayment, etDateSalary, etMobile1,
            etMobile2;
    private TextView tv_birthday;
    private TextView tv_dead_line;
    private TextView tv_long_range;
    private TextView tv_validity;
    private TextView tvNotifyFamily;
    /**
     * Validity date as text, set when a year count is loaded and after each pick; the picker
     * reopens on it when it contains a dash, and on today otherwise.
     */
    private String lastDate;
    private Intent intent;
    private Global global;
    /**
     * Taken from Global and changed in place by the debug fill and by the next-step button.
     */
    private Bill bill;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.data_step_one);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        etIdCard = (EditText) findViewById(R.id.id_card);
        tv_birthday = (TextView) findViewById(R.id.tv_birthday);
        tv_dead_line = (TextView) findViewById(R.id.tv_dead_line);
        tv_long_range = (TextView) findViewById(R.id.tv_long_range);
        tv_validity = (TextView) findViewById(R.id.tv_validity);
        etMonthPayment = (EditText) findViewById(R.id.month_payment);
        etDateSalary = (EditText) findViewById(R.id.date_salary);
        tvNotifyFamily = (TextView) findViewById(R.id.notify_family);
        etMobile1 = (EditText) findViewById(R.id.mobile1);
        etMobile2 = (EditText) findViewById(R.id.mobile2);

        tvNotifyFamily.setOnClickListener(this);
        tv_validity.setOnClickListener(this);
        tv_long_range.setOnClickListener(this);
        getLeftBtn().setOnClickListener(this);
        getRightBtn(getString(R.string.next_step)).setOnClickListener(this);

        etIdCard.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text = editable.toString();
                // The birth date is read from the ID, so "110101199001011234" and
                // "110101900101123" show 1990-01-01. The line updates once at least 15 characters
                // are typed.
                if (!TextUtils.isEmpty(text) && text.length() >= 15) {
                    String birth = MyUtils.birthOfId(text);
                    // The first eight characters of birthOfId's result are read as year, month and
                    // day and joined with dashes, so that result needs at least eight characters.
                    tv_birthday.setText(getString(R.string.user_birth,
                            birth.subSequence(0, 4) + "-"
                                    + birth.substring(4, 6) + "-"
                                    + birth.substring(6, 8)));
                }
            }
        });
    }

    @Override
    public void initDataAfterOnCreate() {
        // When Global holds no Bill yet, one is created and read back, so the rest of the screen
        // works on Global's Bill.
        global = Global.getInstance(this);
        bill = global.getBill();
        if (bill == null) {
            global.createBill();
            bill = global.getBill();
        }

        String idCard = bill.IDCard;
        String validity = bill.IDCardExpiration;
        String monthPayment = null;
        // Zero means nothing entered, so the field stays empty instead of showing 0.
        if (bill.reimbursementEveryMonth != 0) {
            monthPayment = String.valueOf(bill.reimbursementEveryMonth);
        }
        String dateSalary = bill.payDay;
        NotifyFamilyType notifyFamily = bill.notifyFamilyType;
        String mobile1 = bill.mobilePhone1;
        String mobile2 = bill.mobilePhone2;

        etIdCard.setText(idCard);
        if (!TextUtils.isEmpty(idCard)) {
            String birth = MyUtils.birthOfId(idCard);
            tv_birthday.setText(getString(
                    R.string.user_birth,
                    birth.subSequence(0, 4) + "-" + birth.substring(4, 6) + "-"
                            + birth.substring(6, 8)));
        }

        if (!TextUtils.isEmpty(validity)) {
            // "100" stands for the long-range choice: the next-step handler stores it when the
            // long-range text is selected, and here that text is restored.
            if (validity.equals("100")) {
                tv_validity.setText(getString(R.string.long_range));
                tv_dead_line.setText(getString(R.string.dead_line) + getString(R.string.long_range));
            } else {
                // Any other value must parse as a whole number of years from today: "5" shows the
                // date five years ahead and a deadline of 5, while a negative value shows a past
                // date and a deadline of "0".
                int year = Integer.valueOf(validity);
                Calendar now = Calendar.getInstance();
                now.add(Calendar.YEAR, year);
                tv_validity.setText(MyUtils.getDateStr(now.getTime()));
                lastDate = MyUtils.getDateStr(now.getTime());
                if (year < 0) {
                    tv_dead_line.setText(getString(R.string.dead_line_str, "0"));
                } else {
                    tv_dead_line.setText(getString(R.string.dead_line_str, year));
                }

            }
        }
        etMonthPayment.setText(monthPayment);
        etDateSalary.setText(dateSalary);
        if (notifyFamily != null) {
            tvNotifyFamily.setText(notifyFamily.getText());
            tvNotifyFamily.setTag(notifyFamily.getValue());
        }
        etMobile1.setText(mobile1);
        etMobile2.setText(mobile2);

        // time3 is set to the current time in milliseconds each time this screen opens, replacing
        // any earlier value.
        bill.time3 = String.valueOf(System.currentTimeMillis());

        choiceDialog = new MyDialog(this);

        // In debug builds the title becomes the one-key fill prompt, and tapping it fills sample
        // data through the title_text case in onClick.
        if (Global.isDebug()) {
            setTitle(R.string.one_key_fill);
            getTitleBtn().setOnClickListener(this);
        } else {
            setTitle(R.string.new_data1);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.notify_family:

            // The choice goes to tvNotifyFamily; the next-step handler later parses that view's
            // tag back into a NotifyFamilyType.
            choiceDialog.showDialog(this, NotifyFamilyType.getList(),
                    tvNotifyFamily);
            break;
        case R.id.tv_validity:

            Calendar validityCalendar = Calendar.getInstance();
            if (!TextUtils.isEmpty(lastDate) && lastDate.contains("-")) {
                validityCalendar = MyUtils.stringToCalendar(lastDate);
            }
            // DatePickerDialog months are zero-based like Calendar.MONTH, so the calendar's values
            // pass straight in.
            datePickerDialog = new DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {

                        @Override
                        public void onDateSet(DatePicker view, int year,
                                int monthOfYear, int dayOfMonth) {
                            Calendar calendar = Calendar.getInstance();
                            Calendar now = Calendar.getInstance();

                            calendar.set(year, monthOfYear, dayOfMonth);

                            SimpleDateFormat sdf = new SimpleDateFormat(
                                    "yyyy-MM-dd", Locale.CHINA);
                            // The yyyy-MM-dd form contains the dash that the next-step handler
                            // looks for before turning the date back into years.
                            String dateTime = sdf.format(calendar.getTime());
                            tv_validity.setText(dateTime);
                            lastDate = dateTime;

                            calendar.set(year, monthOfYear, dayOfMonth);
                            // Only the year part counts: a date three calendar years ahead gives 3
                            // whatever the month, and any earlier year gives 0.
                            int yearDif = year - now.get(Calendar.YEAR);
                            if (yearDif < 0) {
                                tv_dead_line.setText(getString(
                                        R.string.dead_line_str, 0));
                            } else {
                                tv_dead_line.setText(getString(
                                        R.string.dead_line_str, yearDif));
                            }
                        }
                    }, validityCalendar.get(Calendar.YEAR),
                    validityCalendar.get(Calendar.MONTH),
                    validityCalendar.get(Calendar.DAY_OF_MONTH));

            datePickerDialog.show();
            break;
        case R.id.tv_long_range:
            // Only the two labels change and lastDate is kept; on next step the text matches
            // long_range and is stored as "100".
            tv_dead_line.setText(getString(R.string.dead_line) + getString(R.string.long_range));
            tv_validity.setText(getString(R.string.long_range));
            break;
        case R.id.btn_left:
            MyUtils.toRightAnim(this);
            break;
        case R.id.title_text:
            // Debug sample data: "100" is the long-range marker and type 3 is set as the
            // notification type; mobilePhone2 is left as it was.
            bill.IDCard = "110101199001011234";
            bill.IDCardExpiration = "100";
            bill.reimbursementEveryMonth = 1000;
            bill.payDay = "15";
            bill.notifyFamilyType = NotifyFamilyType.getType(3);
            bill.mobilePhone1 = "13900000000";
            refreshData();
            break;
        case R.id.btn_right:
            // Checks run in this order; the first failure shows its toast and breaks out, leaving
            // the Bill unchanged.
            if (TextUtils.isEmpty(etIdCard.getText())) {
                toShow(getString(R.string.id_card_empty));
                break;
            }
            String sIDCard = etIdCard.getText().toString();
            // validIdNum checks length only, so any 15- or 18-character text passes.
            if (!validIdNum(sIDCard)) {
                toShow(getString(R.string.id_card_error));
                break;
            }

            if (TextUtils.isEmpty(tv_validity.getText())) {
                toShow(getString(R.string.validity_empty));
                break;
            }
            // The text is parsed with Integer.parseInt, and a payment of 0 is rejected as if the
            // field were empty.
            if (TextUtils.isEmpty(etMonthPayment.getText())
                    || Integer.parseInt(etMonthPayment.getText().toString()) == 0) {
                toShow(getString(R.string.month_payment_empty));
                break;
            }
            if (TextUtils.isEmpty(etDateSalary.getText())) {
                toShow(getString(R.string.date_salary_empty));
                break;
            }
            if (TextUtils.isEmpty(tvNotifyFamily.getText())) {
                toShow(getString(R.string.notify_family_empty));
                break;
            }

            String mobile1 = etMobile1.getText().toString();
            String mobile2 = etMobile2.getText().toString();
            // At least one mobile is required, and each non-empty one must pass
            // Utils.isPhoneNumber.
            if (TextUtils.isEmpty(mobile1) && TextUtils.isEmpty(mobile2)) {
                toShow(getString(R.string.both_mobile_empty));
                break;
            }
            if (!TextUtils.isEmpty(mobile1) && !Utils.isPhoneNumber(mobile1)) {
                toShow(getString(R.string.mobile1_error));
                break;
            }
            if (!TextUtils.isEmpty(mobile2) && !Utils.isPhoneNumber(mobile2)) {
                toShow(getString(R.string.mobile2_error));
                break;
            }

            bill.IDCard = etIdCard.getText().toString();
            String expiration = tv_validity.getText().toString();
            // A dashed date is stored as whole years from the current year: three years ahead
            // stores "3", while the current or a past year stores "0".
            if (expiration.contains("-")) {
                Calendar now = Calendar.getInstance();
                Calendar calendar = MyUtils.stringToCalendar(expiration);
                int year = calendar.get(Calendar.YEAR) - now.get(Calendar.YEAR);
                if (year <= 0) {
                    bill.IDCardExpiration = "0";
                } else {
                    bill.IDCardExpiration = String.valueOf(year);
                }
            } else {
                // The long-range text maps to "100", the marker read back in
                // initDataAfterOnCreate; any other text is stored as it is.
                if(expiration.equals(getString(R.string.long_range))){
                    bill.IDCardExpiration = "100";
                } else {
                    bill.IDCardExpiration = expiration;
                }
            }
            bill.reimbursementEveryMonth = Integer.parseInt(etMonthPayment
                    .getText().toString());
            bill.payDay = etDateSalary.getText().toString();
            // The tag holds the numeric type value set when the type is loaded or chosen, and it
            // must be present for this parse.
            bill.notifyFamilyType = NotifyFamilyType.getType(Integer
                    .valueOf(tvNotifyFamily.getTag().toString()));

            sIDCard = etIdCard.getText().toString();
            // The birthday comes from the ID, the same as the displayed birth line.
            bill.birthday = MyUtils.dateToMillis(MyUtils.birthOfId(sIDCard));

            bill.mobilePhone1 = mobile1;
            bill.mobilePhone2 = mobile2;

            intent = new Intent(this, FormTwoActivity.class);
            MyUtils.toLeftAnim(this, intent, false);

            break;
        default:
            break;
        }
    }

    /**
     * Copies the non-empty Bill fields into the form after the debug fill and leaves the other
     * fields as they are. Any non-empty expiration is shown as long range whatever its value, and
     * mobilePhone2 is not copied back.
     */
    private void refreshData() {
        if (!TextUtils.isEmpty(bill.IDCard)) {
            etIdCard.setText(bill.IDCard);
        }

        if (!TextUtils.isEmpty(bill.IDCardExpiration)) {
            tv_dead_line.setText(getString(R.string.dead_line) + getString(R.string.long_range));
            tv_validity.setText(getString(R.string.long_range));
        }

        if (bill.reimbursementEveryMonth != 0) {
            etMonthPayment.setText(String.valueOf(bill.reimbursementEveryMonth));
        }
        if (!TextUtils.isEmpty(bill.payDay)) {
            etDateSalary.setText(bill.payDay);
        }
        if (bill.notifyFamilyType != null) {
            tvNotifyFamily.setText(bill.notifyFamilyType.getText());
            tvNotifyFamily.setTag(bill.notifyFamilyType.getValue());
        }
        if (!TextUtils.isEmpty(bill.mobilePhone1)) {
            etMobile1.setText(bill.mobilePhone1);
        }
    }

    /**
     * Accepts exactly the two lengths, 15 and 18, at which the ID watcher reads a birth date; the
     * characters themselves are not checked.
     */
    private boolean validIdNum(String idNum) {
        if (idNum.length() == 15 || idNum.length() == 18) {
            return true;
        }
        return false;
    }

}
