package mail.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.alimei.orm.AlimeiOrm;
import com.alibaba.alimei.sdk.db.mail.MailConfigure;
import com.alibaba.alimei.sdk.db.mail.entry.Message;
import com.alibaba.alimei.sdk.model.MailContactSearchResultModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The mail search's subject tab pages the local matches 80 at a time: its load-more asks for the page after the
 * mails it lists by passing their count, so the next page holds the matches that follow them; the
 * attachment and contact tabs page by offset too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = testhost.HostApplication.class)
public class SearchPagingTest {

    private static final long ACCOUNT = 1L;

    @Test
    public void loadMoreListsTheMatchesAfterTheListedOnes() {
        AlimeiOrm.initialize(RuntimeEnvironment.getApplication(), MailConfigure.getDatabaseConfigs());
        for (int i = 0; i < 85; i++) {
            Message message = new Message();
            message.mAccountKey = ACCOUNT;
            message.mServerId = "m" + i;
            message.mSubject = "Lunch " + i;
            message.mTimeStamp = 1_000_000L - i;
            message.mFlagAttachment = true;
            message.mFrom = "{\"address\":\"cook" + i + "@example.com\",\"alias\":\"Lunch " + i + "\"}";
            message.save();
        }
        MessageDatasource mails = new MessageDatasource();

        // subject search (type 2), 80 a page, as CMailSubjectSearchFragment asks through searchLocalMailByPage
        List<MailSnippetModel> first = mails.searchMailsByPage(ACCOUNT, "Lunch", 2, 80, 0);
        assertEquals(80, first.size());
        List<MailSnippetModel> more = mails.searchMailsByPage(ACCOUNT, "Lunch", 2, 80, first.size());
        assertEquals(5, more.size());
        Set<String> listed = new HashSet<>();
        for (MailSnippetModel mail : first) {
            listed.add(mail.serverId);
        }
        for (MailSnippetModel mail : more) {
            assertTrue(mail.serverId + " listed twice", listed.add(mail.serverId));
        }
        assertEquals("Lunch 84", more.get(4).subject);

        // the attachment tab's load-more passes the count of the mails it lists the same way
        assertEquals(5, mails.searchAttachmentsByPage(ACCOUNT, "Lunch", 80, 80).size());
        // the contact tab passes back the offset that its last page reported
        int from = MailContactSearchResultModel.SearchType.From;
        MailContactSearchResultModel senders = mails.searchContactsByPage(ACCOUNT, "Lunch", from, 0, 80);
        assertEquals(80, senders.searchModelList.size());
        assertEquals(5, mails.searchContactsByPage(ACCOUNT, "Lunch", from, (int) senders.offset, 80).searchModelList.size());
    }
}
