/*
 * A registry of host callbacks that the mail UI looks up through the IInjectService getters. Each
 * setter stores the reference it is given, so a later call replaces the earlier value and passing
 * null removes it. getActivityTracker stands apart, because it reads no field.
 */
package com.alibaba.alimei.ui.library.service.impl;

import com.alibaba.alimei.ui.library.inject.IActivityTracker;
import com.alibaba.alimei.ui.library.inject.IContactInterface;
import com.alibaba.alimei.ui.library.inject.ILogInterface;
import com.alibaba.alimei.ui.library.inject.ILoginInterface;
import com.alibaba.alimei.ui.library.inject.IMailEptInterface;
import com.alibaba.alimei.ui.library.inject.IMailInterface;
import com.alibaba.alimei.ui.library.service.IInjectService;
import com.alibaba.alimei.ui.library.service.SDKBaseService;

import app.threading.TaskExecutor;

/**
 * The host's injected interfaces, held for the mail UI (AliMailSDK.getInjectService). Each getter
 * returns what its setter last set, null until then.
 */
public class InjectServiceImpl extends SDKBaseService implements IInjectService {

    /**
     * There is one field per injected interface, and each is written only by its matching setter.
     */
    private IContactInterface contactInterface;
    private ILogInterface logInterface;
    private ILoginInterface loginInterface;
    private IMailEptInterface mailEptInterface;
    private IMailInterface mailInterface;
    /**
     * Holds the executor passed to setThreadRunner, replacing any earlier one.
     */
    private TaskExecutor threadRunner;

    /** The host sets no activity tracker: none to tell. */
    @Override
    public IActivityTracker getActivityTracker() {
        // Returns null regardless of what the other fields hold, so callers must handle a missing
        // tracker.
        return null;
    }

    @Override
    public IContactInterface getContactInterface() {
        return contactInterface;
    }

    @Override
    public ILogInterface getLogInterface() {
        return logInterface;
    }

    @Override
    public ILoginInterface getLoginInterface() {
        return loginInterface;
    }

    @Override
    public IMailEptInterface getMailEptInterface() {
        return mailEptInterface;
    }

    @Override
    public IMailInterface getMailInterface() {
        return mailInterface;
    }

    @Override
    public void setContactInterface(IContactInterface contactInterface) {
        // Only the reference is stored, so later callers of getContactInterface see the host's own
        // object.
        this.contactInterface = contactInterface;
    }

    @Override
    public void setLogInterface(ILogInterface logInterface) {
        this.logInterface = logInterface;
    }

    @Override
    public void setLoginInterface(ILoginInterface loginInterface) {
        this.loginInterface = loginInterface;
    }

    @Override
    public void setMailEptInterface(IMailEptInterface mailEptInterface) {
        this.mailEptInterface = mailEptInterface;
    }

    @Override
    public void setMailInterface(IMailInterface mailInterface) {
        this.mailInterface = mailInterface;
    }

    @Override
    public void setThreadRunner(TaskExecutor taskExecutor) {
        this.threadRunner = taskExecutor;
    }
}
