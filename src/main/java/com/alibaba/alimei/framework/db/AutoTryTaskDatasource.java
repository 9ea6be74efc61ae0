/*
 * Static helpers that store retryable tasks as AutoTryTaskEntry rows. buildTaskEntry flattens a
 * task into a row, and buildAutoTryTask rebuilds one by reflection from the stored class name.
 * queryAllShouldTryTask loads an account's pending rows (status 0) keyed by business UUID and
 * deletes rows it cannot rebuild. handleAutoTryTaskStatus records one attempt: it deletes the row
 * on success, or when retries run out unless the failure policy is Remain; otherwise it inserts or
 * updates the row with the new try count and status.
 */
package com.alibaba.alimei.framework.db;

import com.alibaba.alimei.framework.task.AutoTryTask;
import com.alibaba.alimei.framework.task.AutoTryTaskPolicy;
import com.alibaba.alimei.framework.utils.SDKLogger;
import com.alibaba.alimei.orm.query.Delete;
import com.alibaba.alimei.orm.query.Select;
import com.alibaba.alimei.orm.query.Update;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AutoTryTaskDatasource {

    /**
     * Static members only.
     */
    private AutoTryTaskDatasource(){}

    /**
     * The stored class name is what Class.forName reloads later, so renaming or moving a task
     * class leaves older rows unloadable, and queryAllShouldTryTask deletes them.
     */
    private static final String getTaskFullName(AutoTryTask task) {
        return task.getClass().getName();
    }

    /**
     * True as soon as any pending row exists; it does not check whether the row can be rebuilt.
     */
    public static boolean hasShouldAutoTryTask(long accountId) {
        Select select = new Select(AutoTryTaskEntry.class);
        select.columnAnd("accountId", accountId);
        // status 0: task is still to be retried
        select.columnAnd("taskstatus", 0);

        return select.isExist();
    }

    public static Map<String, AutoTryTask> queryAllShouldTryTask(long accountId) {
        Map<String, AutoTryTask> autoTaskMap = new HashMap<String, AutoTryTask>();
        List<Long> toDeleteInvalidTask = new ArrayList<Long>();

        Select select = new Select(AutoTryTaskEntry.class);
        select.columnAnd("accountId", accountId);
        select.columnAnd("taskstatus", 0);

        List<AutoTryTaskEntry> list = select.execute();
        if (list != null) {
            for (AutoTryTaskEntry autoTryTaskEntry : list) {
                // A null result means the class, its no-arg constructor, the cast or the context
                // restore failed; the row id is queued for deletion.
                AutoTryTask autoTryTask = buildAutoTryTask(autoTryTaskEntry);
                if (autoTryTask == null) {
                    toDeleteInvalidTask.add(autoTryTaskEntry.id);
                } else {
                    // Keyed by business UUID; if two pending rows share one, the later row in
                    // query order replaces the earlier in the map, and both stay in the table.
                    autoTaskMap.put(autoTryTaskEntry.cmmdBizUUId, autoTryTask);
                }
            }
        }

        if (toDeleteInvalidTask.size() > 0) {
            deleteInvalidTask(toDeleteInvalidTask);
        }

        return autoTaskMap;
    }

    private static void deleteInvalidTask(List<Long> taskIdList) {
        Delete delete = new Delete(AutoTryTaskEntry.class);
        // All invalid rows go in one IN delete, and the returned count is logged.
        delete.andInList("_id", taskIdList);
        int invalidTaskCount = delete.execute();
        SDKLogger.d("Delete " + invalidTaskCount + " invalid auto try task:---" + taskIdList);
    }

    public static AutoTryTaskEntry buildTaskEntry(String cmmdBizUUId, AutoTryTask autoTryTask) {
        AutoTryTaskEntry autoTaskEntry = new AutoTryTaskEntry();
        autoTaskEntry.accountId = autoTryTask.getAccountId();
        autoTaskEntry.cmmdBizUUId = cmmdBizUUId;
        autoTaskEntry.taskClassName = getTaskFullName(autoTryTask);
        autoTaskEntry.autoTryNetwork = AutoTryTaskPolicy.networkName(autoTryTask.getAutoTryNetwork());
        autoTaskEntry.autoTryFailureType = AutoTryTaskPolicy.failureName(autoTryTask.getAutoTryFailure());
        autoTaskEntry.referenceid = autoTryTask.getBizReferenceId();
        autoTaskEntry.tryCount = autoTryTask.getCurrentTryCount();
        autoTaskEntry.taskContext = autoTryTask.serializeTaskContext();
        autoTaskEntry.maxTry = autoTryTask.getMaxTry();
        // New rows start pending; handleAutoTryTaskStatus overwrites tryCount and taskStatus
        // before saving.
        autoTaskEntry.taskStatus = 0;

        return autoTaskEntry;
    }

    public static AutoTryTask buildAutoTryTask(AutoTryTaskEntry autoTryTaskEntry) {
        if (autoTryTaskEntry == null) {
            return null;
        }

        AutoTryTask autoTask = null;
        try {
            Class<?> tryClass = Class.forName(autoTryTaskEntry.taskClassName);
            Constructor<?> tryClassConstructor = tryClass.getDeclaredConstructor();

            tryClassConstructor.setAccessible(true);
            // Class.cast throws if the stored class is not an AutoTryTask; the catch below turns
            // that into null.
            autoTask = AutoTryTask.class.cast(tryClassConstructor.newInstance());

            autoTask.setAccountId(autoTryTaskEntry.accountId);
            autoTask.setAutoTryFailure(AutoTryTaskPolicy.parseFailure(autoTryTaskEntry.autoTryFailureType));
            autoTask.setAutoTryNetwork(AutoTryTaskPolicy.parseNetwork(autoTryTaskEntry.autoTryNetwork));
            autoTask.setBizReferenceId(autoTryTaskEntry.referenceid);
            autoTask.setCurrentTryCount(autoTryTaskEntry.tryCount);
            // The changed flag is cleared before the context is restored, so a task loaded this
            // way does not make a later update rewrite networktype and bizcontext unless the task
            // marks a change afterwards.
            autoTask.setContextChanged(false);
            autoTask.unserializeTaskContext(autoTryTaskEntry.taskContext);
        } catch (Throwable e) {
            e.printStackTrace();
            autoTask = null;
        }
        return autoTask;
    }

    /**
     * static synchronized serializes all calls on the class lock, so the select-then-insert below
     * cannot interleave between two calls for the same task.
     */
    public static final synchronized void handleAutoTryTaskStatus(boolean handleOK, String cmmdBizUUId, AutoTryTask autoTryTask) {
        if (autoTryTask == null) {
            return;
        }

        SDKLogger.i("handleAutoTryTaskStatus " + "isSuccess: " + handleOK);

        boolean isDeleteTask = false;
        int failureCount = 0;
        int taskStatus = 0;
        if (handleOK) {
            isDeleteTask = true;
        } else {
            // Example: with current count 2 and maxTry 3, failureCount is 3, which is at least 3,
            // so retries are used up. With count 0, the row is saved with _count 1 and status 0.
            failureCount = autoTryTask.getCurrentTryCount() + 1;
            SDKLogger.i("handleAutoTryTaskStatus failureCount: " + failureCount);
            if (failureCount >= autoTryTask.getMaxTry()) {
                // The failure handler runs before the row is deleted or kept, and whatever the
                // policy is.
                AutoTryTaskPolicy.AutoTryHandler failureHandler = autoTryTask.getAutoTryFailureHandler();
                if (failureHandler != null) {
                    failureHandler.onAutoTryFailure(autoTryTask);
                }
                AutoTryTaskPolicy.AutoTryFailure autoTryFailureType = autoTryTask.getAutoTryFailure();
                // A null policy counts as delete; only Remain keeps the row, with status 1, which
                // the two status-0 queries then skip.
                if (autoTryFailureType == null || autoTryFailureType != AutoTryTaskPolicy.AutoTryFailure.Remain) {
                    isDeleteTask = true;
                } else {
                    // status 1: retries used up, the task is kept
                    taskStatus = 1;
                }
            }
        }

        if (isDeleteTask) {
            // Matches the same account, class name and UUID triple that the lookup below uses to
            // find the row.
            Delete del = new Delete(AutoTryTaskEntry.class);
            del.columnAnd("accountId", autoTryTask.getAccountId());
            del.columnAnd("taskclsname", getTaskFullName(autoTryTask));
            del.columnAnd("bizuuid", cmmdBizUUId);
            del.execute();
        } else {
            long autoTaskSaveId = 0L;
            Select select = new Select(AutoTryTaskEntry.class);
            // Only _id is read, so taskTmp carries nothing but the row id.
            select.addColumns("_id");
            select.columnAnd("accountId", autoTryTask.getAccountId());
            select.columnAnd("taskclsname", getTaskFullName(autoTryTask));
            select.columnAnd("bizuuid", cmmdBizUUId);

            AutoTryTaskEntry taskTmp = (AutoTryTaskEntry) select.executeSingle();
            // On the first recorded failure no row exists yet: a full entry is built, then its
            // count and status are set from this attempt.
            if (taskTmp == null) {
                taskTmp = AutoTryTaskDatasource.buildTaskEntry(cmmdBizUUId, autoTryTask);
                taskTmp.tryCount = failureCount;
                taskTmp.taskStatus = taskStatus;
                autoTaskSaveId = taskTmp.save();
                taskTmp.id = autoTaskSaveId;
            } else {
                autoTaskSaveId = taskTmp.id;
                Update up = new Update(AutoTryTaskEntry.class);
                up.addUpdateColumn("_count", failureCount);
                up.addUpdateColumn("taskstatus", taskStatus);

                // Network type and context are rewritten only when the task flags a change;
                // otherwise the stored context is kept.
                if (autoTryTask.isContextChanged()) {
                    String autoTryNetworkStr = AutoTryTaskPolicy.networkName(autoTryTask.getAutoTryNetwork());
                    up.addUpdateColumn("networktype", autoTryNetworkStr);
                    up.addUpdateColumn("bizcontext", autoTryTask.serializeTaskContext());
                }

                up.columnAnd("_id", autoTaskSaveId);
                up.execute();
            }

            SDKLogger.i("handleAutoTryTaskStatus " + "autoTaskSaveId: " + autoTaskSaveId);
        }
    }

    /**
     * Drops every stored task of the account, as when the account is removed.
     */
    public static int deleteAutoTaskByAccountId(long accountId) {
        Delete delete = new Delete(AutoTryTaskEntry.class);
        // No status filter, so pending and kept (status 1) rows both go; the ORM's execute result
        // is returned as the count.
        delete.columnAnd("accountId", accountId);
        return delete.execute();
    }
}
