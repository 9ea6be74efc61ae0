/*
 * Resolves email addresses to display names for one account. It answers from the loaded contact
 * list first, then from an in-memory cache, then from a database lookup, and last from a batched
 * server call. obtainTranslateName answers cache hits at once and queues misses onto a background
 * HandlerThread. There the handler H groups listeners per email, waits 20 ms so several emails
 * share one batch, and queries the database. Missing or stale emails go to the server, and each
 * answer is posted to its listener on the main thread. An email whose server call failed is held
 * back for ten minutes, and its listeners receive null during that time.
 */
package com.alibaba.alimei.contact.displayer;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.alimei.contact.api.ContactApi;
import com.alibaba.alimei.sdk.db.contact.entry.MultiLangDisplayName;
import com.alibaba.alimei.contact.model.ContactModel;
import com.alibaba.alimei.framework.displayer.DisplayerObserver;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcCallbackHelper;

import app.contact.ContactFacade;

import app.mail.api.DatasourceManager;

import app.account.api.FrameworkFacade;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.util4.StringUtils2;
import app.util4.CollectionUtils2;
import app.util4.ValueParser;

import app.util6.LocaleUtils;

import app.log3.AlimeilLogger;

public class DisplayNameCache implements IDisplayNameCache {
    private static final String TAG = "DisplayNameCacheV2";

    /**
     * 同一email 请求间隔， 7天
     */
    private static final long REQ_INTERVAL = 7*24*60*60*1000;

    /**
     * 请求异常后间隔，10分钟
     */
    private static final long REQ_EXCEPTION_INTERVAL = 10*60*1000;

    private String mAccountName;

    /**
     * Names come from fresh database rows and from server replies, keyed by email. It is wrapped
     * as synchronized because the caller's thread reads it while the background thread writes it.
     * After a server reply, an entry can be "" or null when no name came back.
     */
    private Map<String, String> mNameMap;

    /**
     * 存放请求异常的邮箱，key: 邮箱地址，value: 出现异常的时间
     */
    private  Map<String, Long> mErrRpcReqMillisMap;

    /**
     * 主线程
     */
    private Handler mHandler;


    /**
     * 后台线程
     */
    private Handler mThreadHandler;

    /**
     * 当前请求列表
     */
    private Map<String, List<DisplayNameListener>> mReqNameListenerMap;

    /**
     * Stays null when the account is missing or is a common account, so no contact-list names are
     * ever loaded for it.
     */
    private AbsContactDisplayer mContactDisplayer;


    /**
     * Rebuilt by mContactObserver from the contact list. obtainTranslateName checks it before
     * mNameMap, so a contact name wins over a server name.
     */
    private Map<String, String> mContactNameMap;


    public DisplayNameCache(String accountName) {
        mAccountName = accountName;
        mNameMap = Collections.synchronizedMap(new HashMap<String, String>());
        mHandler = new Handler(Looper.getMainLooper());
        mErrRpcReqMillisMap = new HashMap<String, Long>();
        // Each instance starts its own thread. All message handling in H, including every use of
        // mReqNameListenerMap, runs on this thread's looper.
        HandlerThread ht = new HandlerThread("MailNameCache");
        ht.start();
        mThreadHandler = new H(ht.getLooper());
        mReqNameListenerMap = new HashMap<String, List<DisplayNameListener>>();
        mContactNameMap = new HashMap<String, String>();

        UserAccountModel userAccountModel = FrameworkFacade.getDataStore().getAccountByName(mAccountName);
        // For a missing or common account the constructor stops here, so mContactNameMap stays
        // empty and only the database and server path applies.
        if (userAccountModel == null || userAccountModel.isCommonAccount()) {
            return;
        }

        mContactDisplayer = ContactFacade.getContactDisplayer(mAccountName);
        mContactDisplayer.registerObserver(mContactObserver);
        // Uses the same argument, 14, that buildData later passes to getData.
        mContactDisplayer.forceLoad(14);
    }

    /**
     * A hit in either map calls the listener synchronously on the caller's thread. A queued miss
     * calls it later on the main thread. A null listener is ignored and an empty email is answered
     * with null.
     */
    @Override
    public void obtainTranslateName(String email, boolean isObain, DisplayNameListener listener) {
        if (listener == null) {
            return;
        }

        if (TextUtils.isEmpty(email)) {
            listener.onSuccess(null);
            return;
        }

        String contactName = mContactNameMap.get(email);
        if (!TextUtils.isEmpty(contactName)) {
            listener.onSuccess(contactName);
            return;
        }

        String displayName = mNameMap.get(email);
        if (!TextUtils.isEmpty(displayName)) {
            listener.onSuccess(displayName);
            return;
        }

        // At this point displayName is null or empty. With isObain set, the listener gets that
        // value at once, and no database or server lookup is queued.
        if (isObain) {
            listener.onSuccess(displayName);
            return;
        }

        ReqItem item = new ReqItem(email, listener);
        Message msg = Message.obtain();
        msg.what = H.ADD_REQUEST_EMAIL;
        msg.obj = item;
        mThreadHandler.sendMessage(msg);
    }

    @Override
    public void release() {
        mNameMap.clear();
        mErrRpcReqMillisMap.clear();
        // The listener map is cleared by a task posted to the background thread. That keeps it in
        // step with the handler methods that read and remove entries there.
        mThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                mReqNameListenerMap.clear();
            }
        });
        mContactNameMap.clear();

        if (mContactDisplayer != null) {
            mContactDisplayer.unregisterObserver(mContactObserver);
            mContactDisplayer = null;
        }

    }

    @Override
    public void getTranslateName(String email, boolean hasChinese, DisplayNameListener listener) {
        // do nothing
    }

    @Override
    public void getOnlyServerEnname(String email, DisplayNameListener listener) {
        // do nothing
    }

    @Override
    public String getCacheName(String email) {
        // Returns only database or server names. Contact-list names in mContactNameMap are not
        // consulted.
        return mNameMap.get(email);
    }

    @Override
    public String getCacheServerName(String email) {
        return null;
    }

    @Override
    public void addToLocalContactCache(String email, String displayName) {
        //do nothing
    }

    @Override
    public void removeFromLocalContactCache(String serverId) {
        // do nothing
    }

    /**
     * Runs on the background looper and drives a request through its stages: queue the email, look
     * up a batch, then handle the server success or failure.
     */
    public final class H extends Handler {

        public static final int ADD_REQUEST_EMAIL = 1;

        public static final int QUREST_FOR_CACHE_AND_RPC = 2;

        public static final int HANDLER_RPC_SUCCESS = 3;

        public static final int HANDLER_RPC_FAIL = 4;

        /**
         * 处理消息的间隔时间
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
            }
        }

        /**
         * 添加请求，同一邮箱的多个监听只触发一次查询
         *
         * @param item 请求信息
         */
        private void handleAddRequest(ReqItem item) {
            // The first listener for an email creates its list and schedules a batch. Later
            // listeners for the same email only join that list, so one lookup answers them all.
            if (item == null) {
                return;
            }

            String email = item.getEmail();
            List<DisplayNameListener> listeners = mReqNameListenerMap.get(email);
            boolean hasQuque = true;
            if (listeners == null) {
                listeners = new ArrayList<DisplayNameListener>();
                mReqNameListenerMap.put(email, listeners);
                hasQuque = false;
            }

            listeners.add(item.getListener());
            if (!hasQuque) {
                AlimeilLogger.logErrorTagged(TAG, StringUtils2.concat("handleAddRequest request for email: ", email));
                // Removing and then re-sending the batch message pushes it 20 ms past the newest
                // email. For example, new emails at t=0 and t=10 ms produce a single
                // handleCacheAndRpc at about t=30 ms.
                removeMessages(QUREST_FOR_CACHE_AND_RPC);
                sendEmptyMessageDelayed(QUREST_FOR_CACHE_AND_RPC, REQUEST_HANDLER_DELAY);
            } else {
                AlimeilLogger.logErrorTagged(TAG, StringUtils2.concat("handleAddRequest requsting for email: ", email,
                        ", so return, requsting emails: ", mReqNameListenerMap.keySet() == null ?  null : mReqNameListenerMap.keySet().toString()));
            }
        }

        /**
         * 分别从数据库和后台接口请求
         */
        private void handleCacheAndRpc() {
            if (mReqNameListenerMap.isEmpty()) {
                AlimeilLogger.logErrorTagged(TAG, "handleCacheAndRpc request map is empty!!!!");
                return;
            }
            // The batch takes every email that still has listeners waiting in the map.
            Iterator<Map.Entry<String, List<DisplayNameListener>>> iterator = mReqNameListenerMap.entrySet().iterator();

            Set<String> emailList =  new HashSet<String>(mReqNameListenerMap.size());
            while (iterator.hasNext()) {
                emailList.add(iterator.next().getKey());
            }
            Set<String> rpcReqList = new HashSet<String>();

            //Step1. 查询数据库
            Map<String, MultiLangDisplayName> nameMap = DatasourceManager.getContactDatasource().queryDisplayName(
                mAccountName, new ArrayList<String>(emailList), LocaleUtils.getLanguageTag());

            if (CollectionUtils2.isMapEmpty(nameMap)) {
                AlimeilLogger.logErrorTagged(TAG, StringUtils2.concat("handleCacheAndRpc query from db is empty for email list: ", emailList.toString()));
                rpcReqList.addAll(emailList);
            } else {
                for (String email : emailList) {
                    MultiLangDisplayName item = nameMap.get(email);
                    if (item == null) {
                        rpcReqList.add(email);
                        continue;
                    }

                    // For example, a row created eight days ago gives an interval above
                    // 604,800,000, so the email goes to the server and its listeners keep waiting.
                    long createTime = item.createTime;
                    long interval = System.currentTimeMillis() - createTime;
                    //超期之后，需要重新请求后台
                    if (interval > REQ_INTERVAL) {
                        rpcReqList.add(email);
                        continue;
                    }

                    // A fresh row is cached, and its listeners are removed from the map before
                    // they are notified, so a later batch does not answer them twice.
                    mNameMap.put(email, item.displayName);
                    List<DisplayNameListener> listeners = mReqNameListenerMap.remove(email);
                    if (listeners == null || listeners.isEmpty()) {
                        continue;
                    }
                    for (DisplayNameListener listener : listeners) {
                        if (listener == null) {
                            continue;
                        }

                        notifyLoadFinish(item.displayName, listener);
                    }
                }
            }

            //Step2. 验证从缓存中取出来的数据，是否需要通过后台接口重新获取
            if (rpcReqList.isEmpty()) {
                Set<String> emlist = mReqNameListenerMap.keySet();
                AlimeilLogger.logErrorTagged(TAG, StringUtils2.concat("handleCacheAndRpc do not rpc request for rpcReqSet is empty!!!, request email list: ", mReqNameListenerMap.keySet().toString()));
                return;
            }

            //Step2.1 过滤异常请求
            Set<String> errRpcReqSet = new HashSet<String>(rpcReqList.size());
            Iterator<String> emails = rpcReqList.iterator();
            while (emails.hasNext()) {
                String email = emails.next();
                if (TextUtils.isEmpty(email)) {
                    continue;
                }

                // 异常请求后需要间隔一段时间后，才发起新的RPC请求
                long mills = ValueParser.toLongOrZero(mErrRpcReqMillisMap.get(email));
                long interval = System.currentTimeMillis() - mills;

                if (interval > REQ_EXCEPTION_INTERVAL) {
                    continue;
                }

                errRpcReqSet.add(email);
            }
            // Emails held back inside the failure window are taken out of the server request and
            // answered with null below.
            rpcReqList.removeAll(errRpcReqSet);

            //Step2.2处理请求异常的结果，直接回调
            if (!errRpcReqSet.isEmpty()) {
                AlimeilLogger.logErrorTagged(TAG, StringUtils2.concat("handleCacheAndRpc do not request for rpc for req exception in: ",
                        String.valueOf(REQ_EXCEPTION_INTERVAL), ", list: ", errRpcReqSet.toString()));
                handleRpcFailCallback(errRpcReqSet);
            }

            //Step2.3 请求后台接口，处理请求结果
            if (!rpcReqList.isEmpty()) {
                AlimeilLogger.logErrorTagged(TAG, StringUtils2.concat("handleCacheAndRpc rpc request list size: ", String.valueOf(rpcReqList.size())));
                handleRpcRequest(rpcReqList);
            }

        }

        /**
         * 后台请求异常回调处理
         *
         * @param set 后台异常回调集合
         */
        private void handleRpcFailCallback(Set<String> set) {
            // Removes each email's listeners and posts null to them. The failure time for the
            // email is recorded first.
            if (set == null || set.isEmpty()) {
                return;
            }

            List<DisplayNameListener> listeners;
            for (String email : set) {
                if (email == null) {
                    continue;
                }
                // The timestamp is set only when no 10 minute window is running, so answers for
                // emails held back by the window keep the original failure time.
                if (System.currentTimeMillis() - ValueParser.toLongOrZero(mErrRpcReqMillisMap.get(email)) > REQ_EXCEPTION_INTERVAL) {
                    mErrRpcReqMillisMap.put(email, System.currentTimeMillis());
                }
                listeners = mReqNameListenerMap.remove(email);
                if (listeners == null || listeners.isEmpty()) {
                    continue;
                }

                for (DisplayNameListener listener : listeners) {
                    notifyLoadFinish(null, listener);
                }
            }
        }

        /**
         * 发起RPC请求
         *
         * @param rpcReqSet  rpc请求集合
         */
        private void handleRpcRequest(Set<String> rpcReqSet) {
            if (rpcReqSet == null || rpcReqSet.isEmpty()) {
                Set<String> emlist = mReqNameListenerMap.keySet();
                AlimeilLogger.logErrorTagged(TAG, StringUtils2.concat("handleRpcRequest fail for rpcReqSet is empty!!!, request email list: ", mReqNameListenerMap.keySet().toString()));
                return;
            }

            // Captured so the success log can report how long the call took.
            final long rpcStart = System.currentTimeMillis();
            String localeStr = LocaleUtils.getLanguageTag();
            // Each outcome is turned into a message back to H, so results are handled on the
            // background thread that owns the listener map. Both exception callbacks take the
            // failure path.
            RpcCallback<Map<String, String>> cb = new RpcCallback<Map<String, String>>() {

                @Override
                public void onPreExecute(String tag, Map params) throws IOException {
                    RpcCallbackHelper.preExecute(this, tag, params);
                }

                @Override
                public void onPostExecute(Map<String, String> uidConverterModel) {
                }

                @Override
                public void onSuccess(Map<String, String> result) {
                    AlimeilLogger.logInfoTagged(TAG, StringUtils2.concat("rpc request success, list: ", rpcReqSet.toString(),
                            ", result: ", result == null ? null : result.toString(),
                            ", cost: ", String.valueOf(System.currentTimeMillis() - rpcStart)));
                    RpcResult rpcResult = new RpcResult(rpcReqSet, result);
                    Message msg = Message.obtain();
                    msg.what = HANDLER_RPC_SUCCESS;
                    msg.obj = rpcResult;
                    H.this.sendMessage(msg);
                }

                @Override
                public void onServiceException(ServiceException ex) {
                    AlimeilLogger.logErrorTaggedThrowable(TAG, "getDisplayNameByEmail onServiceException", ex);
                    RpcResult rpcResult = new RpcResult(rpcReqSet);
                    Message msg = Message.obtain();
                    msg.what = HANDLER_RPC_FAIL;
                    msg.obj = rpcResult;
                    H.this.sendMessage(msg);
                }

                @Override
                public void onNetworkException(NetworkException ex) {
                    AlimeilLogger.logErrorTaggedThrowable(TAG, "getDisplayNameByEmail onNetworkException", ex);
                    RpcResult rpcResult = new RpcResult(rpcReqSet);
                    Message msg = Message.obtain();
                    msg.what = HANDLER_RPC_FAIL;
                    msg.obj = rpcResult;
                    H.this.sendMessage(msg);
                }
            };
            List<String> rpcList = new ArrayList<String>();
            rpcList.addAll(rpcReqSet);
            // The set is copied into a list because getDisplayNameByEmail takes a List. The
            // language tag is the same one used for the database query.
            AlimeiResfulApi.getContactService(mAccountName, false).getDisplayNameByEmail(rpcList, localeStr, cb);
        }

        /**
         * 请求后台结果处理
         *
         * @param rpcResult rpc请求结果
         * @param result    是否成功
         */
        private void handleRpcResult(RpcResult rpcResult, boolean result) {
            if (rpcResult == null) {
                return;
            }

            Set<String> emailSet = rpcResult.getEmailSet();
            if (emailSet == null || emailSet.isEmpty()) {
                return;
            }

            // Null on the failure path, because RpcResult is then built without a result map.
            Map<String, String> resultMap = rpcResult.getResult();
            if (result) {
                Map<String, String> nameMap = new HashMap<String, String>();
                for (String email : emailSet) {
                    if (email == null) {
                        continue;
                    }
                    // Every requested email gets an entry. It is "" when the server sent no map,
                    // and null when the map lacks that email, so each listener in the batch is
                    // still answered.
                    nameMap.put(email, resultMap == null ? "" : resultMap.get(email));
                }

                mNameMap.putAll(nameMap);
                ContactApi service = ContactFacade.getContactApi(mAccountName);
                if (service != null && !CollectionUtils2.isMapEmpty(nameMap)) {
                    // The names are handed to the contact API's saveDisplayName under the current
                    // language tag. This is skipped when no ContactApi is available for the
                    // account.
                    service.saveDisplayName(nameMap, LocaleUtils.getLanguageTag(), null);
                }

                handleRpcSuccess(emailSet);
            } else {
                handleRpcFailCallback(emailSet);
            }
        }

        /**
         * 处理RPC返回结果成功回调
         *
         * @param emailSet 请求成功的邮箱集合
         */
        private void handleRpcSuccess(Set<String> emailSet) {
            if (emailSet == null || emailSet.isEmpty()) {
                return;
            }

            List<DisplayNameListener> listeners;
            for (String email : emailSet) {
                if (email == null) {
                    continue;
                }
                // Reads the name back from mNameMap, which was filled just before this call by
                // handleRpcResult.
                String name = mNameMap.get(email);
                listeners = mReqNameListenerMap.remove(email);
                if (listeners == null || listeners.isEmpty()) {
                    continue;
                }

                for (DisplayNameListener listener : listeners) {
                    notifyLoadFinish(name, listener);
                }
            }
        }

        /**
         * notify the display finish action on the main thread
         *
         * @param name
         * @param listener
         */
        private void notifyLoadFinish(final String name, final DisplayNameListener listener) {
            if (listener == null) {
                return;
            }
            // Posting to the main looper means queued requests always reach their listener on the
            // main thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(name);
                }
            });
        }

    }

    /**
     * Carries one queued request from obtainTranslateName to H in a Message.
     */
    public class ReqItem {
        public String email;

        public DisplayNameListener listener;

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

    }

    /**
     * Holds the emails sent in one server call, plus the server's name map, which is null when
     * built through the one-argument constructor on failure.
     */
    public class RpcResult {

        public Set<String> emailSet;

        public Map<String, String> result;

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

    }

    /**
     * The contact-name map is rebuilt when a load succeeds and whenever the contact data changes.
     * Errors and start events leave it unchanged.
     */
    private DisplayerObserver mContactObserver = new DisplayerObserver() {

        @Override
        public void onLoadSuccess() {
            buildData();
        }

        @Override
        public void onLoadError(AlimeiSdkException exception) {
        }

        @Override
        public void onLoadStarted() {
        }

        @Override
        public void onDataChanged() {
            buildData();
        }

        @Override
        public void onPreloadSuccess() {
        }

        // Builds a new map first, then replaces mContactNameMap's contents. Contacts with no email
        // are skipped, and a repeated email keeps the name of the last contact listed.
        private void buildData() {
            List<ContactModel> datas = mContactDisplayer.getData(14);
            Map<String, String> contactNameMap = new HashMap<String, String>();
            if (!CollectionUtils2.isCollectionEmpty(datas)) {
                for (ContactModel item : datas) {
                    if (item == null || TextUtils.isEmpty(item.email)) {
                        continue;
                    }
                    contactNameMap.put(item.email, item.name);
                }
            }
            mContactNameMap.clear();
            mContactNameMap.putAll(contactNameMap);
        }
    };

}
