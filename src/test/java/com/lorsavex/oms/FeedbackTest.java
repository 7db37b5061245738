/*
 * Tests the feedback conversation and contact screens. Each test opens a screen twice to show that
 * what the first instance saved is loaded by the next one.
 */
package com.lorsavex.oms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsavex.oms.activity.ContactActivity;
import com.lorsavex.oms.activity.ConversationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Feedback: the conversation screen and the contact screen it opens.
 */
public class FeedbackTest extends AppTest {

	@Test
	public void conversationSendsTypedRepliesAndListsThemLater() {
		// Text made only of spaces adds no reply. A real reply adds one row and clears the input
		// box.
		ConversationActivity first = Robolectric.buildActivity(ConversationActivity.class).setup().get();
		assertEquals(0, replies(first).getCount());
		send(first, "  ");
		assertEquals(0, replies(first).getCount());
		send(first, "拍照后上传很慢");
		assertEquals(1, replies(first).getCount());
		assertEquals("", ((EditText) first.findViewById(R.id.umeng_fb_reply_content)).getText().toString());

		// A new instance lists the earlier reply, so replies outlive the screen that sent them.
		ConversationActivity later = Robolectric.buildActivity(ConversationActivity.class).setup().get();
		ListAdapter list = replies(later);
		assertEquals(1, list.getCount());
		View row = list.getView(0, null, (ListView) later.findViewById(R.id.umeng_fb_reply_list));
		assertEquals("拍照后上传很慢", ((TextView) row.findViewById(R.id.content)).getText().toString());

		// The right button opens the contact screen.
		later.findViewById(R.id.btn_right).performClick();
		assertEquals(ContactActivity.class.getName(),
				shadowOf(later).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void contactIsSavedAndShownWithItsUpdateTime() {
		// On first open the contact box is empty and the update line is hidden. Saving with the
		// right button finishes the screen.
		ContactActivity empty = Robolectric.buildActivity(ContactActivity.class).setup().get();
		assertEquals("", contact(empty).getText().toString());
		assertEquals(View.GONE, updateAt(empty).getVisibility());
		contact(empty).setText("qq 12345");
		empty.findViewById(R.id.btn_right).performClick();
		assertTrue(empty.isFinishing());

		// Reopening shows the saved contact, and the visible update line begins with the update-at
		// label.
		ContactActivity saved = Robolectric.buildActivity(ContactActivity.class).setup().get();
		assertEquals("qq 12345", contact(saved).getText().toString());
		assertEquals(View.VISIBLE, updateAt(saved).getVisibility());
		assertTrue(updateAt(saved).getText().toString()
				.startsWith(saved.getString(R.string.umeng_fb_contact_update_at)));
	}

	private static ListAdapter replies(ConversationActivity activity) {
		return ((ListView) activity.findViewById(R.id.umeng_fb_reply_list)).getAdapter();
	}

	private static void send(ConversationActivity activity, String text) {
		((EditText) activity.findViewById(R.id.umeng_fb_reply_content)).setText(text);
		activity.findViewById(R.id.umeng_fb_send).performClick();
	}

	private static EditText contact(ContactActivity activity) {
		return (EditText) activity.findViewById(R.id.umeng_fb_contact_info);
	}

	private static TextView updateAt(ContactActivity activity) {
		return (TextView) activity.findViewById(R.id.umeng_fb_contact_update_at);
	}
}
