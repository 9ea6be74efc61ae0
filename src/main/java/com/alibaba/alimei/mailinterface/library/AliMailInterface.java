/*
 * Defines the mail feature's entry points for login, navigation to mail pages, compose,
 * notification switches, folder names and search. getInterfaceImpl asks InterfaceFactory's shared
 * instance for an implementation of this class. Every method here has a do-nothing default: void
 * methods return at once, boolean queries return false and object queries return null. The one
 * exception is getFolderDisplayName with a FolderModel, which returns the model's name.
 */
package com.alibaba.alimei.mailinterface.library;

import android.app.Application;
import android.content.Context;
import android.net.Uri;

import com.alibaba.alimei.base.interfaces.BaseInterface;
import com.alibaba.alimei.base.interfaces.InterfaceFactory;
import com.alibaba.alimei.sdk.model.AddressModel;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;

import app.adapter.BaseListAdapter;

import java.util.List;

public class AliMailInterface extends BaseInterface {

    /**
     * The class literal is the key handed to the factory. Whether repeated calls return the same
     * object depends on InterfaceFactory.
     */
    public static AliMailInterface getInterfaceImpl() {
        return InterfaceFactory.getInstance().createImpl(AliMailInterface.class);
    }

    @Override
    public void init(Application application) {

    }

    public void login(Context context) {

    }

    public void loginWithoutAlilang(Context context) {

    }

    /**
     * Returns false here unless a subclass overrides it.
     */
    public boolean isOnlyShowCurrentAccount() {
        return false;
    }

    public void nav2MailSessionPage(Context context, MailSnippetModel snippet, FolderModel folderInfo) {

    }

    public void nav2CommonLoginPage(Context context) {

    }

    public void nav2LoginPage(Context context, String account, boolean clearData) {

    }

    public void feedback(Context context) {

    }

    public void nav2WriteMail(Context context) {

    }

    public void setNewMailSwitcherEnable(Context context, boolean enable) {

    }

    /**
     * Without an override the switcher always reads as disabled, even after
     * setNewMailSwitcherEnable, because the default setter stores nothing.
     */
    public boolean isNewMailSwitcherEnable(Context context) {
        return false;
    }

    public void setAccountNotifyEnable(Context context, String email, boolean enable) {

    }

    /**
     * Likewise, the default setter keeps no per-account state, so this returns false for every
     * email.
     */
    public boolean isAccountNotifyEnable(Context context, String email) {
        return false;
    }

    /**
     * The default channel id is null, so callers need a null check before using it.
     */
    public String getNewMailChannelId() {
        return null;
    }

    /**
     * The type-based lookup returns null by default, unlike the FolderModel overload below.
     */
    public String getFolderDisplayName(Context context, int folderType, String folderName) {
        return null;
    }

    public String getFolderDisplayName(Context context, FolderModel folderModel) {
        // A null model gives null. Otherwise the raw folder name is returned with no mapping by
        // folder type.
        if (folderModel != null) {
            return folderModel.name;
        }
        return null;
    }

    /**
     * No adapter exists by default, so list screens must handle null.
     */
    public BaseListAdapter<MailSnippetModel> getMailListAdapter(Context context) {
        return null;
    }

    public void checkImapConfig(Context context, String email) {

    }

    public void statisticsRegister() {

    }

    public void nav2WriteMail(Context context, Uri uri) {

    }

    public void nav2ForwardCalendar(Context context, String subject, String content, String location, List<Uri> uriList) {

    }

    public void nav2WriteMail(Context context, String mailTo, String title) {

    }

    public void nav2WriteMail(Context context, AddressModel addressModel) {

    }

    public void nav2WriteMail(Context context, String[] toMailList, String[] ccMailList, String[] bccMailList, String title,
                              String content, List<Uri> attachments) {

    }

    public void sendAttachmentByMail(Context context, String mailTo, String title, String uriString) {

    }

    public void nav2EditDraft(Context context, long mailId) {

    }

    public void nav2EmlMailDetailPage(Context context, String uriString) {

    }

    public void nav2MailDetailPage(Context context, String accountName, String mailId) {

    }

    public void nav2MailAccountSortPage(Context context) {

    }

    public void startSearch(Context context, String query, int editable) {

    }

    public void nav2MailTranslationSettingPage(Context context, String accountName) {

    }

    public void nav2MailSearchPage(Context context) {

    }

}
