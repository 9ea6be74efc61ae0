/*
 * Declares saving, querying, per-type deletion and whole-account clearing of mail search history,
 * all keyed by account; queryHistory may return null.
 */
package app.search2;

import androidx.annotation.Nullable;

import com.alibaba.alimei.ui.library.search.mode.MailSearchHistoryModel;

import java.util.List;

public interface SearchHistoryRepository {
    void saveHistory(long accountKey, int type, String searchKey, String extend);

    @Nullable
    List<MailSearchHistoryModel> queryHistory(long accountKey);

    void deleteHistory(long accountKey, int type);

    void clearHistory(long accountKey);
}
