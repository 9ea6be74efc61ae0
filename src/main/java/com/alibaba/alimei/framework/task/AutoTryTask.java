/*
 * Adds the state a retryable task carries on top of AbsTask: owning account id, the network
 * condition for retries, what happens to the task after final failure, a business reference id and
 * the current try count. Subclasses supply the retry limit through getMaxTry and the handler for
 * final failure, and turn their own context into a string and back through serializeTaskContext
 * and unserializeTaskContext. The retry fields are plain getters and setters, so the count is
 * advanced only by whoever calls setCurrentTryCount.
 */
package com.alibaba.alimei.framework.task;

import com.alibaba.alimei.framework.task.AutoTryTaskPolicy.AutoTryFailure;
import com.alibaba.alimei.framework.task.AutoTryTaskPolicy.AutoTryHandler;
import com.alibaba.alimei.framework.task.AutoTryTaskPolicy.AutoTryNetwork;

/**
 * 重试策略类，用于重试任务的执行的重试
 * 
 */
public abstract class AutoTryTask extends AbsTask {

    private long accountId;

    /**
     * The Wifi and Delete defaults match the fallbacks AutoTryTaskPolicy uses for unknown or null
     * names.
     */
    private AutoTryNetwork mAutoTryNetwork = AutoTryNetwork.Wifi;

    private AutoTryFailure mAutoTryFailure = AutoTryFailure.Delete;

    private String mBizReferenceId = null;
    
    /**
     * Starts true, so a new task counts as having a changed context until setContextChanged(false)
     * is called.
     */
    private boolean isContextChanged = true;
    
    /**
     * 当前重试计数
     */
    private int mCurrentCount = 0;

    protected AutoTryTask(long pAccountId) {
        this(pAccountId, AutoTryNetwork.Wifi, AutoTryFailure.Delete, null);
    }

    /**
     * Null network or failure values are stored as given; the policy's name helpers turn null into
     * Wifi and Delete.
     */
    protected AutoTryTask(long pAccountId, AutoTryNetwork pNetwork, AutoTryFailure pFailure,
            String pBizReferenceId) {
        accountId = pAccountId;
        mAutoTryNetwork = pNetwork;
        mAutoTryFailure = pFailure;
        mBizReferenceId = pBizReferenceId;
    }

    /**
     * Keeps the Wifi and Delete defaults and leaves accountId at 0.
     */
    protected AutoTryTask() {
        mBizReferenceId = null;
    }

    /**
     * 返回当前的重试网络
     */
    public AutoTryNetwork getAutoTryNetwork() {
        return mAutoTryNetwork;
    }

    /**
     * 网络重试的重试战略
     */
    public void setAutoTryNetwork(AutoTryNetwork pAutoTryNetwork) {
        mAutoTryNetwork = pAutoTryNetwork;
    }

    public AutoTryFailure getAutoTryFailure() {
        return mAutoTryFailure;
    }

    public void setAutoTryFailure(AutoTryFailure pAutoTryFailure) {
        mAutoTryFailure = pAutoTryFailure;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public String getBizReferenceId() {
        return mBizReferenceId;
    }

    public void setBizReferenceId(String pBizReferenceId) {
        mBizReferenceId = pBizReferenceId;
    }

    /**
     * 返回当前重试次数
     */
    public int getCurrentTryCount() {
        return mCurrentCount;
    }

    public abstract AutoTryHandler getAutoTryFailureHandler();

    public abstract int getMaxTry();

    /**
     * 设置当前重试次数
     */
    public void setCurrentTryCount(int pCurrentTryCount) {
        mCurrentCount = pCurrentTryCount;
    }

    public abstract String serializeTaskContext();

    /**
     * Expected to accept a string produced by serializeTaskContext.
     */
    public abstract void unserializeTaskContext(String pTaskContext);
    
    public boolean isContextChanged() {
        return isContextChanged;
    }
    
    public void setContextChanged(boolean pContextChanged) {
        this.isContextChanged = pContextChanged;
    }
}
