/*
 * Provides account-scoped mail operations on top of a REST client and local data sources: tags,
 * read lists and participants, revocation, folder push settings, translation, watermark, login
 * history, the TOTP secret key and user settings. Most public methods share one shape. They wrap
 * the work in an AccountCheckRunnable and pass it to executeInAnAsyncTask with the caller's
 * callback. Inside handleExecuteResult they start a request whose RpcCallback writes either a
 * result or an SDK exception into the shared ApiResult. Several methods also read or write local
 * state (preferences, files in app storage, the conversation and mail data sources), and some
 * serve that state without a request. Tag changes are recorded with AnrReasonAnalyzer on the
 * caller's thread before the task is queued.
 */
package com.alibaba.alimei.sdk.api.impl;

import app.account.api.Callback2;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.Time;

import com.alibaba.alimei.framework.SDKError;
import com.alibaba.alimei.framework.api.AccountCheckRunnable;
import com.alibaba.alimei.framework.api.ApiResult;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.adapter.configfeature.MailConfigFeatureUtils;
import com.alibaba.alimei.restfulapi.adapter.data.request.ObtainAttachDwnUrlReqData;
import com.alibaba.alimei.restfulapi.data.Folder;
import com.alibaba.alimei.restfulapi.data.MemberData;
import com.alibaba.alimei.restfulapi.domain.CustomFeatureConfigHelper;
import com.alibaba.alimei.restfulapi.domain.DomainDataSourceImpl;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.request.data.SetPushFoldersRequestData;
import com.alibaba.alimei.restfulapi.response.data.ConfigFeatureResult;
import com.alibaba.alimei.restfulapi.response.data.FileDownloadResult;
import com.alibaba.alimei.restfulapi.response.data.GetFolderPushSettingsResult;
import com.alibaba.alimei.restfulapi.response.data.GetMailgroupMembersResult;
import com.alibaba.alimei.restfulapi.response.data.MailAddrInfoResult;
import com.alibaba.alimei.restfulapi.response.data.MailReadListResult;
import com.alibaba.alimei.restfulapi.response.data.MailReadSingleResult;
import com.alibaba.alimei.restfulapi.response.data.RevokeMailQueryResult;
import com.alibaba.alimei.restfulapi.response.data.RevokeResult;
import com.alibaba.alimei.restfulapi.response.data.SetAsTodoResult;
import com.alibaba.alimei.restfulapi.response.data.SetFolderPushSettingsResult;
import com.alibaba.alimei.restfulapi.response.data.WaterMarkResult;
import com.alibaba.alimei.restfulapi.response.data.gateway.DetectLanguageResult;
import com.alibaba.alimei.restfulapi.response.data.gateway.GetSecretKeyResult;
import com.alibaba.alimei.restfulapi.response.data.gateway.LoginHistoryResult;
import com.alibaba.alimei.restfulapi.response.data.gateway.SupportLanguageResults;
import com.alibaba.alimei.restfulapi.response.data.gateway.TranslateResult;
import com.alibaba.alimei.restfulapi.response.data.gateway.UserMailSettingsModel;
import com.alibaba.alimei.restfulapi.response.data.huoyan.LoginQrcodeResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcCallbackHelper;
import com.alibaba.alimei.restfulapi.support.IOUtils;
import com.alibaba.alimei.restfulapi.utils.ARFGrayUtils;
import com.alibaba.alimei.sdk.db.lookup.entry.RecipientLookup;
import com.alibaba.alimei.sdk.model.DetectLanguageModel;
import com.alibaba.alimei.sdk.model.FolderPushSettingModel;
import com.alibaba.alimei.sdk.model.FolderPushSettingResultModel;
import com.alibaba.alimei.sdk.model.FrequentContactModel;
import com.alibaba.alimei.sdk.model.LoginHistResultModel;
import com.alibaba.alimei.sdk.model.LoginHistoryModel;
import com.alibaba.alimei.sdk.model.MailParticipantModelResult;
import com.alibaba.alimei.sdk.model.MailParticipantsModel;
import com.alibaba.alimei.sdk.model.MailReadStatusModel;
import com.alibaba.alimei.sdk.model.RevokeStatusModel;
import com.alibaba.alimei.sdk.model.SupportLanguageModel;
import com.alibaba.alimei.sdk.model.TranslateResultModel;
import com.alibaba.alimei.sdk.task.update.command.ChangeTagsCommand;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.mail.api.DatasourceManager;
import app.mail.api.MailDataService;
import app.mail.api.MailDatasource;

import com.alibaba.alimei.framework.ResultCallback;

import app.event.EventMessage;

import app.debug.MailLogUtils;

import app.util4.CollectionUtils2;
import app.util4.PreferenceStore;
import app.util4.StringUtils2;

import app.log3.CMailLogger;
import app.log3.StringConcat;

import app.monitor2.AnrReasonAnalyzer;

import app.util6.ResultModelConverter;

import app.account4.MailFacade;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class MailAdditionalApiImpl extends BaseMailAdditionApiImpl {
    /**
     * Checked at the top of most methods. When AndroidInstantRuntime.support accepts it together
     * with the method's key string, the arguments are boxed into an Object array and handed to
     * ipc$dispatch, and the method's own body is skipped. Many anonymous classes below declare
     * their own copy, so that decision is made separately for an inner callback and for the method
     * that created it.
     */
    private static transient IpChange $ipChange;

    /**
     * The log calls in this class write the same tag as a string literal instead of reading this
     * constant, so changing the constant alone does not change their output.
     */
    private static final String TAG = "MailAdditionalApiImpl";

    /**
     * Package-private, so instances are created from inside this package. The name goes to
     * BaseMailAdditionApiImpl, and the methods below read the account back through
     * getAccountName() when they pick a REST service or a local store.
     */
    MailAdditionalApiImpl(String aliAccountName) {
        super(aliAccountName);
    }

    /**
     * Returns the part before '@'. When that part contains "hz_", its first three characters are
     * cut off. A local part "lee" gives "lee", and a local part "hz_lee" gives "lee". Text without
     * '@' comes back unchanged, and a null email throws at indexOf, after the ipChange check.
     */
    private String getNameComponentsFromEmail(String email) {
        String returnStr = email;
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-644099905")) {
            return (String) ipChange.ipc$dispatch("-644099905", new Object[]{this, email});
        }
        int index = email.indexOf("@");
        if (index != -1) {
            String newEmail = email.substring(0, index);
            if (newEmail.indexOf("hz_") >= 0) {
                return newEmail.substring("hz_".length());
            }
            if (newEmail.indexOf("taobao-hz_") >= 0) {
                return newEmail.substring("taobao-hz_".length());
            }
            return newEmail;
        }
        return returnStr;
    }

    /**
     * Fetches one page (start, limit) of the read list for serverId, optionally narrowed to email,
     * and turns it into a map from delivery status to participant models. The map is written into
     * apiResult.result by the callback, not returned. Callers read it straight after this method
     * returns, so they depend on queryMailReadList having run the callback by then. Failures set
     * nothing, so apiResult keeps its previous value.
     */
    private void queryMailParticipantsInMaillist(String serverId, String email, int start, int limit, ApiResult apiResult) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1819524364")) {
            ipChange.ipc$dispatch("1819524364", new Object[]{this, serverId, email, Integer.valueOf(start), Integer.valueOf(limit), apiResult});
            return;
        }
        // Copied into final locals so that the anonymous callback can capture them. finalServerId
        // is stamped on every model built from this answer, so each model can be traced back to
        // its mail.
        final ApiResult finalApiResult = apiResult;
        final String finalServerId = serverId;
        RpcCallback<MailReadListResult> rpcCallback = new RpcCallback<MailReadListResult>() {
            private static transient IpChange $ipChange;

            // Adds the participants of one address type to the shared map, one status after
            // another in a fixed order. A null section, meaning the server sent no group of this
            // type, or a null map leaves the map untouched. Seven statuses are checked per
            // section, and only those with entries get a key.
            private void handleReadResult(Map<String, List<MailParticipantsModel>> map, int addressType, MailReadSingleResult addressResult) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-1832525081")) {
                    ipChange.ipc$dispatch("-1832525081", new Object[]{this, map, Integer.valueOf(addressType), addressResult});
                } else if (addressResult != null && map != null) {
                    getMailParticipants("sent", addressType, addressResult.getSent(), map);
                    getMailParticipants("sending", addressType, addressResult.getSending(), map);
                    getMailParticipants("read", addressType, addressResult.getRead(), map);
                    getMailParticipants("unread", addressType, addressResult.getUnread(), map);
                    getMailParticipants("unknown", addressType, addressResult.getUnknown(), map);
                    getMailParticipants("fail", addressType, addressResult.getFail(), map);
                    getMailParticipants("quarantine", addressType, addressResult.getQuarantine(), map);
                }
            }

            // Builds the map from three sections: maillist as address type 2, outdomain as type 1
            // and email as type 0. A null answer still yields a result, an empty map, so callers
            // can cast and iterate without a null check.
            public void onSuccess(MailReadListResult result) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "922710386")) {
                    ipChange.ipc$dispatch("922710386", new Object[]{this, result});
                } else if (result == null) {
                    finalApiResult.result = new HashMap(0);
                } else {
                    Map<String, List<MailParticipantsModel>> map = new HashMap<>();
                    // Order matters because getMailParticipants replaces the list stored under a
                    // status. When two sections both carry read entries, the section handled last
                    // wins: maillist read [a] followed by email read [b] leaves read -> [b]. A
                    // later empty list does not erase an earlier one, because empty lists are
                    // skipped before the put.
                    handleReadResult(map, 2, result.getMaillist());
                    handleReadResult(map, 1, result.getOutdomain());
                    handleReadResult(map, 0, result.getEmail());
                    finalApiResult.result = map;
                }
            }

            // No work once the request has finished, because onSuccess has already stored the map.
            @Override
            public void onPostExecute(MailReadListResult result) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "925652992")) {
                    ipChange.ipc$dispatch("925652992", new Object[]{this, result});
                }
            }

            // Hands request setup, the api name and its parameter map, to RpcCallbackHelper. The
            // same delegation appears in every hand-written callback in this class, and it runs
            // without an ipChange check.
            @Override
            public void onPreExecute(String apiName, Map map) throws IOException {
                RpcCallbackHelper.preExecute(this, apiName, map);
            }

            // In this variant, network and service failures only go through the ipChange check. No
            // exception is set, so a failed page is indistinguishable from an unchanged result to
            // the code that reads apiResult.
            @Override
            public void onNetworkException(NetworkException e) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "1809161420")) {
                    ipChange.ipc$dispatch("1809161420", new Object[]{this, e});
                }
            }

            // Turns one list of address items into models carrying the status, the address type
            // and the mail's server id. Null items are skipped. An empty or missing name falls
            // back to the address, so an item with address A and no name is shown as A. Nothing is
            // stored for a null or empty list, which leaves an earlier section's list for the same
            // status in place.
            private void getMailParticipants(String status, int type, List<MailReadSingleResult.MailAddrItem> addrItems, Map<String, List<MailParticipantsModel>> map) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "1682681399")) {
                    ipChange.ipc$dispatch("1682681399", new Object[]{this, status, Integer.valueOf(type), addrItems, map});
                } else if (addrItems != null && !addrItems.isEmpty()) {
                    ArrayList<MailParticipantsModel> models = new ArrayList<>(addrItems.size());
                    for (MailReadSingleResult.MailAddrItem addrItem : addrItems) {
                        if (addrItem != null) {
                            String email = addrItem.email;
                            MailParticipantsModel m = new MailParticipantsModel();
                            m.recipientAddress = email;
                            m.recipientName = addrItem.name;
                            if (TextUtils.isEmpty(m.recipientName)) {
                                m.recipientName = m.recipientAddress;
                            }
                            m.recipientAddressType = type;
                            m.mailServerId = finalServerId;
                            m.status = status;
                            models.add(m);
                        }
                    }
                    map.put(status, models);
                }
            }

            @Override
            public void onServiceException(ServiceException e) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-509908454")) {
                    ipChange.ipc$dispatch("-509908454", new Object[]{this, e});
                }
            }
        };
        // Uses the start/limit form of queryMailReadList. The overload below sends a single offset
        // instead, so the page size is then not chosen here.
        AlimeiResfulApi.getMailService(getAccountName(), false).queryMailReadList(serverId, email, start, limit, rpcCallback);
    }

    /**
     * Performs the same conversion as the start/limit variant, but fetches by offset alone. When
     * ARFGrayUtils.isGatewayBatchEnable() is on, it appends to lists already in the map instead of
     * replacing them. The callers read apiResult.result straight afterwards, so they rely on the
     * callback having run before queryMailReadList returns. Failures set nothing here either.
     */
    private void queryMailParticipantsInMaillist(String serverId, String email, int offset, ApiResult apiResult) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1429991063")) {
            ipChange.ipc$dispatch("-1429991063", new Object[]{this, serverId, email, Integer.valueOf(offset), apiResult});
            return;
        }
        final ApiResult finalApiResult = apiResult;
        final String finalServerId = serverId;
        RpcCallback<MailReadListResult> rpcCallback = new RpcCallback<MailReadListResult>() {
            private static transient IpChange $ipChange;

            private void handleReadResult(Map<String, List<MailParticipantsModel>> map, int addressType, MailReadSingleResult addressResult) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "1767795208")) {
                    ipChange.ipc$dispatch("1767795208", new Object[]{this, map, Integer.valueOf(addressType), addressResult});
                } else if (addressResult != null && map != null) {
                    getMailParticipants("sent", addressType, addressResult.getSent(), map);
                    getMailParticipants("sending", addressType, addressResult.getSending(), map);
                    getMailParticipants("read", addressType, addressResult.getRead(), map);
                    getMailParticipants("unread", addressType, addressResult.getUnread(), map);
                    getMailParticipants("unknown", addressType, addressResult.getUnknown(), map);
                    getMailParticipants("fail", addressType, addressResult.getFail(), map);
                    getMailParticipants("quarantine", addressType, addressResult.getQuarantine(), map);
                }
            }

            public void onSuccess(MailReadListResult result) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "802590513")) {
                    ipChange.ipc$dispatch("802590513", new Object[]{this, result});
                } else if (result == null) {
                    finalApiResult.result = new HashMap(0);
                } else {
                    Map<String, List<MailParticipantsModel>> map = new HashMap<>();
                    // The three sections share one map. With gateway batching on, a status found
                    // in several sections collects the entries of all of them: maillist read [a]
                    // and email read [b] give read -> [a, b]. With batching off, the later section
                    // replaces the earlier one, giving read -> [b].
                    handleReadResult(map, 2, result.getMaillist());
                    handleReadResult(map, 1, result.getOutdomain());
                    handleReadResult(map, 0, result.getEmail());
                    finalApiResult.result = map;
                }
            }

            @Override
            public void onPostExecute(MailReadListResult result) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-1884258753")) {
                    ipChange.ipc$dispatch("-1884258753", new Object[]{this, result});
                }
            }

            @Override
            public void onPreExecute(String apiName, Map map) throws IOException {
                RpcCallbackHelper.preExecute(this, apiName, map);
            }

            @Override
            public void onNetworkException(NetworkException e) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "1025782445")) {
                    ipChange.ipc$dispatch("1025782445", new Object[]{this, e});
                }
            }

            private void getMailParticipants(String status, int type, List<MailReadSingleResult.MailAddrItem> addrItems, Map<String, List<MailParticipantsModel>> map) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "815629174")) {
                    ipChange.ipc$dispatch("815629174", new Object[]{this, status, Integer.valueOf(type), addrItems, map});
                } else if (addrItems != null && !addrItems.isEmpty()) {
                    ArrayList<MailParticipantsModel> models = new ArrayList<>(addrItems.size());
                    for (MailReadSingleResult.MailAddrItem addrItem : addrItems) {
                        if (addrItem != null) {
                            String email = addrItem.email;
                            MailParticipantsModel m = new MailParticipantsModel();
                            m.recipientAddress = email;
                            m.recipientName = addrItem.name;
                            if (TextUtils.isEmpty(m.recipientName)) {
                                m.recipientName = m.recipientAddress;
                            }
                            m.recipientAddressType = type;
                            m.mailServerId = finalServerId;
                            m.status = status;
                            models.add(m);
                        }
                    }
                    // With gateway batching, pages for the same status are merged
                    if (ARFGrayUtils.isGatewayBatchEnable()) {
                        // The list is created and stored on first use. Later calls for the same
                        // status then extend that stored list in place, so no second put is
                        // needed.
                        List<MailParticipantsModel> list = map.get(status);
                        if (list == null) {
                            list = new ArrayList<>();
                            map.put(status, list);
                        }
                        list.addAll(models);
                        return;
                    }
                    map.put(status, models);
                }
            }

            @Override
            public void onServiceException(ServiceException e) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-1293287429")) {
                    ipChange.ipc$dispatch("-1293287429", new Object[]{this, e});
                }
            }
        };
        // The caller's offset is passed through unchanged, and no limit is sent from here.
        AlimeiResfulApi.getMailService(getAccountName(), false).queryMailReadList(serverId, email, offset, rpcCallback);
    }

    @Override
    public void addAndRemoveMailTags(final List<String> serverIds, final List<String> addTagList, final List<String> removeTagList, Callback2<ResultCallback.Singleton> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-907114136")) {
            ipChange.ipc$dispatch("-907114136", new Object[]{this, serverIds, addTagList, removeTagList, callback});
            return;
        }
        // Recorded on the caller's thread before the task is queued, so the record exists whether
        // or not the task later gets past the account check.
        AnrReasonAnalyzer.recordTagChange(getAccountName(), addTagList, removeTagList);
        executeInAnAsyncTask(new AccountCheckRunnable<ResultCallback.Singleton>(getAccountName()) {
            private static transient IpChange $ipChange;

            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel account) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "1859655776")) {
                    ipChange.ipc$dispatch("1859655776", new Object[]{this, apiResult, account});
                    return;
                }
                // The local tags are changed before ChangeTagsCommand is executed, and both steps
                // run on the task's thread in that order.
                DatasourceManager.getConversationDatasource().updateMailTags(account.getId(), account.accountName, serverIds, addTagList, removeTagList);
                new ChangeTagsCommand(account.accountName, account.getId()).executeCommand();
            }
        }, callback);
    }

    @Override
    public void addMailTag(final String serverId, final String tag, Callback2<ResultCallback.Singleton> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1437408431")) {
            ipChange.ipc$dispatch("-1437408431", new Object[]{this, serverId, tag, callback});
            return;
        }
        AnrReasonAnalyzer.recordTagChange(getAccountName(), Collections.singletonList(tag), null);
        executeInAnAsyncTask(new AccountCheckRunnable<ResultCallback.Singleton>(getAccountName()) {
            private static transient IpChange $ipChange;

            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel accountModel) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-1313032321")) {
                    ipChange.ipc$dispatch("-1313032321", new Object[]{this, apiResult, accountModel});
                    return;
                }
                final ApiResult finalApiResult = apiResult;
                // A fresh one-element list is built on each run. The same instance goes to the
                // server request and, on success, to setMailCategories, so both sides see the
                // identical tag list.
                final List<String> finalTagList = new ArrayList<>(1);
                finalTagList.add(tag);
                final UserAccountModel userAccount = accountModel;
                final String finalServerId = serverId;
                RpcCallback<RpcCallback.Void> rpcCallback = new RpcCallback<RpcCallback.Void>() {
                    private static transient IpChange $ipChange;

                    public void onSuccess(RpcCallback.Void result) {
                        IpChange ipChange = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange, "1708946919")) {
                            ipChange.ipc$dispatch("1708946919", new Object[]{this, result});
                            return;
                        }
                        // Runs only after the server has accepted the tag. The Singleton instance
                        // marks success for a call that has no payload of its own.
                        DatasourceManager.getConversationDatasource().setMailCategories(userAccount.getId(), userAccount.accountName, finalServerId, finalTagList);
                        finalApiResult.result = ResultCallback.Singleton.getInstance();
                    }

                    @Override
                    public void onPostExecute(RpcCallback.Void result) {
                        IpChange ipChange = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange, "1697811317")) {
                            ipChange.ipc$dispatch("1697811317", new Object[]{this, result});
                        }
                    }

                    @Override
                    public void onPreExecute(String apiName, Map map) throws IOException {
                        RpcCallbackHelper.preExecute(this, apiName, map);
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        IpChange ipChange = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange, "623592942")) {
                            ipChange.ipc$dispatch("623592942", new Object[]{this, e});
                            return;
                        }
                        // Both failure kinds are reported the same way, through
                        // AlimeiSdkException.buildSdkException. No local write happens on this
                        // path.
                        finalApiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        IpChange ipChange = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange, "-1695476932")) {
                            ipChange.ipc$dispatch("-1695476932", new Object[]{this, e});
                            return;
                        }
                        finalApiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }
                };
                // The service is chosen by this object's account name, while the local write in
                // onSuccess uses the checked account model's id and name.
                AlimeiResfulApi.getMailService(MailAdditionalApiImpl.this.getAccountName(), false).addTag(serverId, finalTagList, rpcCallback);
            }
        }, callback);
    }

    @Override
    public void addMailTags(final List<String> serverIds, final String tag, Callback2<ResultCallback.Singleton> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1708856975")) {
            ipChange.ipc$dispatch("1708856975", new Object[]{this, serverIds, tag, callback});
            return;
        }
        // Built once, outside the task, and shared by the AnrReasonAnalyzer record, the request
        // map and the local writes. All three therefore see the same single tag.
        final List<String> tagList = new ArrayList<>(1);
        tagList.add(tag);
        AnrReasonAnalyzer.recordTagChange(getAccountName(), tagList, null);
        executeInAnAsyncTask(new AccountCheckRunnable<ResultCallback.Singleton>(getAccountName()) {
            private static transient IpChange $ipChange;

            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel accountModel) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "931526077")) {
                    ipChange.ipc$dispatch("931526077", new Object[]{this, apiResult, accountModel});
                    return;
                }
                final ApiResult finalApiResult = apiResult;
                final List<String> finalServerIds = serverIds;
                final List<String> finalTagList = tagList;
                final UserAccountModel userAccount = accountModel;
                RpcCallback<RpcCallback.Void> rpcCallback = new RpcCallback<RpcCallback.Void>() {
                    private static transient IpChange $ipChange;

                    // Writes the same one-tag list to each server id, in the order the caller gave
                    // them. A duplicated id is written twice, although the request map sent it
                    // only once.
                    public void onSuccess(RpcCallback.Void result) {
                        IpChange ipChange = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange, "-202095639")) {
                            ipChange.ipc$dispatch("-202095639", new Object[]{this, result});
                            return;
                        }
                        MailDataService mailDataService = DatasourceManager.getConversationDatasource();
                        for (String serverId : finalServerIds) {
                            mailDataService.setMailCategories(userAccount.getId(), userAccount.accountName, serverId, finalTagList);
                        }
                        finalApiResult.result = ResultCallback.Singleton.getInstance();
                    }

                    @Override
                    public void onPostExecute(RpcCallback.Void result) {
                        IpChange ipChange = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange, "1724876919")) {
                            ipChange.ipc$dispatch("1724876919", new Object[]{this, result});
                        }
                    }

                    @Override
                    public void onPreExecute(String apiName, Map map) throws IOException {
                        RpcCallbackHelper.preExecute(this, apiName, map);
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        IpChange ipChange = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange, "-1255538004")) {
                            ipChange.ipc$dispatch("-1255538004", new Object[]{this, e});
                            return;
                        }
                        finalApiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        IpChange ipChange = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange, "720359418")) {
                            ipChange.ipc$dispatch("720359418", new Object[]{this, e});
                            return;
                        }
                        finalApiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }
                };
                // Every server id maps to the same tagList instance, and duplicate ids collapse
                // into one entry, so ids [m1, m1, m2] produce a two-entry map. An empty id list
                // sends an empty map. A null id list throws at this loop, inside the task.
                Map<String, List<String>> modifyTagMap = new HashMap<>();
                for (String serverId : serverIds) {
                    modifyTagMap.put(serverId, tagList);
                }
                // This call fills the first map slot and leaves the second null. removeMailTags
                // below does the reverse.
                AlimeiResfulApi.getMailService(MailAdditionalApiImpl.this.getAccountName(), false).addOrRemoveMailTags(modifyTagMap, null, rpcCallback);
            }
        }, callback);
    }

    @Override
    public void blurredLookUpQuery(String query, final int limit, Callback2<List<RecipientLookup>> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-974408904")) {
            ipChange.ipc$dispatch("-974408904", new Object[]{this, query, Integer.valueOf(limit), callback});
        } else {
            callback.onSuccess(DatasourceManager.getMailDatasource().queryRecipients(getAccountName(), query, limit));
        }
    }

    @Override
    public void changeMailTags(final List<String> serverIds, String tag, final boolean isAddTag) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-199026041")) {
            ipChange.ipc$dispatch("-199026041", new Object[]{this, serverIds, tag, Boolean.valueOf(isAddTag)});
        } else if (serverIds != null && serverIds.size() != 0) {
            if (!TextUtils.isEmpty(tag)) {
                final List<String> tags = new ArrayList<>(1);
                tags.add(tag);
                // The one-tag list goes into the added slot when isAddTag is true and into the
                // removed slot otherwise. The other slot is null.
                AnrReasonAnalyzer.recordTagChange(getAccountName(), isAddTag ? tags : null, isAddTag ? null : tags);
                // Queued with a null callback: the task's result and any exception are not passed
                // to a caller-supplied callback.
                executeInAnAsyncTask(new AccountCheckRunnable<ResultCallback.Singleton>(getAccountName()) {
                    private static transient IpChange $ipChange;

                    @Override
                    public void handleExecuteResult(ApiResult apiResult, UserAccountModel account) {
                        IpChange ipChange = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange, "-1118882821")) {
                            ipChange.ipc$dispatch("-1118882821", new Object[]{this, apiResult, account});
                            return;
                        }
                        MailDataService mailDataService = DatasourceManager.getConversationDatasource();
                        // isAddTag chooses between updateMailRecipients, for adding, and
                        // updateMailAddresses, for removing. Both receive the same account id,
                        // account name, server ids and one-tag list.
                        if (isAddTag) {
                            mailDataService.updateMailRecipients(account.getId(), account.accountName, serverIds, tags);
                        } else {
                            mailDataService.updateMailAddresses(account.getId(), account.accountName, serverIds, tags);
                        }
                        // Runs after either branch, so both adding and removing end with the same
                        // command for the checked account.
                        new ChangeTagsCommand(account.accountName, account.getId()).executeCommand();
                    }
                }, null);
            }
        }
    }

    @Override
    public void checkAndDeleteFrequentContactsWhenOver(final int maxCount, final int preDeleteCount, Callback2<ResultCallback.Singleton> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-516508202")) {
            ipChange.ipc$dispatch("-516508202", new Object[]{this, Integer.valueOf(maxCount), Integer.valueOf(preDeleteCount), callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<ResultCallback.Singleton>(getAccountName()) {
            private static transient IpChange $ipChange;

            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel account) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "46014179")) {
                    ipChange.ipc$dispatch("46014179", new Object[]{this, apiResult, account});
                    return;
                }
                DatasourceManager.getFrequentContactDatasource().deleteFrequentContacts(maxCount, preDeleteCount, account.accountName);
            }
        }, callback);
    }

    @Override
    public void detectLanguage(final String content, Callback2<DetectLanguageModel> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1995110990")) {
            ipChange.ipc$dispatch("1995110990", new Object[]{this, content, callback});
        } else {
            executeInAnAsyncTask(new AccountCheckRunnable<DetectLanguageModel>(getAccountName()) {
                private static transient IpChange $ipChange;

                @Override
                public void handleExecuteResult(final ApiResult apiResult, UserAccountModel account) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "-257049219")) {
                        ipChange.ipc$dispatch("-257049219", new Object[]{this, apiResult, account});
                        return;
                    }
                    RpcCallback<DetectLanguageResult> rpcCallback = new RpcCallback<DetectLanguageResult>() {
                        private static transient IpChange $ipChange;

                        public void onSuccess(DetectLanguageResult result) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "-90153065")) {
                                ipChange.ipc$dispatch("-90153065", new Object[]{this, result});
                                return;
                            }
                            // A null answer is handed to the converter as is. Whatever it returns
                            // for that case becomes the result.
                            apiResult.result = ResultModelConverter.toDetectLanguageModel(result);
                        }

                        @Override
                        public void onPostExecute(DetectLanguageResult result) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "1780661413")) {
                                ipChange.ipc$dispatch("1780661413", new Object[]{this, result});
                            }
                        }

                        @Override
                        public void onPreExecute(String apiName, Map map) throws IOException {
                            RpcCallbackHelper.preExecute(this, apiName, map);
                        }

                        @Override
                        public void onNetworkException(NetworkException e) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "-1258186132")) {
                                ipChange.ipc$dispatch("-1258186132", new Object[]{this, e});
                                return;
                            }
                            apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        }

                        @Override
                        public void onServiceException(ServiceException e) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "717711290")) {
                                ipChange.ipc$dispatch("717711290", new Object[]{this, e});
                                return;
                            }
                            apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        }
                    };
                    AlimeiResfulApi.getMailService(MailAdditionalApiImpl.this.getAccountName(), false).detectLanguage(content, rpcCallback);
                }
            }, callback);
        }
    }

    @Override
    public void exportAuditEml(final String auditId, Callback2<String> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1957154196")) {
            ipChange.ipc$dispatch("-1957154196", new Object[]{this, auditId, callback});
        } else {
            executeInAnAsyncTask(new AccountCheckRunnable<String>(getAccountName()) {
                private static transient IpChange $ipChange;

                @Override
                public void handleExecuteResult(final ApiResult apiResult, UserAccountModel account) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "434313179")) {
                        ipChange.ipc$dispatch("434313179", new Object[]{this, apiResult, account});
                        return;
                    }
                    // The path is cacheDir/mail/<hash of account name>/auditEml/<auditId>.eml.
                    // String.hashCode can be negative, so an account name hashing to -42 with
                    // auditId a1 gives cacheDir/mail/-42/auditEml/a1.eml. The same auditId on the
                    // same account maps to the same file, so a second export overwrites the first.
                    final File fileDir = new File(MailFacade.getContext().getCacheDir(),
                            StringConcat.concat("mail", "/", String.valueOf(account.accountName.hashCode()), "/auditEml/", auditId, ".eml"));
                    RpcCallback<FileDownloadResult> rpcCallback = new RpcCallback<FileDownloadResult>() {
                        private static transient IpChange $ipChange;

                        public void onSuccess(FileDownloadResult result) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "920898523")) {
                                ipChange.ipc$dispatch("920898523", new Object[]{this, result});
                            } else if (result == null || result.getContent() == null) {
                                apiResult.exception = AlimeiSdkException.buildSdkException(SDKError.IOError);
                            } else {
                                InputStream input = result.getContent();
                                FileOutputStream out = null;
                                try {
                                    // Creates missing directories. The result of mkdirs is not
                                    // checked, because an unusable path makes the FileOutputStream
                                    // open below throw, and that IOException is caught and
                                    // reported.
                                    File parentDir = fileDir.getParentFile();
                                    if (parentDir != null) {
                                        parentDir.mkdirs();
                                    }
                                    out = new FileOutputStream(fileDir);
                                    IOUtils.copy(input, out);
                                    // The path is reported only after IOUtils.copy has returned,
                                    // so a copy that throws leaves the result unset and reports
                                    // IOError instead.
                                    apiResult.result = fileDir.getAbsolutePath();
                                } catch (IOException e) {
                                    CMailLogger.logErrorTaggedThrowable("MailAdditionalApiImpl", "exportAuditEml fail-->", e);
                                    apiResult.exception = AlimeiSdkException.buildSdkException(SDKError.IOError, e);
                                } finally {
                                    IOUtils.close(input);
                                    IOUtils.close(out);
                                }
                            }
                        }

                        @Override
                        public void onPostExecute(FileDownloadResult result) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "-1485192855")) {
                                ipChange.ipc$dispatch("-1485192855", new Object[]{this, result});
                            }
                        }

                        @Override
                        public void onPreExecute(String apiName, Map map) throws IOException {
                            RpcCallbackHelper.preExecute(this, apiName, map);
                        }

                        @Override
                        public void onNetworkException(NetworkException e) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "1158974282")) {
                                ipChange.ipc$dispatch("1158974282", new Object[]{this, e});
                                return;
                            }
                            CMailLogger.logErrorTaggedThrowable("MailAdditionalApiImpl", "exportAuditEml fail-->", e);
                            apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        }

                        @Override
                        public void onServiceException(ServiceException e) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "-1160095592")) {
                                ipChange.ipc$dispatch("-1160095592", new Object[]{this, e});
                                return;
                            }
                            CMailLogger.logErrorTaggedThrowable("MailAdditionalApiImpl", "exportAuditEml fail-->", e);
                            apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        }
                    };
                    // Goes through the general service rather than the mail service, addressed by
                    // the checked account's name. The auditId is sent unchanged.
                    AlimeiResfulApi.getGeneralService(account.accountName, false).exportAuditEml(auditId, rpcCallback);
                }
            }, callback);
        }
    }

    @Override
    public void exportPersonAccountInfo(Callback2<Boolean> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-955005869")) {
            ipChange.ipc$dispatch("-955005869", new Object[]{this, callback});
        } else {
            executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(getAccountName()) {
                private static transient IpChange $ipChange;

                @Override
                public void handleExecuteResult(final ApiResult apiResult, UserAccountModel account) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "-451198719")) {
                        ipChange.ipc$dispatch("-451198719", new Object[]{this, apiResult, account});
                        return;
                    }
                    RpcCallback<Boolean> rpcCallback = new RpcCallback<Boolean>() {
                        private static transient IpChange $ipChange;

                        public void onSuccess(Boolean result) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "1847976972")) {
                                ipChange.ipc$dispatch("1847976972", new Object[]{this, result});
                                return;
                            }
                            apiResult.result = result;
                        }

                        @Override
                        public void onPostExecute(Boolean result) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "158598334")) {
                                ipChange.ipc$dispatch("158598334", new Object[]{this, result});
                            }
                        }

                        @Override
                        public void onPreExecute(String apiName, Map map) throws IOException {
                            RpcCallbackHelper.preExecute(this, apiName, map);
                        }

                        @Override
                        public void onNetworkException(NetworkException e) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "-1794891536")) {
                                ipChange.ipc$dispatch("-1794891536", new Object[]{this, e});
                                return;
                            }
                            CMailLogger.logErrorTagged("MailAdditionalApiImpl", "exportPersonAccountInfo onNetworkException" + e);
                            apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        }

                        @Override
                        public void onServiceException(ServiceException e) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "181005886")) {
                                ipChange.ipc$dispatch("181005886", new Object[]{this, e});
                                return;
                            }
                            CMailLogger.logErrorTagged("MailAdditionalApiImpl", "exportPersonAccountInfo onServiceException" + e);
                            apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        }
                    };
                    // The service is addressed by getAccountName() of the enclosing class, and the
                    // request carries no arguments besides the callback.
                    AlimeiResfulApi.getMailService(MailAdditionalApiImpl.this.getAccountName(), false).exportPersonAccountInfo(rpcCallback);
                }
            }, callback);
        }
    }

    @Override
    public void obtainSecurityPhoneCode(final String phone, Callback2<Boolean> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel account) {
                // The phone number goes to the service unchanged. The empty anonymous body relies
                // on every behaviour ResultRpcCallback provides.
                AlimeiResfulApi.getMailService(getAccountName(), false).obtainSecurityPhoneCode(phone,
                        new ResultRpcCallback<Boolean>(apiResult) {
                        });
            }
        }, callback);
    }

    @Override
    public void bindSecurityPhone(final String phone, final String code, Callback2<Boolean> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(getAccountName()) {
            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel account) {
                AlimeiResfulApi.getMailService(getAccountName(), false).bindSecurityPhone(phone, code,
                        new ResultRpcCallback<Boolean>(apiResult) {
                        });
            }
        }, callback);
    }

    @Override
    public void shouldModifyPassword(Callback2<Boolean> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(getAccountName()) {
            @Override
            public void handleExecuteResult(final ApiResult apiResult, UserAccountModel account) {
                // The server answers 0 when the password may stay; any reason to change it comes
                // as a business error.
                AlimeiResfulApi.getMailService(getAccountName(), false).shouldModifyPassword(
                        new ResultRpcCallback<Integer>(apiResult) {
                            @Override
                            public void onSuccess(Integer result) {
                                // Null or 0 gives false, and any other value gives true: 0 ->
                                // false, 1 -> true, -1 -> true. Failures still go through the
                                // inherited exception handlers.
                                apiResult.result = Boolean.valueOf(result != null && result.intValue() != 0);
                            }
                        });
            }
        }, callback);
    }

    /**
     * Puts the answer, or the failure as an AlimeiSdkException, into the call's ApiResult. Callers
     * subclass it (an anonymous class), as the REST client reads the answer's type from the class.
     */
    private abstract static class ResultRpcCallback<T> implements RpcCallback<T> {
        /**
         * The ApiResult of the call this callback serves. The callback writes into it and into
         * nothing else.
         */
        final ApiResult apiResult;

        ResultRpcCallback(ApiResult apiResult) {
            this.apiResult = apiResult;
        }

        /**
         * Stores the answer unchanged. Subclasses, like the one in shouldModifyPassword, override
         * this method to convert the answer first.
         */
        @Override
        public void onSuccess(T result) {
            apiResult.result = result;
        }

        /**
         * Nothing to do after the request, because the outcome is already in apiResult.
         */
        @Override
        public void onPostExecute(T result) {
        }

        /**
         * Service and network failures are treated alike. Each becomes an SDK exception, and the
         * result field is left as it was.
         */
        @Override
        public void onServiceException(ServiceException e) {
            apiResult.exception = AlimeiSdkException.buildSdkException(e);
        }

        @Override
        public void onNetworkException(NetworkException e) {
            apiResult.exception = AlimeiSdkException.buildSdkException(e);
        }
    }

    @Override
    public void fetchConfigFeature(final List<String> featureKey, Callback2<ConfigFeatureResult> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1087942986")) {
            ipChange.ipc$dispatch("-1087942986", new Object[]{this, featureKey, callback});
        } else {
            executeInAnAsyncTask(new AccountCheckRunnable<ConfigFeatureResult>(getAccountName()) {
                private static transient IpChange $ipChange;

                @Override
                public void handleExecuteResult(final ApiResult apiResult, final UserAccountModel account) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "1599210179")) {
                        ipChange.ipc$dispatch("1599210179", new Object[]{this, apiResult, account});
                        return;
                    }
                    RpcCallback<ConfigFeatureResult> rpcCallback = new RpcCallback<ConfigFeatureResult>() {
                        private static transient IpChange $ipChange;

                        public void onSuccess(ConfigFeatureResult result) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "-1291830293")) {
                                ipChange.ipc$dispatch("-1291830293", new Object[]{this, result});
                                return;
                            }
                            // Saved before setFinished, so by the time the state reads finished
                            // the new values are already in the store.
                            DomainDataSourceImpl.getInstance().insertOrUpdateConfigFeature(account.accountName, featureKey, result);
                            MailConfigFeatureUtils.setFinished(account.accountName);
                            apiResult.result = result;
                        }

                        @Override
                        public void onPostExecute(ConfigFeatureResult result) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "2074428445")) {
                                ipChange.ipc$dispatch("2074428445", new Object[]{this, result});
                            }
                        }

                        @Override
                        public void onPreExecute(String apiName, Map map) throws IOException {
                            RpcCallbackHelper.preExecute(this, apiName, map);
                        }

                        @Override
                        public void onNetworkException(NetworkException e) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "84239410")) {
                                ipChange.ipc$dispatch("84239410", new Object[]{this, e});
                                return;
                            }
                            // A network failure is only logged and marked finished. The stored
                            // features are left as they were, and no exception is set.
                            CMailLogger.logErrorTaggedThrowable("MailAdditionalApiImpl", "fetchConfigFeature fail for networkException", e);
                            MailConfigFeatureUtils.setFinished(account.accountName);
                        }

                        @Override
                        public void onServiceException(ServiceException e) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "2060136832")) {
                                ipChange.ipc$dispatch("2060136832", new Object[]{this, e});
                                return;
                            }
                            CMailLogger.logErrorTaggedThrowable("MailAdditionalApiImpl", "fetchConfigFeature fail for serviceException", e);
                            // A service failure writes null for these keys, in contrast to a
                            // network failure, and then marks the fetch finished. No exception is
                            // set here either.
                            DomainDataSourceImpl.getInstance().insertOrUpdateConfigFeature(account.accountName, featureKey, null);
                            MailConfigFeatureUtils.setFinished(account.accountName);
                        }
                    };
                    // Marked as fetching on the task's thread immediately before the request
                    // starts.
                    MailConfigFeatureUtils.setFetching(account.accountName);
                    AlimeiResfulApi.getMailService(account.accountName, false).fetchConfigFeature(featureKey, rpcCallback);
                }
            }, callback);
        }
    }

    @Override
    public void getAttachTmpDwnUrl(final String serverId, final String attachId, final String fileName, final String fileType, final String secretKey, Callback2<String> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1109182529")) {
            ipChange.ipc$dispatch("1109182529", new Object[]{this, serverId, attachId, fileName, fileType, secretKey, callback});
        } else {
            executeInAnAsyncTask(new AccountCheckRunnable<String>(getAccountName()) {
                private static transient IpChange $ipChange;

                @Override
                public void handleExecuteResult(final ApiResult apiResult, UserAccountModel accountModel) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "476930980")) {
                        ipChange.ipc$dispatch("476930980", new Object[]{this, apiResult, accountModel});
                        return;
                    }
                    RpcCallback<String> rpcCallback = new RpcCallback<String>() {
                        private static transient IpChange $ipChange;

                        public void onSuccess(String result) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "1641005544")) {
                                ipChange.ipc$dispatch("1641005544", new Object[]{this, result});
                                return;
                            }
                            apiResult.result = result;
                        }

                        @Override
                        public void onPostExecute(String result) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "-28763018")) {
                                ipChange.ipc$dispatch("-28763018", new Object[]{this, result});
                            }
                        }

                        @Override
                        public void onPreExecute(String apiName, Map map) throws IOException {
                            RpcCallbackHelper.preExecute(this, apiName, map);
                        }

                        @Override
                        public void onNetworkException(NetworkException e) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "-1123678765")) {
                                ipChange.ipc$dispatch("-1123678765", new Object[]{this, e});
                            } else {
                                CMailLogger.logErrorTaggedThrowable("MailAdditionalApiImpl", "getAttachTmpDwnUrl fail for networkException", e);
                            }
                        }

                        @Override
                        public void onServiceException(ServiceException e) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "852218657")) {
                                ipChange.ipc$dispatch("852218657", new Object[]{this, e});
                            } else {
                                CMailLogger.logErrorTaggedThrowable("MailAdditionalApiImpl", "getAttachTmpDwnUrl fail for serviceException", e);
                            }
                        }
                    };
                    // All five values are set through the builder, the secretKey included. None of
                    // them is checked for null or empty here.
                    ObtainAttachDwnUrlReqData data = new ObtainAttachDwnUrlReqData.Builder().setServerId(serverId).setAttachId(attachId).setFileName(fileName).setFileType(fileType).setSecretKey(secretKey).build();
                    // Uses the attachment service rather than the mail service, addressed by this
                    // object's account name.
                    AlimeiResfulApi.getAttachmentService(MailAdditionalApiImpl.this.getAccountName(), false).obtainAttachDwnUrl(data, rpcCallback);
                }
            }, callback);
        }
    }

    @Override
    public void getFoldersPushSetting(Callback2<FolderPushSettingModel> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1816819970")) {
            ipChange.ipc$dispatch("-1816819970", new Object[]{this, callback});
        } else {
            executeInAnAsyncTask(new AccountCheckRunnable<FolderPushSettingModel>(getAccountName()) {
                private static transient IpChange $ipChange;

                @Override
                public void handleExecuteResult(ApiResult apiResult, UserAccountModel account) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "1488931533")) {
                        ipChange.ipc$dispatch("1488931533", new Object[]{this, apiResult, account});
                        return;
                    }
                    account.getId();
                    final ApiResult finalApiResult = apiResult;
                    RpcCallback<GetFolderPushSettingsResult> rpcCallback = new RpcCallback<GetFolderPushSettingsResult>() {
                        private static transient IpChange $ipChange;

                        public void onSuccess(GetFolderPushSettingsResult result) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "-1426844408")) {
                                ipChange.ipc$dispatch("-1426844408", new Object[]{this, result});
                                return;
                            }
                            // The converter receives the answer as is, null included, and its
                            // return value becomes the result.
                            finalApiResult.result = ResultModelConverter.toFolderPushSettingModel(result);
                        }

                        @Override
                        public void onPostExecute(GetFolderPushSettingsResult result) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "-696011206")) {
                                ipChange.ipc$dispatch("-696011206", new Object[]{this, result});
                            }
                        }

                        @Override
                        public void onPreExecute(String apiName, Map map) throws IOException {
                            RpcCallbackHelper.preExecute(this, apiName, map);
                        }

                        @Override
                        public void onNetworkException(NetworkException e) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "-631987268")) {
                                ipChange.ipc$dispatch("-631987268", new Object[]{this, e});
                                return;
                            }
                            finalApiResult.exception = AlimeiSdkException.buildSdkException(e);
                            // Logged through MailLogUtils with the exception message, after the
                            // exception is stored. The variant below logs with the same prefix, so
                            // the two methods look alike in the log.
                            MailLogUtils.logMail("MailAdditionalApiImpl", StringConcat.concat("getFoldersPushSetting ", e.getMessage()));
                        }

                        @Override
                        public void onServiceException(ServiceException e) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "1343910154")) {
                                ipChange.ipc$dispatch("1343910154", new Object[]{this, e});
                                return;
                            }
                            finalApiResult.exception = AlimeiSdkException.buildSdkException(e);
                            MailLogUtils.logMail("MailAdditionalApiImpl", StringConcat.concat("getFoldersPushSetting ", e.getMessage()));
                        }
                    };
                    // The null here is the folder list argument, the only difference in the
                    // request from getFoldersPushSettings.
                    AlimeiResfulApi.getMailService(MailAdditionalApiImpl.this.getAccountName(), false).getFoldersPushSetting(null, rpcCallback);
                }
            }, callback);
        }
    }

    @Override
    public void getFoldersPushSettings(final List<Folder> folders, Callback2<GetFolderPushSettingsResult> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "380692900")) {
            ipChange.ipc$dispatch("380692900", new Object[]{this, folders, callback});
        } else {
            executeInAnAsyncTask(new AccountCheckRunnable<GetFolderPushSettingsResult>(getAccountName()) {
                private static transient IpChange $ipChange;

                @Override
                public void handleExecuteResult(ApiResult apiResult, UserAccountModel account) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "-384902622")) {
                        ipChange.ipc$dispatch("-384902622", new Object[]{this, apiResult, account});
                        return;
                    }
                    account.getId();
                    final ApiResult finalApiResult = apiResult;
                    RpcCallback<GetFolderPushSettingsResult> rpcCallback = new RpcCallback<GetFolderPushSettingsResult>() {
                        private static transient IpChange $ipChange;

                        public void onSuccess(GetFolderPushSettingsResult result) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "1542338653")) {
                                ipChange.ipc$dispatch("1542338653", new Object[]{this, result});
                                return;
                            }
                            finalApiResult.result = result;
                        }

                        @Override
                        public void onPostExecute(GetFolderPushSettingsResult result) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "1818371855")) {
                                ipChange.ipc$dispatch("1818371855", new Object[]{this, result});
                            }
                        }

                        @Override
                        public void onPreExecute(String apiName, Map map) throws IOException {
                            RpcCallbackHelper.preExecute(this, apiName, map);
                        }

                        @Override
                        public void onNetworkException(NetworkException e) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "1294805713")) {
                                ipChange.ipc$dispatch("1294805713", new Object[]{this, e});
                                return;
                            }
                            finalApiResult.exception = AlimeiSdkException.buildSdkException(e);
                            MailLogUtils.logMail("MailAdditionalApiImpl", StringConcat.concat("getFoldersPushSetting ", e.getMessage()));
                        }

                        @Override
                        public void onServiceException(ServiceException e) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "-1024264161")) {
                                ipChange.ipc$dispatch("-1024264161", new Object[]{this, e});
                                return;
                            }
                            finalApiResult.exception = AlimeiSdkException.buildSdkException(e);
                            MailLogUtils.logMail("MailAdditionalApiImpl", StringConcat.concat("getFoldersPushSetting ", e.getMessage()));
                        }
                    };
                    // The caller's list is captured from the enclosing method and sent unchanged.
                    AlimeiResfulApi.getMailService(MailAdditionalApiImpl.this.getAccountName(), false).getFoldersPushSetting(folders, rpcCallback);
                }
            }, callback);
        }
    }

    @Override
    public void getMailInfoByMail(final String itemId, Callback2<Map<String, List<MailParticipantsModel>>> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1654799098")) {
            ipChange.ipc$dispatch("-1654799098", new Object[]{this, itemId, callback});
        } else {
            executeInAnAsyncTask(new AccountCheckRunnable<Map<String, List<MailParticipantsModel>>>(getAccountName()) {
                private static transient IpChange $ipChange;

                @Override
                public void handleExecuteResult(final ApiResult apiResult, final UserAccountModel account) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "1168293378")) {
                        ipChange.ipc$dispatch("1168293378", new Object[]{this, apiResult, account});
                        return;
                    }
                    final MailDatasource mailDatasource = DatasourceManager.getMailDatasource();
                    // This call with false comes first, and queryMailParticipantsMap and
                    // queryMailParticipantsMapFromCache also open with it.
                    mailDatasource.updateReadStatus(account.getId(), itemId, false);
                    Map<String, List<MailParticipantsModel>> participantsMap = mailDatasource.queryParticipants(account.getId(), itemId, true);
                    // The list keeps request order, and the set filters repeats, because
                    // HashSet.add returns false for an address it already holds.
                    final List<String> recipientNames = new ArrayList<>();
                    final HashSet<String> recipientNamesExt = new HashSet<>();
                    // Walks the status lists in the map's iteration order. With lists [a, b] and
                    // [b, c], visiting the first list first gives [a, b, c]. A null model is
                    // skipped, and a null address is added once, like any other value.
                    if (!(participantsMap == null || participantsMap.isEmpty())) {
                        for (Map.Entry<String, List<MailParticipantsModel>> entry : participantsMap.entrySet()) {
                            List<MailParticipantsModel> modelList = entry.getValue();
                            if (modelList != null && !modelList.isEmpty()) {
                                for (MailParticipantsModel model : modelList) {
                                    // Each address is requested only once
                                    if (model != null && recipientNamesExt.add(model.recipientAddress)) {
                                        recipientNames.add(model.recipientAddress);
                                    }
                                }
                            }
                        }
                    }
                    RpcCallback<MailAddrInfoResult> rpcCallback = new RpcCallback<MailAddrInfoResult>() {
                        private static transient IpChange $ipChange;

                        public void onSuccess(MailAddrInfoResult result) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "580940066")) {
                                ipChange.ipc$dispatch("580940066", new Object[]{this, result});
                                return;
                            }
                            // The map is read again after saveAddressInfo rather than reused from
                            // before the request, so it reflects the store as it is after the
                            // save.
                            DatasourceManager.getMailDatasource().saveAddressInfo(account.getId(), itemId, result);
                            Map<String, List<MailParticipantsModel>> participantsMap = mailDatasource.queryParticipants(account.getId(), itemId, true);
                            apiResult.result = participantsMap;
                        }

                        @Override
                        public void onPostExecute(MailAddrInfoResult result) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "-1357856208")) {
                                ipChange.ipc$dispatch("-1357856208", new Object[]{this, result});
                            }
                        }

                        @Override
                        public void onPreExecute(String apiName, Map map) throws IOException {
                            RpcCallbackHelper.preExecute(this, apiName, map);
                        }

                        @Override
                        public void onNetworkException(NetworkException e) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "1293481649")) {
                                ipChange.ipc$dispatch("1293481649", new Object[]{this, e});
                                return;
                            }
                            apiResult.exception = AlimeiSdkException.buildSdkException(e);
                            CMailLogger.logErrorTaggedThrowable("MailAdditionalApiImpl", "getMailInfoByMail fail", e);
                        }

                        @Override
                        public void onServiceException(ServiceException e) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "-1025588225")) {
                                ipChange.ipc$dispatch("-1025588225", new Object[]{this, e});
                                return;
                            }
                            apiResult.exception = AlimeiSdkException.buildSdkException(e);
                            CMailLogger.logErrorTaggedThrowable("MailAdditionalApiImpl", "getMailInfoByMail fail", e);
                        }
                    };
                    // Sent even when the list is empty, that is, when the mail has no stored
                    // participants.
                    AlimeiResfulApi.getMailService(MailAdditionalApiImpl.this.getAccountName(), false).getMailInfoByMail(recipientNames, rpcCallback);
                }
            }, callback);
        }
    }

    @Override
    public void getSupportLanguages(Callback2<List<SupportLanguageModel>> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1256513507")) {
            ipChange.ipc$dispatch("1256513507", new Object[]{this, callback});
        } else {
            executeInAnAsyncTask(new AccountCheckRunnable<List<SupportLanguageModel>>(getAccountName()) {
                private static transient IpChange $ipChange;

                @Override
                public void handleExecuteResult(final ApiResult apiResult, UserAccountModel account) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "-1379328418")) {
                        ipChange.ipc$dispatch("-1379328418", new Object[]{this, apiResult, account});
                        return;
                    }
                    RpcCallback<SupportLanguageResults> rpcCallback = new RpcCallback<SupportLanguageResults>() {
                        private static transient IpChange $ipChange;

                        public void onSuccess(SupportLanguageResults results) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "-292668577")) {
                                ipChange.ipc$dispatch("-292668577", new Object[]{this, results});
                                return;
                            }
                            List<SupportLanguageModel> models = ResultModelConverter.toSupportLanguageModels(results);
                            DatasourceManager.getWaterMarkDatasource().saveSupportedLanguages(MailAdditionalApiImpl.this.getAccountName(), models);
                            // The saved list and the reported list are the same instance.
                            apiResult.result = models;
                        }

                        @Override
                        public void onPostExecute(SupportLanguageResults results) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "1021425005")) {
                                ipChange.ipc$dispatch("1021425005", new Object[]{this, results});
                            }
                        }

                        @Override
                        public void onPreExecute(String apiName, Map map) throws IOException {
                            RpcCallbackHelper.preExecute(this, apiName, map);
                        }

                        @Override
                        public void onNetworkException(NetworkException e) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "1828862989")) {
                                ipChange.ipc$dispatch("1828862989", new Object[]{this, e});
                                return;
                            }
                            apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        }

                        @Override
                        public void onServiceException(ServiceException e) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "-490206885")) {
                                ipChange.ipc$dispatch("-490206885", new Object[]{this, e});
                                return;
                            }
                            apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        }
                    };
                    AlimeiResfulApi.getMailService(MailAdditionalApiImpl.this.getAccountName(), false).getSupportLanguages(rpcCallback);
                }
            }, callback);
        }
    }

    @Override
    public void getUserSettings(final String columns, Callback2<UserMailSettingsModel> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "2100713963")) {
            ipChange.ipc$dispatch("2100713963", new Object[]{this, columns, callback});
            return;
        }
        executeInAnAsyncTask(new AccountCheckRunnable<UserMailSettingsModel>(getAccountName()) {
            private static transient IpChange $ipChange;

            @Override
            public void handleExecuteResult(final ApiResult apiResult, UserAccountModel account) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "1987509179")) {
                    ipChange.ipc$dispatch("1987509179", new Object[]{this, apiResult, account});
                    return;
                }
                RpcCallback<UserMailSettingsModel> rpcCallback = new RpcCallback<UserMailSettingsModel>() {
                    private static transient IpChange $ipChange;

                    public void onSuccess(UserMailSettingsModel result) {
                        IpChange ipChange = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange, "-2105784005")) {
                            ipChange.ipc$dispatch("-2105784005", new Object[]{this, result});
                            return;
                        }
                        // Saved only when non-empty, so an answer without a target language keeps
                        // the locally stored one.
                        String targetLang = result.getTranslatorDefaultTargetLang();
                        if (!TextUtils.isEmpty(targetLang)) {
                            DatasourceManager.getTagDatasource().setMailTranslateDefaultLanguage(MailAdditionalApiImpl.this.getAccountName(), targetLang);
                        }
                        // Saved only when the server sent a value. The Boolean is passed
                        // unchanged, and a null keeps the old local value.
                        Boolean autoHint = result.getTranslatorHintDisabled();
                        if (autoHint != null) {
                            DatasourceManager.getTagDatasource().setMailTranslateSwitchHintEnable(MailAdditionalApiImpl.this.getAccountName(), autoHint);
                        }
                        apiResult.result = result;
                    }

                    @Override
                    public void onPostExecute(UserMailSettingsModel result) {
                        IpChange ipChange = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange, "-973340947")) {
                            ipChange.ipc$dispatch("-973340947", new Object[]{this, result});
                        }
                    }

                    @Override
                    public void onPreExecute(String apiName, Map map) throws IOException {
                        RpcCallbackHelper.preExecute(this, apiName, map);
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        IpChange ipChange = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange, "1157650218")) {
                            ipChange.ipc$dispatch("1157650218", new Object[]{this, e});
                            return;
                        }
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        IpChange ipChange = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange, "-1161419656")) {
                            ipChange.ipc$dispatch("-1161419656", new Object[]{this, e});
                            return;
                        }
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }
                };
                // columns goes to the service unchanged. Which settings come back is decided by
                // it.
                AlimeiResfulApi.getMailService(MailAdditionalApiImpl.this.getAccountName(), false).getUserSettings(columns, rpcCallback);
            }
        }, callback);
    }

    @Override
    public void getWaterMark(Callback2<String> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1226015695")) {
            ipChange.ipc$dispatch("-1226015695", new Object[]{this, callback});
        } else {
            executeInAnAsyncTask(new AccountCheckRunnable<String>(getAccountName()) {
                private static transient IpChange $ipChange;

                @Override
                public void handleExecuteResult(final ApiResult apiResult, UserAccountModel account) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "-687966020")) {
                        ipChange.ipc$dispatch("-687966020", new Object[]{this, apiResult, account});
                        return;
                    }
                    // The path is filesDir/mail/<hash of account name>/waterMark, with the same
                    // hash scheme as the audit export but under files rather than cache. An
                    // account name hashing to 7 gives filesDir/mail/7/waterMark.
                    final File waterMarkFile = new File(MailFacade.getContext().getFilesDir(),
                            StringConcat.concat("mail", "/", String.valueOf(account.accountName.hashCode()), "/waterMark"));
                    // No request is made while the file exists. Nothing here checks the file's age
                    // or content before returning its URI.
                    if (waterMarkFile.exists()) {
                        apiResult.result = Uri.fromFile(waterMarkFile).toString();
                        return;
                    }
                    RpcCallback<WaterMarkResult> rpcCallback = new RpcCallback<WaterMarkResult>() {
                        private static transient IpChange $ipChange;

                        public void onSuccess(WaterMarkResult result) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "79792180")) {
                                ipChange.ipc$dispatch("79792180", new Object[]{this, result});
                            } else if (result != null && result.getBytes() != null && result.getBytes().length > 0) {
                                byte[] bytes = result.getBytes();
                                FileOutputStream out = null;
                                try {
                                    waterMarkFile.getParentFile().mkdirs();
                                    // Any leftover file is removed before createNewFile, so the
                                    // write starts from an empty file.
                                    if (waterMarkFile.exists()) {
                                        waterMarkFile.delete();
                                    }
                                    waterMarkFile.createNewFile();
                                    out = new FileOutputStream(waterMarkFile);
                                    IOUtils.copy(new ByteArrayInputStream(bytes), out);
                                    // Closed explicitly before the URI is handed out, so the bytes
                                    // are written when the caller opens the file. The close in
                                    // finally is then a second close, which FileOutputStream
                                    // ignores.
                                    out.close();
                                    apiResult.result = Uri.fromFile(waterMarkFile).toString();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    // A partly written file is deleted so that the existence check
                                    // above does not serve it on the next call. The next call
                                    // downloads again instead.
                                    waterMarkFile.delete();
                                    apiResult.exception = AlimeiSdkException.buildSdkException(SDKError.IOError, e);
                                } finally {
                                    IOUtils.close(out);
                                }
                            }
                        }

                        @Override
                        public void onPostExecute(WaterMarkResult result) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "-363588378")) {
                                ipChange.ipc$dispatch("-363588378", new Object[]{this, result});
                            }
                        }

                        @Override
                        public void onPreExecute(String apiName, Map map) throws IOException {
                            RpcCallbackHelper.preExecute(this, apiName, map);
                        }

                        @Override
                        public void onNetworkException(NetworkException e) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "-48943893")) {
                                ipChange.ipc$dispatch("-48943893", new Object[]{this, e});
                                return;
                            }
                            CMailLogger.logErrorTaggedThrowable("MailAdditionalApiImpl", "getWaterMark fail-->", e);
                            apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        }

                        @Override
                        public void onServiceException(ServiceException e) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "1926953529")) {
                                ipChange.ipc$dispatch("1926953529", new Object[]{this, e});
                                return;
                            }
                            CMailLogger.logErrorTaggedThrowable("MailAdditionalApiImpl", "getWaterMark fail-->", e);
                            apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        }
                    };
                    // Uses the checked account's name for the service. The request itself carries
                    // no arguments.
                    AlimeiResfulApi.getMailService(account.accountName, false).getWaterMark(rpcCallback);
                }
            }, callback);
        }
    }

    @Override
    public void obtainPersonAccountLoginHistory(final long fromTime, final long toTime, final int start, final int limit, Callback2<LoginHistResultModel> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1263938489")) {
            ipChange.ipc$dispatch("-1263938489", new Object[]{this, Long.valueOf(fromTime), Long.valueOf(toTime), Integer.valueOf(start), Integer.valueOf(limit), callback});
        } else {
            executeInAnAsyncTask(new AccountCheckRunnable<LoginHistResultModel>(getAccountName()) {
                private static transient IpChange $ipChange;

                @Override
                public void handleExecuteResult(final ApiResult apiResult, UserAccountModel account) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "-1573477918")) {
                        ipChange.ipc$dispatch("-1573477918", new Object[]{this, apiResult, account});
                    } else if (!CustomFeatureConfigHelper.isAccountLoginHistoryEnable(account.accountName)) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(SDKError.UNSUPPORED_PROTOCOL_VERSION_ERROR);
                    } else {
                        RpcCallback<LoginHistoryResult> rpcCallback = new RpcCallback<LoginHistoryResult>() {
                            private static transient IpChange $ipChange;

                            public void onSuccess(LoginHistoryResult result) {
                                IpChange ipChange = $ipChange;
                                if (AndroidInstantRuntime.support(ipChange, "280351874")) {
                                    ipChange.ipc$dispatch("280351874", new Object[]{this, result});
                                } else if (result != null) {
                                    List<LoginHistoryResult.LoginHistory> loginHistories = result.getLoginLogs();
                                    List<LoginHistoryModel> loginHistoryModels = null;
                                    // Null or empty logs give an empty list rather than null, so
                                    // callers receive a model with zero entries together with the
                                    // server's hasMore.
                                    if (!CollectionUtils2.isCollectionEmpty(loginHistories)) {
                                        loginHistoryModels = new ArrayList<>(loginHistories.size());
                                        for (LoginHistoryResult.LoginHistory history : loginHistories) {
                                            if (history != null) {
                                                LoginHistoryModel model = new LoginHistoryModel();
                                                // An empty timestamp leaves model.timestamp at its
                                                // default. Otherwise the string is parsed as an ISO
                                                // date-time into epoch milliseconds.
                                                if (!TextUtils.isEmpty(history.timestamp)) {
                                                    // java.time exists from API 26 (Android O), and
                                                    // older devices use
                                                    // android.text.format.Time.parse3339. ZonedDateTime
                                                    // needs a zone, so the string must end in Z or in an
                                                    // offset such as +08:00 to parse here.
                                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                        model.timestamp = ZonedDateTime.parse(history.timestamp, DateTimeFormatter.ISO_DATE_TIME).toInstant().toEpochMilli();
                                                    } else {
                                                        // Passing false to toMillis tells Time not to ignore
                                                        // its daylight-saving field when computing the
                                                        // milliseconds.
                                                        Time time = new Time();
                                                        time.parse3339(history.timestamp);
                                                        model.timestamp = time.toMillis(false);
                                                    }
                                                }
                                                // The remaining fields are copied one to one, with
                                                // no conversion or defaulting.
                                                model.activity = history.activity;
                                                model.version = history.version;
                                                model.user = history.user;
                                                model.userId = history.userId;
                                                model.domain = history.domain;
                                                model.domainId = history.domainId;
                                                model.fingerprint = history.fingerprint;
                                                model.ip = history.ip;
                                                model.port = history.port;
                                                model.userAgent = history.userAgent;
                                                model.appId = history.appId;
                                                model.isSuccess = history.isSuccess;
                                                model.errorMessage = history.errorMessage;
                                                model.summary = history.summary;
                                                model.properties = history.properties;
                                                // The metadata is copied into a new nested model
                                                // only when present. Otherwise model.mailMetaData
                                                // stays unset.
                                                if (history.mailMetaData != null) {
                                                    model.mailMetaData = new LoginHistoryModel.MailMetaDataModel();
                                                    model.mailMetaData.envelopeId = history.mailMetaData.envelopeId;
                                                    model.mailMetaData.folder = history.mailMetaData.folder;
                                                    model.mailMetaData.fromAddress = history.mailMetaData.fromAddress;
                                                    model.mailMetaData.subject = history.mailMetaData.subject;
                                                    model.mailMetaData.toAddresses = history.mailMetaData.toAddresses;
                                                }
                                                loginHistoryModels.add(model);
                                            }
                                        }
                                    } else {
                                        loginHistoryModels = new ArrayList<>(0);
                                    }
                                    // hasMore is taken from the server answer, not from the size
                                    // of the converted list.
                                    apiResult.result = new LoginHistResultModel(result.hasMore(), loginHistoryModels);
                                }
                            }

                            @Override
                            public void onPostExecute(LoginHistoryResult result) {
                                IpChange ipChange = $ipChange;
                                if (AndroidInstantRuntime.support(ipChange, "-2072631408")) {
                                    ipChange.ipc$dispatch("-2072631408", new Object[]{this, result});
                                }
                            }

                            @Override
                            public void onPreExecute(String apiName, Map map) throws IOException {
                                RpcCallbackHelper.preExecute(this, apiName, map);
                            }

                            @Override
                            public void onNetworkException(NetworkException e) {
                                IpChange ipChange = $ipChange;
                                if (AndroidInstantRuntime.support(ipChange, "1292157585")) {
                                    ipChange.ipc$dispatch("1292157585", new Object[]{this, e});
                                    return;
                                }
                                CMailLogger.logErrorTagged("MailAdditionalApiImpl", "obtainPersonAccountLoginHistory onNetworkException" + e);
                                apiResult.exception = AlimeiSdkException.buildSdkException(e);
                            }

                            @Override
                            public void onServiceException(ServiceException e) {
                                IpChange ipChange = $ipChange;
                                if (AndroidInstantRuntime.support(ipChange, "-1026912289")) {
                                    ipChange.ipc$dispatch("-1026912289", new Object[]{this, e});
                                    return;
                                }
                                CMailLogger.logErrorTagged("MailAdditionalApiImpl", "obtainPersonAccountLoginHistory onServiceException" + e);
                                apiResult.exception = AlimeiSdkException.buildSdkException(e);
                            }
                        };
                        // All four paging and time values go to the service as given. Nothing here
                        // checks that fromTime lies before toTime.
                        AlimeiResfulApi.getMailService(MailAdditionalApiImpl.this.getAccountName(), false).obtainPersonAccountLoginHistory(fromTime, toTime, start, limit, rpcCallback);
                    }
                }
            }, callback);
        }
    }

    @Override
    public void obtainSecretKey(Callback2<String> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1145743237")) {
            ipChange.ipc$dispatch("-1145743237", new Object[]{this, callback});
        } else {
            executeInAnAsyncTask(new AccountCheckRunnable<String>(getAccountName()) {
                private static transient IpChange $ipChange;

                @Override
                public void handleExecuteResult(final ApiResult apiResult, UserAccountModel accountModel) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "671080480")) {
                        ipChange.ipc$dispatch("671080480", new Object[]{this, apiResult, accountModel});
                        return;
                    }
                    // The key name is the fixed prefix followed by the account name, stored in the
                    // "mail_sdk_sp" preference file, so each account has its own entry.
                    final String stringKey = StringUtils2.concatStrings("pref_key_mail_secret_key_", accountModel.accountName);
                    String secretKey = PreferenceStore.getString(MailFacade.getContext(), "mail_sdk_sp", stringKey, null);
                    // An empty stored value counts as missing and leads to a request.
                    if (!TextUtils.isEmpty(secretKey)) {
                        apiResult.result = secretKey;
                        return;
                    }
                    RpcCallback<GetSecretKeyResult> rpcCallback = new RpcCallback<GetSecretKeyResult>() {
                        private static transient IpChange $ipChange;

                        public void onSuccess(GetSecretKeyResult result) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "1123726422")) {
                                ipChange.ipc$dispatch("1123726422", new Object[]{this, result});
                            } else if (result != null) {
                                apiResult.result = result.getSecretKey();
                                PreferenceStore.putString(MailFacade.getContext(), "mail_sdk_sp", stringKey, result.getSecretKey());
                            }
                        }

                        @Override
                        public void onPostExecute(GetSecretKeyResult result) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "-1342032284")) {
                                ipChange.ipc$dispatch("-1342032284", new Object[]{this, result});
                            }
                        }

                        @Override
                        public void onPreExecute(String apiName, Map map) throws IOException {
                            RpcCallbackHelper.preExecute(this, apiName, map);
                        }

                        @Override
                        public void onNetworkException(NetworkException e) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "-586973361")) {
                                ipChange.ipc$dispatch("-586973361", new Object[]{this, e});
                                return;
                            }
                            CMailLogger.logErrorTagged("MailAdditionalApiImpl", "obtainSecretKey onNetworkException" + e);
                            apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        }

                        @Override
                        public void onServiceException(ServiceException e) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "1388924061")) {
                                ipChange.ipc$dispatch("1388924061", new Object[]{this, e});
                                return;
                            }
                            CMailLogger.logErrorTagged("MailAdditionalApiImpl", "obtainSecretKey onServiceException" + e);
                            apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        }
                    };
                    // The request carries the device id of the checked account model and uses the
                    // TOTP service instead of the mail service.
                    AlimeiResfulApi.getTOTPService(MailAdditionalApiImpl.this.getAccountName(), false).getSecretKey(accountModel.deviceId, rpcCallback);
                }
            }, callback);
        }
    }

    @Override
    public void queryAllRevokeMailStatus(Callback2<Map<String, RevokeStatusModel>> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1065976009")) {
            ipChange.ipc$dispatch("-1065976009", new Object[]{this, callback});
        } else {
            executeInAnAsyncTask(new AccountCheckRunnable<Map<String, RevokeStatusModel>>(getAccountName()) {
                private static transient IpChange $ipChange;

                @Override
                public void handleExecuteResult(final ApiResult apiResult, final UserAccountModel account) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "-1810245219")) {
                        ipChange.ipc$dispatch("-1810245219", new Object[]{this, apiResult, account});
                        return;
                    }
                    RpcCallback<List<RevokeMailQueryResult>> rpcCallback = new RpcCallback<List<RevokeMailQueryResult>>() {
                        private static transient IpChange $ipChange;

                        // Reads the stored statuses for the account and keys them by mServerId.
                        // Null entries are skipped, and a repeated server id keeps the last entry
                        // read.
                        private Map<String, RevokeStatusModel> getRevokeStatusMap() {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "177935496")) {
                                return (Map) ipChange.ipc$dispatch("177935496", new Object[]{this});
                            }
                            long accountId = account.getId();
                            List<RevokeStatusModel> statusList = DatasourceManager.getMailDatasource().queryRevokeStatuses(accountId);
                            Map<String, RevokeStatusModel> map = new HashMap<>(statusList.size());
                            for (RevokeStatusModel model : statusList) {
                                if (model != null) {
                                    map.put(model.mServerId, model);
                                }
                            }
                            return map;
                        }

                        public void onSuccess(List<RevokeMailQueryResult> results) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "592132214")) {
                                ipChange.ipc$dispatch("592132214", new Object[]{this, results});
                                return;
                            }
                            CMailLogger.logErrorTagged("MailAdditionalApiImpl", "queryAllRevokeMailStatus success, size: " + (results != null ? results.size() : 0));
                            long accountId = account.getId();
                            MailDatasource mailDatasource = DatasourceManager.getMailDatasource();
                            // The old statuses are cleared before the empty check. An empty or
                            // null answer therefore leaves the store empty and reports null, not
                            // the previous map.
                            mailDatasource.clearRevokeStatus(accountId);
                            if (results == null || results.isEmpty()) {
                                apiResult.result = null;
                                return;
                            }
                            // After saving, the map is read back from the store, so the reported
                            // map matches what was saved.
                            mailDatasource.saveRevokeQueryResults(accountId, results);
                            apiResult.result = getRevokeStatusMap();
                        }

                        @Override
                        public void onPostExecute(List<RevokeMailQueryResult> results) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "377721604")) {
                                ipChange.ipc$dispatch("377721604", new Object[]{this, results});
                            }
                        }

                        @Override
                        public void onPreExecute(String apiName, Map map) throws IOException {
                            RpcCallbackHelper.preExecute(this, apiName, map);
                        }

                        @Override
                        public void onNetworkException(NetworkException e) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "-1256862068")) {
                                ipChange.ipc$dispatch("-1256862068", new Object[]{this, e});
                                return;
                            }
                            // A network failure is logged, and the stored statuses become the
                            // result instead of an exception.
                            CMailLogger.logErrorTaggedThrowable("MailAdditionalApiImpl", "queryAllRevokeMailStatus fail-->", e);
                            apiResult.result = getRevokeStatusMap();
                        }

                        @Override
                        public void onServiceException(ServiceException e) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "719035354")) {
                                ipChange.ipc$dispatch("719035354", new Object[]{this, e});
                                return;
                            }
                            CMailLogger.logErrorTaggedThrowable("MailAdditionalApiImpl", "queryAllRevokeMailStatus fail-->", e);
                            // Same fallback as for network failures: the stored map is reported
                            // and no exception is set.
                            apiResult.result = getRevokeStatusMap();
                        }
                    };
                    AlimeiResfulApi.getMailService(MailAdditionalApiImpl.this.getAccountName(), false).queryAllRevokeMailStatus(rpcCallback);
                }
            }, callback);
        }
    }

    @Override
    public void queryFrequentContacts(final String key, final int limit, final boolean isIntelligent, Callback2<List<FrequentContactModel>> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "740368663")) {
            ipChange.ipc$dispatch("740368663", new Object[]{this, key, Integer.valueOf(limit), Boolean.valueOf(isIntelligent), callback});
        } else {
            executeInAnAsyncTask(new AccountCheckRunnable<List<FrequentContactModel>>(getAccountName()) {
                private static transient IpChange $ipChange;

                @Override
                public void handleExecuteResult(ApiResult apiResult, UserAccountModel account) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "1125675577")) {
                        ipChange.ipc$dispatch("1125675577", new Object[]{this, apiResult, account});
                        return;
                    }
                    apiResult.result = DatasourceManager.getFrequentContactDatasource().queryFrequentContacts(key, limit, isIntelligent, account.accountName);
                }
            }, callback);
        }
    }

    @Override
    public void queryMailMembersInMailListByPage(final String groupMail, final int offset, Callback2<MailParticipantModelResult> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-702428978")) {
            ipChange.ipc$dispatch("-702428978", new Object[]{this, groupMail, Integer.valueOf(offset), callback});
        } else {
            executeInAnAsyncTask(new AccountCheckRunnable<MailParticipantModelResult>(getAccountName()) {
                private static transient IpChange $ipChange;

                @Override
                public void handleExecuteResult(final ApiResult apiResult, final UserAccountModel account) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "-882115520")) {
                        ipChange.ipc$dispatch("-882115520", new Object[]{this, apiResult, account});
                        return;
                    }
                    RpcCallback<GetMailgroupMembersResult> rpcCallback = new RpcCallback<GetMailgroupMembersResult>() {
                        private static transient IpChange $ipChange;

                        public void onSuccess(GetMailgroupMembersResult result) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "1514256405")) {
                                ipChange.ipc$dispatch("1514256405", new Object[]{this, result});
                            } else if (result == null || result.getMembers() == null || result.getMembers().isEmpty()) {
                                apiResult.result = null;
                            } else {
                                List<MemberData> members = result.getMembers();
                                List<MailParticipantsModel> reciModels = new ArrayList<>(members.size());
                                for (MemberData member : members) {
                                    MailParticipantsModel model = new MailParticipantsModel();
                                    model.recipientAddress = member.getEmail();
                                    model.recipientName = member.getDisplayName();
                                    // mailType 1 becomes address type 0, 2 stays 2, and anything
                                    // else becomes -1. getMailInfoByMail(List) maps the same
                                    // inputs to 0, 2 and 1.
                                    int type = member.getMailType();
                                    if (1 == type) {
                                        model.recipientAddressType = 0;
                                    } else if (2 == type) {
                                        model.recipientAddressType = 2;
                                    } else {
                                        model.recipientAddressType = -1;
                                    }
                                    reciModels.add(model);
                                }
                                // A one-entry map, so callers look the members up under "data"
                                // rather than under a status.
                                Map<String, List<MailParticipantsModel>> map = new HashMap<>(1);
                                map.put("data", reciModels);
                                MailParticipantModelResult partModelRes = new MailParticipantModelResult();
                                partModelRes.setModelMap(map);
                                boolean hasMore = false;
                                // hasMore depends on the total alone, whatever the offset: a total
                                // of 50 gives true and 49 gives false.
                                if (result.getTotal() >= 50) {
                                    hasMore = true;
                                }
                                partModelRes.setHasMore(hasMore);
                                apiResult.result = partModelRes;
                            }
                        }

                        @Override
                        public void onPostExecute(GetMailgroupMembersResult result) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "384543815")) {
                                ipChange.ipc$dispatch("384543815", new Object[]{this, result});
                            }
                        }

                        @Override
                        public void onPreExecute(String apiName, Map map) throws IOException {
                            RpcCallbackHelper.preExecute(this, apiName, map);
                        }

                        @Override
                        public void onNetworkException(NetworkException e) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "-585649297")) {
                                ipChange.ipc$dispatch("-585649297", new Object[]{this, e});
                                return;
                            }
                            CMailLogger.logErrorTaggedThrowable("MailAdditionalApiImpl", "queryMailMembersInMailListByPage fail", e);
                            apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        }

                        @Override
                        public void onServiceException(ServiceException e) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "1390248125")) {
                                ipChange.ipc$dispatch("1390248125", new Object[]{this, e});
                                return;
                            }
                            CMailLogger.logErrorTaggedThrowable("MailAdditionalApiImpl", "queryMailMembersInMailListByPage fail", e);
                            apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        }
                    };
                    // Addressed by the checked account's name. groupMail and offset go to
                    // getGroupEmailChildren unchanged.
                    AlimeiResfulApi.getMailService(account.accountName, false).getGroupEmailChildren(groupMail, offset, rpcCallback);
                }
            }, callback);
        }
    }

    @Override
    public void queryMailParticipantsInMailList(final String serverId, final String address, final int offset, Callback2<MailParticipantModelResult> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "37178589")) {
            ipChange.ipc$dispatch("37178589", new Object[]{this, serverId, address, Integer.valueOf(offset), callback});
        } else {
            executeInAnAsyncTask(new AccountCheckRunnable<MailParticipantModelResult>(getAccountName()) {
                private static transient IpChange $ipChange;

                @Override
                public void handleExecuteResult(final ApiResult apiResult, UserAccountModel accountModel) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "-755626865")) {
                        ipChange.ipc$dispatch("-755626865", new Object[]{this, apiResult, accountModel});
                        return;
                    }
                    MailAdditionalApiImpl.this.queryMailParticipantsInMaillist(serverId, address, offset, apiResult);
                    MailParticipantModelResult partModelRes = new MailParticipantModelResult();
                    // The raw cast takes whatever the private query left behind. That is the
                    // status map, an empty map for a null answer, or the previous value when the
                    // request failed.
                    partModelRes.setModelMap((Map) apiResult.result);
                    // Fixed to false whatever the page held.
                    partModelRes.setHasMore(false);
                    apiResult.result = partModelRes;
                }
            }, callback);
        }
    }

    @Override
    public void queryMailParticipantsMap(final String serverId, final boolean includeMailSender, Callback2<Map<String, List<MailParticipantsModel>>> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1120187806")) {
            ipChange.ipc$dispatch("-1120187806", new Object[]{this, serverId, Boolean.valueOf(includeMailSender), callback});
        } else {
            executeInAnAsyncTask(new AccountCheckRunnable<Map<String, List<MailParticipantsModel>>>(getAccountName()) {
                private static transient IpChange $ipChange;

                @Override
                public void handleExecuteResult(final ApiResult apiResult, final UserAccountModel account) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "172502834")) {
                        ipChange.ipc$dispatch("172502834", new Object[]{this, apiResult, account});
                        return;
                    }
                    final long accountId = account.getId();
                    final MailDatasource datasource = DatasourceManager.getMailDatasource();
                    // The read status is set with false before the request, as in the two related
                    // methods.
                    datasource.updateReadStatus(accountId, serverId, false);
                    RpcCallback<MailReadListResult> rpcCallback = new RpcCallback<MailReadListResult>() {
                        private static transient IpChange $ipChange;

                        public void onSuccess(MailReadListResult result) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "170435197")) {
                                ipChange.ipc$dispatch("170435197", new Object[]{this, result});
                                return;
                            }
                            // Saves the fresh read list for the mail. The reported map is not
                            // rebuilt in this callback.
                            datasource.saveReadList(accountId, account.accountName, serverId, result);
                        }

                        @Override
                        public void onPostExecute(MailReadListResult result) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "15731595")) {
                                ipChange.ipc$dispatch("15731595", new Object[]{this, result});
                            }
                        }

                        @Override
                        public void onPreExecute(String apiName, Map map) throws IOException {
                            RpcCallbackHelper.preExecute(this, apiName, map);
                        }

                        @Override
                        public void onNetworkException(NetworkException e) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "1918356449")) {
                                ipChange.ipc$dispatch("1918356449", new Object[]{this, e});
                                return;
                            }
                            // A failed refresh sets an exception, while the stored map is still
                            // placed in result after the request call.
                            apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        }

                        @Override
                        public void onServiceException(ServiceException e) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "-400713425")) {
                                ipChange.ipc$dispatch("-400713425", new Object[]{this, e});
                                return;
                            }
                            apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        }
                    };
                    // With no address filter and offset 0, the read list is requested from its
                    // start.
                    AlimeiResfulApi.getMailService(MailAdditionalApiImpl.this.getAccountName(), false).queryMailReadList(serverId, null, 0, rpcCallback);
                    // Read after the request call returns. If the callback has run by then,
                    // saveReadList has already updated the store and the map reflects it.
                    apiResult.result = datasource.queryParticipants(accountId, serverId, includeMailSender);
                }
            }, callback);
        }
    }

    @Override
    public void queryMailParticipantsMapFromCache(final String serverId, final boolean includeMailSender, Callback2<Map<String, List<MailParticipantsModel>>> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1780126970")) {
            ipChange.ipc$dispatch("1780126970", new Object[]{this, serverId, Boolean.valueOf(includeMailSender), callback});
        } else {
            executeInAnAsyncTask(new AccountCheckRunnable<Map<String, List<MailParticipantsModel>>>(getAccountName()) {
                private static transient IpChange $ipChange;

                @Override
                public void handleExecuteResult(ApiResult apiResult, UserAccountModel account) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "-949776365")) {
                        ipChange.ipc$dispatch("-949776365", new Object[]{this, apiResult, account});
                        return;
                    }
                    long accountId = account.getId();
                    MailDatasource datasource = DatasourceManager.getMailDatasource();
                    datasource.updateReadStatus(accountId, serverId, false);
                    apiResult.result = datasource.queryParticipants(accountId, serverId, includeMailSender);
                }
            }, callback);
        }
    }

    @Override
    public void queryMailReadStatus(final String serverId, final long mailId, Callback2<MailReadStatusModel> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1650320214")) {
            ipChange.ipc$dispatch("1650320214", new Object[]{this, serverId, Long.valueOf(mailId), callback});
        } else {
            executeInAnAsyncTask(new AccountCheckRunnable<MailReadStatusModel>(getAccountName()) {
                private static transient IpChange $ipChange;

                @Override
                public void handleExecuteResult(ApiResult apiResult, UserAccountModel account) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "-2072055564")) {
                        ipChange.ipc$dispatch("-2072055564", new Object[]{this, apiResult, account});
                        return;
                    }
                    long id = account.getId();
                    apiResult.result = DatasourceManager.getMailDatasource().queryReadStatus(id, serverId);
                }
            }, callback);
        }
    }

    @Override
    public void queryRevokeMailStatus(final String mailServerId, Callback2<RevokeStatusModel> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-670372808")) {
            ipChange.ipc$dispatch("-670372808", new Object[]{this, mailServerId, callback});
        } else {
            executeInAnAsyncTask(new AccountCheckRunnable<RevokeStatusModel>(getAccountName()) {
                private static transient IpChange $ipChange;

                @Override
                public void handleExecuteResult(final ApiResult apiResult, UserAccountModel accountModel) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "1362442878")) {
                        ipChange.ipc$dispatch("1362442878", new Object[]{this, apiResult, accountModel});
                        return;
                    }
                    // Placed in result before the request so that the failure handlers can tell
                    // whether a stored status exists.
                    apiResult.result = DatasourceManager.getMailDatasource().queryRevokeStatus(accountModel.getId(), mailServerId);
                    RpcCallback<RevokeMailQueryResult> rpcCallback = new RpcCallback<RevokeMailQueryResult>() {
                        private static transient IpChange $ipChange;

                        public void onSuccess(RevokeMailQueryResult result) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "87787695")) {
                                ipChange.ipc$dispatch("87787695", new Object[]{this, result});
                            } else if (result == null) {
                                apiResult.result = result;
                                CMailLogger.logErrorTagged("MailAdditionalApiImpl", "queryRevokeMailStatus success, but result is null!!!!!");
                            } else {
                                CMailLogger.logErrorTagged("MailAdditionalApiImpl", "queryRevokeMailStatus success");
                                // A non-null answer is converted and replaces the stored status in
                                // result. It is not written to the data source here.
                                apiResult.result = ResultModelConverter.toRevokeStatusModel(result);
                            }
                        }

                        @Override
                        public void onPostExecute(RevokeMailQueryResult result) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "1897060065")) {
                                ipChange.ipc$dispatch("1897060065", new Object[]{this, result});
                            }
                        }

                        @Override
                        public void onPreExecute(String apiName, Map map) throws IOException {
                            RpcCallbackHelper.preExecute(this, apiName, map);
                        }

                        @Override
                        public void onNetworkException(NetworkException e) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "1830187053")) {
                                ipChange.ipc$dispatch("1830187053", new Object[]{this, e});
                                return;
                            }
                            CMailLogger.logErrorTaggedThrowable("MailAdditionalApiImpl", "queryRevokeMailStatus fail-->", e);
                            if (apiResult.result == null) {
                                apiResult.exception = AlimeiSdkException.buildSdkException(e);
                            }
                        }

                        @Override
                        public void onServiceException(ServiceException e) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "-488882821")) {
                                ipChange.ipc$dispatch("-488882821", new Object[]{this, e});
                                return;
                            }
                            CMailLogger.logErrorTaggedThrowable("MailAdditionalApiImpl", "queryRevokeMailStatus fail-->", e);
                            if (apiResult.result == null) {
                                apiResult.exception = AlimeiSdkException.buildSdkException(e);
                            }
                        }
                    };
                    AlimeiResfulApi.getMailService(accountModel.accountName, false).queryRevokeMailStatus(mailServerId, rpcCallback);
                }
            }, callback);
        }
    }

    @Override
    public void removeMailTag(final String serverId, final String tag, Callback2<ResultCallback.Singleton> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "246184986")) {
            ipChange.ipc$dispatch("246184986", new Object[]{this, serverId, tag, callback});
            return;
        }
        // Recorded as a removal, with the added slot null, before the task is queued.
        AnrReasonAnalyzer.recordTagChange(getAccountName(), null, Collections.singletonList(tag));
        executeInAnAsyncTask(new AccountCheckRunnable<ResultCallback.Singleton>(getAccountName()) {
            private static transient IpChange $ipChange;

            @Override
            public void handleExecuteResult(final ApiResult apiResult, UserAccountModel account) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "-190753122")) {
                    ipChange.ipc$dispatch("-190753122", new Object[]{this, apiResult, account});
                    return;
                }
                final List<String> finalTagList = new ArrayList<>(1);
                finalTagList.add(tag);
                final UserAccountModel userAccount = account;
                final String finalServerId = serverId;
                RpcCallback<RpcCallback.Void> rpcCallback = new RpcCallback<RpcCallback.Void>() {
                    private static transient IpChange $ipChange;

                    public void onSuccess(RpcCallback.Void result) {
                        IpChange ipChange = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange, "753425640")) {
                            ipChange.ipc$dispatch("753425640", new Object[]{this, result});
                            return;
                        }
                        // The local update with the one-tag list runs only once the server has
                        // accepted the removal.
                        DatasourceManager.getConversationDatasource().addMailTags(userAccount.getId(), userAccount.accountName, finalServerId, finalTagList);
                        apiResult.result = ResultCallback.Singleton.getInstance();
                    }

                    @Override
                    public void onPostExecute(RpcCallback.Void result) {
                        IpChange ipChange = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange, "1711344118")) {
                            ipChange.ipc$dispatch("1711344118", new Object[]{this, result});
                        }
                    }

                    @Override
                    public void onPreExecute(String apiName, Map map) throws IOException {
                        RpcCallbackHelper.preExecute(this, apiName, map);
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        IpChange ipChange = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange, "1831511117")) {
                            ipChange.ipc$dispatch("1831511117", new Object[]{this, e});
                            return;
                        }
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        IpChange ipChange = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange, "-487558757")) {
                            ipChange.ipc$dispatch("-487558757", new Object[]{this, e});
                            return;
                        }
                        apiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }
                };
                // Addressed by this object's account name. serverId and the one-tag list go to
                // removeTag unchanged.
                AlimeiResfulApi.getMailService(MailAdditionalApiImpl.this.getAccountName(), false).removeTag(serverId, finalTagList, rpcCallback);
            }
        }, callback);
    }

    @Override
    public void removeMailTags(final List<String> serverIds, final String tag, Callback2<ResultCallback.Singleton> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-453590874")) {
            ipChange.ipc$dispatch("-453590874", new Object[]{this, serverIds, tag, callback});
            return;
        }
        final List<String> tagList = new ArrayList<>(1);
        tagList.add(tag);
        AnrReasonAnalyzer.recordTagChange(getAccountName(), null, tagList);
        executeInAnAsyncTask(new AccountCheckRunnable<ResultCallback.Singleton>(getAccountName()) {
            private static transient IpChange $ipChange;

            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel accountModel) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "2053805276")) {
                    ipChange.ipc$dispatch("2053805276", new Object[]{this, apiResult, accountModel});
                    return;
                }
                final ApiResult finalApiResult = apiResult;
                final List<String> finalServerIds = serverIds;
                final List<String> finalTagList = tagList;
                final UserAccountModel userAccount = accountModel;
                RpcCallback<RpcCallback.Void> rpcCallback = new RpcCallback<RpcCallback.Void>() {
                    private static transient IpChange $ipChange;

                    public void onSuccess(RpcCallback.Void result) {
                        IpChange ipChange = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange, "-1157616918")) {
                            ipChange.ipc$dispatch("-1157616918", new Object[]{this, result});
                            return;
                        }
                        MailDataService mailDataService = DatasourceManager.getConversationDatasource();
                        // Applied per server id in caller order, so a duplicated id is written
                        // twice.
                        for (String serverId : finalServerIds) {
                            mailDataService.addMailTags(userAccount.getId(), userAccount.accountName, serverId, finalTagList);
                        }
                        finalApiResult.result = ResultCallback.Singleton.getInstance();
                    }

                    @Override
                    public void onPostExecute(RpcCallback.Void result) {
                        IpChange ipChange = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange, "1738409720")) {
                            ipChange.ipc$dispatch("1738409720", new Object[]{this, result});
                        }
                    }

                    @Override
                    public void onPreExecute(String apiName, Map map) throws IOException {
                        RpcCallbackHelper.preExecute(this, apiName, map);
                    }

                    @Override
                    public void onNetworkException(NetworkException e) {
                        IpChange ipChange = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange, "-47619829")) {
                            ipChange.ipc$dispatch("-47619829", new Object[]{this, e});
                            return;
                        }
                        finalApiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }

                    @Override
                    public void onServiceException(ServiceException e) {
                        IpChange ipChange = $ipChange;
                        if (AndroidInstantRuntime.support(ipChange, "1928277593")) {
                            ipChange.ipc$dispatch("1928277593", new Object[]{this, e});
                            return;
                        }
                        finalApiResult.exception = AlimeiSdkException.buildSdkException(e);
                    }
                };
                // Same map shape as in addMailTags: every id maps to the shared one-tag list, and
                // duplicate ids collapse into one entry.
                Map<String, List<String>> modifyTagMap = new HashMap<>();
                for (String id : serverIds) {
                    modifyTagMap.put(id, tagList);
                }
                // The map goes into the second slot and the first is null, the reverse of
                // addMailTags.
                AlimeiResfulApi.getMailService(MailAdditionalApiImpl.this.getAccountName(), false).addOrRemoveMailTags(null, modifyTagMap, rpcCallback);
            }
        }, callback);
    }

    @Override
    public void requestQrcodeLogin(final String url, Callback2<LoginQrcodeResult> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "598613597")) {
            ipChange.ipc$dispatch("598613597", new Object[]{this, url, callback});
        } else {
            executeInAnAsyncTask(new AccountCheckRunnable<LoginQrcodeResult>(getAccountName()) {
                private static transient IpChange $ipChange;

                @Override
                public void handleExecuteResult(final ApiResult apiResult, UserAccountModel accountModel) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "1793359679")) {
                        ipChange.ipc$dispatch("1793359679", new Object[]{this, apiResult, accountModel});
                        return;
                    }
                    RpcCallback<LoginQrcodeResult> rpcCallback = new RpcCallback<LoginQrcodeResult>() {
                        private static transient IpChange $ipChange;

                        public void onSuccess(LoginQrcodeResult result) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "-865129873")) {
                                ipChange.ipc$dispatch("-865129873", new Object[]{this, result});
                                return;
                            }
                            apiResult.result = result;
                        }

                        @Override
                        public void onPostExecute(LoginQrcodeResult result) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "-40939651")) {
                                ipChange.ipc$dispatch("-40939651", new Object[]{this, result});
                            }
                        }

                        @Override
                        public void onPreExecute(String apiName, Map map) throws IOException {
                            RpcCallbackHelper.preExecute(this, apiName, map);
                        }

                        @Override
                        public void onNetworkException(NetworkException e) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "620944814")) {
                                ipChange.ipc$dispatch("620944814", new Object[]{this, e});
                                return;
                            }
                            apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        }

                        @Override
                        public void onServiceException(ServiceException e) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "-1698125060")) {
                                ipChange.ipc$dispatch("-1698125060", new Object[]{this, e});
                                return;
                            }
                            apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        }
                    };
                    AlimeiResfulApi.getAccountService(MailAdditionalApiImpl.this.getAccountName(), false).requestQrcodeLogin(MailAdditionalApiImpl.this.getAccountName(), url, rpcCallback);
                }
            }, callback);
        }
    }

    @Override
    public void revokeMail(final String serverId, Callback2<Boolean> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "503371340")) {
            ipChange.ipc$dispatch("503371340", new Object[]{this, serverId, callback});
        } else {
            executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(getAccountName()) {
                private static transient IpChange $ipChange;

                @Override
                public void handleExecuteResult(final ApiResult apiResult, final UserAccountModel account) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "240163679")) {
                        ipChange.ipc$dispatch("240163679", new Object[]{this, apiResult, account});
                        return;
                    }
                    RpcCallback<RevokeResult> rpcCallback = new RpcCallback<RevokeResult>() {
                        private static transient IpChange $ipChange;

                        public void onSuccess(RevokeResult result) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "834332085")) {
                                ipChange.ipc$dispatch("834332085", new Object[]{this, result});
                                return;
                            }
                            boolean revoked = false;
                            // Success means a non-empty task id. An answer with task id t1 gives
                            // true, while a null answer or an empty id gives false.
                            if (result != null && !TextUtils.isEmpty(result.getTaskId())) {
                                revoked = true;
                            }
                            apiResult.result = Boolean.valueOf(revoked);
                            // The change event for this account is posted after every successful
                            // call, including one that reports false. A failed request posts
                            // nothing.
                            EventMessage message = new EventMessage("revokeMailStatusChanged", account.accountName, 1);
                            MailFacade.getStorage().postEvent(message);
                        }

                        @Override
                        public void onPostExecute(RevokeResult result) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "590921667")) {
                                ipChange.ipc$dispatch("590921667", new Object[]{this, result});
                            }
                        }

                        @Override
                        public void onPreExecute(String apiName, Map map) throws IOException {
                            RpcCallbackHelper.preExecute(this, apiName, map);
                        }

                        @Override
                        public void onNetworkException(NetworkException e) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "622268878")) {
                                ipChange.ipc$dispatch("622268878", new Object[]{this, e});
                                return;
                            }
                            CMailLogger.logErrorTaggedThrowable("MailAdditionalApiImpl", "revokeMail fail", e);
                            apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        }

                        @Override
                        public void onServiceException(ServiceException e) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "-1696800996")) {
                                ipChange.ipc$dispatch("-1696800996", new Object[]{this, e});
                                return;
                            }
                            CMailLogger.logErrorTaggedThrowable("MailAdditionalApiImpl", "revokeMail fail", e);
                            apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        }
                    };
                    // The account name is sent along with the server id, and the third argument is
                    // null.
                    AlimeiResfulApi.getMailService(MailAdditionalApiImpl.this.getAccountName(), false).revokeMail(serverId, MailAdditionalApiImpl.this.getAccountName(), null, rpcCallback);
                }
            }, callback);
        }
    }

    @Override
    public void setAsTodo(final String serverId, Callback2<SetAsTodoResult> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-46472619")) {
            ipChange.ipc$dispatch("-46472619", new Object[]{this, serverId, callback});
        } else {
            executeInAnAsyncTask(new AccountCheckRunnable<SetAsTodoResult>(getAccountName()) {
                private static transient IpChange $ipChange;

                @Override
                public void handleExecuteResult(final ApiResult apiResult, UserAccountModel account) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "1556592378")) {
                        ipChange.ipc$dispatch("1556592378", new Object[]{this, apiResult, account});
                        return;
                    }
                    RpcCallback<SetAsTodoResult> rpcCallback = new RpcCallback<SetAsTodoResult>() {
                        private static transient IpChange $ipChange;

                        public void onSuccess(SetAsTodoResult result) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "1142368796")) {
                                ipChange.ipc$dispatch("1142368796", new Object[]{this, result});
                                return;
                            }
                            apiResult.result = result;
                        }

                        @Override
                        public void onPostExecute(SetAsTodoResult result) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "1426712526")) {
                                ipChange.ipc$dispatch("1426712526", new Object[]{this, result});
                            }
                        }

                        @Override
                        public void onPreExecute(String apiName, Map map) throws IOException {
                            RpcCallbackHelper.preExecute(this, apiName, map);
                        }

                        @Override
                        public void onNetworkException(NetworkException e) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "-1928074839")) {
                                ipChange.ipc$dispatch("-1928074839", new Object[]{this, e});
                                return;
                            }
                            CMailLogger.logErrorTaggedThrowable("MailAdditionalApiImpl", "setAsTodo fail-->", e);
                            apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        }

                        @Override
                        public void onServiceException(ServiceException e) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "47822583")) {
                                ipChange.ipc$dispatch("47822583", new Object[]{this, e});
                                return;
                            }
                            CMailLogger.logErrorTaggedThrowable("MailAdditionalApiImpl", "setAsTodo fail-->", e);
                            apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        }
                    };
                    AlimeiResfulApi.getMailService(account.accountName, false).setAsTodo(serverId, rpcCallback);
                }
            }, callback);
        }
    }

    @Override
    public void setFoldersPushSetting(final FolderPushSettingModel model, Callback2<FolderPushSettingResultModel> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "97014994")) {
            ipChange.ipc$dispatch("97014994", new Object[]{this, model, callback});
        } else {
            executeInAnAsyncTask(new AccountCheckRunnable<FolderPushSettingResultModel>(getAccountName()) {
                private static transient IpChange $ipChange;

                @Override
                public void handleExecuteResult(final ApiResult apiResult, UserAccountModel account) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "-1683756564")) {
                        ipChange.ipc$dispatch("-1683756564", new Object[]{this, apiResult, account});
                        return;
                    }
                    account.getId();
                    RpcCallback<SetFolderPushSettingsResult> rpcCallback = new RpcCallback<SetFolderPushSettingsResult>() {
                        private static transient IpChange $ipChange;

                        public void onSuccess(SetFolderPushSettingsResult response) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "-352519269")) {
                                ipChange.ipc$dispatch("-352519269", new Object[]{this, response});
                                return;
                            }
                            apiResult.result = ResultModelConverter.toFolderPushSettingResultModel(response);
                        }

                        @Override
                        public void onPostExecute(SetFolderPushSettingsResult response) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "-1369705139")) {
                                ipChange.ipc$dispatch("-1369705139", new Object[]{this, response});
                            }
                        }

                        @Override
                        public void onPreExecute(String apiName, Map map) throws IOException {
                            RpcCallbackHelper.preExecute(this, apiName, map);
                        }

                        @Override
                        public void onNetworkException(NetworkException e) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "575930907")) {
                                ipChange.ipc$dispatch("575930907", new Object[]{this, e});
                                return;
                            }
                            apiResult.exception = AlimeiSdkException.buildSdkException(e);
                            MailLogUtils.logMail("MailAdditionalApiImpl", StringConcat.concat("setFoldersPushSetting ", e.getMessage()));
                        }

                        @Override
                        public void onServiceException(ServiceException e) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "-1743138967")) {
                                ipChange.ipc$dispatch("-1743138967", new Object[]{this, e});
                                return;
                            }
                            apiResult.exception = AlimeiSdkException.buildSdkException(e);
                            MailLogUtils.logMail("MailAdditionalApiImpl", StringConcat.concat("setFoldersPushSetting ", e.getMessage()));
                        }
                    };
                    // The conversion happens inside the task, after the account check, so a null
                    // model fails on the task's thread rather than on the caller's.
                    List<SetPushFoldersRequestData.FolderPushSetting> folderPushSettings = ResultModelConverter.toFolderPushSettings(model);
                    boolean isAccountSwitch = model.isAccountSwitch();
                    AlimeiResfulApi.getMailService(MailAdditionalApiImpl.this.getAccountName(), false).setFoldersPushSetting(folderPushSettings, isAccountSwitch, rpcCallback);
                }
            }, callback);
        }
    }

    @Override
    public void setFoldersPushSettings(final List<SetPushFoldersRequestData.FolderPushSetting> folders, final boolean accountSwitch, Callback2<SetFolderPushSettingsResult> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "1287193630")) {
            ipChange.ipc$dispatch("1287193630", new Object[]{this, folders, Boolean.valueOf(accountSwitch), callback});
        } else {
            executeInAnAsyncTask(new AccountCheckRunnable<SetFolderPushSettingsResult>(getAccountName()) {
                private static transient IpChange $ipChange;

                @Override
                public void handleExecuteResult(final ApiResult apiResult, UserAccountModel account) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "737376577")) {
                        ipChange.ipc$dispatch("737376577", new Object[]{this, apiResult, account});
                        return;
                    }
                    account.getId();
                    RpcCallback<SetFolderPushSettingsResult> rpcCallback = new RpcCallback<SetFolderPushSettingsResult>() {
                        private static transient IpChange $ipChange;

                        public void onSuccess(SetFolderPushSettingsResult response) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "-1678303504")) {
                                ipChange.ipc$dispatch("-1678303504", new Object[]{this, response});
                                return;
                            }
                            apiResult.result = response;
                        }

                        @Override
                        public void onPostExecute(SetFolderPushSettingsResult response) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "1144677922")) {
                                ipChange.ipc$dispatch("1144677922", new Object[]{this, response});
                            }
                        }

                        @Override
                        public void onPreExecute(String apiName, Map map) throws IOException {
                            RpcCallbackHelper.preExecute(this, apiName, map);
                        }

                        @Override
                        public void onNetworkException(NetworkException e) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "-1792243408")) {
                                ipChange.ipc$dispatch("-1792243408", new Object[]{this, e});
                                return;
                            }
                            apiResult.exception = AlimeiSdkException.buildSdkException(e);
                            MailLogUtils.logMail("MailAdditionalApiImpl", StringConcat.concat("setFoldersPushSetting ", e.getMessage()));
                        }

                        @Override
                        public void onServiceException(ServiceException e) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "183654014")) {
                                ipChange.ipc$dispatch("183654014", new Object[]{this, e});
                                return;
                            }
                            apiResult.exception = AlimeiSdkException.buildSdkException(e);
                            MailLogUtils.logMail("MailAdditionalApiImpl", StringConcat.concat("setFoldersPushSetting ", e.getMessage()));
                        }
                    };
                    AlimeiResfulApi.getMailService(MailAdditionalApiImpl.this.getAccountName(), false).setFoldersPushSetting(folders, accountSwitch, rpcCallback);
                }
            }, callback);
        }
    }

    @Override
    public void translate(final boolean isHtml, final String srcLanguage, final String targetLanguage, final Map<String, String> textMap, Callback2<TranslateResultModel> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-1553252940")) {
            ipChange.ipc$dispatch("-1553252940", new Object[]{this, Boolean.valueOf(isHtml), srcLanguage, targetLanguage, textMap, callback});
        } else {
            executeInAnAsyncTask(new AccountCheckRunnable<TranslateResultModel>(getAccountName()) {
                private static transient IpChange $ipChange;

                @Override
                public void handleExecuteResult(final ApiResult apiResult, UserAccountModel account) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "865229980")) {
                        ipChange.ipc$dispatch("865229980", new Object[]{this, apiResult, account});
                        return;
                    }
                    RpcCallback<TranslateResult> rpcCallback = new RpcCallback<TranslateResult>() {
                        private static transient IpChange $ipChange;

                        public void onSuccess(TranslateResult result) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "-246846667")) {
                                ipChange.ipc$dispatch("-246846667", new Object[]{this, result});
                                return;
                            }
                            apiResult.result = ResultModelConverter.toTranslateResultModel(result);
                        }

                        @Override
                        public void onPostExecute(TranslateResult result) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "-216517145")) {
                                ipChange.ipc$dispatch("-216517145", new Object[]{this, result});
                            }
                        }

                        @Override
                        public void onPreExecute(String apiName, Map map) throws IOException {
                            RpcCallbackHelper.preExecute(this, apiName, map);
                        }

                        @Override
                        public void onNetworkException(NetworkException e) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "-50267957")) {
                                ipChange.ipc$dispatch("-50267957", new Object[]{this, e});
                                return;
                            }
                            apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        }

                        @Override
                        public void onServiceException(ServiceException e) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "1925629465")) {
                                ipChange.ipc$dispatch("1925629465", new Object[]{this, e});
                                return;
                            }
                            apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        }
                    };
                    AlimeiResfulApi.getMailService(MailAdditionalApiImpl.this.getAccountName(), false).translate(isHtml, srcLanguage, targetLanguage, textMap, rpcCallback);
                }
            }, callback);
        }
    }

    @Override
    public void updateUserSettings(final UserMailSettingsModel model, Callback2<RpcCallback.Void> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-185657836")) {
            ipChange.ipc$dispatch("-185657836", new Object[]{this, model, callback});
        } else {
            executeInAnAsyncTask(new AccountCheckRunnable<RpcCallback.Void>(getAccountName()) {
                private static transient IpChange $ipChange;

                @Override
                public void handleExecuteResult(final ApiResult apiResult, UserAccountModel account) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "907847781")) {
                        ipChange.ipc$dispatch("907847781", new Object[]{this, apiResult, account});
                        return;
                    }
                    RpcCallback<RpcCallback.Void> rpcCallback = new RpcCallback<RpcCallback.Void>() {
                        private static transient IpChange $ipChange;

                        public void onSuccess(RpcCallback.Void result) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "1611377729")) {
                                ipChange.ipc$dispatch("1611377729", new Object[]{this, result});
                                return;
                            }
                            // The values come from the model that was sent, not from a server
                            // answer. They are cached only after the request succeeds, so a failed
                            // update leaves the local copies unchanged. An empty language or a
                            // null flag is skipped, as in getUserSettings.
                            String targetLang = model.getTranslatorDefaultTargetLang();
                            if (!TextUtils.isEmpty(targetLang)) {
                                DatasourceManager.getTagDatasource().setMailTranslateDefaultLanguage(MailAdditionalApiImpl.this.getAccountName(), targetLang);
                            }
                            Boolean autoHint = model.getTranslatorHintDisabled();
                            if (autoHint != null) {
                                DatasourceManager.getTagDatasource().setMailTranslateSwitchHintEnable(MailAdditionalApiImpl.this.getAccountName(), autoHint);
                            }
                        }

                        @Override
                        public void onPostExecute(RpcCallback.Void result) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "-1379203889")) {
                                ipChange.ipc$dispatch("-1379203889", new Object[]{this, result});
                            }
                        }

                        @Override
                        public void onPreExecute(String apiName, Map map) throws IOException {
                            RpcCallbackHelper.preExecute(this, apiName, map);
                        }

                        @Override
                        public void onNetworkException(NetworkException e) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "1962046292")) {
                                ipChange.ipc$dispatch("1962046292", new Object[]{this, e});
                                return;
                            }
                            apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        }

                        @Override
                        public void onServiceException(ServiceException e) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "-357023582")) {
                                ipChange.ipc$dispatch("-357023582", new Object[]{this, e});
                                return;
                            }
                            apiResult.exception = AlimeiSdkException.buildSdkException(e);
                        }
                    };
                    AlimeiResfulApi.getMailService(MailAdditionalApiImpl.this.getAccountName(), false).updateUserSettings(model, rpcCallback);
                }
            }, callback);
        }
    }

    @Override
    public void getMailInfoByMail(final List<String> mailList, Callback2<Map<String, MailParticipantsModel>> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "355129133")) {
            ipChange.ipc$dispatch("355129133", new Object[]{this, mailList, callback});
        } else {
            executeInAnAsyncTask(new AccountCheckRunnable<Map<String, MailParticipantsModel>>(getAccountName()) {
                private static transient IpChange $ipChange;

                @Override
                public void handleExecuteResult(final ApiResult apiResult, UserAccountModel account) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "-2004394719")) {
                        ipChange.ipc$dispatch("-2004394719", new Object[]{this, apiResult, account});
                        return;
                    }
                    RpcCallback<MailAddrInfoResult> rpcCallback = new RpcCallback<MailAddrInfoResult>() {
                        private static transient IpChange $ipChange;

                        public void onSuccess(MailAddrInfoResult result) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "52021027")) {
                                ipChange.ipc$dispatch("52021027", new Object[]{this, result});
                            } else if (result == null) {
                                apiResult.result = null;
                            } else {
                                List<MailAddrInfoResult.InfoItem> successItems = result.successItems;
                                // No successful items, like a null answer, give a null result
                                // rather than an empty map.
                                if (successItems == null || successItems.isEmpty()) {
                                    apiResult.result = null;
                                    return;
                                }
                                Map<String, MailParticipantsModel> map = new HashMap<>(successItems.size());
                                for (MailAddrInfoResult.InfoItem item : successItems) {
                                    MailParticipantsModel model = new MailParticipantsModel();
                                    // accountType 1 becomes 0, 2 stays 2, and anything else
                                    // becomes 1. The group-member mapping above turns unknown
                                    // types into -1 instead.
                                    int accountType = item.accountType;
                                    if (1 == accountType) {
                                        model.recipientAddressType = 0;
                                    } else if (2 == accountType) {
                                        model.recipientAddressType = 2;
                                    } else {
                                        model.recipientAddressType = 1;
                                    }
                                    model.recipientName = item.alias;
                                    model.recipientAddress = item.email;
                                    // Keyed by the item's email, so two items with the same email
                                    // keep the later one.
                                    map.put(model.recipientAddress, model);
                                }
                                apiResult.result = map;
                            }
                        }

                        @Override
                        public void onPostExecute(MailAddrInfoResult result) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "1727868849")) {
                                ipChange.ipc$dispatch("1727868849", new Object[]{this, result});
                            }
                        }

                        @Override
                        public void onPreExecute(String apiName, Map map) throws IOException {
                            RpcCallbackHelper.preExecute(this, apiName, map);
                        }

                        @Override
                        public void onNetworkException(NetworkException e) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "-1793567472")) {
                                ipChange.ipc$dispatch("-1793567472", new Object[]{this, e});
                                return;
                            }
                            apiResult.exception = AlimeiSdkException.buildSdkException(e);
                            CMailLogger.logErrorTaggedThrowable("MailAdditionalApiImpl", "getMailInfoByMail fail", e);
                        }

                        @Override
                        public void onServiceException(ServiceException e) {
                            IpChange ipChange = $ipChange;
                            if (AndroidInstantRuntime.support(ipChange, "182329950")) {
                                ipChange.ipc$dispatch("182329950", new Object[]{this, e});
                                return;
                            }
                            apiResult.exception = AlimeiSdkException.buildSdkException(e);
                            CMailLogger.logErrorTaggedThrowable("MailAdditionalApiImpl", "getMailInfoByMail fail", e);
                        }
                    };
                    AlimeiResfulApi.getMailService(MailAdditionalApiImpl.this.getAccountName(), false).getMailInfoByMail(mailList, rpcCallback);
                }
            }, callback);
        }
    }

    @Override
    public void queryMailParticipantsInMailList(final String serverId, final String address, final int offset, final int length, Callback2<MailParticipantModelResult> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "760852736")) {
            ipChange.ipc$dispatch("760852736", new Object[]{this, serverId, address, Integer.valueOf(offset), Integer.valueOf(length), callback});
        } else {
            executeInAnAsyncTask(new AccountCheckRunnable<MailParticipantModelResult>(getAccountName()) {
                private static transient IpChange $ipChange;

                @Override
                public void handleExecuteResult(final ApiResult apiResult, UserAccountModel accountModel) {
                    IpChange ipChange = $ipChange;
                    if (AndroidInstantRuntime.support(ipChange, "366652334")) {
                        ipChange.ipc$dispatch("366652334", new Object[]{this, apiResult, accountModel});
                        return;
                    }
                    MailAdditionalApiImpl.this.queryMailParticipantsInMaillist(serverId, address, offset, length, apiResult);
                    MailParticipantModelResult partModelRes = new MailParticipantModelResult();
                    partModelRes.setModelMap((Map) apiResult.result);
                    partModelRes.setHasMore(false);
                    apiResult.result = partModelRes;
                }
            }, callback);
        }
    }

    @Override
    public void changeMailTags(final String serverId, final List<String> tags, Callback2<Boolean> callback) {
        IpChange ipChange = $ipChange;
        if (AndroidInstantRuntime.support(ipChange, "-2063300038")) {
            ipChange.ipc$dispatch("-2063300038", new Object[]{this, serverId, tags, callback});
            return;
        }
        if (serverId == null) {
            if (callback != null) {
                callback.onSuccess(Boolean.FALSE);
            }
            return;
        }
        // The tags are recorded in the added slot and the removed slot is null, before the task is
        // queued.
        AnrReasonAnalyzer.recordTagChange(getAccountName(), tags, null);
        executeInAnAsyncTask(new AccountCheckRunnable<Boolean>(getAccountName()) {
            private static transient IpChange $ipChange;

            @Override
            public void handleExecuteResult(ApiResult apiResult, UserAccountModel account) {
                IpChange ipChange = $ipChange;
                if (AndroidInstantRuntime.support(ipChange, "3396378")) {
                    ipChange.ipc$dispatch("3396378", new Object[]{this, apiResult, account});
                    return;
                }
                // Only sync with the server when the local tags actually changed
                if (DatasourceManager.getConversationDatasource().changeMailTags(account.getId(), account.accountName, serverId, tags)) {
                    CMailLogger.logErrorTagged("MailAdditionalApiImpl", "tag changed, need sync!!!");
                    new ChangeTagsCommand(account.accountName, account.getId()).executeCommand();
                } else {
                    CMailLogger.logErrorTagged("MailAdditionalApiImpl", "tag not changed, need not sync!!!!");
                }
                // True only says that the local step ran. It does not tell whether tags changed or
                // whether the command was run.
                apiResult.result = Boolean.TRUE;
            }
        }, callback);
    }
}
