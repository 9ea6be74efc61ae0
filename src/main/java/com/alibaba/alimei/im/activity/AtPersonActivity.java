/*
 * Lets the user pick one member of a conversation and returns that member to the caller as an
 * activity result. onCreate reads the conversation ID from the launching intent and finishes at
 * once if it is empty. Otherwise it asks the conversation service for the members, and
 * MemberCallback turns them into contact models that fill MemberAdapter. Tapping a row puts the
 * chosen model in the result intent and closes the screen. The destroyed flag and a weak reference
 * stop a late callback from touching a torn-down screen.
 */
package com.alibaba.alimei.im.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.alimei.activity.AlimeiActionBarBaseActivity;
import com.alibaba.alimei.activity.im.ImContactDisplayer;
import com.alibaba.alimei.sdk.model.contact.EmailOpenIdsModel;
import com.alibaba.alimei.widget.common.AvatarImageView;
import com.alibaba.cloudmail.R;
import com.alibaba.openim.demo.IM;
import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.ConversationService;
import com.alibaba.wukong.im.IMEngine;
import com.alibaba.wukong.im.Member;

import app.adapter.SimpleAdapter;
import app.adapter.holder.ViewHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * @ 人功能
 *
 */
public class AtPersonActivity extends AlimeiActionBarBaseActivity {

    private static final String TAG = AtPersonActivity.class.getSimpleName();

    /**
     * 会话ID
     */
    private static final String CONVERSATION_ID = "ConversationID";

    private ListView listView;

    private MemberAdapter adapter;

    /**
     * Set in onDestroy and read by MemberCallback, so members that arrive after destruction are
     * dropped instead of being written into the nulled adapter.
     */
    private boolean destroyed;

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            EmailOpenIdsModel model = adapter.getItem(position);

            Intent it = new Intent();
            // The model is stored under Intent.EXTRA_STREAM, so the caller must read it back with
            // that same key.
            it.putExtra(Intent.EXTRA_STREAM, model);
            setResult(RESULT_OK, it);
            // The screen is closed through onBackPressed after RESULT_OK is set, so the caller
            // receives the result set just above.
            onBackPressed();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alm_im_at_person_layout);
        listView = (ListView) findViewById(R.id.list_view);
        String conversationID = getIntent().getStringExtra(CONVERSATION_ID);
        // Without a conversation ID there is nothing to list. Returning here also leaves adapter
        // null, which onDestroy tolerates through its null check.
        if (TextUtils.isEmpty(conversationID)) {
            finish();
            return;
        }
        adapter = new MemberAdapter(this, R.layout.memberlist_item);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
        loadMembers(conversationID);
        updateTitleBar(" ", getString(R.string.im_select_at_person), "");
    }

    private void loadMembers(final String conversationId) {
        // The range 0 to Integer.MAX_VALUE asks for every member in one call. The callback holds
        // the activity only weakly, so a pending request does not keep a finished screen alive.
        IMEngine.getIMService(ConversationService.class).listMembers(new MemberCallback(AtPersonActivity.this), conversationId,
                0, Integer.MAX_VALUE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyed = true;
        if (adapter != null) {
            adapter.clear();
            adapter = null;
        }
        listView = null;
    }

    private static final class MemberCallback implements Callback<List<Member>> {

        private WeakReference<AtPersonActivity> activityRef;
        public MemberCallback(AtPersonActivity activity) {
            activityRef = new WeakReference<AtPersonActivity>(activity);
        }

        private AtPersonActivity getActivity() {
            return activityRef.get();
        }

        /**
         * Partial results are ignored; the list is filled only from onSuccess.
         */
        @Override
        public void onProgress(List<Member> members, int i) {
        }

        @Override
        public void onSuccess(List<Member> members) {
           populateMembers(members);
        }

        public void populateMembers(List<Member> members) {
            AtPersonActivity activity = getActivity();
            if (activity == null) {
                return;
            }

            if (activity.destroyed || members == null || members.isEmpty()) {
                return;
            }

            List<EmailOpenIdsModel> list = new ArrayList<EmailOpenIdsModel>();

            // 排除自己
            for (Member member : members) {
                long openId = member.user().openId();
                // The current user's own open ID is skipped, and so is any member for which
                // getModelByOpenId returns null. For example, four members, one of them self and
                // one without a model, give two rows.
                if (openId != IM.getOpenId()) {
                    EmailOpenIdsModel model = ImContactDisplayer.getInstance().getModelByOpenId(openId);
                    if (model != null) {
                        list.add(model);
                    }
                }
            }

            activity.adapter.setItems(list);
        }

        @Override
        public void onException(String s, String s1) {
        }
    }

    private class MemberAdapter extends SimpleAdapter<EmailOpenIdsModel> {

        public MemberAdapter(Context context, int layoutId) {
            super(context, layoutId);
        }

        @Override
        protected void bindViewHolder(ViewHolder viewHolder, EmailOpenIdsModel item) {
            AvatarImageView imageView = (AvatarImageView) viewHolder.getView(R.id.item_icon);
            imageView.loadAvatar(item.getEmail(), item.getAlias());

            viewHolder.setText(R.id.item_title, item.getAlias());
            viewHolder.setText(R.id.item_title_tip, item.getEmail());
            viewHolder.setVisibility(R.id.next_icon, View.GONE);
        }
    }
}
