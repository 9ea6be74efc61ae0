/*
 * Central access point for the app's datasources and content-change notifications, both delegated
 * to the FrameworkDatasourceCenter singleton. Static getters look each datasource up by its
 * implementation class and return it under an interface type; they keep no state of their own, so
 * every call asks the center again. Instance methods register or unregister an
 * AccountChangeListener for a DataGroupModel class and post change events keyed by the same kind
 * of class, which is how observers and notifiers meet.
 */
package app.mail.api;

import com.alibaba.alimei.contact.datasource.impl.ContactDatasourceImpl;
import com.alibaba.alimei.framework.account.datasource.AccountDatasource;
import com.alibaba.alimei.framework.account.datasource.AccountDatasourceImpl;
import com.alibaba.alimei.framework.datasource.DataGroupModel;
import com.alibaba.alimei.framework.datasource.FrameworkDatasourceCenter;
import com.alibaba.alimei.sdk.model.FolderGroupModel;
import com.alibaba.alimei.sdk.model.MailGroupModel;
import com.alibaba.alimei.sdk.model.SettingGroupModel;
import com.alibaba.alimei.sdk.model.SmimeCertGroupModel;
import com.alibaba.alimei.sdk.model.SupportTranslateGroupModel;
import com.alibaba.alimei.sdk.model.TagGroupModel;
import com.alibaba.alimei.sdk.model.WaterMarkGroupModel;

import app.account.api.AccountChangeListener;
import contact.ContactDatasource;
import datasource.FrequentContactDatasourceImpl;
import mail.datasource.AccountAdditionalDatasource;
import mail.datasource.AlarmDatasource;
import mail.datasource.AttachmentDatasourceImpl;
import mail.datasource.BodyDatasourceImpl;
import mail.datasource.CalendarDatasourceImpl;
import mail.datasource.MailAdditionalDatasourceImpl;
import mail.datasource.MailboxDatasourceImpl;
import mail.datasource.MessageDatasource;
import mail.datasource.SettingDatasource;
import mail.datasource.SettingDatasourceImpl;
import mail.datasource.SignatureDatasource;
import mail.datasource.SmimeDatasourceImpl;
import mail.datasource.SupportTranslateDatasourceImpl;
import mail.datasource.TagDatasourceImpl;

/**
 * Holds no state besides the singleton reference; the getters are static and work without
 * getInstance, while the observer and notify methods need the instance.
 */
public class DatasourceManager {

    /**
     * volatile makes the fully constructed object visible to other threads once the reference is
     * written; without it the double-checked lock below could publish a partly built instance.
     */
    private static volatile DatasourceManager instance;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private DatasourceManager() {
    }

    public static DatasourceManager getInstance() {
        // First check skips the lock on every call after the instance exists.
        if (instance == null) {
            synchronized (DatasourceManager.class) {
                // Second check under the lock: two threads can both pass the first check, and only
                // the one that enters first creates the instance.
                if (instance == null) {
                    instance = new DatasourceManager();
                }
            }
        }
        return instance;
    }

    /**
     * Each getter passes an implementation class literal to the center and returns the result
     * under an interface type; the pairing lives only here, so changing which implementation
     * callers get means changing the class literal in that getter.
     */
    public static AccountListener2 getAccountListener() {
        return FrameworkDatasourceCenter.getInstance().getDatasourceInstance(AccountAdditionalDatasource.class);
    }

    public static AccountDatasource getAccountDatasource() {
        return FrameworkDatasourceCenter.getInstance().getDatasourceInstance(AccountDatasourceImpl.class);
    }

    public static AttachmentDatasource getAttachmentDatasource() {
        return FrameworkDatasourceCenter.getInstance().getDatasourceInstance(AttachmentDatasourceImpl.class);
    }

    public static BigAttachmentDatasource getBigAttachmentDatasource() {
        // Fully qualified because the simple name BigAttachmentDatasource resolves to the
        // interface in this package, which is the return type, not the implementation class.
        return FrameworkDatasourceCenter.getInstance().getDatasourceInstance(datasourceimpl.BigAttachmentDatasource.class);
    }

    public static BodyDatasource getBodyDatasource() {
        return FrameworkDatasourceCenter.getInstance().getDatasourceInstance(BodyDatasourceImpl.class);
    }

    public static CalendarDatasource getCalendarDatasource() {
        return FrameworkDatasourceCenter.getInstance().getDatasourceInstance(CalendarDatasourceImpl.class);
    }

    public static ContactDatasource getContactDatasource() {
        return FrameworkDatasourceCenter.getInstance().getDatasourceInstance(ContactDatasourceImpl.class);
    }

    public static FrequentContactDatasource getFrequentContactDatasource() {
        return FrameworkDatasourceCenter.getInstance().getDatasourceInstance(FrequentContactDatasourceImpl.class);
    }

    public static MailDatasource getMailDatasource() {
        return FrameworkDatasourceCenter.getInstance().getDatasourceInstance(MailAdditionalDatasourceImpl.class);
    }

    public static FolderDatasource getFolderDatasource() {
        return FrameworkDatasourceCenter.getInstance().getDatasourceInstance(MailboxDatasourceImpl.class);
    }

    /**
     * From here on the method name, return type and class literal each name something different;
     * for example getConversationDatasource returns MessageDatasource as MailDataService, so trace
     * by the class literal to know which instance comes back.
     */
    public static MailDataService getConversationDatasource() {
        return FrameworkDatasourceCenter.getInstance().getDatasourceInstance(MessageDatasource.class);
    }

    public static MailSettings getTagDatasource() {
        return FrameworkDatasourceCenter.getInstance().getDatasourceInstance(SettingDatasourceImpl.class);
    }

    public static SignatureApi getCertificateDatasource() {
        return FrameworkDatasourceCenter.getInstance().getDatasourceInstance(SignatureDatasource.class);
    }

    public static SmimeApi getTranslateDatasource() {
        return FrameworkDatasourceCenter.getInstance().getDatasourceInstance(SmimeDatasourceImpl.class);
    }

    public static LanguageApi getWaterMarkDatasource() {
        return FrameworkDatasourceCenter.getInstance().getDatasourceInstance(SupportTranslateDatasourceImpl.class);
    }

    public static CalendarDataService getSettingDatasource() {
        return FrameworkDatasourceCenter.getInstance().getDatasourceInstance(SettingDatasource.class);
    }

    public static MailTagService getSyncDatasource() {
        return FrameworkDatasourceCenter.getInstance().getDatasourceInstance(TagDatasourceImpl.class);
    }

    public static OrgContactApi getAlarmDatasource() {
        return FrameworkDatasourceCenter.getInstance().getDatasourceInstance(AlarmDatasource.class);
    }

    /**
     * Registration is keyed by a DataGroupModel subclass; to pair with a notify method below, pass
     * the same class that method posts under, such as FolderGroupModel or MailGroupModel.
     */
    public void registerObserver(Class<? extends DataGroupModel> type, AccountChangeListener accountChangeListener) {
        FrameworkDatasourceCenter.getInstance().registerContentObserver(type, accountChangeListener);
    }

    /**
     * Takes the same class and listener pair that was given to registerObserver.
     */
    public void unregisterObserver(Class<? extends DataGroupModel> type, AccountChangeListener accountChangeListener) {
        FrameworkDatasourceCenter.getInstance().unregisterContentObserver(type, accountChangeListener);
    }

    /**
     * Every notify method posts its model under that model's own class literal, so the key and the
     * payload type always match; for example this one posts a FolderGroupModel under
     * FolderGroupModel.class.
     */
    public void notifyFolderChanged(FolderGroupModel groupModel) {
        FrameworkDatasourceCenter.getInstance().postContentChanged(FolderGroupModel.class, groupModel);

    }
    public void notifyMailChanged(MailGroupModel groupModel) {
        FrameworkDatasourceCenter.getInstance().postContentChanged(MailGroupModel.class, groupModel);
        
    }
    public void notifySettingChanged(SettingGroupModel groupModel) {
        FrameworkDatasourceCenter.getInstance().postContentChanged(SettingGroupModel.class, groupModel);
        
    }
    public void notifyCertChanged(SmimeCertGroupModel groupModel) {
        FrameworkDatasourceCenter.getInstance().postContentChanged(SmimeCertGroupModel.class, groupModel);

    }
    public void notifyTranslateChanged(SupportTranslateGroupModel groupModel) {
        FrameworkDatasourceCenter.getInstance().postContentChanged(SupportTranslateGroupModel.class, groupModel);
        
    }
    public void notifyTagChanged(TagGroupModel groupModel) {

        FrameworkDatasourceCenter.getInstance().postContentChanged(TagGroupModel.class, groupModel);

    }
    public void notifyWaterMarkChanged(WaterMarkGroupModel groupModel) {

        FrameworkDatasourceCenter.getInstance().postContentChanged(WaterMarkGroupModel.class, groupModel);

    }
}
