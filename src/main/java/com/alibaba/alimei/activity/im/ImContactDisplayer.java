/*
 * Keeps an in-memory, two-way lookup between contact emails and numeric open ids, with the full
 * model stored under each key. The maps are filled in two ways, by one bulk query through
 * ContactInfoManager and by change notifications for email/open-id groups. Both paths go through
 * the same caching step, so all four maps are written together. Readers query the maps
 * synchronously and never block. Only fetchModelByOpenId goes to the contact API, first to the
 * local store and then to a server sync, and it reports back through a listener.
 */
package com.alibaba.alimei.activity.im;

import android.text.TextUtils;

import com.alibaba.alimei.base.contact.ContactInfoManager;
import com.alibaba.alimei.base.contact.ContactQueryCallback;
import com.alibaba.alimei.framework.AlimeiContentObserver;
import com.alibaba.alimei.framework.SDKListener;
import com.alibaba.alimei.framework.datasource.DataGroupModel;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.contact.api.ContactApi;
import com.alibaba.alimei.sdk.model.EmailOpenIdsGroupModel;
import com.alibaba.alimei.sdk.model.contact.EmailOpenIdsModel;

import app.account.api.Callback2;
import app.account.api.FrameworkFacade;
import app.account4.AlimeiSdkProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImContactDisplayer {
    private static ImContactDisplayer instance;

    /**
     * While this stays false, each ensureLoaded call starts another full query.
     */
    boolean loaded = false;

    /**
     * All four maps are written by cacheModels in the same loop; when two models share a key, the
     * later one replaces the earlier.
     */
    private HashMap<String, Long> emailToOpenId = new HashMap<String, Long>();

    private HashMap<Long, String> openIdToEmail = new HashMap<Long, String>();

    private HashMap<Long, EmailOpenIdsModel> openIdToModel = new HashMap<Long, EmailOpenIdsModel>();

    private HashMap<String, EmailOpenIdsModel> emailToModel = new HashMap<String, EmailOpenIdsModel>();

    final List<ImContactObserver> observers;

    protected AlimeiContentObserver contentObserver;


    /**
     * 注册ContentObserver
     */
    public void registerContentObserver() {
        // The null check means repeated calls register only one observer per instance.
        if (contentObserver == null) {
            contentObserver = createContentObserver();
            FrameworkFacade.addContentObserver(EmailOpenIdsGroupModel.class, contentObserver);
        }
    }

    protected AlimeiContentObserver createContentObserver() {
        return new AlimeiContentObserver() {

            @Override
            public void onChanged(Class<? extends DataGroupModel> clazz, DataGroupModel dataGroupModel) {
                // Only email/open-id group payloads are cached; any other group type reaching this
                // observer is ignored.
                if (dataGroupModel instanceof EmailOpenIdsGroupModel) {
                    onGroupModelReceived((EmailOpenIdsGroupModel) dataGroupModel);
                }
            }
        };
    }

    /**
     * Lazily creates the shared instance, taking the class lock only while the field is still
     * null.
     */
    public static ImContactDisplayer getInstance() {
        if (instance == null) {
            synchronized (ImContactDisplayer.class) {
                if (instance == null) {
                    instance = new ImContactDisplayer();
                }
            }
        }
        return instance;
    }

    /**
     * Registers for change notifications before any data is loaded, so group updates are cached
     * even if ensureLoaded is never called.
     */
    public ImContactDisplayer() {
        registerContentObserver();
        observers = new ArrayList<>(2);
    }

    /**
     * The query is asynchronous, so the maps fill when its callback arrives, not before this
     * method returns.
     */
    public void ensureLoaded() {
        if (!loaded) {
            loadAllModels();
        }
    }

    /**
     * On a cache miss this returns null at once and starts fetchModelByOpenId with no listener, so
     * this caller never receives the fetched model from this call.
     */
    public EmailOpenIdsModel getModelByOpenId(long openId) {
        EmailOpenIdsModel model = openIdToModel.get(openId);
        if (model == null) {
            fetchModelByOpenId(openId, null);
        }
        return model;
    }

    public EmailOpenIdsModel getModelByEmail(String email) {
        return emailToModel.get(email);
    }

    /**
     * Misses add null, which keeps the result the same length and order as the input; for ids [1,
     * 2] where only 2 is cached, the result is [null, model2].
     */
    public List<EmailOpenIdsModel> getModelsByOpenIds(List<Long> openIds) {
        List<EmailOpenIdsModel> models = new ArrayList<EmailOpenIdsModel>();
        if (openIds != null) {
            for (Long openId : openIds) {
                models.add(openIdToModel.get(openId));
            }
        }
        return models;
    }

    /**
     * Unlike the open-id version, unknown emails are skipped, so the result can be shorter than
     * the input.
     */
    public List<EmailOpenIdsModel> getModelsByEmails(List<String> emails) {
        List<EmailOpenIdsModel> models = new ArrayList<EmailOpenIdsModel>();
        if (emails != null) {
            for (String email : emails) {
                EmailOpenIdsModel model = emailToModel.get(email);
                if (model != null) {
                    models.add(model);
                }
            }
        }
        return models;
    }

    public Long getOpenIdByEmail(String email){
        return emailToOpenId.get(email);
    }

    /**
     * Returns the live map rather than a copy, so changes made by the caller alter this cache.
     */
    public HashMap<String, Long> getEmailToOpenIdMap(){
        return emailToOpenId;
    }

    private void loadAllModels() {
        ContactInfoManager.getInstance().queryAllEmailOpenIds(new ContactQueryCallback() {

            @Override
            public void queryAllEmailOpenIds(ArrayList<EmailOpenIdsModel> emailOpenIdsModels) {
                cacheModels(emailOpenIdsModels);
            }
        });
    }

    /**
     * A null group, or a group whose data list is null, leaves the cache unchanged.
     */
    private void onGroupModelReceived(EmailOpenIdsGroupModel dataGroupModel) {
        if (dataGroupModel != null && dataGroupModel.getDatas() != null) {
            cacheModels(dataGroupModel.getDatas());
        }
    }

    /**
     * Example: caching (a@x, 1) and then (a@x, 2) leaves emailToOpenId with a@x→2, while
     * openIdToEmail keeps both 1→a@x and 2→a@x. A null list is ignored.
     */
    private void cacheModels(List<EmailOpenIdsModel> models) {
        if (models != null) {
            for (EmailOpenIdsModel model : models) {
                openIdToEmail.put(model.getOpenId(), model.getEmail());
                emailToOpenId.put(model.getEmail(), model.getOpenId());
                openIdToModel.put(model.getOpenId(), model);
                emailToModel.put(model.getEmail(), model);
            }
        }
    }

    /**
     * Resolves the model for one open id in up to three steps: the cache, then the local database,
     * then a server sync followed by a re-read. Every exception from the contact API is passed to
     * listener.onException. With a null listener the lookup still runs but reports nothing.
     */
    public void fetchModelByOpenId(final long openId, final SDKListener<EmailOpenIdsModel> listener) {
        String email = openIdToEmail.get(openId);
        // TextUtils.isEmpty treats both a missing mapping and an empty email as not cached.
        if (TextUtils.isEmpty(email)){
            ContactApi api = AlimeiSdkProxy.getContactApi(FrameworkFacade.getAccountApi().getDefaultAccountName());
            // When no contact API exists for the default account, nothing further runs and the
            // listener gets no callback.
            if (api != null){
                api.getWukongEmailFromLocal(openId, new Callback2<EmailOpenIdsModel>() {
                    @Override
                    public void onSuccess(EmailOpenIdsModel model) {
                        if (model == null) {
                            // 无法从本地数据库中获取，只能从服务器中拉取
                            final ArrayList<Long> openIds = new ArrayList<Long>();
                            openIds.add(openId);
                            AlimeiSdkProxy.getContactApi(FrameworkFacade.getAccountApi().getDefaultAccountName()).syncWukongEmail(openIds, new Callback2<EmailOpenIdsGroupModel>() {
                                @Override
                                public void onSuccess(EmailOpenIdsGroupModel groupData) {
                                    // The group returned by the sync is not used; the emails for
                                    // the same single-id list are read again once the sync has
                                    // completed.
                                    AlimeiSdkProxy.getContactApi(FrameworkFacade.getAccountApi().getDefaultAccountName()).getContactEmails(openIds, new Callback2<HashMap<String, EmailOpenIdsModel>>() {
                                        @Override
                                        public void onSuccess(HashMap<String, EmailOpenIdsModel> stringEmailOpenIdsModelHashMap) {
                                            // A null or empty map means no contact was found for
                                            // this id, and that is reported as onSuccess(null)
                                            // rather than as an exception.
                                            if (stringEmailOpenIdsModelHashMap != null && !stringEmailOpenIdsModelHashMap.isEmpty()){
                                                if (listener != null) {
                                                    // keyed by email: the one contact of the one open id asked for
                                                    listener.onSuccess(stringEmailOpenIdsModelHashMap.values().iterator().next());
                                                }
                                            } else {
                                                if (listener != null) {
                                                    listener.onSuccess(null);
                                                }
                                            }
                                        }

                                        @Override
                                        public void onException(AlimeiSdkException exception) {
                                            if (listener != null) {
                                                listener.onException(exception);
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onException(AlimeiSdkException exception) {
                                    if (listener != null) {
                                        listener.onException(exception);
                                    }
                                }
                            });
                        }else{
                            if (listener != null) {
                                listener.onSuccess(model);
                            }
                        }
                    }

                    @Override
                    public void onException(AlimeiSdkException exception) {
                        if (listener != null) {
                            listener.onException(exception);
                        }
                    }
                });
            }
        } else {
            // Because the email is cached, the model is read from openIdToModel, which cacheModels
            // fills together with openIdToEmail.
            if (listener != null) {
                listener.onSuccess(getModelByOpenId(openId));
            }
        }
    }

    /**
     * Only the four maps are cleared; the content observer stays registered, so later group
     * changes fill them again.
     */
    public void clearCache(){
        emailToOpenId.clear();
        openIdToEmail.clear();
        openIdToModel.clear();
        emailToModel.clear();
    }

    public interface ImContactObserver {

    }
}
