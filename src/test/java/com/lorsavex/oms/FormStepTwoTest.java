/*
 * Robolectric checks of the second form step. Each choice field opens the list dialog, which
 * leaves the row text in the field and the entry's value in the field tag. A pick of other opens
 * OtherDialog, whose typed text replaces the row text. Next checks the fields in a fixed order,
 * refusing with one toast at a time, and only with all of them set does it fill the shared bill
 * and open step three. Each test begins from startStepTwo, so the asynchronous phone look-up has
 * finished before any field is touched.
 */
package com.lorsavex.oms;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import com.lorsavex.oms.activity.FormThreeActivity;
import com.lorsavex.oms.activity.FormTwoActivity;
import com.lorsavex.oms.enums.BorrowType;
import com.lorsavex.oms.enums.ChildrenType;
import com.lorsavex.oms.enums.GenderType;
import com.lorsavex.oms.enums.MarriageType;
import com.lorsavex.oms.enums.ProductType;
import com.lorsavex.oms.enums.ValidityType;
import com.lorsavex.oms.model.Bill;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Step two: the choices through MyDialog and OtherDialog, the name rule, and the checks of next. */
public class FormStepTwoTest extends FormTest {

	@Test
	public void choicesLandAsTextAndTagAndNextOpensStepThreeWithBillFilled() throws Exception {
		// Each pick returns every row text of the dialog, so these asserts also check that each
		// list shows its enum's getList in order.
		FormTwoActivity a = startStepTwo();
		assertEquals(texts(ProductType.getList()), pick(a.findViewById(R.id.product_type), 1));
		assertEquals(texts(BorrowType.getList()), pick(a.findViewById(R.id.borrow_type), 6));
		// Row 6 of the borrow types is the other entry; the text typed here ends up both in the
		// field and in bill.borrowOtherType, while the tag becomes 7.
		typeOther("开店");
		assertEquals(texts(ValidityType.getList()), pick(a.findViewById(R.id.borrow_validity), 3));
		assertEquals(texts(GenderType.getList()), pick(a.findViewById(R.id.borrower_gender), 1));
		assertEquals(texts(MarriageType.getList()), pick(a.findViewById(R.id.borrower_marriage), 0));
		assertEquals(texts(ChildrenType.getList()), pick(a.findViewById(R.id.borrower_children), 2));
		// Tags are enum values, not positions: row 1 of the products gives tag 2, and row 3 of the
		// validities gives tag 12 with the text 12个月.
		assertShown(a, R.id.product_type, ProductType.PRODUCT_TYPE_WAGE.getText(), 2);
		assertShown(a, R.id.borrow_type, "开店", 7);
		assertShown(a, R.id.borrow_validity, "12个月", 12);
		assertShown(a, R.id.borrower_gender, "女", 2);
		type(a, R.id.borrow_value, "50000");
		type(a, R.id.borrower_name, "王小明");
		a.findViewById(R.id.btn_right).performClick();

		assertEquals(FormThreeActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		Bill bill = bill();
		assertEquals(ProductType.PRODUCT_TYPE_WAGE, bill.productType);
		assertEquals(BorrowType.BORROW_TYPE_OTHER, bill.borrowType);
		assertEquals("开店", bill.borrowOtherType);
		// The amount typed as text reaches the bill as the number 50000.
		assertEquals(50000, bill.borrowAmount);
		assertEquals(ValidityType.VALIDITY_TYPE_12, bill.borrowValidity);
		assertEquals("王小明", bill.borrowerName);
		assertEquals(GenderType.GENDER_TYPE_FEMALE, bill.genderType);
		assertEquals(MarriageType.MARRIAGE_TYPE_MARRIAGED, bill.borrowMarriage);
		assertEquals(ChildrenType.CHILDREN_TYPE_ADULT, bill.childrenType);
	}

	@Test
	public void nameThatIsNotChineseIsCutBack() throws Exception {
		FormTwoActivity a = startStepTwo();
		EditText name = a.findViewById(R.id.borrower_name);
		// The Chinese name is set first so that there is an accepted text for the filter to fall
		// back to.
		name.setText("张三");
		// Cleared after setText, so the toast checked below can only come from the append.
		ShadowToast.reset();
		// One Latin letter makes the whole text fail the rule, and the field goes back to the text
		// it held before the append.
		name.append("a");
		assertEquals("张三", name.getText().toString());
		assertEquals(a.getString(R.string.borrower_name_not_chinese), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nextRefusesEachMissingFieldInOrder() throws Exception {
		FormTwoActivity a = startStepTwo();
		// The refusals come in this order: product, borrow type, amount, validity, name, gender,
		// marriage, children. Each fix moves the refusal on to the next field.
		refused(a, R.string.porduct_empty);
		pick(a.findViewById(R.id.product_type), 0);
		refused(a, R.string.borrow_type_empty);
		pick(a.findViewById(R.id.borrow_type), 0);
		refused(a, R.string.borrow_value_empty);
		// An amount of 0 gets the same refusal as an empty amount, so the check needs a value
		// above zero, not just some text.
		type(a, R.id.borrow_value, "0");
		refused(a, R.string.borrow_value_empty);
		type(a, R.id.borrow_value, "1000");
		refused(a, R.string.borrow_validity_empty);
		pick(a.findViewById(R.id.borrow_validity), 0);
		refused(a, R.string.borrower_name_empty);
		type(a, R.id.borrower_name, "李四");
		refused(a, R.string.borrower_gender_empty);
		pick(a.findViewById(R.id.borrower_gender), 0);
		refused(a, R.string.borrow_marriage_empty);
		pick(a.findViewById(R.id.borrower_marriage), 0);
		refused(a, R.string.borrower_children_empty);
		pick(a.findViewById(R.id.borrower_children), 0);
		a.findViewById(R.id.btn_right).performClick();
		assertEquals(FormThreeActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** Step two on a bill from step one; its phone-area look-up is let finish. */
	private FormTwoActivity startStepTwo() throws Exception {
		// The number goes on the shared bill before the screen starts, and the wait polls that
		// same bill object until phoneAddress is no longer null.
		Bill bill = newBill();
		bill.mobilePhone1 = "13800138000";
		FormTwoActivity a = start(FormTwoActivity.class);
		waitFor(() -> bill.phoneAddress != null);
		return a;
	}

	/**
	 * The expected int is boxed to Integer, so the check fails if the tag is stored as any other
	 * type, even one with the same number.
	 */
	private static void assertShown(FormTwoActivity a, int id, String text, int value) {
		TextView field = a.findViewById(id);
		assertEquals(text, field.getText().toString());
		assertEquals(value, field.getTag());
	}
}
