package com.alibaba.alimei.sdk.api.impl;

import android.text.TextUtils;
import com.alibaba.alimei.framework.api.AccountCheckRunnable;
import com.alibaba.alimei.framework.api.ApiResult;
import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.data.Attach;
import com.alibaba.alimei.restfulapi.data.MailSearchItem;
import com.alibaba.alimei.restfulapi.data.SearchMailFilter;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.SearchMailResult;
import com.alibaba.alimei.restfulapi.response.data.gateway.EmailInfos;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.utils.CollectionUtils;
import com.alibaba.alimei.sdk.model.EmailInfoModel;
import com.alibaba.alimei.sdk.model.EmailInfosModel;
import com.alibaba.alimei.sdk.model.MailAttachmentSearchModel;
import com.alibaba.alimei.sdk.model.MailAttachmentSearchResultModel;
import com.alibaba.alimei.sdk.model.MailSearchModel;
import com.alibaba.alimei.sdk.model.MailSearchResultModel;
import com.alibaba.alimei.sdk.model.NewMailModel;
import com.alibaba.alimei.sdk.model.SearchEmailInfoModel;

import app.account.api.Callback2;
import app.log3.CMailLogger;
import app.util6.FolderTypeConverter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Server-side mail and attachment search, plus alias lookup for addresses. Each call runs in an
 * async task scoped to the current account, and results reach the caller through the given
 * callback.
 */
public class MailApiImpl extends BaseMailApiImpl {

    /**
     * Searches attachments by keyword and keeps only attachments whose name contains the keyword,
     * ignoring case. Note the argument order here is length, then offset; the filter variant takes
     * offset, then length.
     */
    @Override
    public void searchAttachmentFromServer(final String keyword, final int length, final int offset,
                                           final Callback2<MailAttachmentSearchResultModel> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<MailAttachmentSearchResultModel>(getAccountName()) {
            @Override
            public void handleExecuteResult(final ApiResult apiResult, final UserAccountModel account) {
                RpcCallback<SearchMailResult> rpcCallback = new RpcCallback<SearchMailResult>() {
                    @Override
                    public void onSuccess(SearchMailResult result) {
                        // A null response leaves apiResult with neither result nor exception set.
                        if (result == null) {
                            CMailLogger.logErrorTagged("MailApiImpl ", "searchAttachmentFromServer return null!!!");
                            return;
                        }

                        // This runs before the result model is built, so it sees the raw server
                        // response.
                        handleMailSearchResult(account, result);
                        MailAttachmentSearchResultModel attachmentSearchResultModel = new
                                MailAttachmentSearchResultModel();
                        attachmentSearchResultModel.setSearchKey(keyword);
                        List<MailSearchItem> mailSearchItems = result.getMailList();
                        if (mailSearchItems != null) {
                            List<MailAttachmentSearchModel> searchModels = new ArrayList<MailAttachmentSearchModel>
                                    (mailSearchItems.size());
                            // Counts mails returned, null entries included, not matching
                            // attachments. One mail can add several entries to the list below.
                            attachmentSearchResultModel.setMailCount(mailSearchItems.size());
                            for (MailSearchItem item : mailSearchItems) {
                                if (item == null) {
                                    continue;
                                }
                                // Mails without attachments add nothing. Attachments with a null
                                // or empty name are always skipped.
                                List<Attach> attachs = item.getAttachList();
                                if (attachs != null && !attachs.isEmpty()) {
                                    for (Attach attach : attachs) {
                                        if (attach == null) {
                                            continue;
                                        }
                                        String attachName = attach.name;
                                        // The match ignores case and tests for a substring. With
                                        // an empty keyword, every named attachment matches,
                                        // because contains("") is true.
                                        if (!TextUtils.isEmpty(attachName) && attachName.toLowerCase().contains
                                                (keyword.toLowerCase())) {
                                            searchModels.add(FolderTypeConverter.toAttachmentSearchModel(
                                                    account.getId(), item, attach));
                                        }
                                    }
                                }
                            }
                            attachmentSearchResultModel.setSearchList(searchModels);
                        }
                        // hasMore is true when the server total reaches the requested page size.
                        // With length 20, a total of 20 gives true and a total of 15 gives false.
                        attachmentSearchResultModel.setHasMore(result.getTotal() < length ? false : true);
                        apiResult.result = attachmentSearchResultModel;
                    }

                    @Override
                    public void onNetworkException(NetworkException networkException) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(networkException);
                        CMailLogger.logError("MailApiImpl " + " searchMailFromServer NetworkException: " +
                                networkException);
                    }

                    @Override
                    public void onServiceException(ServiceException serviceException) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(serviceException);
                        CMailLogger.logError("MailApiImpl " + " searchMailFromServer onServiceException: " +
                                serviceException);
                    }

                    @Override
                    public void onPostExecute(SearchMailResult result) {
                    }
                };
                // search type 6 is used for attachment searches
                AlimeiResfulApi.getMailService(MailApiImpl.this.getAccountName(), false).searchMail(keyword, 6,
                        length, offset, rpcCallback);
            }
        }, callback);
    }

    /**
     * Filtered attachment search. The caller's filter is changed in place so it carries the
     * attachment search type. Argument order is offset, then length, the reverse of the
     * keyword-only variant.
     */
    @Override
    public void searchAttachmentFromServerByFilter(final String keyword, final SearchMailFilter filter, final int
            offset, final int length, final Callback2<MailAttachmentSearchResultModel> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<MailAttachmentSearchResultModel>(getAccountName()) {
            @Override
            public void handleExecuteResult(final ApiResult apiResult, final UserAccountModel account) {
                RpcCallback<SearchMailResult> rpcCallback = new RpcCallback<SearchMailResult>() {
                    @Override
                    public void onSuccess(SearchMailResult result) {
                        if (result == null) {
                            CMailLogger.logErrorTagged("MailApiImpl ", "searchAttachmentFromServer return null!!!");
                            return;
                        }

                        handleMailSearchResult(account, result);
                        MailAttachmentSearchResultModel attachmentSearchResultModel = new
                                MailAttachmentSearchResultModel();
                        attachmentSearchResultModel.setSearchKey(keyword);
                        List<MailSearchItem> mailSearchItems = result.getMailList();
                        if (mailSearchItems != null) {
                            List<MailAttachmentSearchModel> searchModels = new ArrayList<MailAttachmentSearchModel>
                                    (mailSearchItems.size());
                            attachmentSearchResultModel.setMailCount(mailSearchItems.size());
                            for (MailSearchItem item : mailSearchItems) {
                                if (item == null) {
                                    continue;
                                }
                                List<Attach> attachs = item.getAttachList();
                                if (attachs != null && !attachs.isEmpty()) {
                                    for (Attach attach : attachs) {
                                        if (attach == null) {
                                            continue;
                                        }
                                        String attachName = attach.name;
                                        // Same name filter as the keyword-only search. The
                                        // explicit empty-keyword test makes an empty keyword
                                        // accept every attachment with a non-empty name.
                                        if (!TextUtils.isEmpty(attachName) && (attachName.toLowerCase().contains
                                                (keyword.toLowerCase()) || keyword.isEmpty())) {
                                            searchModels.add(FolderTypeConverter.toAttachmentSearchModel(
                                                    account.getId(), item, attach));
                                        }
                                    }
                                }
                            }
                            attachmentSearchResultModel.setSearchList(searchModels);
                        }
                        // Same page-size rule as above: with length 20, a total of 20 or more
                        // reports more pages.
                        attachmentSearchResultModel.setHasMore(result.getTotal() < length ? false : true);
                        apiResult.result = attachmentSearchResultModel;
                    }

                    @Override
                    public void onNetworkException(NetworkException networkException) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(networkException);
                        CMailLogger.logError("MailApiImpl " + " searchMailFromServer NetworkException: " +
                                networkException);
                    }

                    @Override
                    public void onServiceException(ServiceException serviceException) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(serviceException);
                        CMailLogger.logError("MailApiImpl " + " searchMailFromServer onServiceException: " +
                                serviceException);
                    }

                    @Override
                    public void onPostExecute(SearchMailResult result) {
                    }
                };
                // Sets the filter to the same attachment search type used by the keyword-only
                // variant. This overwrites any type the caller put on the filter.
                filter.setMailFilterType(6);
                AlimeiResfulApi.getMailService(MailApiImpl.this.getAccountName(), false).searchMail(keyword, filter,
                        length, offset, rpcCallback);
            }
        }, callback);
    }

    /**
     * Keyword mail search with a caller-chosen search type. Each returned item is converted one
     * for one, in server order, with no keyword filtering on the client.
     */
    @Override
    public void searchMailFromServer(final String keyword, final int searchType, final int length, final int offset,
                                     final
                                     Callback2<MailSearchResultModel> callback) {

        executeInAnAsyncTask(new AccountCheckRunnable<MailSearchResultModel>(getAccountName()) {
            @Override
            public void handleExecuteResult(final ApiResult apiResult, final UserAccountModel account) {
                // Created before the request so onSuccess can fill in the same instance that is
                // handed back below.
                final MailSearchResultModel searchResultModel = new MailSearchResultModel();
                searchResultModel.searchKey = keyword;
                RpcCallback<SearchMailResult> rpcCallback = new RpcCallback<SearchMailResult>() {
                    @Override
                    public void onSuccess(SearchMailResult result) {
                        handleMailSearchResult(account, result);

                        // total is the server's figure, not the size of the returned page.
                        searchResultModel.total = result.getTotal();
                        List<MailSearchItem> mailSearchItems = result.getMailList();
                        if (mailSearchItems != null) {
                            List<MailSearchModel> searchModels =
                                    new ArrayList<MailSearchModel>(mailSearchItems.size());
                            for (MailSearchItem item : mailSearchItems) {
                                searchModels.add(FolderTypeConverter.toMailSearchModel(item));
                            }
                            searchResultModel.mails = searchModels;
                        }
                    }

                    @Override
                    public void onNetworkException(NetworkException networkException) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(networkException);
                        CMailLogger.logError("MailApiImpl " + " searchMailFromServer NetworkException: " +
                                networkException);
                    }

                    @Override
                    public void onServiceException(ServiceException serviceException) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(serviceException);
                        CMailLogger.logError("MailApiImpl " + " searchMailFromServer onServiceException: " +
                                serviceException);
                    }

                    @Override
                    public void onPostExecute(SearchMailResult result) {
                    }
                };
                AlimeiResfulApi.getMailService(MailApiImpl.this.getAccountName(), false).searchMail(keyword,
                        searchType, length, offset, rpcCallback);
                // The caller always receives this shared model. Whatever onSuccess fills in
                // appears here. On a network or service error, the caller gets a model with only
                // searchKey set, together with the exception.
                apiResult.result = searchResultModel;
            }
        }, callback);
    }

    /**
     * Filtered mail search. The filter is passed through unchanged, and results follow the same
     * shared-model pattern as searchMailFromServer.
     */
    @Override
    public void searchMailFromServerByFilter(final String keyword, final SearchMailFilter filter, final int offset, final int length,
                                             final Callback2<MailSearchResultModel> callback) {

        executeInAnAsyncTask(new AccountCheckRunnable<MailSearchResultModel>(getAccountName()) {
            @Override
            public void handleExecuteResult(final ApiResult apiResult, final UserAccountModel account) {
                // Filled by onSuccess and returned as the result whether or not the request
                // succeeds.
                final MailSearchResultModel searchResultModel = new MailSearchResultModel();
                searchResultModel.searchKey = keyword;
                RpcCallback<SearchMailResult> rpcCallback = new RpcCallback<SearchMailResult>() {
                    @Override
                    public void onSuccess(SearchMailResult result) {
                        handleMailSearchResult(account, result);

                        searchResultModel.total = result.getTotal();
                        List<MailSearchItem> mailSearchItems = result.getMailList();
                        if (mailSearchItems != null) {
                            List<MailSearchModel> searchModels =
                                    new ArrayList<MailSearchModel>(mailSearchItems.size());
                            for (MailSearchItem item : mailSearchItems) {
                                searchModels.add(FolderTypeConverter.toMailSearchModel(item));
                            }
                            searchResultModel.mails = searchModels;
                        }
                    }

                    @Override
                    public void onNetworkException(NetworkException networkException) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(networkException);
                        CMailLogger.logError("MailApiImpl " + " searchMailFromServer NetworkException: " +
                                networkException);
                    }

                    @Override
                    public void onServiceException(ServiceException serviceException) {
                        apiResult.exception = AlimeiSdkException.buildSdkException(serviceException);
                        CMailLogger.logError("MailApiImpl " + " searchMailFromServer onServiceException: " +
                                serviceException);
                    }

                    @Override
                    public void onPostExecute(SearchMailResult result) {
                    }
                };
                AlimeiResfulApi.getMailService(MailApiImpl.this.getAccountName(), false).searchMail(keyword, filter,
                        length, offset, rpcCallback);
                // Same shared instance the callback writes to; see searchMailFromServer.
                apiResult.result = searchResultModel;
            }
        }, callback);
    }

    /**
     * Resolves each address in emails to the address the server reports for it. Any address that
     * cannot be resolved maps to itself.
     */
    @Override
    public void searchMailsAliasShow(final String keyword, final List<String> emails, final
    Callback2<SearchEmailInfoModel> callback) {
        executeInAnAsyncTask(new AccountCheckRunnable<SearchEmailInfoModel>(getAccountName()) {
            @Override
            public void handleExecuteResult(final ApiResult apiResult, final UserAccountModel model) {
                RpcCallback<EmailInfos> rpcCallback = new RpcCallback<EmailInfos>() {
                    @Override
                    public void onNetworkException(NetworkException networkException) {
                        CMailLogger.logErrorTaggedThrowable("MailApiImpl ", "[convertMailsAliasShow] fail for " +
                                "networkException", networkException);
                        apiResult.exception = AlimeiSdkException.buildSdkException(networkException);

                    }

                    @Override
                    public void onServiceException(ServiceException serviceException) {
                        CMailLogger.logErrorTaggedThrowable("MailApiImpl ", "[convertMailsAliasShow] fail for " +
                                "serviceException", serviceException);
                        apiResult.exception = AlimeiSdkException.buildSdkException(serviceException);
                    }

                    @Override
                    public void onSuccess(EmailInfos infos) {
                        // Starts as an identity map, so every requested address has an entry even
                        // if the server says nothing about it. Duplicate addresses collapse into
                        // one key.
                        Map<String, String> aliasAndRealMailMap = new HashMap<>(emails.size());
                        for (String key : emails) {
                            aliasAndRealMailMap.put(key, key);
                        }
                        // An empty or null answer returns the identity map as the result, not an
                        // exception.
                        if (infos == null || CollectionUtils.isEmpty(infos.getInfos())) {
                            apiResult.result = new SearchEmailInfoModel(keyword, aliasAndRealMailMap);
                            return;
                        }
                        // Answers are paired with requests by position. If the counts differ, no
                        // pairing is attempted and the identity map is returned.
                        if (emails.size() != infos.getInfos().size()) {
                            CMailLogger.logErrorTagged("MailApiImpl ", "[searchMailsAliasShow] fail for email size " +
                                    "not equals result getInfo size");
                            apiResult.result = new SearchEmailInfoModel(keyword, aliasAndRealMailMap);
                            return;
                        }

                        EmailInfosModel infosModel = new EmailInfosModel(infos);
                        List<EmailInfoModel> emailInfoModels = infosModel.getInfoModels();
                        // index walks the server list in step with emails, so the nth answer
                        // applies to the nth requested address.
                        int index = 0;
                        for (String key : emails) {
                            EmailInfoModel emailInfoModel = emailInfoModels.get(index);
                            if (emailInfoModel != null) {
                                // A user entry takes priority over a group entry. Either one
                                // replaces the identity mapping for this key.
                                if (emailInfoModel.getUser() != null) {
                                    aliasAndRealMailMap.put(key, emailInfoModel.getUser().getEmail());
                                } else if (emailInfoModel.getGroup() != null) {
                                    aliasAndRealMailMap.put(key, emailInfoModel.getGroup().getEmail());
                                } else if (!TextUtils.isEmpty(emailInfoModel.getEmail())) {
                                    // Here the entry is keyed by the returned address, not the
                                    // requested one. The requested key keeps its identity mapping,
                                    // and the map may gain an extra key.
                                    aliasAndRealMailMap.put(emailInfoModel.getEmail(), emailInfoModel.getEmail());
                                }
                            }
                            index++;
                        }
                        apiResult.result = new SearchEmailInfoModel(keyword, aliasAndRealMailMap);
                    }

                    @Override
                    public void onPostExecute(EmailInfos infos) {
                    }
                };
                AlimeiResfulApi.getMailService(MailApiImpl.this.getAccountName(), false)
                        .containsExternOrGroupMail(emails, rpcCallback);
            }
        }, callback);
    }


    @Override
    public void sendMail(NewMailModel newMailModel) {
        sendMail(newMailModel, null);
    }

}
