/*
 * Sorts search history models by lastVisitTime, newest first, with null models after all others.
 */
package app.search;

import com.alibaba.alimei.ui.library.search.mode.MailSearchHistoryModel;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.util.Comparator;

/**
 * 按最近访问时间倒序排列，null 排在最后
 */
public class SearchHistoryComparator implements Comparator<MailSearchHistoryModel> {

    private static transient IpChange $ipChange;

    public static final SearchHistoryComparator INSTANCE = new SearchHistoryComparator();

    @Override
    public int compare(MailSearchHistoryModel model1, MailSearchHistoryModel model2) {

        IpChange ipChange = $ipChange;

        if (AndroidInstantRuntime.support(ipChange, "-779184108")) {
            return (Integer) ipChange.ipc$dispatch("-779184108", new Object[]{this, model1,
                    model2});
        }

        // Checked first, so two null models also compare as 1 rather than 0.
        if (model1 == null) {
            return 1;
        }

        if (model2 == null) {
            return -1;
        }

        // Descending order: times 200 and 100 give -1, so the entry with 200 sorts first; equal
        // times give 0.
        if (model1.lastVisitTime > model2.lastVisitTime) {
            return -1;
        } else if (model1.lastVisitTime < model2.lastVisitTime) {
            return 1;
        }

        return 0;
    }
}
