/*
 * Lists IM conversations in a plain ListView. On each resume it asks the session facade for the
 * sessions and adds each one to two parallel lists, sessions and names, so a row's position
 * indexes both. An untitled session first shows an empty row, and a second asynchronous member
 * lookup fills in its name later. A tap uses the row position to pick the session and opens the
 * matching chat screen with it.
 */
package com.alibaba.alimei.contacts.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import android.support.v4.app.Fragment;

import com.alibaba.alimei.im.activity.GroupChatActivity;
import com.alibaba.alimei.im.activity.SingleChatActivity;
import com.alibaba.alimei.util.ConversationHelper;
import com.alibaba.openim.demo.IM;
import com.alibaba.openim.demo.imkit.business.SessionServiceFacade;
import com.alibaba.openim.demo.imkit.session.model.Session;
import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.ConversationService;
import com.alibaba.wukong.im.IMEngine;
import com.alibaba.wukong.im.Member;

import java.util.ArrayList;
import java.util.List;

/**
 * The IM session list: one row per IM conversation (its title, else its other members' names as
 * ConversationHelper.buildTitle names them); a tap opens the
 * conversation's chat screen, single or group by the conversation type.
 */
public class SessionFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Kept in the same order as names; onItemClick and nameByMembers rely on the two lists lining
     * up row for row.
     */
    private final List<Session> sessions = new ArrayList<Session>();
    /**
     * This is the adapter's backing list: adapter.add and adapter.clear change it, and
     * nameByMembers writes into it directly.
     */
    private final List<String> names = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(inflater.getContext());
        adapter = new ArrayAdapter<String>(inflater.getContext(), android.R.layout.simple_list_item_1, names);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on each resume picks up conversations that changed while the screen was
        // hidden.
        loadSessions();
    }

    private void loadSessions() {
        // The facade hands its cursor to the conversation query as the number of conversations to list.
        SessionServiceFacade.getInstance().listSessions(Integer.MAX_VALUE, new Callback<List<Session>>() {
            @Override
            public void onSuccess(List<Session> result) {
                // Nothing is shown until onCreateView has built the adapter.
                if (adapter == null) {
                    return;
                }
                // Both lists are emptied together so they stay aligned; the adapter's clear is
                // what empties names.
                sessions.clear();
                adapter.clear();
                for (Session session : result) {
                    // Conversations of a type without a session kind are skipped.
                    if (session == null) {
                        continue;
                    }
                    sessions.add(session);
                    // A row goes in even without a title, as an empty string, so positions keep
                    // matching sessions.
                    adapter.add(TextUtils.isEmpty(session.title()) ? "" : session.title());
                    if (TextUtils.isEmpty(session.title())) {
                        nameByMembers(session);
                    }
                }
            }

            @Override
            public void onException(String code, String reason) {
            }

            @Override
            public void onProgress(List<Session> data, int progress) {
            }
        });
    }

    /** An untitled conversation's row gets its members' names, the current user left out. */
    private void nameByMembers(final Session session) {
        IMEngine.getIMService(ConversationService.class).listMembers(new Callback<List<Member>>() {
            @Override
            public void onSuccess(List<Member> members) {
                // The row is looked up again when the answer arrives, because a reload may have
                // moved or dropped the session; if the session is gone, the name is discarded.
                int row = sessions.indexOf(session);
                if (adapter == null || row < 0) {
                    return;
                }
                List<Long> openIds = new ArrayList<Long>();
                for (Member member : members) {
                    // Only the other members are kept, so a chat between the user and one other
                    // member is named after that member alone.
                    if (member.user().openId() != IM.getOpenId()) {
                        openIds.add(member.user().openId());
                    }
                }
                // The name replaces the empty placeholder set in loadSessions; names is written
                // directly, so the adapter has to be told by hand.
                names.set(row, ConversationHelper.buildTitle(openIds.toArray(new Long[openIds.size()])));
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onException(String code, String reason) {
            }

            @Override
            public void onProgress(List<Member> data, int progress) {
            }
        }, session.conversationId(), 0, Integer.MAX_VALUE);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes sessions because rows and sessions are added in the same loop.
        Session session = sessions.get(position);
        // Type 2 opens the group chat screen; any other type opens the single chat screen.
        Class<?> screen = session.type() == 2 ? GroupChatActivity.class : SingleChatActivity.class;
        Intent intent = new Intent(getActivity(), screen);
        // The chat screens read the conversation under this extra key.
        intent.putExtra("session_conversation", session);
        startActivity(intent);
    }
}
