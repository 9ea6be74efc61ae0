package com.alibaba.alimei.big.task.upload;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.alimei.big.AlimeiBig;
import com.alibaba.alimei.big.db.datasource.DatasourceCenter;
import com.alibaba.alimei.big.db.datasource.TodoDatasource;
import com.alibaba.alimei.big.db.entry.TodoEntry;
import app.event.EventBus;
import app.event.EventMessage;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.framework.utils.SDKLogger;
import com.alibaba.alimei.orm.query.Delete;
import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.orm.query.Update;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.v2.data.Todo;
import com.alibaba.alimei.restfulapi.v2.data.TodoMember;
import com.alibaba.alimei.restfulapi.v2.response.TodoUpdateResult;
import com.alibaba.alimei.restfulapi.v2.response.TodoUpdateResults;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateTodoTask extends AbsTask {

    public static final String TAG = "UpdateTodoTask";

    private String mAccountName;
    private long mAccountId;
    private String mSpaceId;

    /**
     * Written by the callbacks and checked only after the loop. A later failure replaces an
     * earlier one, and nothing in this class clears it.
     */
    private AlimeiSdkException throwable = null;

    public UpdateTodoTask(String accountName, long accountId, String spaceId) {
        this.mAccountName = accountName;
        this.mAccountId = accountId;
        this.mSpaceId = spaceId;
    }

    /**
     * Returns true whatever happens; the outcome travels only in the event posted at the end.
     */
    @Override
    protected boolean execute() {
        updateTodo();
        return true;
    }

    private void updateTodo() {
        // One message instance serves for the start post, for changes made inside callbacks, and
        // for the final post.
        EventMessage eventMessage = new EventMessage("big_UpdateV2Todo", mAccountName, 0);
        EventBus eventCenter = AlimeiBig.getEventCenter();
        eventCenter.postEvent(eventMessage);

        final TodoDatasource datasouce = DatasourceCenter.getTodoDatasource();

        Select selectItem = new Select(TodoEntry.class, "almbig.db", "_todo");
        selectItem.where("localStatus > 0 and spaceId == ? and accountId == ?", mSpaceId, mAccountId);
        List<TodoEntry> todoEntries = selectItem.execute();
        // Null posts status 1 with param1 0 and sends no requests. An empty list reaches the same
        // outcome through an empty loop.
        if(todoEntries == null) {
            SDKLogger.e("没有要上行的Todo数据");
            eventMessage.status = 1;
            eventMessage.param1 = 0;
            eventCenter.postEvent(eventMessage);
            return;
        }
        for (final TodoEntry entry : todoEntries) {
            Todo todo = new Todo();
            todo.id = entry.todoId;
            todo.linkId = entry.linkId;
            todo.categoryId = entry.categoryId;
            todo.subject = entry.subject;
            todo.status = entry.status;
            todo.creator = buildTodoMember(entry.creator);
            todo.modifier = buildTodoMember(entry.modifier);
            todo.assigner= buildTodoMember(entry.assinger);
            todo.assignee = buildTodoMemberArray(entry.assingee);
            todo.deadline = entry.deadLine;
            todo.localStatus = entry.localStatus;


            if(entry.localStatus == 1 || entry.localStatus== 3) {
                // Todos in a category not yet synced to the server are skipped
                if(todo.categoryId.contains("tempId:")) {
                    SDKLogger.e("没有服务器对应的CategoryId的todo todoId = "+todo.id+" ，不进行修改或新增上行操作");
                    continue;
                }
                todo.setAction(1);
            } else if(entry.localStatus == 2) {
                todo.setAction(3);
                // Todos never synced to the server are only removed locally
                if(todo.id.contains("tempId:")) {
                    SDKLogger.e("没有同步到服务器的临时todo todoId = "+todo.id+" ，不进行删除上行操作");
                    Delete itemDelete = new Delete(TodoEntry.class, "almbig.db", "_todo");
                    itemDelete.where("todoId=?", todo.id);
                    if(itemDelete.execute()>0) {
                        SDKLogger.e("删除本地临时todo todoId = "+todo.id+" 成功");
                    } else {
                        SDKLogger.e("删除本地临时todo todoId = "+todo.id+" 失败");
                    }
                    continue;
                }
            }

            AlimeiResfulApi.getTodoService(mAccountName, false)
                    .updateTodo(entry.spaceId, todo, new RpcCallback<TodoUpdateResults>() {
                @Override
                public void onSuccess(TodoUpdateResults result) {
                    if (result != null) {
                        final TodoUpdateResult todoUpdateResult = result.getItems().get(0);
                        // Only a non-empty error code equal to this value leads to a
                        // ServiceException carrying the parsed code and to notify = 1 on the row.
                        // Every other reply goes to handleUpdateTodoResult.
                        if(!TextUtils.isEmpty(todoUpdateResult.getErrorCode()) && todoUpdateResult.getErrorCode().equals("14023002")) {
                            SDKLogger.e("上行todo超过最大数量");
                            ServiceException serviceException = new ServiceException(Integer.valueOf(todoUpdateResult.getErrorCode()), "任务超过最大数量,无法进行同步");
                            throwable = AlimeiSdkException.buildSdkException(serviceException);

                            // param1 takes the notify value loaded with the row, before the update
                            // below writes 1. The status 2 branch at the end leaves param1
                            // unchanged.
                            eventMessage.param1 = entry.notify;
                            Update itemUpdate = new Update(TodoEntry.class, "almbig.db", "_todo");
                            itemUpdate.where("todoId=?", entry.todoId);
                            itemUpdate.addUpdateColumn("notify", 1);
                            itemUpdate.execute();
                        } else {
                            datasouce.handleUpdateTodoResult(mAccountId, result);
                        }
                    }
                }

                @Override
                public void onPostExecute(TodoUpdateResults results) {

                }

                @Override
                public void onServiceException(ServiceException e) {
                    SDKLogger.i("sync user space error--->>", e);
                    throwable = AlimeiSdkException.buildSdkException(e);
                }

                @Override
                public void onNetworkException(NetworkException e) {
                    SDKLogger.i("sync user space error--->>", e);
                    throwable = AlimeiSdkException.buildSdkException(e);
                }
            });
        }

        if (this.throwable != null) {
            eventMessage.status = 2;
            eventMessage.exception = throwable;
            eventCenter.postEvent(eventMessage);
        } else {
            Log.d("Todo", "post status finish");
            eventMessage.status = 1;
            eventMessage.param1 = todoEntries.size();
            eventCenter.postEvent(eventMessage);
        }
    }

    /**
     * Null or empty input yields a member with both fields unset. A JSON error is printed and the
     * member is returned with whatever was read before the error.
     */
    private TodoMember buildTodoMember(String creator) {
        TodoMember member = new TodoMember();
        if(!TextUtils.isEmpty(creator)) {
            try {
                JSONObject jsonObject = new JSONObject(creator);
                member.aliasEmail = jsonObject.getString("aliasEmail");
                member.displayName = jsonObject.getString("displayName");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return member;
    }

    /**
     * Builds a list with one member per array element. A JSON error stops parsing but keeps the
     * members already added. For example, an array whose second element lacks displayName returns
     * a list holding only the first member. Null or empty input returns an empty list.
     */
    private List<TodoMember>  buildTodoMemberArray(String assinge) {
        final List<TodoMember> members = new ArrayList<>();
        if(!TextUtils.isEmpty(assinge)) {
            try {
                JSONArray jsonArray = new JSONArray(assinge);
                for(int i=0;i<jsonArray.length();i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    TodoMember member = new TodoMember();
                    member.aliasEmail = jsonObject.getString("aliasEmail");
                    member.displayName = jsonObject.getString("displayName");
                    members.add(member);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return members;
    }
}
