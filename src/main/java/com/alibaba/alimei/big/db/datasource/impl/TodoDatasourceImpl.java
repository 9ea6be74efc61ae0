package com.alibaba.alimei.big.db.datasource.impl;

import app.log4.Logger2;

import com.alibaba.alimei.big.db.datasource.TodoDatasource;
import com.alibaba.alimei.big.db.entry.TodoEntry;
import com.alibaba.alimei.big.model.TodoModel;
import com.alibaba.alimei.framework.datasource.BaseDatasource;
import com.alibaba.alimei.orm.query.Delete;
import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.orm.query.Update;
import com.alibaba.alimei.restfulapi.v2.data.Todo;
import com.alibaba.alimei.restfulapi.v2.data.TodoMember;
import com.alibaba.alimei.restfulapi.v2.response.SyncTodoResult;
import com.alibaba.alimei.restfulapi.v2.response.TodoUpdateResult;
import com.alibaba.alimei.restfulapi.v2.response.TodoUpdateResults;

import java.util.ArrayList;
import java.util.List;

public class TodoDatasourceImpl extends BaseDatasource implements TodoDatasource {

    public static final String TAG = "TodoDatasourceImpl";

    public static TodoEntry buildTodoEntry(long accountId, String synckey, String spaceId, Todo todo) {
        TodoEntry entry = new TodoEntry();

        entry.accountId = accountId;
        entry.syncKey = synckey;
        entry.todoId = todo.id;
        entry.categoryId = todo.getCategoryId();
        entry.linkId = todo.linkId;
        entry.subject = todo.subject;
        entry.creator = todo.creator.toString();
        entry.modifier = todo.modifier.toString();
        entry.createTime = todo.createTime;
        entry.modifiedTime = todo.modifiedTime;

        List<TodoMember> assignee = todo.assignee;

        if (assignee != null && assignee.size() > 0) {
            entry.assingee = todo.assignee.toString();
        }

        TodoMember assigner = todo.assigner;

        if (assigner != null) {
            entry.assinger = assigner.toString();
        }

        entry.status = todo.status;
        entry.deadLine = todo.deadline;
        entry.spaceId = spaceId;
        return entry;
    }

    /**
     * build TodoModel
     *
     * @param entry
     * @return
     */
    public TodoModel buildTodoModel(TodoEntry entry) {
        TodoModel todoModel = new TodoModel();
        todoModel.type = 1;
        todoModel.accountId = entry.accountId;
        todoModel.todoId = entry.todoId;
        todoModel.categoryId = entry.categoryId;
        todoModel.linkId = entry.linkId;

        todoModel.deadline = entry.deadLine;

        todoModel.status = entry.status;
        todoModel.subject = entry.subject;
        todoModel.creator = entry.creator;
        todoModel.modifier = entry.modifier;
        todoModel.createTime = entry.createTime;
        todoModel.modifiedTime = entry.modifiedTime;
        todoModel.assigner = entry.assinger;
        todoModel.assignee = entry.assingee;
        return todoModel;
    }

    @Override
    protected String getDatabaseName() {
        return "almbig.db";
    }

    /**
     * 清空本地的所有todo
     *
     * @param accountId
     * @param spaceId
     * @return
     */
    @Override
    public Integer emptyTable(long accountId, String spaceId) {
        Delete delete = new Delete(TodoEntry.class);
        delete.columnAnd("accountId", accountId);
        delete.columnAnd("spaceId", spaceId);
        return delete.execute();
    }


    /**
     * 处理同步下来的Todo
     *
     * @param accountId
     * @param spaceId
     * @param todoResult
     */
    @Override
    public void handleSyncTodoResult(long accountId, String spaceId, SyncTodoResult todoResult) {
        // A null result or a null item list means there is nothing to apply.
        if (todoResult == null || todoResult.getItems() == null) {
            return;
        }

        List<Todo> items = todoResult.getItems();
        Select todoSelect = new Select(TodoEntry.class);
        Delete todoDelete = new Delete(TodoEntry.class);

        for (Todo todo : items) {
            todoSelect.resetSelect();
            todoSelect.columnAnd("accountId", accountId);
            todoSelect.columnAnd("linkId", todo.getLinkId());

            TodoEntry result = (TodoEntry) todoSelect.executeSingle();

            int action = todo.getAction();

            // Action 0 is treated as 1, an upsert. Values other than 0, 1, 3 and 9 match no branch
            // and are dropped.
            if (action == 0) action = 1;

            if (action == 3) {
                if (result != null) {
                    Logger2.info("找到要删除的Todo = " + todo.toString());
                    todoDelete.resetDelete();
                    // The delete matches on linkId within this account.
                    todoDelete.columnAnd("accountId", accountId);
                    todoDelete.columnAnd("linkId", todo.linkId);
                    todoDelete.execute();
                }
            } else if (action == 9) {
                // action 9 is ignored
            } else if (action == 1) {
                if (result != null) {
                    Logger2.info("找到要更新的Todo = " + todo.toString());
                    // Passing the long accountId selects the private overload, so the update is
                    // limited to this account. localStatus is left as it was.
                    updateTodoEntry(accountId, todo);
                } else {
                    Logger2.info("找到要新增的Todo = " + todo.toString());
                    TodoEntry entry = buildTodoEntry(accountId, todoResult.getSyncKey(), spaceId, todo);
                    entry.id = entry.save();
                }
            }
        }
    }

    /**
     * 上行结果统一处理
     *
     * @param accountId
     * @param results
     */
    @Override
    public void handleUpdateTodoResult(long accountId, TodoUpdateResults results) {
        Todo oldTodo = results.getOldTodo();

        if (oldTodo == null) {
            return;
        }

        List<TodoUpdateResult> items = results.getItems();

        for (int i = 0; i < items.size(); i++) {
            TodoUpdateResult value = items.get(i);

            //删除成功，或者服务器无此数据，直接删除本地的todo
            if (oldTodo.getAction() == 3) {
                // Action 3 is handled as a delete. Success or error "14023000" removes the rows
                // with the old linkId, matching only on linkId. Any other failure keeps the row
                // and its pending mark.
                if (value.isSuccess() || (!value.isSuccess() && value.getErrorCode().equals("14023000"))) {
                    Delete delete = new Delete(TodoEntry.class, "almbig.db", "_todo");
                    delete.where("linkId=?", new Object[]{oldTodo.linkId});
                    delete.execute();
                    if (!value.isSuccess() && value.getErrorCode().equals("14023000")) {
                        Logger2.info("上行操作，服务器找不到对应的Id");
                    } else {
                        Logger2.info("上行操作，找到要删除的Todo = " + oldTodo.toString());
                    }
                }
            } else if (value.isSuccess()) {
                // The server copy is always taken from the first item, even when the loop is on a
                // later one.
                Todo todo = results.getItems().get(0).getValue();

                Update update = new Update(TodoEntry.class, "almbig.db", "_todo");
                update.addUpdateColumn("localStatus", 0);
                update.addUpdateColumn("todoId", todo.id);
                update.addUpdateColumn("linkId", todo.linkId);
                //我们要更新的是oldTodo的条目，而todoId是会变的
                update.where("todoId=?", new Object[]{oldTodo.id});
                update.execute();

                Logger2.info("上行操作，找到要更新的Todo = " + oldTodo.toString());
            }
        }
    }


    @Override
    public List<TodoModel> queryAllTodo(long accountId, String spaceId) {
        Select todoSelect = new Select(TodoEntry.class);
        todoSelect.columnAnd("accountId", accountId);
        todoSelect.where("spaceId=?", new Object[]{spaceId});
        todoSelect.orderBy("createTime ASC");

        List<TodoModel> set = new ArrayList<TodoModel>();

        List<TodoEntry> todoEntries = todoSelect.execute();
        if (todoEntries != null) {
            for (TodoEntry todo : todoEntries) {
                set.add(buildTodoModel(todo));
            }
        }
        return set;
    }

    @Override
    public List<TodoModel> queryTodoByCategoryId(long accountId, String categoryId, String spaceId, int status) {
        Select todoSelect = new Select(TodoEntry.class);
        todoSelect.columnAnd("accountId", accountId);
        todoSelect.columnAnd("categoryId", categoryId);

        if (status != -1) todoSelect.columnAnd("status", status);

        todoSelect.where("spaceId=?", new Object[]{spaceId});

        //所有类型都不是待删除的todo
        todoSelect.where("localStatus <> 2");
        todoSelect.orderBy("createTime ASC");

        List<TodoModel> set = new ArrayList<TodoModel>();

        List<TodoEntry> todoEntries = todoSelect.execute();
        if (todoEntries != null) {
            for (TodoEntry todo : todoEntries) {
                set.add(buildTodoModel(todo));
            }
        }
        return set;
    }

    /**
     * 更新todo的本地状态
     * localStatus = 1 要更新，2 要删除，3 待新建的
     *
     * @param models
     */
    @Override
    public int updateTodo(List<TodoModel> models) {
        for (int i = 0; i < models.size(); i++) {
            TodoModel model = models.get(i);

            new Select(TodoEntry.class);
            if (model.local_status == 1) {
                // The deadline goes to the column named "deatLine", the same column
                // updateTodoEntry writes.
                Update update = new Update(TodoEntry.class, "almbig.db", "_todo");
                update.addUpdateColumn("subject", model.subject);
                update.addUpdateColumn("status", model.status);
                update.addUpdateColumn("assignee", model.assignee);
                update.addUpdateColumn("assigner", model.assigner);
                update.addUpdateColumn("deatLine", model.deadline);
                update.addUpdateColumn("localStatus", model.local_status);

                update.where("todoId=?", new Object[]{model.todoId});

                update.execute();
            } else if (model.local_status == 2) {
                Update update = new Update(TodoEntry.class, "almbig.db", "_todo");
                update.addUpdateColumn("localStatus", model.local_status);

                update.where("todoId=?", new Object[]{model.todoId});

                update.execute();
            } else if (model.local_status == 3) {
                TodoEntry entry = new TodoEntry();
                entry.todoId = model.todoId;
                entry.linkId = model.linkId;
                entry.accountId = model.accountId;
                entry.syncKey = model.syncKey;
                entry.categoryId = model.categoryId;
                entry.subject = model.subject;
                entry.creator = model.creator;
                entry.modifier = model.modifier;
                entry.createTime = model.createTime;
                entry.modifiedTime = model.modifiedTime;
                entry.assingee = model.assignee;
                entry.assinger = model.assigner;
                entry.status = model.status;
                entry.deadLine = model.deadline;
                entry.localStatus = model.local_status;
                entry.spaceId = model.spaceId;
                entry.save();

            }
        }
        return 0;
    }

    /**
     * 更新一个Todo
     *
     * @param todo
     */
    public void updateTodoEntry(Todo todo) {
        // With a null accountId the private overload matches on linkId alone, across every
        // account.
        updateTodoEntry(null, todo);
    }

    private void updateTodoEntry(Long accountId, Todo todo) {
        Update update = new Update(TodoEntry.class);

        update.resetUpdate();

        if (accountId != null) {
            update.columnAnd("accountId", accountId);
        }
        update.columnAnd("linkId", todo.linkId);

        update.addUpdateColumn("todoId", todo.id);
        update.addUpdateColumn("categoryId", todo.categoryId);

        // 截止时间为"0"时按空保存
        if (todo.deadline.equals("0")) {
            todo.deadline = "";
        }

        update.addUpdateColumn("deatLine", todo.deadline);
        update.addUpdateColumn("status", todo.status);

        update.addUpdateColumn("subject", todo.subject);
        update.addUpdateColumn("creator", todo.creator);
        update.addUpdateColumn("modifier", todo.modifier);
        update.addUpdateColumn("createTime", todo.createTime);
        update.addUpdateColumn("modifiedTime", todo.modifiedTime);
        // localStatus is not written, so a row with a pending local edit keeps its mark after this
        // server update.
        update.addUpdateColumn("assignee", todo.assignee);
        update.addUpdateColumn("assigner", todo.assigner);

        update.execute();
    }

}
