package com.alibaba.alimei.lanucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.alimei.contacts.fragment.SessionFragment;
import com.alibaba.alimei.im.activity.GroupChatActivity;
import com.alibaba.alimei.im.activity.IMActivity;
import com.alibaba.alimei.im.activity.SingleChatActivity;
import com.alibaba.alimei.util.ConversationHelper;
import com.alibaba.cloudmail.R;
import com.alibaba.openim.demo.IM;
import com.alibaba.openim.demo.imkit.chat.controller.ChatMessageTransmitter;
import com.alibaba.wukong.Callback;
import com.alibaba.wukong.im.Conversation;
import com.alibaba.wukong.im.MessageContent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * IM chat: in the mail app Alice is logged in to, the IM host's session page names a group and a single chat, neither
 * titled, as ConversationHelper.buildTitle names their other members (not by raw id); a tap on the group opens its chat
 * screen, whose input bar under the list sends the two texts typed in it (an empty input sends nothing): both are listed
 * and reach the IM stand-in, while a text sent from the single chat's screen stays out of the group.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostAliMailApplication.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class ImChatJobTest {

    @Rule
    public final StartHarness harness = new StartHarness();

    @Test
    public void opensAChatFromTheListAndSendsTwoTexts() throws Exception {
        harness.logInAsAlice();
        IM.setNickerName("Alice");
        IM.setOpenId(1L);
        Conversation group = create(2L, 3L);
        Conversation single = create(2L);

        // The IM host opened as the main screen starts it (a plain intent): its session page names both conversations.
        Intent im = new Intent(harness.app, IMActivity.class);
        assertNotNull(harness.app.getPackageManager().resolveActivity(im, 0));
        IMActivity host = Robolectric.buildActivity(IMActivity.class, im).setup().get();
        ListView sessions = null;
        for (Fragment page : host.getSupportFragmentManager().getFragments()) {
            if (page instanceof SessionFragment) {
                sessions = (ListView) page.getView();
            }
        }
        ListView sessionRows = sessions;
        assertNotNull(sessionRows);
        String groupTitle = ConversationHelper.buildTitle(new Long[]{2L, 3L});
        String singleTitle = ConversationHelper.buildTitle(new Long[]{2L});
        assertTrue(StartHarness.settleUntil(() -> sessionRows.getAdapter().getCount() == 2
                && new HashSet<>(List.of(sessionRows.getAdapter().getItem(0), sessionRows.getAdapter().getItem(1)))
                .equals(Set.of(groupTitle, singleTitle))));
        StartHarness.screenshot(host, "im-sessions");

        GroupChatActivity chat = (GroupChatActivity) open(host, sessionRows, groupTitle);
        ListView rows = chat.findViewById(R.id.chat_list);
        send(chat, "   ");
        send(chat, "Hello team");
        send(chat, "Lunch at noon?");
        send(open(host, sessionRows, singleTitle), "Hi Bob");

        assertTrue(StartHarness.settleUntil(() -> rows.getAdapter().getCount() == 2));
        StartHarness.settle();
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            texts.add(((TextView) row.findViewById(R.id.chatting_content_tv)).getText().toString());
        }
        assertEquals(List.of("Hello team", "Lunch at noon?"), texts);
        assertEquals("Lunch at noon?", ((MessageContent.TextContent) group.latestMessage().messageContent()).text());
        assertEquals("Hi Bob", ((MessageContent.TextContent) single.latestMessage().messageContent()).text());
        StartHarness.screenshot(chat, "im-group-chat");
    }

    /** Taps the session row of that title and opens the chat screen the tap starts. */
    private static Activity open(IMActivity host, ListView sessions, String title) {
        int row = 0;
        while (!title.equals(sessions.getAdapter().getItem(row))) {
            row++;
        }
        sessions.performItemClick(sessions.getAdapter().getView(row, null, sessions), row, row);
        Intent open = shadowOf(host).getNextStartedActivity();
        assertNotNull(open.getComponent());
        assertNotNull(host.getPackageManager().resolveActivity(open, 0));
        Class<? extends Activity> screen = open.getComponent().getClassName().equals(GroupChatActivity.class.getName())
                ? GroupChatActivity.class : SingleChatActivity.class;
        return Robolectric.buildActivity(screen, open).setup().get();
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

    /** Types the text in the chat screen's input bar and taps send. */
    private static void send(Activity chat, String text) {
        FragmentActivity screen = (FragmentActivity) chat;
        ChatMessageTransmitter input = (ChatMessageTransmitter) screen.getSupportFragmentManager()
                .findFragmentById(R.id.chat_transmitter);
        EditText content = input.getView().findViewById(R.id.chat_content);
        content.setText(text);
        input.getView().findViewById(R.id.send_text_layout).performClick();
        StartHarness.settle();
    }
}
