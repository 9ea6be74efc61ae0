/*
 * Orders mail snippets for display: unread before read, then newer timeStamp before older, then
 * higher id before lower. It returns 0 only when all three match, and instance is a shared copy
 * that holds no state.
 */
package com.alibaba.alimei.sdk.displayer.comparator;

import com.alibaba.alimei.sdk.model.MailSnippetModel;

import java.util.Comparator;

public class TodayMailComparator implements Comparator<MailSnippetModel> {

    public static final TodayMailComparator instance = new TodayMailComparator();

    @Override
    public int compare(MailSnippetModel first, MailSnippetModel second) {
        if (!first.isRead && second.isRead) {
            return -1;
        }

        if (first.isRead && !second.isRead) {
            return 1;
        }

        // For example, with two unread snippets stamped 200 and 100, the 200 one returns -1 and
        // sorts first.
        if (first.timeStamp > second.timeStamp) {
            return -1;
        }

        if (first.timeStamp < second.timeStamp) {
            return 1;
        }

        if (first.getId() > second.getId()) {
            return -1;
        }
        if (first.getId() < second.getId()) {
            return 1;
        }

        return 0;
    }

}
