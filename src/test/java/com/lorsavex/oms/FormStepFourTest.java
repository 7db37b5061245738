/*
 * Tests step four's photo screen. The bill's address type picks the slots: a residence shows six
 * labelled slots, and estates or register types show three, with the rest gone. Upload is refused
 * until every visible slot has a photo. When all are set, upload opens the ConfirmDialog, and
 * confirming it stores the bill once before sending it. The form helpers and Global's current bill
 * carry the filled bill into the screen.
 */
package com.lorsavex.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;

import com.j256.ormlite.dao.Dao;
import com.lorsavex.oms.activity.FormFourActivity;
import com.lorsavex.oms.comm.Global;
import com.lorsavex.oms.dialog.ConfirmDialog;
import com.lorsavex.oms.enums.AddressType;
import com.lorsavex.oms.model.Bill;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Step four: the photo slots per address type, the camera results, and the upload dialog. */
public class FormStepFourTest extends FormTest {

	/**
	 * Slot buttons in screen order; the label arrays and loops below index into it.
	 */
	private static final int[] SLOTS = { R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5,
			R.id.btn_6 };

	@Test
	public void homeNeedsSixPhotosAndConfirmSavesBillOnceThenSends() throws Exception {
		login("1001", "123456");
		Bill bill = completeBill(AddressType.ADDRESS_TYPE_RESIDENCE);
		FormFourActivity a = start(FormFourActivity.class);
		assertEquals(a.getString(R.string.picture_of_address, "现居住地"), text(a, R.id.tv_addtess_type));
		int[] labels = { R.string.toilet, R.string.bedroom, R.string.kitchen, R.string.living_room,
				R.string.house_number, R.string.other };
		for (int i = 0; i < 6; i++) {
			assertEquals(a.getString(labels[i]), text(a, SLOTS[i]));
			assertEquals(View.VISIBLE, a.findViewById(SLOTS[i]).getVisibility());
		}
		for (int i = 0; i < 5; i++) {
			// Five of the six slots get photos, so upload is refused and no dialog opens.
			shoot(a, SLOTS[i]);
		}
		refused(a, R.string.please_set_all_photo);
		assertNull(ShadowDialog.getLatestDialog());
		File photo = shoot(a, R.id.btn_6);
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		// Decoding with inJustDecodeBounds reads only the size. A 1280x1920 shot is stored at no
		// more than 640x960, and its path lands in the bill.
		BitmapFactory.decodeFile(photo.getPath(), bounds);
		assertTrue(bounds.outWidth > 0 && bounds.outWidth <= 640 && bounds.outHeight <= 960);
		assertEquals(photo.getPath(), bill.imagePath6);

		Dao<Bill, Long> rows = Global.getInstance(app).getDbHelper().getDao(Bill.class);
		a.findViewById(R.id.btn_right).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm instanceof ConfirmDialog && confirm.isShowing());
		// Nothing is stored while the dialog is showing. Confirm saves the bill at once with the
		// photo paths, and the later upload updates that same row, so the count stays 1.
		assertEquals(0, rows.countOf());
		confirm.findViewById(R.id.tv_confirm).performClick();
		assertEquals(1, rows.countOf());
		assertEquals(photo.getPath(), rows.queryForAll().get(0).imagePath6);
		waitFor(() -> server.cases("101").size() == 1 && rows.queryForAll().get(0).uploadSuccess);
		assertEquals(1, rows.countOf());
	}

	@Test
	public void businessAndWorkTypesHaveThreeLabelledSlotsAllNeededForUpload() throws Exception {
		// No login is needed because this test only checks slots and the dialog.
		completeBill(AddressType.ADDRESS_TYPE_ESTATES);
		assertSlots(start(FormFourActivity.class), R.string.unitnumber, R.string.unitenvironment,
				R.string.unitvalidate);
		completeBill(AddressType.ADDRESS_TYPE_REGISTER);
		FormFourActivity a = start(FormFourActivity.class);
		assertSlots(a, R.string.placeofnumber, R.string.placeofadd, R.string.placeofdata);
		shoot(a, R.id.btn_1);
		shoot(a, R.id.btn_2);
		refused(a, R.string.please_set_all_photo);
		assertNull(ShadowDialog.getLatestDialog());
		shoot(a, R.id.btn_3);
		a.findViewById(R.id.btn_right).performClick();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
	}

	@Test
	public void shotTakenWhileTheScreenIsRecreatedFillsItsSlot() throws Exception {
		Bill bill = completeBill(AddressType.ADDRESS_TYPE_REGISTER);
		ActivityController<FormFourActivity> screen = Robolectric.buildActivity(FormFourActivity.class).setup();
		// The camera intent is taken before the screen is recreated. Its result is then delivered
		// to the new instance, which must still fill slot 2 and show its layout.
		screen.get().findViewById(R.id.btn_2).performClick();
		Intent camera = shadowOf(screen.get()).getNextStartedActivity();
		screen.recreate();
		File photo = develop(screen.get(), camera);
		assertEquals(photo.getPath(), bill.imagePath2);
		assertEquals(View.VISIBLE, screen.get().findViewById(R.id.linear_bedroom).getVisibility());
	}

	/**
	 * Expects the first three slots visible and the last three gone, with each label shown on both
	 * the slot button and its name view.
	 */
	private static void assertSlots(FormFourActivity a, int... labels) {
		for (int i = 0; i < 6; i++) {
			assertEquals(i < 3 ? View.VISIBLE : View.GONE, a.findViewById(SLOTS[i]).getVisibility());
		}
		int[] names = { R.id.tv_name1, R.id.tv_name2, R.id.tv_name3 };
		for (int i = 0; i < 3; i++) {
			assertEquals(a.getString(labels[i]), text(a, SLOTS[i]));
			assertEquals(a.getString(labels[i]), text(a, names[i]));
		}
	}

	/**
	 * fill sets a register address, so this overrides it with the requested type.
	 */
	private Bill completeBill(AddressType type) {
		Bill bill = fill(newBill());
		bill.addressType = type;
		return bill;
	}
}
