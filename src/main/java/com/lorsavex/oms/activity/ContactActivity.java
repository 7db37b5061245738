/*
 * Lets the user view and edit a plain-text contact string stored in the Umeng FeedbackAgent user
 * info. On start it fills the edit field from the agent's contact map, shows the last update time
 * when there is one, and opens the soft keyboard if no contact is stored. The right button writes
 * the edited text back into that map and saves it with setUserInfo before leaving. The left button
 * leaves without saving, and both buttons hide the keyboard first.
 */
package com.lorsavex.oms.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.lorsavex.oms.R;
import com.lorsavex.oms.utils.MyUtils;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.UserInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class ContactActivity extends BaseActivity implements
        android.view.View.OnClickListener {
    /**
     * Key in the UserInfo contact map that both loading and saving use, so the two paths must
     * agree on it.
     */
    private static final String KEY_UMENG_CONTACT_INFO_PLAIN_TEXT = "plain";
    private FeedbackAgent agent;
    private EditText contactInfoEdit;
    private TextView lastUpdateAtText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.umeng_contact);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        contactInfoEdit = (EditText) findViewById(R.id.umeng_fb_contact_info);
        lastUpdateAtText = (TextView) findViewById(R.id.umeng_fb_contact_update_at);
        setTitle(R.string.umeng_fb_contact_title);
        getLeftBtn().setOnClickListener(this);
        getRightBtn(getString(R.string.confirm)).setOnClickListener(this);
    }

    @Override
    public void initDataAfterOnCreate() {
        agent = new FeedbackAgent(this);
        // getUserInfo() may return null, and so may its contact map: then there is no contact yet.
        try {
            // Current contact info
            UserInfo info = agent.getUserInfo();
            String contact_info = info == null || info.getContact() == null ? null
                    : (String) info.getContact().get(KEY_UMENG_CONTACT_INFO_PLAIN_TEXT);
            contactInfoEdit.setText(contact_info);

            // Last update time
            long time = agent.getUserInfoLastUpdateAt();
            // A timestamp of zero or less counts as never updated, and the label is hidden.
            if (time > 0) {
                Date date = new Date(time);
                String prefix = getResources().getString(
                        R.string.umeng_fb_contact_update_at);
                // The date and time are formatted in the device's default locale style.
                lastUpdateAtText.setText(prefix + SimpleDateFormat
                        .getDateTimeInstance().format(date));
                lastUpdateAtText.setVisibility(View.VISIBLE);
            } else {
                lastUpdateAtText.setVisibility(View.GONE);
            }

            // The field is focused and the keyboard forced open only when no contact is stored, so
            // a first visit goes straight to typing.
            if (TextUtils.isEmpty(contact_info)) {
                contactInfoEdit.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            }
        } catch (NullPointerException e) {
            // A NullPointerException during setup is printed and the rest of setup is skipped,
            // leaving the screen partly filled.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_left:

            MyUtils.hideSoftInput(mContext, contactInfoEdit);
            MyUtils.toRightAnim(mContext);

            break;
        case R.id.btn_right:

            MyUtils.hideSoftInput(mContext, contactInfoEdit);

            try {
                UserInfo info = agent.getUserInfo();
                // A missing info object or contact map is created fresh so the save can go ahead;
                // entries in an existing map under other keys are kept.
                if (info == null) {
                    info = new UserInfo();
                }
                Map<String, String> contact = info.getContact();
                if (contact == null) {
                    contact = new HashMap<String, String>();
                }
                String contact_info = contactInfoEdit.getEditableText()
                        .toString();
                // Empty text is saved as well, replacing any earlier contact.
                contact.put(KEY_UMENG_CONTACT_INFO_PLAIN_TEXT, contact_info);
                info.setContact(contact);
                agent.setUserInfo(info);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached whether or not saving threw, since the exception is caught above, so confirm
            // leaves the screen in both cases.
            MyUtils.toRightAnim(mContext);

            break;
        default:
            break;
        }
    }

}
