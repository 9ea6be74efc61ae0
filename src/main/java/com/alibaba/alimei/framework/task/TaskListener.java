/*
 * Callback contract for task lifecycle events: start, progress, success, error and cancel.
 */
package com.alibaba.alimei.framework.task;

public interface TaskListener {

    void onTaskSuccess(AbsTask task);

    void onTaskError(AbsTask task);

    void onTaskStart(AbsTask task);

    void onTaskProgress(AbsTask task, int progress);

    void onTaskCancel(AbsTask task);

}
