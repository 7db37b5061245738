/*
 * Shows the default feedback conversation as a list, sends what the user types and keeps the list
 * in step with the server. initViewAfterOnCreate finds the views and wires the send, left and
 * right buttons. initDataAfterOnCreate then loads the conversation, attaches ReplyAdapter and
 * starts a sync; it needs replyList from the first step. ReplyAdapter keeps no copy of its own:
 * each call reads conversation.getReplyList(), so a new reply or a sync callback only needs
 * notifyDataSetChanged.
 */
package com.lorsavex.oms.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsavex.oms.R;
import com.lorsavex.oms.utils.MyUtils;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.util.List;

/**
 * Feedback: the replies so far, an input and a send; the right button opens the contact screen.
 */
public class ConversationActivity extends BaseActivity implements View.OnClickListener {
    private ListView replyList;
    private EditText replyContent;
    /**
     * Set in initDataAfterOnCreate; the adapter and the sync callbacks both read it, so neither
     * may run before that.
     */
    private Conversation conversation;
    private ReplyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.umeng_conversation);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        replyList = (ListView) findViewById(R.id.umeng_fb_reply_list);
        replyContent = (EditText) findViewById(R.id.umeng_fb_reply_content);
        findViewById(R.id.umeng_fb_send).setOnClickListener(this);
        setTitle(R.string.umeng_fb_title);
        getLeftBtn().setOnClickListener(this);
        getRightBtn(getString(R.string.umeng_fb_contact_info)).setOnClickListener(this);
    }

    @Override
    public void initDataAfterOnCreate() {
        conversation = new FeedbackAgent(this).getDefaultConversation();
        adapter = new ReplyAdapter();
        replyList.setAdapter(adapter);
        // Syncs once when the screen opens, so replies received since the last visit show up.
        sync();
    }

    private void sync() {
        // Both callbacks only refresh the list, because the adapter reads the conversation's reply
        // list directly; the lists passed in are not used.
        conversation.sync(new SyncListener() {
            @Override
            public void onReceiveDevReply(List<Reply> replies) {
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSendUserReply(List<Reply> replies) {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.umeng_fb_send:
            // Trimmed, so input made only of spaces counts as empty and is not sent.
            String content = replyContent.getText().toString().trim();
            // An empty reply is not sent.
            if (TextUtils.isEmpty(content)) {
                break;
            }
            // The input is cleared and the keyboard hidden, then the reply is added to the
            // conversation and the list refreshed so it appears at once, and only then does sync
            // run.
            replyContent.setText("");
            MyUtils.hideSoftInput(mContext, replyContent);
            conversation.addUserReply(content);
            adapter.notifyDataSetChanged();
            sync();
            break;
        case R.id.btn_right:
            // false keeps this screen open beneath the contact screen, so going back returns here.
            MyUtils.toLeftAnim(mContext, new Intent(mContext, ContactActivity.class), false);
            break;
        case R.id.btn_left:
            // The keyboard is hidden before this screen finishes with the slide-out-to-the-right
            // animation.
            MyUtils.hideSoftInput(mContext, replyContent);
            MyUtils.toRightAnim(mContext);
            break;
        default:
            break;
        }
    }

    /**
     * Row count and items come straight from the live reply list, so the adapter needs no update
     * of its own when replies are added.
     */
    private class ReplyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return conversation.getReplyList().size();
        }

        @Override
        public Reply getItem(int position) {
            return conversation.getReplyList().get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; rows have no stable id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A recycled row is reused and only its two texts are reset.
                convertView = getLayoutInflater().inflate(R.layout.umeng_fb_list_item, parent, false);
            }
            // created_at is read as epoch milliseconds and shown as yyyy-MM-dd HH:mm through
            // MyUtils.getBillTimeShort.
            Reply reply = getItem(position);
            ((TextView) convertView.findViewById(R.id.content)).setText(reply.content);
            ((TextView) convertView.findViewById(R.id.umeng_fb_reply_date))
                    .setText(MyUtils.getBillTimeShort(reply.created_at));
            return convertView;
        }
    }
}
