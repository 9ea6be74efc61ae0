package com.alibaba.alimei.big.task.upload;

import android.text.TextUtils;
import android.util.Log;

import com.alibaba.alimei.big.AlimeiBig;
import com.alibaba.alimei.big.db.datasource.DatasourceCenter;
import com.alibaba.alimei.big.db.datasource.TodoCategoryDatasource;
import com.alibaba.alimei.big.db.entry.TodoCategoryEntry;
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
import com.alibaba.alimei.restfulapi.v2.data.TodoCategory;
import com.alibaba.alimei.restfulapi.v2.data.TodoMember;
import com.alibaba.alimei.restfulapi.v2.response.TodoCategoryUpdateResult;
import com.alibaba.alimei.restfulapi.v2.response.TodoCategoryUpdateResults;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateTodoCategoryTask extends AbsTask {

    public static final String TAG = "UpdateTodoCategoryTask";

    private String mAccountName;
    private long mAccountId;
    private String mSpaceId;

    /**
     * Set by the RPC callbacks and read once after the loop. Each failure overwrites the one
     * before it, so only the last exception recorded is reported. Nothing in this class resets it
     * to null.
     */
    private AlimeiSdkException throwable = null;

    public UpdateTodoCategoryTask(String accountName, long accountId, String spaceId) {
        this.mAccountName = accountName;
        this.mAccountId = accountId;
        this.mSpaceId = spaceId;
    }

    /**
     * Always returns true. Success or failure is reported only through the posted event.
     */
    @Override
    protected boolean execute() {
        updateTodoCategory();
        return true;
    }

    private void updateTodoCategory() {
        // This one message object is posted first, then changed by the callbacks and the final
        // block, then posted again, so listeners see a single event name for the whole run.
        EventMessage eventMessage = new EventMessage("big_UpdateV2TodoCagegory", mAccountName, 0);
        EventBus eventCenter = AlimeiBig.getEventCenter();
        eventCenter.postEvent(eventMessage);

        final TodoCategoryDatasource datasouce = DatasourceCenter.getTodoCategoryDatasource();

        Select selectItem = new Select(TodoCategoryEntry.class, "almbig.db", "_todoCategory");
        selectItem.where("localStatus > 0 and spaceId == ? and accountId == ?", mSpaceId, mAccountId);
        List<TodoCategoryEntry> categoryEntries = selectItem.execute();
        // A null result posts status 1 with param1 0 and sends no request. An empty list goes
        // through the loop with no iterations and ends the same way.
        if(categoryEntries == null) {
            SDKLogger.e("没有要上行的todoCategory数据");
            eventMessage.status = 1;
            eventMessage.param1 = 0;
            eventCenter.postEvent(eventMessage);
            return;
        }
        for (final TodoCategoryEntry entry : categoryEntries) {
            TodoCategory todoCategory = new TodoCategory();
            todoCategory.id = entry.categoryId;
            todoCategory.name = entry.name;
            todoCategory.creator = buildTodoMember(entry.creator);
            todoCategory.modifier = buildTodoMember(entry.modifier);
            todoCategory.createTime = entry.createTime;
            todoCategory.modifiedTime = entry.modifiedTime;
            todoCategory.spaceId = entry.spaceId;

            // localStatus 1 or 3 gives action 60 and localStatus 2 gives action 62. Any other
            // positive value leaves the action unset, but the category is still sent.
            if(entry.localStatus == 1 || entry.localStatus== 3) {
                todoCategory.setAction(60);
            } else if(entry.localStatus == 2) {
                todoCategory.setAction(62);
                // Categories never synced to the server are only removed locally
                if(todoCategory.id.contains("tempId:")) {
                    SDKLogger.e("没有同步到服务器的临时todoCategory todoCategoryId = "+todoCategory.id+" ，不进行删除上行操作");
                    Delete itemDelete = new Delete(TodoCategoryEntry.class, "almbig.db", "_todoCategory");
                    itemDelete.where("categoryId=?", todoCategory.id);
                    if(itemDelete.execute()>0) {
                        SDKLogger.e("删除本地临时todoCategory todoCategoryId = "+todoCategory.id+" 成功");
                    } else {
                        SDKLogger.e("删除本地临时todoCategory todoCategoryId = "+todoCategory.id+" 失败");
                    }
                    continue;
                }
            }

            AlimeiResfulApi.getTodoService(mAccountName, false)
                    .updateTodoCategory(entry.spaceId, todoCategory, new RpcCallback<TodoCategoryUpdateResults>() {
                @Override
                public void onSuccess(TodoCategoryUpdateResults result) {
                    if (result != null) {
                        // Only the first result item is read, because each request carries one
                        // category.
                        final TodoCategoryUpdateResult categoryUpdateResult = result.getItems().get(0);
                        // Only this one error code leads to a ServiceException built from the
                        // parsed code and to notify = 1 on the row. Every other reply, including
                        // other error codes, goes to handleUpdateTodoCategoryResult.
                        if(!TextUtils.isEmpty(categoryUpdateResult.getErrorCode())
                                && categoryUpdateResult.getErrorCode().equals("14025003")) {
                            SDKLogger.e("上行todoCategory超过最大数量");
                            ServiceException serviceException = new ServiceException(Integer.valueOf(categoryUpdateResult.getErrorCode()), "分类超过最大数量,无法进行同步");
                            throwable = AlimeiSdkException.buildSdkException(serviceException);

                            // param1 keeps the notify value read before the update below, because
                            // the status 2 branch at the end does not overwrite it.
                            eventMessage.param1 = entry.notify;
                            Update itemUpdate = new Update(TodoCategoryEntry.class, "almbig.db", "_todoCategory");
                            itemUpdate.where("categoryId=?", entry.categoryId);
                            itemUpdate.addUpdateColumn("notify", 1);
                            itemUpdate.execute();
                        } else {
                            datasouce.handleUpdateTodoCategoryResult(mAccountId, result);
                        }
                    }
                }

                @Override
                public void onPostExecute(TodoCategoryUpdateResults results) {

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
            Log.d("TodoCategory", "post status finish");
            eventMessage.status = 1;
            // This count includes rows that were deleted locally in the loop. For example, three
            // selected rows with one temporary deletion give param1 = 3.
            eventMessage.param1 = categoryEntries.size();
            eventCenter.postEvent(eventMessage);
        }
    }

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
}
