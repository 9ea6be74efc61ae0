/*
 * Declares a registry of injected interfaces that callers set and later read back. Getters and
 * setters pair up for five of the interfaces, while the activity tracker can only be read and the
 * TaskExecutor thread runner can only be set through this interface.
 */
package com.alibaba.alimei.ui.library.service;

import com.alibaba.alimei.ui.library.inject.IActivityTracker;
import com.alibaba.alimei.ui.library.inject.IContactInterface;
import com.alibaba.alimei.ui.library.inject.ILogInterface;
import com.alibaba.alimei.ui.library.inject.ILoginInterface;
import com.alibaba.alimei.ui.library.inject.IMailEptInterface;
import com.alibaba.alimei.ui.library.inject.IMailInterface;

import app.threading.TaskExecutor;

public interface IInjectService {
    IActivityTracker getActivityTracker();

    IContactInterface getContactInterface();

    ILogInterface getLogInterface();

    ILoginInterface getLoginInterface();

    IMailEptInterface getMailEptInterface();

    IMailInterface getMailInterface();

    void setContactInterface(IContactInterface iContactInterface);

    void setLogInterface(ILogInterface iLogInterface);

    void setLoginInterface(ILoginInterface iLoginInterface);

    void setMailEptInterface(IMailEptInterface iMailEptInterface);

    void setMailInterface(IMailInterface iMailInterface);

    /**
     * The executor passed here cannot be read back through this interface, as there is no matching
     * getter.
     */
    void setThreadRunner(TaskExecutor taskExecutor);
}
