package com.alibaba.alimei.big.db.datasource.impl;

import android.text.TextUtils;

import app.log4.Logger2;

import com.alibaba.alimei.big.db.datasource.TodoCategoryDatasource;
import com.alibaba.alimei.big.db.entry.TodoCategoryEntry;
import com.alibaba.alimei.big.db.entry.TodoEntry;
import com.alibaba.alimei.big.model.TodoModel;
import com.alibaba.alimei.framework.datasource.BaseDatasource;
import com.alibaba.alimei.orm.query.Delete;
import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.orm.query.Update;
import com.alibaba.alimei.restfulapi.v2.data.TodoCategory;
import com.alibaba.alimei.restfulapi.v2.response.SyncTodoCategoryResult;
import com.alibaba.alimei.restfulapi.v2.response.TodoCategoryUpdateResult;
import com.alibaba.alimei.restfulapi.v2.response.TodoCategoryUpdateResults;

import java.util.ArrayList;
import java.util.List;

/**
 * TodoCategory 数据库操作 class
 */
public class TodoCategoryDatasourceImpl extends BaseDatasource implements TodoCategoryDatasource {

    public static final String TAG = "TodoCategoryDatasourceImpl";

    /**
     * 构建DO
     *
     * @param accountId
     * @param synckey
     * @param spaceId
     * @param category
     * @return
     */
    public static TodoCategoryEntry buildTodoCategoryEntry(long accountId, String synckey, String spaceId, TodoCategory category) {

        // Builds an unsaved entry from a server category. creator and modifier must be non-null,
        // since their toString() is what gets stored. localStatus is not set here.
        TodoCategoryEntry entry = new TodoCategoryEntry();
        entry.accountId = accountId;
        entry.categoryId = category.getId();
        entry.syncKey = synckey;
        entry.name = category.getName();
        entry.creator = category.creator.toString();
        entry.modifier = category.modifier.toString();
        entry.createTime = category.createTime;
        entry.modifiedTime = category.modifiedTime;
        entry.spaceId = spaceId;
        return entry;
    }

    /**
     * build TodoModel
     * @param entry
     * @return
     */
    public TodoModel buildTodoCategoryModel(TodoCategoryEntry entry) {
        TodoModel todoModel = new TodoModel();
        todoModel.type = 0;
        todoModel.accountId = entry.accountId;
        todoModel.categoryId = entry.categoryId;
        todoModel.name = entry.name;
        todoModel.creator = entry.creator;
        todoModel.modifier = entry.modifier;
        todoModel.createTime = entry.createTime;
        todoModel.modifiedTime = entry.modifiedTime;
        todoModel.spaceId = entry.spaceId;
        return todoModel;
    }

    @Override
    protected String getDatabaseName() {
        // This is the same name the explicit Update constructors below pass as "almbig.db".
        return "almbig.db";
    }


    /**
     * 清空本地的所有todoCategory
     *
     * @param accountId
     * @param spaceId
     * @return
     */
    @Override
    public Integer emptyTable(long accountId, String spaceId) {
        // Removes every category row for this account and space, whatever its localStatus, and
        // returns whatever Delete.execute() returns.
        Delete delete = new Delete(TodoCategoryEntry.class);

        delete.columnAnd("spaceId", spaceId);
        delete.columnAnd("accountId", accountId);

        return delete.execute();
    }

    /**
     * 处理同步下来的TodoCategory
     *
     * @param accountId
     * @param synckey
     * @param spaceId
     * @param result
     */
    @Override
    public void handleSyncTodoCategoryResult(long accountId, String synckey, String spaceId, SyncTodoCategoryResult result) {
        // A null result or a null item list means there is nothing to apply.
        if (result == null || result.getItems() == null) {
            return;
        }

        List<TodoCategory> items = result.getItems();
        // One Select and one Delete serve the whole loop and are reset before each use, so
        // conditions from one item never carry into the next.
        Select todoCategorySelect = new Select(TodoCategoryEntry.class);
        Delete todoDelete = new Delete(TodoCategoryEntry.class);

        todoCategorySelect.addColumn("accountId");
        todoCategorySelect.addColumn("categoryId");
        todoCategorySelect.addColumn("spaceId");

        for (int i = 0; i < items.size(); i++) {
            TodoCategory todoCategory = items.get(i);

            todoCategorySelect.resetSelect();
            todoCategorySelect.columnAnd("accountId", accountId);
            todoCategorySelect.columnAnd("categoryId", todoCategory.getId());
            todoCategorySelect.columnAnd("spaceId", spaceId);

            // Only whether a row exists matters here. For action 1 it chooses between update and
            // insert; for action 3 it decides whether anything is deleted.
            TodoCategoryEntry result1 = (TodoCategoryEntry) todoCategorySelect.executeSingle();

            int action = todoCategory.getAction();
            // Action 0 is handled like 1, as an upsert. Any action other than 0, 1, 3 or 9 matches
            // no branch and changes nothing.
            if (action == 0) action = 1;
            if (action == 3) {
                if (result1 != null) {
                    Logger2.info("找到要删除的TodoCategory = " + todoCategory.toString());
                    todoDelete.resetDelete();

                    // The delete matches on categoryId, plus spaceId only when it is non-empty;
                    // unlike the lookup above, it has no accountId condition.
                    if (!TextUtils.isEmpty(spaceId)) todoDelete.columnAnd("spaceId", spaceId);
                    todoDelete.columnAnd("categoryId", todoCategory.id);
                    todoDelete.execute();
                }
            } else if (action == 9) {
                // action 9 is ignored
            } else if (action == 1) {
                if (result1 != null) {
                    Logger2.debug("找到要更新的TodoCategory = " + todoCategory.toString());
                    // Overwrites the existing row's server fields but leaves its localStatus as it
                    // was.
                    updateTodoCategoryEntry(todoCategory, spaceId);
                } else {
                    Logger2.info("找到要新增的TodoCategory = " + todoCategory.toString());
                    // The sync key stored comes from result.getSyncKey(), not from the synckey
                    // parameter. The row id returned by save() is kept on the entry.
                    TodoCategoryEntry entry = buildTodoCategoryEntry(accountId, result.getSyncKey(), spaceId, todoCategory);
                    entry.id = entry.save();
                }
            }
        }
    }

    /**
     * 处理上行保存的结果
     *
     * @param accountId
     * @param results
     */
    @Override
    public void handleUpdateTodoCategoryResult(long accountId, TodoCategoryUpdateResults results) {

        // The uploaded category is what locates the local row, so without it the whole response is
        // ignored.
        TodoCategory todoCategory = results.getOldTodoCategory();
        if (todoCategory == null) {
            return;
        }

        List<TodoCategoryUpdateResult> items = results.getItems();

        for (int i = 0; i < items.size(); i++) {
            TodoCategoryUpdateResult value = items.get(i);

            // Action 62 is handled as a delete upload. Every other action is handled as a save,
            // and acts only when the item succeeded.
            if (todoCategory.getAction() == 62) {
                // On success or error "40100" or "14025000" the local row is removed. Other failures
                // leave it in place, except "14025002" below.
                if (value.isSuccess() || (!value.isSuccess() && (value.getErrorCode().equals("40100") || value.getErrorCode().equals("14025000")))) {
                    Delete delete = new Delete(TodoCategoryEntry.class);

                    if (!TextUtils.isEmpty(todoCategory.spaceId)) delete.columnAnd("spaceId", todoCategory.spaceId);
                    delete.columnAnd("categoryId", todoCategory.id);
                    delete.execute();

                    if (!value.isSuccess() && value.getErrorCode().equals("14025000")) {
                        Logger2.info("上行操作，服务器找不到对应的CategoryId");
                    } else {
                        Logger2.info("上行操作，找到要删除的TodoCategory = " + todoCategory.toString());
                    }
                }
                else {
                    if (!value.isSuccess() && value.getErrorCode().equals("14025002")) {
                        Logger2.info("上行操作，todoCategory下面还有Todo,无法删除这个todoCategory, todoCategoryId = " + todoCategory.id);
                        // Setting localStatus back to 0 clears the pending-delete mark (2), so the
                        // category appears again in queryAllTodoCategory, which filters out status
                        // 2.
                        Update update = new Update(TodoCategoryEntry.class);

                        update.addUpdateColumn("localStatus", 0);

                        if (!TextUtils.isEmpty(todoCategory.spaceId)) update.columnAnd("spaceId", todoCategory.spaceId);
                        update.columnAnd("categoryId", todoCategory.id);

                        // A positive return from execute() is logged as success and anything else
                        // as failure; nothing else depends on it.
                        if (update.execute() > 0) {
                            Logger2.debug("重置local_status, todoCategory todoCategoryId = " + todoCategory.id +" 成功");
                        } else {
                            Logger2.debug("重置local_status, todoCategory todoCategoryId = " + todoCategory.id +" 失败");
                        }
                    }
                }
            } else if (value.isSuccess()) {
                // On a successful save the row stops being pending. For action 60 the server id
                // replaces the local one: a row with categoryId "L" whose response carries id "S"
                // ends up as "S". The new id is always read from the first item, whatever the loop
                // index.
                Update update = new Update(TodoCategoryEntry.class, "almbig.db", "_todoCategory");
                update.addUpdateColumn("localStatus", 0);
                if (todoCategory.getAction() == 60) {
                    update.addUpdateColumn("categoryId", results.getItems().get(0).getValue().id);
                }
                if (!TextUtils.isEmpty(todoCategory.spaceId)) update.columnAnd("spaceId", todoCategory.spaceId);
                update.columnAnd("categoryId", todoCategory.id);
                update.execute();


                // 把该分类下的todo指向服务器返回的categoryId
                Update todoUpdate = new Update(TodoEntry.class, "almbig.db", "_todo");
                if (todoCategory.getAction() == 60) {
                    todoUpdate.addUpdateColumn("categoryId", results.getItems().get(0).getValue().id);
                }
                if (!TextUtils.isEmpty(todoCategory.spaceId)) todoUpdate.columnAnd("spaceId", todoCategory.spaceId);
                todoUpdate.columnAnd("categoryId", todoCategory.id);
                todoUpdate.execute();

                Logger2.info("上行操作，找到要更新的TodoCategory = " + todoCategory.toString());
            }
        }
    }

    /**
     * 查询所有todoCategory
     *
     * @param accountId
     * @param spaceId
     * @return
     */
    @Override
    public List<TodoModel> queryAllTodoCategory(long accountId, String spaceId) {
        // Returns the account's categories in this space, except rows with localStatus 2, newest
        // createTime first. spaceId is always bound here, even when empty. With no rows the result
        // is an empty list, never null.
        Select todoCategorySelect = new Select(TodoCategoryEntry.class);
        todoCategorySelect.columnAnd("accountId", accountId);
        todoCategorySelect.where("spaceId=?", new Object[]{spaceId});
        todoCategorySelect.where("localStatus <> 2");
        todoCategorySelect.orderBy("createTime desc");

        List<TodoModel> set = new ArrayList<TodoModel>();
        List<TodoCategoryEntry> todoCategoryEntries = todoCategorySelect.execute();
        if (todoCategoryEntries != null) {
            for (TodoCategoryEntry item : todoCategoryEntries) {
                set.add(buildTodoCategoryModel(item));
            }
        }
        return set;
    }

    /**
     * 更新todoCategory的本地状态
     * localStatus = 1 要更新，2 要删除，3 待新建的
     * @param models
     */
    @Override
    public int updateTodoCategory(List<TodoModel> models) {
        // Each model is applied according to its local_status: 1 writes the new name, 2 only marks
        // the row, and 3 inserts a row carrying status 3. Other values are skipped. The method
        // returns 0 whatever was written.
        for (int i = 0; i < models.size(); i++) {
            TodoModel model = models.get(i);

            if (model.local_status == 1) {
                Update update = new Update(TodoCategoryEntry.class, "almbig.db", "_todoCategory");
                update.addUpdateColumn("name", model.name);
                update.addUpdateColumn("localStatus", model.local_status);

                // Rows are matched by categoryId, plus spaceId when it is non-empty; accountId is
                // not part of the match.
                if (!TextUtils.isEmpty(model.spaceId)) update.columnAnd("spaceId", model.spaceId);
                update.columnAnd("categoryId", model.categoryId);
                update.execute();
            } else if (model.local_status == 2) {
                Update update = new Update(TodoCategoryEntry.class, "almbig.db", "_todoCategory");
                update.addUpdateColumn("localStatus", model.local_status);

                if (!TextUtils.isEmpty(model.spaceId)) update.columnAnd("spaceId", model.spaceId);
                update.columnAnd("categoryId", model.categoryId);
                update.execute();
            } else if (model.local_status == 3) {
                // The caller's categoryId, syncKey, spaceId and timestamps are stored exactly as
                // given in the model.
                TodoCategoryEntry entry = new TodoCategoryEntry();

                entry.accountId = model.accountId;
                entry.syncKey = model.syncKey;
                entry.categoryId = model.categoryId;
                entry.name = model.name;
                entry.creator = model.creator;
                entry.modifier = model.modifier;
                entry.createTime = model.createTime;
                entry.modifiedTime = model.modifiedTime;
                entry.localStatus = model.local_status;
                entry.spaceId = model.spaceId;

                entry.save();

            }
        }
        return 0;
    }

    /**
     * 更新一个TodoCategory
     *
     * @param todoCategory
     * @param spaceId
     */
    public void updateTodoCategoryEntry(TodoCategory todoCategory, String spaceId) {
        // Writes the server's name, creator, modifier and times onto the row with this categoryId
        // (and spaceId when non-empty). categoryId is rewritten with its own value, and
        // localStatus is left untouched.
        Update update = new Update(TodoCategoryEntry.class);

        update.resetUpdate();

        if (!TextUtils.isEmpty(spaceId)) update.columnAnd("spaceId", spaceId);
        update.columnAnd("categoryId", todoCategory.id);
        update.addUpdateColumn("name", todoCategory.name);
        update.addUpdateColumn("categoryId", todoCategory.id);
        update.addUpdateColumn("creator", todoCategory.creator);
        update.addUpdateColumn("modifier", todoCategory.modifier);
        update.addUpdateColumn("createTime", todoCategory.createTime);
        update.addUpdateColumn("modifiedTime", todoCategory.modifiedTime);
        update.execute();
    }
}
