/*
 * Central entry point for the mail SDK's data sources. It names the mail database file and
 * forwards change notifications and observer registration for mail and folder group models to
 * FrameworkDatasourceCenter. It also hands out data source instances, looked up by class. Apart
 * from the lazily created singleton it keeps no state of its own. Notifications and observer
 * registrations made here all go to the same framework center, keyed by the group model class.
 */
package com.alibaba.alimei.sdk.datasource;

import com.alibaba.alimei.framework.AlimeiContentObserver;
import com.alibaba.alimei.framework.account.datasource.AccountDatasource;
import com.alibaba.alimei.framework.datasource.DataGroupModel;
import com.alibaba.alimei.framework.datasource.FrameworkDatasourceCenter;
import com.alibaba.alimei.sdk.datasource.impl.AttachmentDatasourceImpl;
import com.alibaba.alimei.sdk.datasource.impl.CalendarDatasourceImpl;
import com.alibaba.alimei.sdk.datasource.impl.ContactDatasourceImpl;
import com.alibaba.alimei.sdk.datasource.impl.MailAdditionalDatasourceImpl;
import com.alibaba.alimei.sdk.datasource.impl.MailboxDatasourceImpl;
import com.alibaba.alimei.sdk.model.FolderGroupModel;
import com.alibaba.alimei.sdk.model.MailGroupModel;

public class DatasourceCenter {

    private static DatasourceCenter sInstance;

    /**
     * Data sources that return this from getDatabaseName, such as AttachmentDatasourceImpl, read
     * and write this same database file.
     */
    public static final String getMailDatabaseName() {
        return "EmailProvider.db";
    }

    private DatasourceCenter() {

    }

    /**
     * Created on the first call; every later call returns that same instance.
     */
    public static DatasourceCenter getInstance() {
        if (sInstance == null) {
            sInstance = new DatasourceCenter();
        }
        return sInstance;
    }

    /**
     * Posts under the MailGroupModel.class key, the same key a caller passes to
     * registerContentObserver to watch mail changes.
     */
    public void notifyMailChanged(MailGroupModel model) {
        FrameworkDatasourceCenter.getInstance().postContentChanged(MailGroupModel.class, model);
    }

    /**
     * Posts under the FolderGroupModel.class key; observers registered for MailGroupModel.class
     * use a different key.
     */
    public void notifyFolderChanged(FolderGroupModel model) {
        FrameworkDatasourceCenter.getInstance().postContentChanged(FolderGroupModel.class, model);
    }

    /**
     * Observers are keyed by group model class; unregisterContentObserver must be given the same
     * class and observer to undo this registration.
     */
    public void registerContentObserver(Class<? extends DataGroupModel> groupModelClass,
                                        AlimeiContentObserver observer) {
        FrameworkDatasourceCenter.getInstance().registerContentObserver(groupModelClass, observer);
    }

    public void unregisterContentObserver(Class<? extends DataGroupModel> groupModelClass, AlimeiContentObserver observer) {
        FrameworkDatasourceCenter.getInstance().unregisterContentObserver(groupModelClass, observer);
    }

    /**
     * 获取账户数据源实例
     *
     * @return 返回账户数据源实例
     */
    public static AccountDatasource getAccountDatasource() {
        // Unlike the getters below, this goes through a static method on the framework center
        // rather than its instance lookup.
        return FrameworkDatasourceCenter.getAccountDatasource();
    }

    /**
     * 获取邮箱的数据源实例
     *
     * @return 返回邮箱的数据源实例
     */
    public static MailboxDatasource getMailboxDatasource() {
        // Looked up by implementation class, so the framework center returns the instance it holds
        // for MailboxDatasourceImpl.
        return FrameworkDatasourceCenter.getInstance().getDatasourceInstance(MailboxDatasourceImpl.class);
    }

    /**
     * 获取邮件消息的数据源实例
     *
     * @return 返回邮件消息的数据源实例
     */
    public static mail.datasource.MessageDatasource getMessageDatasource() {
        // The only getter here that asks for an interface type rather than an implementation
        // class.
        return FrameworkDatasourceCenter.getInstance().getDatasourceInstance(mail.datasource.MessageDatasource.class);
    }

    /**
     * 获取联系人的数据源实例
     *
     * @return 返回联系人的数据源实例
     */
    public static ContactDatasource getContactDatasource() {
        return FrameworkDatasourceCenter.getInstance().getDatasourceInstance(ContactDatasourceImpl.class);
    }

    /**
     * 获取附件的数据源实例
     *
     * @return 返回附件的数据源实例
     */
    public static AttachmentDatasource getAttachmentDatasource() {
        return FrameworkDatasourceCenter.getInstance().getDatasourceInstance(AttachmentDatasourceImpl.class);
    }

    /**
     * 获取日历数据源实例
     *
     * @return 返回日历数据源实例
     */
    public static CalendarDatasource getCalendarDatasource() {
        return FrameworkDatasourceCenter.getInstance().getDatasourceInstance(CalendarDatasourceImpl.class);
    }

    /**
     * 获取邮件附加信息的数据源实例
     *
     * @return 返回邮件附加信息的数据源实例
     */
    public static MailAdditionalDatasource getMailAdditionalDatasource() {
        return FrameworkDatasourceCenter.getInstance().getDatasourceInstance(MailAdditionalDatasourceImpl.class);
    }


}
