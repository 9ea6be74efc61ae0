/*
 * Presents one mail-list interface over three child displayers that share a single
 * DefaultMailLoader: a default list, a tiled list and a BeeboxMailDisplayer for tags.
 * switchToFolder records the current model. A FolderModel goes to the default or tiled list,
 * chosen by the session's mailShownType, and any other model goes to the tag displayer. Until a
 * model is set, most queries return a new empty list and most actions do nothing. A settings
 * listener, registered on each switch and unregistered in onRelease, writes a new shown type into
 * the session and moves the current folder to the matching list.
 */
package com.alibaba.alimei.sdk.displayer;

import android.text.TextUtils;

import com.alibaba.alimei.framework.datasource.DataGroupModel;
import com.alibaba.alimei.framework.displayer.DisplayerObserver;
import com.alibaba.alimei.framework.model.AbsBaseModel;
import com.alibaba.alimei.sdk.api.MailAdditionalApi;
import com.alibaba.alimei.sdk.api.MailApi;
import com.alibaba.alimei.sdk.model.FolderModel;
import com.alibaba.alimei.sdk.model.MailSnippetModel;
import com.alibaba.alimei.sdk.model.MailTagModel;
import com.alibaba.alimei.sdk.model.SettingGroupModel;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.mail.api.DatasourceManager;

import app.account.api.AccountChangeListener;
import app.account.api.Callback2;
import app.account.api.Callback2.Singleton;

import java.util.ArrayList;
import java.util.List;

import app.log3.CMailLogger;
import app.log3.StringConcat;

import app.account4.MailFacade;

public abstract class AbsMailProxyDisplayer extends AbsAdapterMailDisplayer {
    private static transient IpChange $ipChange;
    /**
     * This is the routing key for every delegating method. Null means nothing is selected, a
     * FolderModel picks a folder list, and anything else picks the tag displayer.
     */
    private AbsBaseModel mCurrentModel;
    private AccountChangeListener mContentObserver = new AccountChangeListener() {
        private static transient IpChange $ipChange;

        @Override
        public void onChanged(Class<? extends DataGroupModel> dataGroupClass, DataGroupModel dataGroup) {
            IpChange ipChange = $ipChange;
            if (AndroidInstantRuntime.support(ipChange, "1816797153")) {
                ipChange.ipc$dispatch("1816797153", new Object[]{this, dataGroupClass, dataGroup});
            } else if (dataGroup instanceof SettingGroupModel) {
                // Only non-negative shown types are acted on; a negative value leaves both the
                // session and the lists unchanged.
                int shownType = ((SettingGroupModel) dataGroup).getMailShownType();
                if (shownType >= 0) {
                    // The session is updated before the notification, so later no-argument
                    // getMailDisplayer calls already see the new type.
                    MailFacade.getSession().setMailShownType(shownType);
                    AbsMailProxyDisplayer.this.notifyShownTypeChanged(shownType);
                }
            }
        }
    };
    private AbsDefaultMailDisplayer mDefaultDisplayer;
    private BeeboxMailDisplayer mTagDisplayer;
    private AbsTiledMailDisplayer mTiledDisplayer;

    protected abstract AbsDefaultMailDisplayer getDefaultDisplayer(DefaultMailLoader defaultMailLoader);

    protected abstract MailAdditionalApi getMailAdditionalApi();

    protected abstract MailApi getMailApi();

    protected abstract AbsTiledMailDisplayer getTiledDisplayer(DefaultMailLoader defaultMailLoader);

    /**
     * getMailApi, getMailAdditionalApi, getDefaultDisplayer and getTiledDisplayer run inside this
     * constructor, before the subclass's own field initializers. Their implementations must not
     * depend on subclass fields. The loader id is accountName.hashCode(), so accountName must be
     * non-null.
     */
    protected AbsMailProxyDisplayer(String accountName) {
        super(accountName);
        DefaultMailLoader mailLoader = DefaultMailLoader.buildMailLoaderInstance(accountName, accountName.hashCode(), getMailApi(), getMailAdditionalApi());
        this.mDefaultDisplayer = getDefaultDisplayer(mailLoader);
        this.mTiledDisplayer = getTiledDisplayer(mailLoader);
        // All three children get the same loader instance, so they work on shared loader state.
        this.mTagDisplayer = new BeeboxMailDisplayer(mailLoader);
    }

    /**
     * The session is read on every call, so a change of shown type affects the next delegated call
     * without any other step.
     */
    private AbsAdapterMailDisplayer getMailDisplayer() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1839426893")) {
            return (AbsAdapterMailDisplayer) ipChange.ipc$dispatch("-1839426893", new Object[]{this});
        }
        return getMailDisplayer(MailFacade.getSession().mailShownType);
    }

    /**
     * getCurrentFolder is null when a tag is selected or nothing is set, so in that case the newly
     * chosen list is switched to null. The tag displayer is then told of load success and of the
     * type change either way.
     */
    private void notifyShownTypeChanged(int shownType) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-567918740")) {
            ipChange.ipc$dispatch("-567918740", new Object[]{this, Integer.valueOf(shownType)});
            return;
        }
        getMailDisplayer(shownType).switchToFolder(getCurrentFolder());
        this.mTagDisplayer.notifyLoadSuccess();
        this.mTagDisplayer.onShownTypeChanged();
    }

    @Override
    public List<MailSnippetModel> getTagList(String tagName) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-970071274")) {
            return (List) ipChange.ipc$dispatch("-970071274", new Object[]{this, tagName});
        } else if (this.mCurrentModel == null) {
            return new ArrayList(0);
        } else {
            if (this.mCurrentModel instanceof FolderModel) {
                return getMailDisplayer().getTagList(tagName);
            }
            return this.mTagDisplayer.getTagList(tagName);
        }
    }

    @Override
    public List<MailSnippetModel> getAttachmentList() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-285192003")) {
            return (List) ipChange.ipc$dispatch("-285192003", new Object[]{this});
        } else if (this.mCurrentModel == null) {
            return new ArrayList(0);
        } else {
            if (this.mCurrentModel instanceof FolderModel) {
                return getMailDisplayer().getAttachmentList();
            }
            return this.mTagDisplayer.getAttachmentList();
        }
    }

    @Override
    public List<MailSnippetModel> getUnreadList() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "562200393")) {
            return (List) ipChange.ipc$dispatch("562200393", new Object[]{this});
        } else if (this.mCurrentModel == null) {
            return new ArrayList(0);
        } else {
            if (this.mCurrentModel instanceof FolderModel) {
                return getMailDisplayer().getUnreadList();
            }
            return this.mTagDisplayer.getUnreadList();
        }
    }

    @Override
    public List<MailSnippetModel> getAllDatas() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1932605700")) {
            return (List) ipChange.ipc$dispatch("1932605700", new Object[]{this});
        } else if (this.mCurrentModel == null) {
            return new ArrayList(0);
        } else {
            if (this.mCurrentModel instanceof FolderModel) {
                return getMailDisplayer().getAllDatas();
            }
            return this.mTagDisplayer.getAllDatas();
        }
    }

    @Override
    public boolean hasMoreHistoryMail() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "263883281")) {
            return ((Boolean) ipChange.ipc$dispatch("263883281", new Object[]{this})).booleanValue();
        }
        if (this.mCurrentModel instanceof FolderModel) {
            return getMailDisplayer().hasMoreHistoryMail();
        } else {
            return this.mTagDisplayer.hasMoreHistoryMail();
        }
    }

    @Override
    public List<MailSnippetModel> getConversationMailList(String conversationId) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1046883990")) {
            return (List) ipChange.ipc$dispatch("-1046883990", new Object[]{this, conversationId});
        } else if (this.mCurrentModel == null || TextUtils.isEmpty(conversationId)) {
            return new ArrayList(0);
        } else {
            if (this.mCurrentModel instanceof FolderModel) {
                return getMailDisplayer().getConversationMailList(conversationId);
            }
            return this.mTagDisplayer.getConversationMailList(conversationId);
        }
    }

    @Override
    public void loadMoreHistoryMail(Callback2<Singleton> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1797279490")) {
            ipChange.ipc$dispatch("-1797279490", new Object[]{this, callback});
        } else if (this.mCurrentModel != null) {
            if (this.mCurrentModel instanceof FolderModel) {
                getMailDisplayer().loadMoreHistoryMail(callback);
            } else {
                this.mTagDisplayer.loadMoreHistoryMail(callback);
            }
        }
    }

    @Override
    public FolderModel getCurrentFolder() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1516350808")) {
            return (FolderModel) ipChange.ipc$dispatch("-1516350808", new Object[]{this});
        } else if (this.mCurrentModel instanceof FolderModel) {
            return (FolderModel) this.mCurrentModel;
        } else {
            return null;
        }
    }

    @Override
    protected void onRelease() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1074926887")) {
            ipChange.ipc$dispatch("-1074926887", new Object[]{this});
            return;
        }
        this.mCurrentModel = null;
        this.mDefaultDisplayer.release();
        this.mTiledDisplayer.release();
        this.mTagDisplayer.release();
        DatasourceManager.getInstance().unregisterObserver(SettingGroupModel.class, this.mContentObserver);
    }

    @Override
    public void executeLoad() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1313857062")) {
            ipChange.ipc$dispatch("1313857062", new Object[]{this});
        } else if (this.mCurrentModel == null && this.hasLoading) {
        } else {
            if (this.hasLoading && !(this.mCurrentModel instanceof FolderModel)) {
                this.mTagDisplayer.executeLoad();
            } else {
                getMailDisplayer().executeLoad();
            }
        }
    }

    @Override
    public void refreshMail() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1345357199")) {
            ipChange.ipc$dispatch("1345357199", new Object[]{this});
        } else if (this.mCurrentModel != null) {
            if (this.mCurrentModel instanceof FolderModel) {
                getMailDisplayer().refreshMail();
            } else {
                this.mTagDisplayer.refreshMail();
            }
        }
    }

    @Override
    public String dump() {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1379745461")) {
            return (String) ipChange.ipc$dispatch("-1379745461", new Object[]{this});
        }
        StringBuilder builder = new StringBuilder();
        builder.append("currentModel: ").append(this.mCurrentModel).append("\n").append("mDefaultDisplayer: ").append(this.mDefaultDisplayer.dump()).append("\n").append("mTiledDisplayer: ").append(this.mTiledDisplayer.dump()).append("\n").append("mTagDisplayer: ").append(this.mTagDisplayer.dump()).append("\n").append("mailShownType: ").append(MailFacade.getSession().mailShownType).append("\n");
        return builder.toString();
    }

    @Override
    public void registerObserver(DisplayerObserver observer) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1742000998")) {
            ipChange.ipc$dispatch("1742000998", new Object[]{this, observer});
            return;
        }
        this.mDefaultDisplayer.registerObserver(observer);
        this.mTiledDisplayer.registerObserver(observer);
        this.mTagDisplayer.registerObserver(observer);
    }

    @Override
    public void unregisterObserver(DisplayerObserver observer) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1517608851")) {
            ipChange.ipc$dispatch("-1517608851", new Object[]{this, observer});
            return;
        }
        this.mDefaultDisplayer.unregisterObserver(observer);
        this.mTiledDisplayer.unregisterObserver(observer);
        this.mTagDisplayer.unregisterObserver(observer);
    }

    @Override
    public void switchToFolder(AbsBaseModel model) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "2041679421")) {
            ipChange.ipc$dispatch("2041679421", new Object[]{this, model});
        } else {
            switchToFolder(model, false);
        }
    }

    @Override
    public void changeAllReadStatus(boolean isRead, Callback2<Singleton> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-132941927")) {
            ipChange.ipc$dispatch("-132941927", new Object[]{this, Boolean.valueOf(isRead), callback});
        } else if (this.mCurrentModel != null) {
            if (this.mCurrentModel instanceof FolderModel) {
                getMailDisplayer().changeAllReadStatus(isRead, callback);
            } else {
                this.mTagDisplayer.changeReadStatus(isRead, callback);
            }
        }
    }

    @Override
    public void switchToFolder(AbsBaseModel model, boolean needCheckNewMail) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1132401609")) {
            ipChange.ipc$dispatch("-1132401609", new Object[]{this, model, Boolean.valueOf(needCheckNewMail)});
            return;
        }
        this.mCurrentModel = model;
        DatasourceManager.getInstance().registerObserver(SettingGroupModel.class, this.mContentObserver);
        if (model instanceof FolderModel) {
            FolderModel folder = (FolderModel) model;
            CMailLogger.logInfoTagged("MailLoader", StringConcat.concat("switchToFolder ", folder.toString()));
            // Only the list matching the current shown type is switched; the other folder list
            // keeps its previous state.
            getMailDisplayer().switchToFolder(folder, needCheckNewMail);
            return;
        }
        MailTagModel tag = (MailTagModel) model;
        CMailLogger.logInfoTagged("MailLoader", StringConcat.concat("switchToTag ", tag.toString()));
        this.mTagDisplayer.switchToTag(tag);
    }

    /**
     * The type is passed in explicitly, so the settings listener can select the list for a newly
     * received type.
     */
    private AbsAdapterMailDisplayer getMailDisplayer(int shownType) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1751850946")) {
            return (AbsAdapterMailDisplayer) ipChange.ipc$dispatch("-1751850946", new Object[]{this, Integer.valueOf(shownType)});
        }
        // Shown type 1 selects the tiled list; every other value uses the default list.
        switch (shownType) {
            case 0:
                return this.mDefaultDisplayer;
            case 1:
                return this.mTiledDisplayer;
            default:
                return this.mDefaultDisplayer;
        }
    }
}
