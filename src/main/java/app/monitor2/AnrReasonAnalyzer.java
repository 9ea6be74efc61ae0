package app.monitor2;

import java.util.List;

import app.anr.AnrUtils;

/**
 * Notes the tag changes made on mails, so that an ANR report that follows can name the change
 * that ran before it.
 */
public final class AnrReasonAnalyzer {

    private AnrReasonAnalyzer() {
    }

    public static void recordTagChange(String accountName, List<String> addTags, List<String> removeTags) {
        MailMonitor.reportInfo("AnrReason", "tagChange",
                "account: " + accountName + ", add: " + AnrUtils.toJson(addTags) + ", remove: " + AnrUtils.toJson(removeTags));
    }
}
