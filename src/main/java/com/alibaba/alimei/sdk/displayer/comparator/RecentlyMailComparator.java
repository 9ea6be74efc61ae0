/*
 * Orders mail snippets by lastReadTimeStamp, most recently read first. Equal read times compare as
 * 0. The constructor is private, so callers share the single instance.
 */
package com.alibaba.alimei.sdk.displayer.comparator;

import com.alibaba.alimei.sdk.model.MailSnippetModel;

import java.util.Comparator;

public class RecentlyMailComparator implements Comparator<MailSnippetModel> {

    public static RecentlyMailComparator instance = new RecentlyMailComparator();

    @Override
    public int compare(MailSnippetModel preModel, MailSnippetModel nextModel) {
        long preTimeStamp = preModel.lastReadTimeStamp;
        long nextTimeStamp = nextModel.lastReadTimeStamp;

        if (preTimeStamp > nextTimeStamp) {
            return -1;
        } else if (preTimeStamp < nextTimeStamp) {
            return 1;
        }

        return 0;
    }

    private RecentlyMailComparator() {
    }
}
