/*
 * Resolves display names for the email addresses of one account, answering first from in-memory
 * maps and otherwise batching lookups on a worker thread. obtainTranslateName queues each
 * unresolved email to the handler H. H collects listeners per email and waits briefly so that a
 * burst becomes one batch. It then reads stored names from the contact database and sends only
 * missing, stale or not recently failed emails to a single RPC. RPC outcomes come back to H as
 * messages, so pending-request state is changed on that one thread. Every queued listener is
 * answered through onSuccess on the main thread, with null when the lookup failed.
 */
package com.alibaba.alimei.sdk.displayer.name;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import c2.Logger2;

import com.alibaba.alimei.framework.AccountApiProvider;
import com.alibaba.alimei.framework.displayer.DisplayerObserver;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.sdk.api.ContactApi;
import com.alibaba.alimei.sdk.db.contact.entry.MultiLangDisplayName;
import com.alibaba.alimei.sdk.displayer.contact.AbsContactDisplayer;
import com.alibaba.alimei.sdk.model.contact.ContactModel;

import i4.RequestContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import l0.CacheKeys;
import l0.CollectionUtils;
import l0.NumberUtils;

import n3.AccountManager;

import u3.ContactDatabaseManager;

public class DisplayNameCacheV2 implements IDisplayNameCache {

    private static final String TAG = "DisplayNameCacheV2";

    /**
     * Ten minutes (600,000 ms) after a failed lookup, during which an email is answered with null
     * instead of being sent to the RPC again.
     */
    private static final long REQ_EXCEPTION_INTERVAL = 10 * 60 * 1000;
    /**
     * Seven days (604,800,000 ms, which still fits the int multiplication). Database names older
     * than this are fetched again by RPC.
     */
    private static final long REQ_INTERVAL = 7 * 24 * 60 * 60 * 1000;

    /**
     * Runs on the MailNameCache thread, with the message codes below selecting the step. All of
     * H's reads and writes of mReqNameListenerMap happen on that thread.
     */
    private final class H extends Handler {

        public static final int ADD_REQUEST_EMAIL = 1;
        public static final int QUREST_FOR_CACHE_AND_RPC = 2;
        public static final int HANDLER_RPC_SUCCESS = 3;
        public static final int HANDLER_RPC_FAIL = 4;

        /**
         * Debounce delay, in milliseconds, before a batch runs.
         */
        public static final long REQUEST_HANDLER_DELAY = 20;

        public H(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case ADD_REQUEST_EMAIL:
                    handleAddRequest((ReqItem) msg.obj);
                    break;
                case QUREST_FOR_CACHE_AND_RPC:
                    handleCacheAndRpc();
                    break;
                case HANDLER_RPC_SUCCESS:
                    handleRpcResult((RpcResult) msg.obj, true);
                    break;
                case HANDLER_RPC_FAIL:
                    handleRpcResult((RpcResult) msg.obj, false);
                    break;
                default:
                    break;
            }
        }

        /**
         * Adds the listener to the email's pending list. Only the first listener for an email
         * reschedules the batch; later ones wait for the answer that is already on its way.
         */
        private void handleAddRequest(ReqItem item) {
            if (item == null) {
                return;
            }
            String email = item.getEmail();
            boolean isFistOne = false;
            List<DisplayNameListener> listeners = mReqNameListenerMap.get(email);
            if (listeners == null) {
                listeners = new ArrayList<DisplayNameListener>();
                mReqNameListenerMap.put(email, listeners);
                isFistOne = true;
            }
            listeners.add(item.getListener());
            if (isFistOne) {
                Logger2.d(TAG, CacheKeys.join("handleAddRequest request for email: ", email));
                // Dropping the queued batch and scheduling a new one 20 ms out merges a burst. For
                // example, three new emails arriving 5 ms apart yield one batch about 20 ms after
                // the last of them.
                removeMessages(QUREST_FOR_CACHE_AND_RPC);
                sendEmptyMessageDelayed(QUREST_FOR_CACHE_AND_RPC, REQUEST_HANDLER_DELAY);
            } else {
                Logger2.d(TAG, CacheKeys.join("handleAddRequest requsting for email: ", email,
                        ", so return, requsting emails: ", mReqNameListenerMap.keySet() == null ? null : mReqNameListenerMap.keySet().toString()));
            }
        }

        /**
         * Takes every pending email and serves those with a fresh database name at once. It splits
         * the rest into emails held back after a recent failure and emails to fetch by RPC.
         */
        private void handleCacheAndRpc() {
            if (mReqNameListenerMap.isEmpty()) {
                Logger2.d(TAG, "handleCacheAndRpc request map is empty!!!!");
                return;
            }
            Iterator<Map.Entry<String, List<DisplayNameListener>>> iterator = mReqNameListenerMap.entrySet().iterator();
            Set<String> queryList = new HashSet<String>(mReqNameListenerMap.size());
            while (iterator.hasNext()) {
                queryList.add(iterator.next().getKey());
            }
            HashSet<String> rpcReqSet = new HashSet<String>();
            // A single database read covers the whole batch, keyed by email.
            Map<String, MultiLangDisplayName> map = ContactDatabaseManager.getInstance().queryMultiLangDisplayNames(mAccountName, new ArrayList<String>(queryList), RequestContext.getCurrent());
            if (!CollectionUtils.isEmpty(map)) {
                for (String emailKey : queryList) {
                    MultiLangDisplayName mailNameBean = map.get(emailKey);
                    if (mailNameBean == null) {
                        rpcReqSet.add(emailKey);
                        continue;
                    }
                    // A stored name older than REQ_INTERVAL is neither used nor cached. The email
                    // goes to the RPC and its listeners keep waiting.
                    long time = mailNameBean.createTime;
                    if (System.currentTimeMillis() - time > REQ_INTERVAL) {
                        rpcReqSet.add(emailKey);
                        continue;
                    }
                    mNameMap.put(emailKey, mailNameBean.displayName);
                    // Removing the entry marks the email as no longer pending, so a later request
                    // for it starts a new batch.
                    List<DisplayNameListener> list = mReqNameListenerMap.remove(emailKey);
                    if (list == null || list.isEmpty()) {
                        continue;
                    }
                    for (DisplayNameListener listener : list) {
                        if (listener == null) {
                            continue;
                        }
                        notifyLoadFinish(mailNameBean.displayName, listener);
                    }
                }
            } else {
                Logger2.d(TAG, CacheKeys.join("handleCacheAndRpc query from db is empty for email list: ", queryList.toString()));
                // With no rows at all, every pending email goes to the RPC.
                rpcReqSet.addAll(queryList);
            }
            if (!rpcReqSet.isEmpty()) {
                HashSet<String> rpcExceptionSet = new HashSet<String>(rpcReqSet.size());
                for (String email : rpcReqSet) {
                    if (TextUtils.isEmpty(email)) {
                        continue;
                    }
                    // Emails whose last failure lies within REQ_EXCEPTION_INTERVAL are held back.
                    // For example, a failure at time t and a batch at t + 5 min give timeSpan
                    // 300,000 ≤ 600,000, so the email is answered with null.
                    long errRpcTime = NumberUtils.toLong(mErrRpcReqMillisMap.get(email));
                    long timeSpan = System.currentTimeMillis() - errRpcTime;
                    if (timeSpan <= REQ_EXCEPTION_INTERVAL) {
                        rpcExceptionSet.add(email);
                    }
                }
                rpcReqSet.removeAll(rpcExceptionSet);
                if (!rpcExceptionSet.isEmpty()) {
                    Logger2.d(TAG, CacheKeys.join("handleCacheAndRpc do not request for rpc for req exception in: ", String.valueOf(REQ_EXCEPTION_INTERVAL), ", list: ", rpcExceptionSet.toString()));
                    // This also stamps the current time as the failure time of these emails, so
                    // their ten-minute wait restarts from this batch.
                    handleRpcFailCallback(rpcExceptionSet);
                }
                if (!rpcReqSet.isEmpty()) {
                    Logger2.d(TAG, CacheKeys.join("handleCacheAndRpc rpc request list size: ", String.valueOf(rpcReqSet.size())));
                    handleRpcRequest(rpcReqSet);
                }
            } else {
                // Reached when the database answered every pending email with a fresh name.
                Logger2.d(TAG, CacheKeys.join("handleCacheAndRpc do not rpc request for rpcReqSet is empty!!!, request email list: ", mReqNameListenerMap.keySet().toString()));
            }
        }

        /**
         * Handles both RPC outcomes on this thread. On success each requested email is stored in
         * mNameMap and saved through ContactApi before listeners are answered; on failure the
         * emails take the failure path.
         */
        private void handleRpcResult(RpcResult rpcResult, boolean isSucess) {
            if (rpcResult == null) {
                return;
            }
            Set<String> emailSet = rpcResult.getEmailSet();
            if (emailSet == null || emailSet.isEmpty()) {
                return;
            }
            Map<String, String> result = rpcResult.getResult();
            if (isSucess) {
                Map<String, String> rpcSuccessMap = new HashMap<String, String>();
                for (String email : emailSet) {
                    if (email == null) {
                        continue;
                    }
                    // An email missing from a non-null result is stored with a null name, and a
                    // null result stores an empty string for every email. In those cases listeners
                    // receive null or an empty string.
                    String name = result == null ? "" : result.get(email);
                    rpcSuccessMap.put(email, name);
                }
                mNameMap.putAll(rpcSuccessMap);
                ContactApi contactApi = AccountManager.getContactApi(mAccountName);
                if (contactApi != null && !CollectionUtils.isEmpty(rpcSuccessMap)) {
                    contactApi.saveDisplayName(rpcSuccessMap, RequestContext.getCurrent(), null);
                }
                // Must follow putAll, since handleRpcSuccess reads each name back from mNameMap.
                handleRpcSuccess(emailSet);
            } else {
                handleRpcFailCallback(emailSet);
            }
        }

        /**
         * Sends one RPC for the whole set. The callback turns each outcome into a message for this
         * handler rather than touching the maps on whichever thread invokes it.
         */
        private void handleRpcRequest(final Set<String> rpcReqSet) {
            if (rpcReqSet == null || rpcReqSet.isEmpty()) {
                Logger2.d(TAG, CacheKeys.join("handleRpcRequest fail for rpcReqSet is empty!!!, request email list: ", mReqNameListenerMap.keySet().toString()));
                return;
            }
            // Start time, used only to log the RPC's duration on success.
            final long rpcStart = System.currentTimeMillis();
            String rpcId = RequestContext.getCurrent();
            // Both exception callbacks send HANDLER_RPC_FAIL with the requested set and no result.
            // onSuccess sends HANDLER_RPC_SUCCESS with the returned name map.
            RpcCallback<Map<String, String>> rpcCallback = new RpcCallback<Map<String, String>>() {

                @Override
                public void onNetworkException(NetworkException e) {
                    Logger2.e(TAG, "getDisplayNameByEmail onNetworkException", e);
                    RpcResult rpcResult = new RpcResult(rpcReqSet);
                    Message message = Message.obtain();
                    message.what = HANDLER_RPC_FAIL;
                    message.obj = rpcResult;
                    H.this.sendMessage(message);
                }

                @Override
                public void onPostExecute(Map<String, String> result) {

                }

                @Override
                public void onServiceException(ServiceException e) {
                    Logger2.e(TAG, "getDisplayNameByEmail onServiceException", e);
                    RpcResult rpcResult = new RpcResult(rpcReqSet);
                    Message message = Message.obtain();
                    message.what = HANDLER_RPC_FAIL;
                    message.obj = rpcResult;
                    H.this.sendMessage(message);
                }

                @Override
                public void onSuccess(Map<String, String> result) {
                    Logger2.i(TAG, CacheKeys.join("rpc request success, list: ", rpcReqSet.toString(), ", result: ", result == null ? null : result.toString(), ", cost: ", String.valueOf(System.currentTimeMillis() - rpcStart)));
                    RpcResult rpcResult = new RpcResult(rpcReqSet, result);
                    Message message = Message.obtain();
                    message.what = HANDLER_RPC_SUCCESS;
                    message.obj = rpcResult;
                    H.this.sendMessage(message);
                }

            };
            List<String> rpcEmailList = new ArrayList<String>();
            rpcEmailList.addAll(rpcReqSet);
            AlimeiResfulApi.getContactService(mAccountName, false).getDisplayNameByEmail(rpcEmailList, rpcId, rpcCallback);
        }

        /**
         * Records the current time as each email's failure time, which starts its
         * REQ_EXCEPTION_INTERVAL wait. It then answers all of that email's pending listeners with
         * null.
         */
        private void handleRpcFailCallback(Set<String> set) {
            if (set == null || set.isEmpty()) {
                return;
            }
            for (String email : set) {
                if (email == null) {
                    continue;
                }
                mErrRpcReqMillisMap.put(email, System.currentTimeMillis());
                List<DisplayNameListener> list = mReqNameListenerMap.remove(email);
                if (list == null || list.isEmpty()) {
                    continue;
                }
                for (DisplayNameListener listener : list) {
                    notifyLoadFinish(null, listener);
                }
            }
        }

        /**
         * Answers each email's pending listeners with the name just stored in mNameMap and clears
         * its pending entry.
         */
        private void handleRpcSuccess(Set<String> set) {
            if (set == null || set.isEmpty()) {
                return;
            }
            for (String email : set) {
                if (email == null) {
                    continue;
                }
                String name = mNameMap.get(email);
                List<DisplayNameListener> list = mReqNameListenerMap.remove(email);
                if (list == null || list.isEmpty()) {
                    continue;
                }
                for (DisplayNameListener listener : list) {
                    notifyLoadFinish(name, listener);
                }
            }
        }

        /**
         * Posts through mHandler so listener.onSuccess runs on the main thread, never on this
         * worker thread.
         */
        private void notifyLoadFinish(final String name,
                                      final DisplayNameListener listener) {
            if (listener == null) {
                return;
            }
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    listener.onSuccess(name);
                }
            });
        }

    }

    /**
     * Carries one RPC outcome inside a handler message: the emails asked for and, on success only,
     * the name map the RPC returned.
     */
    private class RpcResult {

        public RpcResult(Set<String> emailSet) {
            this(emailSet, null);
        }

        public RpcResult(Set<String> emailSet, Map<String, String> result) {
            this.emailSet = emailSet;
            this.result = result;
        }

        public Set<String> getEmailSet() {
            return emailSet;
        }

        public Map<String, String> getResult() {
            return result;
        }

        public void setEmailSet(Set<String> emailSet) {
            this.emailSet = emailSet;
        }

        public void setResult(Map<String, String> result) {
            this.result = result;
        }

        public Set<String> emailSet;
        public Map<String, String> result;

    }

    /**
     * One queued obtainTranslateName request: the email to resolve and the listener to answer.
     */
    private class ReqItem {

        public ReqItem(String email, DisplayNameListener listener) {
            this.email = email;
            this.listener = listener;
        }

        public String getEmail() {
            return email;
        }

        public DisplayNameListener getListener() {
            return listener;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setListener(DisplayNameListener listener) {
            this.listener = listener;
        }

        public String email;
        public DisplayNameListener listener;

    }

    /**
     * Main-thread handler used for every queued callback.
     */
    private Handler mHandler;
    /**
     * Names learned by RPC or read fresh from the database. It is read from caller threads and
     * written on the worker thread, hence the synchronized wrapper.
     */
    private Map<String, String> mNameMap;
    /**
     * Maps an email to the time, in milliseconds, of its last failed or held-back lookup.
     */
    private Map<String, Long> mErrRpcReqMillisMap;
    /**
     * Maps an email to the listeners waiting for it. A key is present only while that email's
     * lookup is pending.
     */
    private Map<String, List<DisplayNameListener>> mReqNameListenerMap;
    /**
     * Maps an email to its name from the account's contact list. The observer rebuilds it, and
     * obtainTranslateName checks it first.
     */
    private Map<String, String> mContactNameMap;
    /**
     * Handler H, bound to the MailNameCache worker thread.
     */
    private Handler mThreadHandler;
    private String mAccountName;
    private AbsContactDisplayer mContactDisplayer;
    /**
     * Rebuilds the contact-name map whenever the contact displayer finishes loading or reports a
     * data change.
     */
    private DisplayerObserver mContactObserver = new DisplayerObserver() {

        @Override
        public void onDataChanged() {
            buildData();
        }

        @Override
        public void onPreloadSuccess() {

        }

        @Override
        public void onLoadSuccess() {
            buildData();
        }

        @Override
        public void onLoadStarted() {

        }

        @Override
        public void onLoadError(AlimeiSdkException error) {

        }

        private void buildData() {
            // Collects names in a separate map, then swaps the contents. Contacts without an email
            // are skipped, and for a duplicate email the later contact's name wins.
            List<ContactModel> list = mContactDisplayer.getData(14);
            Map<String, String> tempMap = new HashMap<String, String>();
            if (!CollectionUtils.isEmpty(list)) {
                for (ContactModel model : list) {
                    if (model == null || TextUtils.isEmpty(model.email)) {
                        continue;
                    }
                    tempMap.put(model.email, model.name);
                }
            }
            mContactNameMap.clear();
            mContactNameMap.putAll(tempMap);
        }

    };

    public DisplayNameCacheV2(String accountName) {
        mAccountName = accountName;
        mNameMap = Collections.synchronizedMap(new HashMap<String, String>());
        mHandler = new Handler(Looper.getMainLooper());
        mErrRpcReqMillisMap = new HashMap<String, Long>();
        // Each instance starts its own worker thread and looper here.
        HandlerThread thread = new HandlerThread("MailNameCache");
        thread.start();
        mThreadHandler = new H(thread.getLooper());
        mReqNameListenerMap = new HashMap<String, List<DisplayNameListener>>();
        mContactNameMap = new HashMap<String, String>();
        UserAccountModel account = AccountApiProvider.getInstance().loadUserAccount(mAccountName);
        // Only accounts for which isCommonAccount() is false get a contact displayer. For other
        // accounts mContactNameMap stays empty, so only mNameMap can answer without a lookup.
        if (account != null && !account.isCommonAccount()) {
            mContactDisplayer = AccountManager.getContactDisplayer(mAccountName);
            mContactDisplayer.registerObserver(mContactObserver);
            mContactDisplayer.forceLoad(14);
        }
    }

    @Override
    public void obtainTranslateName(String account, boolean isSecondaryUser, final DisplayNameListener listener) {
        if (listener == null) {
            return;
        }
        if (TextUtils.isEmpty(account)) {
            listener.onSuccess(null);
            return;
        }
        // Lookup order is contact names first, then cached names. A hit calls the listener
        // synchronously on the caller's thread.
        String name = mContactNameMap.get(account);
        if (!TextUtils.isEmpty(name)) {
            listener.onSuccess(name);
            return;
        }
        name = mNameMap.get(account);
        if (!TextUtils.isEmpty(name)) {
            listener.onSuccess(name);
            return;
        }
        // Secondary users are never looked up; the listener gets the empty value found in
        // mNameMap.
        if (isSecondaryUser) {
            listener.onSuccess(name);
        } else {
            // Any other miss goes to the worker thread, and the answer arrives later on the main
            // thread.
            ReqItem item = new ReqItem(account, listener);
            Message message = Message.obtain();
            message.what = H.ADD_REQUEST_EMAIL;
            message.obj = item;
            mThreadHandler.sendMessage(message);
        }
    }

    /**
     * Clears every map. Listeners still pending when the worker thread handles the release are
     * never called back.
     */
    @Override
    public void release() {
        mNameMap.clear();
        mErrRpcReqMillisMap.clear();
        // Clearing the pending map is posted to the worker thread, where that map is handled. It
        // runs after any messages already queued there.
        mThreadHandler.post(new Runnable() {

            @Override
            public void run() {
                mReqNameListenerMap.clear();
            }
        });
        mContactNameMap.clear();
        if (mContactDisplayer != null) {
            mContactDisplayer.unregisterObserver(mContactObserver);
            // Nulling the displayer keeps a second release from unregistering the observer again.
            mContactDisplayer = null;
        }
    }

    @Override
    public String getCacheName(String email) {
        // Reads only names from the RPC and the database, not names from the contact list.
        return mNameMap.get(email);
    }

    @Override
    public void addToLocalContactCache(String account, String displayName) {

    }

    @Override
    public String getCacheServerName(String email) {
        return null;
    }

    @Override
    public void getOnlyServerEnname(String email, DisplayNameListener listener) {

    }

    @Override
    public void getTranslateName(String account,
                                 boolean isSecondaryUser,
                                 DisplayNameListener listener) {

    }

    @Override
    public void removeFromLocalContactCache(String account) {

    }

}
