/*
 * Stores each account's mail search history in a local database table and notifies listeners of
 * every write. Each write builds a MailSearchHistoryGroupModel for the account and fills its add,
 * change or delete list with models that convertToModel makes from stored rows. The model is
 * posted through FrameworkDatasourceCenter only when it holds something. Rows are matched on
 * account key, type and search key, so saving the same search again refreshes the existing row
 * instead of adding a second one.
 */
package app.search2;

import androidx.annotation.Nullable;

import com.alibaba.alimei.framework.datasource.BaseDatasource;
import com.alibaba.alimei.framework.datasource.FrameworkDatasourceCenter;
import com.alibaba.alimei.orm.query.Delete;
import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.orm.query.Update;
import com.alibaba.alimei.ui.library.search.db.MailSearchHistory;
import com.alibaba.alimei.ui.library.search.mode.MailSearchHistoryGroupModel;
import com.alibaba.alimei.ui.library.search.mode.MailSearchHistoryModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Every query, update and delete here targets the SearchHistory table in the database that
 * getDatabaseName names.
 */
public class SearchHistoryDbRepository extends BaseDatasource implements SearchHistoryRepository {
    public SearchHistoryDbRepository() {
    }

    @Nullable
    private MailSearchHistoryModel convertToModel(MailSearchHistory mailSearchHistory) {
        if (mailSearchHistory == null) {
            return null;
        } else {
            MailSearchHistoryModel model = new MailSearchHistoryModel();
            model.id = mailSearchHistory.mId;
            model.type = mailSearchHistory.mType;
            model.searchKey = mailSearchHistory.mSearchKey;
            model.accountKey = mailSearchHistory.mAccountKey;
            model.lastVisitTime = mailSearchHistory.mVisitTime;
            model.extend = mailSearchHistory.mExtend;
            return model;
        }
    }

    public void saveHistory(long accountKey, int type, String searchKey, String extend) {
        MailSearchHistoryGroupModel changeModel;
        // Matches on the account, type and search key triple, and is reused after the update to
        // reread the refreshed row.
        Select searchHistorySelect = new Select(MailSearchHistory.class, this.getDatabaseName(), "SearchHistory");
        searchHistorySelect.columnAnd("account_key", accountKey);
        searchHistorySelect.columnAnd("type", type);
        searchHistorySelect.columnAnd("history_key", searchKey);
        boolean isExist = searchHistorySelect.isExist();
        changeModel = new MailSearchHistoryGroupModel(accountKey);
        if (isExist) {
            // Refreshes the visit time and extend of the existing row.
            Update update = new Update(MailSearchHistory.class, this.getDatabaseName(), "SearchHistory");
            update.addUpdateColumn("visit_time", System.currentTimeMillis());
            update.columnAnd("account_key", accountKey);
            update.columnAnd("type", type);
            update.columnAnd("history_key", searchKey);
            update.addUpdateColumn("extend", extend);
            // Only an update count above zero rereads the row and reports it, so an update that
            // touches no row posts nothing.
            if (update.execute() > 0) {
                MailSearchHistory history = (MailSearchHistory) searchHistorySelect.executeSingle();
                changeModel.addToChangeList(this.convertToModel(history));
            }
        } else {
            MailSearchHistory history = new MailSearchHistory();
            history.mAccountKey = accountKey;
            history.mSearchKey = searchKey;
            history.mType = type;
            history.mVisitTime = System.currentTimeMillis();
            history.mExtend = extend;
            // save returns the new row id, which is copied into the row so the posted model
            // carries it; an id of zero or less counts as a failed insert and is not reported.
            long searchHistoryId = history.save();
            history.mId = searchHistoryId;
            if (searchHistoryId > 0L) {
                changeModel.addToAddList(this.convertToModel(history));
            }
        }

        // Empty when the update touched no row or the insert failed, and then no event is posted.
        if (!changeModel.isEmpty()) {
            FrameworkDatasourceCenter.getInstance().postContentChanged(MailSearchHistoryGroupModel.class, changeModel);
        }
    }

    @Nullable
    public List<MailSearchHistoryModel> queryHistory(long accountKey) {
        Select searchHistorySelect = new Select(MailSearchHistory.class, this.getDatabaseName(), "SearchHistory");
        searchHistorySelect.columnAnd("account_key", accountKey);
        // Returns at most 20 rows, most recently visited first.
        searchHistorySelect.orderBy("visit_time DESC");
        searchHistorySelect.limit(20);
        List<MailSearchHistory> history = searchHistorySelect.execute();
        // When there are no rows the result is null rather than an empty list, so callers must
        // check for null.
        if (history != null && !history.isEmpty()) {
            ArrayList<MailSearchHistoryModel> modelList = new ArrayList<>(history.size());

            for (MailSearchHistory mailSearchHistory : history) {
                MailSearchHistoryModel model = this.convertToModel(mailSearchHistory);
                if (model != null) {
                    modelList.add(model);
                }
            }

            return modelList;
        } else {
            return null;
        }
    }

    /**
     * A negative type drops the type filter, so every history row of the account is removed;
     * clearHistory relies on this.
     */
    public void deleteHistory(long accountKey, int type) {
        Select searchHistorySelect = new Select(MailSearchHistory.class, this.getDatabaseName(), "SearchHistory");
        searchHistorySelect.columnAnd("account_key", accountKey);
        if (type >= 0) {
            searchHistorySelect.columnAnd("type", type);
        }

        // Rows are read before the delete so the posted event can carry models of what was
        // removed; with no rows nothing is deleted or posted.
        List<MailSearchHistory> list = searchHistorySelect.execute();
        if (list != null && !list.isEmpty()) {
            MailSearchHistoryGroupModel changeModel = new MailSearchHistoryGroupModel(accountKey);

            for (MailSearchHistory mailSearchHistory : list) {
                changeModel.addToDeleteList(this.convertToModel(mailSearchHistory));
            }

            // Repeats the select's filters so that it removes the same set of rows that were
            // listed.
            Delete delete = new Delete(MailSearchHistory.class, this.getDatabaseName(), "SearchHistory");
            delete.columnAnd("account_key", accountKey);
            if (type >= 0) {
                delete.columnAnd("type", type);
            }

            delete.execute();
            if (!changeModel.isEmpty()) {
                FrameworkDatasourceCenter.getInstance().postContentChanged(MailSearchHistoryGroupModel.class, changeModel);
            }
        }

    }

    public void clearHistory(long accountKey) {
        // -1 is negative, so deleteHistory matches every type for this account.
        this.deleteHistory(accountKey, -1);
    }

    /**
     * Protected, so a subclass can send all reads and writes to another database file.
     */
    protected String getDatabaseName() {
        return "mailsearchhistory.db";
    }
}
