package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.alimei.contacts.fragment.SessionFragment;
import com.alibaba.alimei.im.activity.GroupChatActivity;
import com.alibaba.alimei.im.activity.IMActivity;
import com.alibaba.alimei.util.ConversationHelper;
import com.alibaba.cloudmail.R;
import com.alibaba.openim.demo.IM;
import com.alibaba.openim.demo.imkit.business.SessionServiceFacade;
import com.alibaba.openim.demo.imkit.chat.controller.ChatMessageTransmitter;
import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.Conversation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * J54 (IM): in the mail app Alice is logged in to, a group chat, created and opened as the chat screen's own code does it (the session under
 * "session_conversation"), lists the two texts typed and sent in its input bar; a text sent to a
 * second conversation stays out of it, and an empty input sends nothing; the IM host's session page lists both conversations.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ImChatJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void sendsTwoTextsAndListsThemInTheirConversation() throws Exception {
        harness.logInAsAlice();
        IM.setNickerName("Alice");
        IM.setOpenId(1L);
        Conversation group = create(2L, 3L);
        Conversation single = create(2L);

        Intent open = new Intent(harness.app, GroupChatActivity.class)
                .putExtra("session_conversation", SessionServiceFacade.getInstance().buildSession(group));
        assertNotNull(harness.app.getPackageManager().resolveActivity(open, 0));
        GroupChatActivity chat = Robolectric.buildActivity(GroupChatActivity.class, open).setup().get();
        ListView rows = chat.findViewById(R.id.chat_list);

        ChatMessageTransmitter groupInput = inputBar(group);
        send(groupInput, "   ");
        send(groupInput, "Hello team");
        send(groupInput, "Lunch at noon?");
        send(inputBar(single), "Hi Bob");

        assertTrue(StartHarness.settleUntil(() -> rows.getAdapter().getCount() == 2));
        StartHarness.settle();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            texts.add(((TextView) row.findViewById(R.id.chatting_content_tv)).getText().toString());
        }
        assertEquals(List.of("Hello team", "Lunch at noon?"), texts);
        StartHarness.screenshot(chat, "im-group-chat");

        // The IM host opened as the main screen starts it (a plain intent): its session page lists both conversations.
        Intent im = new Intent(harness.app, IMActivity.class);
        assertNotNull(harness.app.getPackageManager().resolveActivity(im, 0));
        IMActivity host = Robolectric.buildActivity(IMActivity.class, im).setup().get();
        ListView sessions = null;
        for (androidx.fragment.app.Fragment page : host.getSupportFragmentManager().getFragments()) {
            if (page instanceof SessionFragment) {
                sessions = (ListView) page.getView();
            }
        }
        ListView sessionRows = sessions;
        assertNotNull(sessionRows);
        assertTrue(StartHarness.settleUntil(() -> sessionRows.getAdapter().getCount() == 2));
        StartHarness.screenshot(host, "im-sessions");
    }

    private static Conversation create(Long... openIds) {
        Conversation[] created = new Conversation[1];
        ConversationHelper.createConversation(openIds, new Callback<Conversation>() {
            @Override
            public void onSuccess(Conversation conversation) {
                created[0] = conversation;
            }

            @Override
            public void onException(String code, String reason) {
            }

            @Override
            public void onProgress(Conversation conversation, int progress) {
            }
        });
        assertTrue(StartHarness.settleUntil(() -> created[0] != null));
        return created[0];
    }

    /** The chat's input bar for the conversation, in a host of its own (it is a support-library fragment). */
    private static ChatMessageTransmitter inputBar(Conversation conversation) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ChatMessageTransmitter input = new ChatMessageTransmitter();
        input.setCurrentConeverstaion(conversation);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, input).commitNow();
        input.switchToTextSendMode();
        return input;
    }

    private static void send(ChatMessageTransmitter input, String text) {
        EditText content = input.getView().findViewById(R.id.chat_content);
        content.setText(text);
        input.getView().findViewById(R.id.send_text_layout).performClick();
        StartHarness.settle();
    }
}
