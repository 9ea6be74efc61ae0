package com.alibaba.alimei.sdk.displayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.alimei.sdk.model.MailSnippetModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The mail list shows a conversation through its firstMail, which mirrors the newest item. When
 * that item changes without a newer time (the user replies to it, so it is marked replied),
 * DefaultMailLoader hands the changed mail to addConversationItem, and the summary must follow.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class)
public class MailConversationObjectTest {

    private static MailSnippetModel mail(long id, String serverId, long timeStamp) {
        MailSnippetModel mail = new MailSnippetModel(id);
        mail.serverId = serverId;
        mail.conversationId = "conv1";
        mail.subject = "Lunch";
        mail.timeStamp = timeStamp;
        mail.isRead = true;
        return mail;
    }

    @Test
    public void repliedNewestMailMarksTheConversationReplied() {
        MailConversationObject conversation = MailConversationObject.create("conv1", mail(1, "s1", 100L));
        conversation.addConversationItem(mail(2, "s2", 200L));
        assertEquals("s2", conversation.firstMail.serverId);

        // the same mail, same time, now replied to
        MailSnippetModel replied = mail(2, "s2", 200L);
        replied.hasBeenRepliedTo = true;
        conversation.addConversationItem(replied);

        assertTrue("the list row of the conversation shows it replied",
                conversation.firstMail.hasBeenRepliedTo);
        assertEquals(2, conversation.firstMail.itemCount);
    }
}
