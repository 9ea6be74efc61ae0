/*
 * Resolves display names for email addresses on a background worker: getTranslateName and
 * getOnlyServerEnname register a listener and queue a task, and run drains the queue. Each task
 * walks a chain of sources: phone names, then the account's stored contacts, then server names
 * stored per language, and finally one server request. Each map is loaded from the database on
 * first need. The answer or error that ends the chain is posted on the main thread to every
 * listener waiting on that email.
 */
package com.alibaba.alimei.sdk.displayer.name;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import logging.Logger2;

import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.AccountApiProvider;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.ResultCallback;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.sdk.model.contact.ContactModel;

import phonebook.DisplayNameHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import data.ContactDatabaseManager;

/**
 * 1、优先从手机通讯录中获取。
 * 2、再从联系人缓存中获取。
 * 3、最后从服务器端得到。
 */
public class DisplayNameCache implements IDisplayNameCache, Runnable {
    private static final String TAG = "DisplayNameCache";

    /**
     * Pending listeners; several may wait on the same email, and one lookup answers all of them.
     */
    private List<DisplayNameListener> mListeners = new ArrayList<>();
    /**
     * FIFO queue of lookups; taskEmails mirrors its emails so each address is queued at most once.
     */
    private List<DisplayNameTask> tasks = new ArrayList<>();

    private Set<String> taskEmails = new HashSet<>();

    /**
     * Name maps keyed by email, one per source, checked in this order.
     */
    private HashMap<String, String> mPhoneNames = new HashMap<>();
    private HashMap<String, String> mContactNames = new HashMap<>();
    private HashMap<String, String> mServerNames = new HashMap<>();

    /**
     * Each flag is set after the first database load of its map, so later lookups reuse that map
     * until release.
     */
    private boolean isPhoneNamesLoaded = false;
    private boolean isContactNamesLoaded = false;
    private boolean isServerNamesLoaded = false;
    /**
     * Language of the names held in mServerNames; a lookup in another language reloads the map.
     */
    private String mServerNamesLang;

    /**
     * True while a worker thread is draining tasks; a request starts a new thread only when it is
     * false.
     */
    private boolean isRunning = false;

    /**
     * Bound to the main looper so that listener callbacks run on the main thread.
     */
    private Handler mHandler;

    private UserAccountModel mUserAccountModel;

    /**
     * Loads the account once. If none is found, the contact, server and network steps report
     * AccountNotLogin, although phone names can still answer.
     */
    public DisplayNameCache(String account) {
        mHandler = new Handler(Looper.getMainLooper());
        // 获取账户
        mUserAccountModel = AccountApiProvider.getAccountApi().loadUserAccount(account);
        if (mUserAccountModel == null) {
            Logger2.debug(TAG, "get default account null");
        }
    }

    private void addListener(DisplayNameListener listener) {
        synchronized (mListeners) {
            if (mListeners == null) {
                mListeners = new ArrayList<>();
            }
            mListeners.add(listener);
        }
    }

    private void addTask(DisplayNameTask task) {
        synchronized (tasks) {
            if (tasks == null) {
                tasks = new ArrayList<>();
            }
            // A second request for an email already queued adds only its listener, which is still
            // answered when the first task completes.
            if (task != null && !taskEmails.contains(task.mEmail)) {
                taskEmails.add(task.mEmail);
                tasks.add(task);
            }
        }
    }

    private void forceLoadContactNamesFromDb(String email, boolean isEn) {
        if (mUserAccountModel == null) {
            onCallbackException(email, AlimeiSdkException.buildSdkException(SDKError.AccountNotLogin));
            return;
        }
        // 14: all contacts
        List<ContactModel> models = ContactDatabaseManager.getContactDatasource().queryContactsByType(
                mUserAccountModel.getId(), 14);
        // Marked loaded even when the query returns null, so an empty result is not retried until
        // release.
        isContactNamesLoaded = true;
        if (models != null) {
            for (int i = 0; i < models.size(); i++) {
                ContactModel contactModel = models.get(i);
                // For duplicate emails, the first row's name wins.
                if (contactModel != null && !mContactNames.containsKey(contactModel.email)) {
                    mContactNames.put(contactModel.email, contactModel.name);
                }
            }
        }

        // A hit ends the chain here; a miss moves on to the server-name tier.
        if (mContactNames.containsKey(email)) {
            onCallbackSuccess(email, mContactNames.get(email));
        } else {
            loadServerNames(email, isEn);
        }
    }

    private void forceLoadPhoneNamesFromDb(String email, boolean isEn) {
        DisplayNameHelper.loadPhoneContactNames(mPhoneNames);
        isPhoneNamesLoaded = true;
        if (mPhoneNames.containsKey(email)) {
            onCallbackSuccess(email, mPhoneNames.get(email));
        } else {
            loadContactNames(email, isEn);
        }
    }

    private void forceLoadServerNamesFromDb(final String email, final boolean isEn) {
        if (mUserAccountModel == null) {
            onCallbackException(email, AlimeiSdkException.buildSdkException(SDKError.AccountNotLogin));
            return;
        }

        // The language code is "en" for English and otherwise Locale.CHINA's string form, "zh_CN".
        String lang = isEn ? "en" : Locale.CHINA.toString();

        HashMap<String, String> models = ContactDatabaseManager.getContactDatasource()
                .queryServerNames(mUserAccountModel.accountName, lang);

        isServerNamesLoaded = true;
        mServerNamesLang = lang;
        // The map from the datasource replaces the cached one wholesale, which drops names cached
        // for a previous language.
        mServerNames = models;

        if (mServerNames.containsKey(email)) {
            onCallbackSuccess(email, mServerNames.get(email));
        } else {
            // On a miss the server is asked, and its answer is cached even when null, so the same
            // email is not fetched again in this language.
            loadServerNameFromNet(email, isEn, new ResultCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    mServerNames.put(email, data);
                    onCallbackSuccess(email, data);
                }

                @Override
                public void onException(AlimeiSdkException e) {
                    onCallbackException(email, e);
                }
            });
        }
    }

    private DisplayNameTask getOneTask() {
        synchronized (tasks) {
            if (tasks == null) {
                tasks = new ArrayList<>();
            }
            if (tasks != null && tasks.size() > 0) {
                DisplayNameTask task = tasks.get(0);
                // The email leaves taskEmails together with its task, so a later request for it
                // can be queued again.
                taskEmails.remove(task.mEmail);
                tasks.remove(0);
                return task;
            } else {
                return null;
            }
        }
    }

    private boolean hasTask() {
        synchronized (tasks) {
            if (tasks == null || tasks.size() == 0) {
                return false;
            } else {
                return true;
            }
        }
    }

    /**
     * 如果手机通讯录被加载过的，先遍历手机名字邮件对，如果有则直接返回
     * 手机通讯录没有则再查这个通讯录是否加载过，如果加载过则查缓存的通讯录邮件名字对，有就返回，没有就查服务端名字
     * 这个通讯录缓存都未曾加载过，直接去加载而且查服务端名字。
     */
    private void loadPhoneNames(String email, boolean isEn) {
        // First step of the chain; a miss falls through to loadContactNames and then to
        // loadServerNames.
        if (!isPhoneNamesLoaded) {
            forceLoadPhoneNamesFromDb(email, isEn);
        } else {
            if (mPhoneNames.containsKey(email)) {
                onCallbackSuccess(email, mPhoneNames.get(email));
            } else {
                loadContactNames(email, isEn);
            }
        }
    }

    /**
     * 如果联系人被缓存过，先遍历联系人缓存，如果有则直接返回，
     * 无则从服务器获取，获取过则直接返回，没有则从网络获取结果后直接返回。
     */
    private void loadContactNames(String email, boolean isEn) {
        if (!isContactNamesLoaded) {
            forceLoadContactNamesFromDb(email, isEn);
        } else {
            if (mContactNames.containsKey(email)) {
                onCallbackSuccess(email, mContactNames.get(email));
            } else {
                loadServerNames(email, isEn);
            }
        }
    }

    /**
     * 从数据库加载到一条邮件对应的服务端翻译名称
     */
    private void loadServerNames(final String email, final boolean isEn) {
        // Reloads from the database when the map was never loaded or its cached language differs.
        // For example, cached "zh_CN" with isEn true forces a reload of the "en" names.
        if (!isServerNamesLoaded || !(isEn ? "en" : Locale.CHINA.toString()).equals(mServerNamesLang)) {
            forceLoadServerNamesFromDb(email, isEn);
        } else {
            if (mServerNames.containsKey(email)) {
                onCallbackSuccess(email, mServerNames.get(email));
            } else {
                loadServerNameFromNet(email, isEn, new ResultCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        mServerNames.put(email, data);
                        onCallbackSuccess(email, data);
                    }

                    @Override
                    public void onException(AlimeiSdkException e) {
                        onCallbackException(email, e);
                    }
                });
            }
        }
    }

    /**
     * 从网络获取邮件对应的服务端名称，并保存到数据库
     */
    private void loadServerNameFromNet(final String email, boolean isEn, final ResultCallback<String> listener) {
        // Without an account, every listener waiting on the email gets AccountNotLogin instead of
        // a name.
        if (mUserAccountModel == null) {
            onCallbackException(email, AlimeiSdkException.buildSdkException(SDKError.AccountNotLogin));
            return;
        }

        final String lang = isEn ? "en" : Locale.CHINA.toString();
        RpcCallback<Map<String, String>> callback = new RpcCallback<Map<String, String>>() {

            @Override
            public void onNetworkException(NetworkException networkException) {
                listener.onException(AlimeiSdkException.buildSdkException(networkException));
            }

            @Override
            public void onPostExecute(Map<String, String> stringStringMap) {
            }

            @Override
            public void onServiceException(ServiceException serviceException) {
                listener.onException(AlimeiSdkException.buildSdkException(serviceException));
            }

            @Override
            public void onSuccess(Map<String, String> stringStringMap) {
                // The whole returned map is saved to the database for this language. Only the
                // requested email's name, possibly null, goes back to the caller, which caches it.
                if (stringStringMap != null) {
                    ContactDatabaseManager.getContactDatasource().saveServerNames(mUserAccountModel.accountName,
                            stringStringMap, lang);
                    String name = stringStringMap.get(email);
                    listener.onSuccess(name);
                } else {
                    listener.onSuccess(null);
                }
            }
        };

        // The request carries only this one email.
        List<String> emails = new ArrayList<>();
        emails.add(email);
        AlimeiResfulApi.getContactService(mUserAccountModel.accountName, false)
                .getDisplayNameByEmail(emails, lang, callback);
    }

    private void onCallbackException(String email, AlimeiSdkException e) {
        if (mListeners == null || email == null) {
            return;
        }
        synchronized (mListeners) {
            // Each listener for the email is answered once and then removed, so a later lookup for
            // the same email does not call it again.
            Iterator<DisplayNameListener> iterator = mListeners.iterator();
            while (iterator != null && iterator.hasNext()) {
                DisplayNameListener listener = iterator.next();
                if (listener != null && email.equals(listener.mEmail)) {
                    onSingleCallbackException(listener, e);
                    iterator.remove();
                }
            }
        }
    }

    private void onCallbackSuccess(String email, String name) {
        if (mListeners == null || email == null) {
            return;
        }
        synchronized (mListeners) {
            Iterator<DisplayNameListener> iterator = mListeners.iterator();
            while (iterator != null && iterator.hasNext()) {
                DisplayNameListener listener = iterator.next();
                if (listener != null && email.equals(listener.mEmail)) {
                    onSingleCallbackSuccess(listener, name);
                    iterator.remove();
                }
            }
        }
    }

    /**
     * The callback is posted to the main thread, so the listener runs after this method returns.
     */
    private void onSingleCallbackException(final DisplayNameListener listener, final AlimeiSdkException e) {
        if (mHandler == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onException(e);
                }
            }
        });
    }

    private void onSingleCallbackSuccess(final DisplayNameListener listener, final String name) {
        if (mHandler == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSuccess(name);
                }
            }
        });

    }

    @Override
    public void run() {
        // Loops until the queue is empty. The final check holds the tasks lock that addTask also
        // takes, so a task added before isRunning is cleared is still picked up by this loop.
        isRunning = true;
        do {
            while (hasTask()) {
                DisplayNameTask task = getOneTask();
                if (task != null) {
                    startSingleTask(task);
                }
            }

            synchronized (tasks) {
                isRunning = hasTask();
            }
        } while (isRunning);
    }


    @Override
    public void obtainTranslateName(final String email, boolean isEn, final DisplayNameListener listener) {

    }

    private void startSingleTask(final DisplayNameTask task) {
        String email = task.mEmail;
        if (email == null) {
            return;
        }
        // Server-only tasks always look up English names.
        if (task.mIsOnlyFromServer) {
            loadServerNames(task.mEmail, true);
        } else {
            loadPhoneNames(task.mEmail, task.isEnglish());
        }
    }

    @Override
    public void addToLocalContactCache(String email, String name) {
        // Updates apply only once the contact map is loaded; before that, the next database load
        // supplies the names.
        if (isContactNamesLoaded && mContactNames != null) {
            mContactNames.put(email, name);
        }
    }

    @Override
    public void release() {
        // Clearing the flags makes the next lookup reload every map from the database.
        isPhoneNamesLoaded = false;
        isContactNamesLoaded = false;
        isServerNamesLoaded = false;
        if (mPhoneNames != null) {
            mPhoneNames.clear();
        }
        if (mContactNames != null) {
            mContactNames.clear();
        }
        if (mServerNames != null) {
            mServerNames.clear();
        }
        if (mListeners != null) {
            mListeners.clear();
        }
        if (tasks != null) {
            tasks.clear();
            taskEmails.clear();
        }
    }

    @Override
    public String getCacheName(String email) {
        // Reads only what is already cached, in phone, contact, server order, and never starts a
        // load or a network request.
        if (TextUtils.isEmpty(email)) {
            return null;
        }
        if (mPhoneNames != null && mPhoneNames.containsKey(email)) {
            return mPhoneNames.get(email);
        }
        if (mContactNames != null && mContactNames.containsKey(email)) {
            return mContactNames.get(email);
        }
        if (mServerNames != null && mServerNames.containsKey(email)) {
            return mServerNames.get(email);
        }
        return null;
    }

    @Override
    public String getCacheServerName(String email) {
        if (mServerNames != null) {
            return mServerNames.get(email);
        }
        return null;
    }

    @Override
    public void getOnlyServerEnname(String email, DisplayNameListener listener) {
        // The listener is added before the task, so a worker that is already running cannot finish
        // the lookup before the listener is registered.
        addListener(listener);
        addTask(new DisplayNameTask(email, true, true));
        if (!isRunning) {
            new Thread(this).start();
        }
    }

    @Override
    public void getTranslateName(String email, boolean isEnglish, DisplayNameListener listener) {
        addListener(listener);
        addTask(new DisplayNameTask(email, isEnglish));
        if (!isRunning) {
            new Thread(this).start();
        }
    }

    @Override
    public void removeFromLocalContactCache(String email) {
        // Affects only a loaded contact map; later lookups for this email then fall through to
        // server names.
        if (isContactNamesLoaded && mContactNames != null) {
            if (mContactNames.containsKey(email)) {
                mContactNames.remove(email);
            }
        }
    }

}
