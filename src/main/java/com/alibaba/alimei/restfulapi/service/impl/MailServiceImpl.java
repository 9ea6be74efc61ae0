/*
 * Turns each mail operation for one account into a request body and hands it to one of three
 * transports, returning the ticket it gets back and reporting through the caller's RpcCallback.
 * Sync and update calls build SyncItemsRequestData or ItemsUpdateRequestData, the latter as a list
 * of Mail entries each tagged with a numeric action code, and pass them to the account's sync
 * service with a parser chosen per call. Other calls build a JSON body and send it through a new
 * ServiceClientProxy: by GET for mail detail, search and read status, by POST through post or
 * statusPost, or through the gateway helper, which serializes a map or model with the shared Gson
 * instance. Each call creates its own proxy and reads the access token again, so calls share only
 * the account name and asynchronous flag kept by the base class. Short overloads fill in defaults
 * and delegate to the fullest form.
 */
package com.alibaba.alimei.restfulapi.service.impl;

import com.alibaba.alimei.restfulapi.data.Folder;
import com.alibaba.alimei.restfulapi.data.ReplyMailResult;
import com.alibaba.alimei.restfulapi.data.SearchMailFilter;
import com.alibaba.alimei.restfulapi.parser.CareOrderParser;
import com.alibaba.alimei.restfulapi.parser.HttpResponseParser;
import com.alibaba.alimei.restfulapi.parser.NoDataBoolParser;
import com.alibaba.alimei.restfulapi.parser.ShouldModifyPasswordParser;
import com.alibaba.alimei.restfulapi.parser.TextHttpResponseParser;
import com.alibaba.alimei.restfulapi.request.data.SetPushFoldersRequestData;
import com.alibaba.alimei.restfulapi.response.data.ApproveActionResult;
import com.alibaba.alimei.restfulapi.response.data.BindSecurityPhoneReqData;
import com.alibaba.alimei.restfulapi.response.data.CareOrderResult;
import com.alibaba.alimei.restfulapi.response.data.GetFolderPushSettingsResult;
import com.alibaba.alimei.restfulapi.response.data.SetFolderPushSettingsResult;
import com.alibaba.alimei.restfulapi.response.data.SpamRecallResult;
import com.alibaba.alimei.restfulapi.response.data.gateway.EmailInfos;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.alibaba.alimei.restfulapi.response.data.MailAddrInfoResult;
import com.alibaba.alimei.restfulapi.response.data.ReportResult;
import com.alibaba.alimei.restfulapi.response.data.RevokeMailQueryResult;
import com.alibaba.alimei.restfulapi.response.data.RevokeResult;
import com.alibaba.alimei.restfulapi.response.data.SetAsTodoResult;
import com.alibaba.alimei.restfulapi.response.data.TokenAllReadResult;
import com.alibaba.alimei.restfulapi.response.data.WaterMarkResult;
import com.alibaba.alimei.restfulapi.parser.WaterMarkResultParser;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.parser.BooleanParser;
import com.alibaba.alimei.restfulapi.parser.gateway.BooleanGatewayParser;
import com.alibaba.alimei.restfulapi.request.GatewayRequestBuilder;
import com.alibaba.alimei.restfulapi.response.data.ConfigFeatureResult;
import com.alibaba.alimei.restfulapi.response.data.GetMailgroupMembersResult;
import com.alibaba.alimei.restfulapi.response.data.MailReadListResultV2;
import com.alibaba.alimei.restfulapi.parser.StringParser;
import com.alibaba.alimei.restfulapi.response.data.gateway.DetectLanguageResult;
import com.alibaba.alimei.restfulapi.response.data.gateway.LoginHistoryResult;
import com.alibaba.alimei.restfulapi.response.data.gateway.SupportLanguageResults;
import com.alibaba.alimei.restfulapi.response.data.gateway.TranslateResult;
import com.alibaba.alimei.restfulapi.response.data.gateway.UserMailSettingsModel;
import com.alibaba.alimei.restfulapi.support.GsonTools;
import com.alibaba.alimei.restfulapi.utils.RpcModelConvertUtils;
import com.google.gson.JsonObject;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.auth.AuthProvider;
import com.alibaba.alimei.restfulapi.data.Mail;
import com.alibaba.alimei.restfulapi.parser.itemssync.MailReadCountStatusParser;
import com.alibaba.alimei.restfulapi.parser.itemssync.MailReadCountStatusSingleParser;
import com.alibaba.alimei.restfulapi.parser.itemssync.SyncMailReadlistParser;
import com.alibaba.alimei.restfulapi.parser.itemssync.SyncMailResponseParser;
import com.alibaba.alimei.restfulapi.parser.itemssync.SyncMultipleMailResponseParser;
import com.alibaba.alimei.restfulapi.parser.itemsupdate.MailsUpdateParser;
import com.alibaba.alimei.restfulapi.parser.itemsupdate.SingleMailUpdateParser;
import com.alibaba.alimei.restfulapi.request.ServiceRequest;
import com.alibaba.alimei.restfulapi.request.ServiceRequestsBuilder;
import com.alibaba.alimei.restfulapi.request.data.ItemsUpdateRequestData;
import com.alibaba.alimei.restfulapi.request.data.MailDetailRequestData;
import com.alibaba.alimei.restfulapi.request.data.MailReadCountStatusRequestData;
import com.alibaba.alimei.restfulapi.request.data.SearchRequestData;
import com.alibaba.alimei.restfulapi.request.data.SyncItemBaseRequestData;
import com.alibaba.alimei.restfulapi.request.data.SyncItemsRequestData;
import com.alibaba.alimei.restfulapi.response.data.MailReadListResult;
import com.alibaba.alimei.restfulapi.response.data.MailReadStatusResult;
import com.alibaba.alimei.restfulapi.response.data.SearchMailResult;
import com.alibaba.alimei.restfulapi.response.data.itemssync.SyncMailResult;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.MailsUpdateResult;
import com.alibaba.alimei.restfulapi.response.data.itemsupdate.SingleMailUpdateResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcMailService;
import com.alibaba.alimei.restfulapi.service.RpcServiceTicket;
import com.alibaba.alimei.restfulapi.spi.OpenApiMethods;
import com.alibaba.alimei.restfulapi.spi.http.ServiceClientProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 关于邮件数据同步的业务服务实现类
 *
 */
public class MailServiceImpl extends BaseService implements RpcMailService {

    /**
     * The account name, auth provider and asynchronous flag go to the base class. Every method
     * here reads them back through getAccountName() and isAsynchronousService() when it builds a
     * request, so one instance serves one account in one mode.
     */
    public MailServiceImpl(AuthProvider authProvider, boolean isAsynchronousService, String accountName) {
        super(authProvider, isAsynchronousService, accountName);
    }

    /**
     * Delegates with a null groupSync, so the folder entry is built exactly as by the full
     * overload but carries no group-sync value.
     */
    @Override
    public RpcServiceTicket syncMail(int filterType, String folderServerId, int folderServerType,
                                     String syncKey, int windowSize, int support, int summarySize,
                                     RpcCallback<SyncMailResult> serviceCallback) {
        return syncMail(filterType, folderServerId, folderServerType, syncKey, windowSize, support, summarySize,
                null, serviceCallback);
    }

    /**
     * Builds one folder entry for a sync driven by the caller's sync key, with the oldest item id
     * cleared; syncMoreMails sets these two fields the other way round. The single-result parser
     * means the callback receives one SyncMailResult.
     */
    @Override
    public RpcServiceTicket syncMail(int filterType, String folderServerId, int folderServerType,
                                     String syncKey, int windowSize, int support, int summarySize,
                                     Boolean groupSync, RpcCallback<SyncMailResult> serviceCallback) {
        SyncItemsRequestData syncItemsRequestData = new SyncItemsRequestData();
        SyncItemBaseRequestData syncItemInfo = new SyncItemBaseRequestData();
        syncItemInfo.setFolderId(folderServerId);
        syncItemInfo.setFolderType(folderServerType);
        syncItemInfo.setSyncKey(syncKey);
        syncItemInfo.setOldestItemId(null);
        syncItemInfo.setSummarySize(summarySize);
        syncItemInfo.setSupport(support);
        syncItemInfo.setWindowSize(windowSize);
        syncItemInfo.setFilterType(filterType);
        syncItemInfo.setGroupSync(groupSync);
        syncItemsRequestData.addFolder(syncItemInfo);

        // The sync service is looked up on each call for this account and mode, and the parser
        // passed here decides what type the callback receives.
        return AlimeiResfulApi.getSyncService(getAccountName(), isAsynchronousService())
                .syncItems(syncItemsRequestData, SyncMailResponseParser.parser, serviceCallback);
    }

    /**
     * Delegates with groupSyncs null, which the full overload turns into a null group-sync value
     * for every folder.
     */
    @Override
    public RpcServiceTicket syncMultipleMail(int filterType, String[] folderServerIds, int[] folderServerTypes,
                                             String[] syncKeys, int windowSize, int support, int summarySize,
                                             RpcCallback<SyncMailResult[]> servicecallback) {
        return syncMultipleMail(filterType, folderServerIds, folderServerTypes, syncKeys, windowSize, support,
                summarySize, null, servicecallback);
    }

    /**
     * Sends all folders in one request, and the multiple-mail parser gives the callback an array.
     * The length of folderServerIds sets the loop count, so folderServerTypes and syncKeys must be
     * at least that long or indexing throws ArrayIndexOutOfBoundsException. filterType,
     * windowSize, support and summarySize are shared by every folder.
     */
    @Override
    public RpcServiceTicket syncMultipleMail(int filterType, String[] folderServerIds, int[] folderServerTypes,
                                             String[] syncKeys, int windowSize, int support, int summarySize,
                                             Boolean[] groupSyncs, RpcCallback<SyncMailResult[]> servicecallback) {
        SyncItemsRequestData syncItemsRequestData = new SyncItemsRequestData();
        for (int i = 0, count = folderServerIds.length; i < count; i++) {
            SyncItemBaseRequestData syncItemInfo = new SyncItemBaseRequestData();
            syncItemInfo.setFolderId(folderServerIds[i]);
            syncItemInfo.setFolderType(folderServerTypes[i]);
            syncItemInfo.setSyncKey(syncKeys[i]);
            syncItemInfo.setOldestItemId(null);
            syncItemInfo.setSummarySize(summarySize);
            syncItemInfo.setSupport(support);
            syncItemInfo.setWindowSize(windowSize);
            syncItemInfo.setFilterType(filterType);
            // groupSyncs may be null or shorter than the folder list. With three folders and
            // groupSyncs of length 1, folder 0 gets groupSyncs[0] and folders 1 and 2 get null.
            syncItemInfo.setGroupSync(groupSyncs == null || i >= groupSyncs.length ? null : groupSyncs[i]);
            syncItemsRequestData.addFolder(syncItemInfo);
        }

        return AlimeiResfulApi.getSyncService(getAccountName(), isAsynchronousService())
                .syncItems(syncItemsRequestData, SyncMultipleMailResponseParser.parser, servicecallback);
    }

    /**
     * Delegates with a null groupSync.
     */
    @Override
    public RpcServiceTicket syncMoreMails(String folderServerId, int folderServerType, String oldestItemId,
                                          int windowSize, int support, int summarySize,
                                          RpcCallback<SyncMailResult> serviceCallback) {
        return syncMoreMails(folderServerId, folderServerType, oldestItemId, windowSize, support, summarySize,
                null, serviceCallback);
    }

    /**
     * Pages within one folder by oldest item id: the sync key is cleared and oldestItemId is sent
     * instead, which is the reverse of syncMail.
     */
    @Override
    public RpcServiceTicket syncMoreMails(String folderServerId, int folderServerType, String oldestItemId,
                                          int windowSize, int support, int summarySize,
                                          Boolean groupSync, RpcCallback<SyncMailResult> serviceCallback) {
        SyncItemsRequestData syncItemsRequestData = new SyncItemsRequestData();
        SyncItemBaseRequestData syncItemInfo = new SyncItemBaseRequestData();
        syncItemInfo.setFolderId(folderServerId);
        syncItemInfo.setFolderType(folderServerType);
        syncItemInfo.setSyncKey(null);
        syncItemInfo.setOldestItemId(oldestItemId);
        syncItemInfo.setSummarySize(summarySize);
        syncItemInfo.setSupport(support);
        syncItemInfo.setWindowSize(windowSize);
        // There is no filter parameter on this path, so every call sends filter type 9. syncMail,
        // by contrast, passes the caller's filterType through.
        syncItemInfo.setFilterType(9);
        syncItemInfo.setGroupSync(groupSync);
        syncItemsRequestData.addFolder(syncItemInfo);

        return AlimeiResfulApi.getSyncService(getAccountName(), isAsynchronousService())
                .syncItems(syncItemsRequestData, SyncMailResponseParser.parser, serviceCallback);
    }

    /**
     * Delegates with groupSyncs null.
     */
    @Override
    public RpcServiceTicket syncMultipleMoreMails(String[] folderServerIds, int[] folderServerTypes,
                                                  String[] oldestItemIds, int windowSize, int support,
                                                  int summarySize, RpcCallback<SyncMailResult[]> servicecallback) {
        return syncMultipleMoreMails(folderServerIds, folderServerTypes, oldestItemIds, windowSize, support,
                summarySize, null, servicecallback);
    }

    /**
     * Builds the same entry as syncMoreMails for each folder in one loop. folderServerTypes and
     * oldestItemIds are indexed by position in folderServerIds and must be at least that long.
     * groupSyncs follows the same null-or-short rule as in syncMultipleMail.
     */
    @Override
    public RpcServiceTicket syncMultipleMoreMails(String[] folderServerIds, int[] folderServerTypes,
                                                  String[] oldestItemIds, int windowSize, int support,
                                                  int summarySize, Boolean[] groupSyncs,
                                                  RpcCallback<SyncMailResult[]> servicecallback) {
        final int count = folderServerIds.length;
        SyncItemsRequestData syncItemsRequestData = new SyncItemsRequestData();
        for (int i = 0; i < count; i++) {
            SyncItemBaseRequestData syncItemInfo = new SyncItemBaseRequestData();
            syncItemInfo.setFolderId(folderServerIds[i]);
            syncItemInfo.setFolderType(folderServerTypes[i]);
            syncItemInfo.setSyncKey(null);
            syncItemInfo.setOldestItemId(oldestItemIds[i]);
            syncItemInfo.setSummarySize(summarySize);
            syncItemInfo.setSupport(support);
            syncItemInfo.setWindowSize(windowSize);
            syncItemInfo.setFilterType(9);
            syncItemInfo.setGroupSync(groupSyncs == null || i >= groupSyncs.length ? null : groupSyncs[i]);
            syncItemsRequestData.addFolder(syncItemInfo);
        }

        return AlimeiResfulApi.getSyncService(getAccountName(), isAsynchronousService())
                .syncItems(syncItemsRequestData, SyncMultipleMailResponseParser.parser, servicecallback);
    }

    /**
     * Sends the caller's Mail list as given. Nothing here sets action codes or ids, so each Mail
     * must already carry them. Results come back through the multi-mail parser.
     */
    @Override
    public RpcServiceTicket syncMailUpdate(List<Mail> updateMessages,
                                           RpcCallback<MailsUpdateResult> serviceCallback) {
        ItemsUpdateRequestData requestData = new ItemsUpdateRequestData();
        requestData.setMails(updateMessages);

        return AlimeiResfulApi.getSyncService(getAccountName(), isAsynchronousService())
                .syncUpdateItems(requestData, MailsUpdateParser.parser, serviceCallback);
    }

    /**
     * Marks the caller's draft in place with action 1 on the first save and 2 afterwards, so the
     * passed Mail object is changed. It is then wrapped in a one-element list and parsed as a
     * single-mail result.
     */
    @Override
    public RpcServiceTicket saveMailDraft(Mail draftItem, boolean isFirstSave,
                                          RpcCallback<SingleMailUpdateResult> serviceCallback) {
        if (isFirstSave) {
            draftItem.setAction(1);
        } else {
            draftItem.setAction(2);
        }

        List<Mail> tmpDraftItems = new ArrayList<Mail>(1);
        tmpDraftItems.add(draftItem);

        ItemsUpdateRequestData requestData = new ItemsUpdateRequestData();
        requestData.setMails(tmpDraftItems);

        return AlimeiResfulApi.getSyncService(getAccountName(), isAsynchronousService())
                .syncUpdateItems(requestData, SingleMailUpdateParser.parser, serviceCallback);
    }

    @Override
    public RpcServiceTicket changeMailReadStatus(Map<String, Boolean> mailServerIdAdnReadStatus,
                                                 RpcCallback<MailsUpdateResult> serviceCallback) {
        // Builds one Mail per map key, each with action 5, the item id and the requested read
        // flag. Request order follows the iteration order of the caller's map.
        int size = mailServerIdAdnReadStatus.size();
        List<Mail> changeReadStatusMails = new ArrayList<Mail>(size);
        for (String mailServerId : mailServerIdAdnReadStatus.keySet()) {
            // The Boolean is unboxed into a primitive, so each value in the map must be non-null.
            boolean readStatus = mailServerIdAdnReadStatus.get(mailServerId);
            Mail mailReadStatusInfo = new Mail();
            mailReadStatusInfo.setAction(5);
            mailReadStatusInfo.setItemId(mailServerId);
            mailReadStatusInfo.setRead(readStatus);
            changeReadStatusMails.add(mailReadStatusInfo);
        }

        ItemsUpdateRequestData requestData = new ItemsUpdateRequestData();
        requestData.setMails(changeReadStatusMails);

        return AlimeiResfulApi.getSyncService(getAccountName(), isAsynchronousService())
                .syncUpdateItems(requestData, MailsUpdateParser.parser, serviceCallback);
    }

    /**
     * Each mail gets action 6 and a flag list holding exactly one value from the map. A map with
     * two ids gives two Mail entries, each with a one-element flag list.
     */
    @Override
    public RpcServiceTicket changeMailFlag(Map<String, Integer> mailServerIdAndFlag,
                                           RpcCallback<MailsUpdateResult> serviceCallback) {
        int mailNum = mailServerIdAndFlag.size();
        List<Mail> updateFlagInfos = new ArrayList<Mail>(mailNum);
        for (String mailServerId : mailServerIdAndFlag.keySet()) {
            Integer mailFlag = mailServerIdAndFlag.get(mailServerId);
            List<Integer> tmpFlagDatas = new ArrayList<Integer>(1);
            tmpFlagDatas.add(mailFlag);
            Mail mailFlagInfo = new Mail();
            mailFlagInfo.setAction(6);
            mailFlagInfo.setItemId(mailServerId);
            mailFlagInfo.setFlagList(tmpFlagDatas);
            updateFlagInfos.add(mailFlagInfo);
        }

        ItemsUpdateRequestData requestData = new ItemsUpdateRequestData();
        requestData.setMails(updateFlagInfos);

        return AlimeiResfulApi.getSyncService(getAccountName(), isAsynchronousService())
                .syncUpdateItems(requestData, MailsUpdateParser.parser, serviceCallback);
    }

    /**
     * Builds one action-3 Mail per id in the list's order and sends them all in one update. A
     * duplicated id is sent as two separate entries.
     */
    @Override
    public RpcServiceTicket deleteMails(List<String> mailServerIds,
                                        RpcCallback<MailsUpdateResult> serviceCallback) {
        List<Mail> deleteMails = new ArrayList<Mail>(mailServerIds.size());
        for (String mailServerId : mailServerIds) {
            Mail deleteMail = new Mail();
            deleteMail.setAction(3);
            deleteMail.setItemId(mailServerId);
            deleteMails.add(deleteMail);
        }

        ItemsUpdateRequestData requestData = new ItemsUpdateRequestData();
        requestData.setMails(deleteMails);

        return AlimeiResfulApi.getSyncService(getAccountName(), isAsynchronousService())
                .syncUpdateItems(requestData, MailsUpdateParser.parser, serviceCallback);
    }

    /**
     * Builds the same action-3 entry as deleteMails, for one id. The single-mail parser means the
     * callback receives a SingleMailUpdateResult.
     */
    @Override
    public RpcServiceTicket deleteMail(String mailServerId,
                                       RpcCallback<SingleMailUpdateResult> serviceCallback) {
        Mail deleteMail = new Mail();
        deleteMail.setAction(3);
        deleteMail.setItemId(mailServerId);

        List<Mail> deleteMails = new ArrayList<Mail>(1);
        deleteMails.add(deleteMail);

        ItemsUpdateRequestData requestData = new ItemsUpdateRequestData();
        requestData.setMails(deleteMails);

        return AlimeiResfulApi.getSyncService(getAccountName(), isAsynchronousService())
                .syncUpdateItems(requestData, SingleMailUpdateParser.parser, serviceCallback);
    }

    /**
     * Each entry carries action 4, the mail id and its target folder. Because the ids are map
     * keys, each mail appears once with one target.
     */
    @Override
    public RpcServiceTicket moveMailsIntoAnotherFolder(Map<String, String> mailServerdAndTargetFolderServerIds,
                                                       RpcCallback<MailsUpdateResult> serviceCallback) {
        List<Mail> moveMails = new ArrayList<Mail>(mailServerdAndTargetFolderServerIds.size());
        for (String mailServerId : mailServerdAndTargetFolderServerIds.keySet()) {
            String folderServerId = mailServerdAndTargetFolderServerIds.get(mailServerId);
            Mail moveMail = new Mail();
            moveMail.setAction(4);
            moveMail.setItemId(mailServerId);
            moveMail.setFolderId(folderServerId);
            moveMails.add(moveMail);
        }

        ItemsUpdateRequestData requestData = new ItemsUpdateRequestData();
        requestData.setMails(moveMails);

        return AlimeiResfulApi.getSyncService(getAccountName(), isAsynchronousService())
                .syncUpdateItems(requestData, MailsUpdateParser.parser, serviceCallback);
    }

    /**
     * Single-mail form of moveMailsIntoAnotherFolder, parsed with the single-mail parser.
     */
    @Override
    public RpcServiceTicket moveMailIntoAnotherFolder(String mailServerId,
                                                      String targetFolderServerId,
                                                      RpcCallback<SingleMailUpdateResult> serviceCallback) {
        Mail moveMail = new Mail();
        moveMail.setAction(4);
        moveMail.setItemId(mailServerId);
        moveMail.setFolderId(targetFolderServerId);

        List<Mail> moveMails = new ArrayList<Mail>(1);
        moveMails.add(moveMail);

        ItemsUpdateRequestData requestData = new ItemsUpdateRequestData();
        requestData.setMails(moveMails);

        return AlimeiResfulApi.getSyncService(getAccountName(), isAsynchronousService())
                .syncUpdateItems(requestData, SingleMailUpdateParser.parser, serviceCallback);
    }

    /**
     * Delegates with isOnlyBody set to true.
     */
    @Override
    public RpcServiceTicket fetchMailDetail(String mailServerId, RpcCallback<Mail> serviceCallback) {
        return fetchMailDetail(mailServerId, true, serviceCallback);
    }

    /**
     * Serializes the id and the body flag with MailDetailRequestData, wraps the JSON with the
     * current access token and sends it by GET through a new proxy. No parser is set, so the
     * proxy's default handling produces the Mail.
     */
    @Override
    public RpcServiceTicket fetchMailDetail(String mailServerId, boolean isOnlyBody,
                                            RpcCallback<Mail> serviceCallback) {
        MailDetailRequestData mailDetailRequestData = new MailDetailRequestData(mailServerId, isOnlyBody);
        String clientResult = mailDetailRequestData.toJson();

        // The access token is read as each request is built; the service does not keep it.
        ServiceRequest serviceRequest = ServiceRequestsBuilder.buildGeneralDataServiceRequest(
                getAccessTokenAndCheckValid(), clientResult);
        ServiceClientProxy serviceClientProxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(),
                OpenApiMethods.METHOD_FETCH_EMAIL, true);
        return serviceClientProxy.doGet(serviceRequest, serviceCallback);
    }

    /**
     * Same as the two-argument-flag overload, with the from value set on the request data before
     * it is serialized.
     */
    @Override
    public RpcServiceTicket fetchMailDetail(String mailServerId, boolean isOnlyBody,
                                            String from, RpcCallback<Mail> serviceCallback) {
        MailDetailRequestData mailDetailRequestData = new MailDetailRequestData(mailServerId, isOnlyBody);
        mailDetailRequestData.setFrom(from);
        String clientResult = mailDetailRequestData.toJson();

        ServiceRequest serviceRequest = ServiceRequestsBuilder.buildGeneralDataServiceRequest(
                getAccessTokenAndCheckValid(), clientResult);
        ServiceClientProxy serviceClientProxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(),
                OpenApiMethods.METHOD_FETCH_EMAIL, true);
        return serviceClientProxy.doGet(serviceRequest, serviceCallback);
    }

    /**
     * Delegates with a page of 20 results starting at offset 0.
     */
    @Override
    public RpcServiceTicket searchMail(String keyword, int searchType,
                                       RpcCallback<SearchMailResult> serviceCallback) {
        return searchMail(keyword, searchType, 20, 0, serviceCallback);
    }

    /**
     * The search kind is fixed at 1 in the SearchRequestData constructor, and searchType travels
     * only inside extend as mailFilterType. For example, searchMail("x", 2, 20, 0, cb) sends
     * keyword x, length 20, offset 0 and extend {mailFilterType: 2}.
     */
    @Override
    public RpcServiceTicket searchMail(String keyword, int searchType, int length, int offset,
                                       RpcCallback<SearchMailResult> serviceCallback) {
        SearchRequestData alimeiSearchRequestData = new SearchRequestData(1);
        alimeiSearchRequestData.setLength(length);
        alimeiSearchRequestData.setOffset(offset);
        alimeiSearchRequestData.setKeyword(keyword);
        HashMap<String, Object> extend = new HashMap<String, Object>(1);
        extend.put("mailFilterType", searchType);
        alimeiSearchRequestData.setExtend(extend);

        String clientResult = alimeiSearchRequestData.toJson();

        ServiceClientProxy serviceClientProxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(),
                OpenApiMethods.METHOD_SEARCH, true);
        return serviceClientProxy.doGet(
                ServiceRequestsBuilder.buildGeneralDataServiceRequest(
                        getAccessTokenAndCheckValid(), clientResult),
                serviceCallback);
    }

    /**
     * Wraps one id in the read-count request and sets the single parser, so the callback gets one
     * MailReadStatusResult. syncMailReadCountStatus calls the same method with a list parser.
     */
    @Override
    public RpcServiceTicket getMailReadCountStatus(String mailServerId,
                                                   RpcCallback<MailReadStatusResult> serviceCallback) {
        MailReadCountStatusRequestData data = new MailReadCountStatusRequestData();
        data.addMailIds(mailServerId);

        ServiceRequest serviceRequest = ServiceRequestsBuilder.buildGeneralDataServiceRequest(
                getAccessTokenAndCheckValid(), data.toJson());
        ServiceClientProxy serviceClientProxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(),
                OpenApiMethods.METHOD_MAIL_READSTATUS, true);
        // The proxy is created for this call only, so setting a parser here affects no other
        // request.
        serviceClientProxy.setHttpResponseParser(MailReadCountStatusSingleParser.parser);
        return serviceClientProxy.doGet(serviceRequest, serviceCallback);
    }

    /**
     * List form of getMailReadCountStatus: all ids go into one request and
     * MailReadCountStatusParser yields a list of results.
     */
    @Override
    public RpcServiceTicket syncMailReadCountStatus(List<String> mailServerIds,
                                                    RpcCallback<List<MailReadStatusResult>> serviceCallback) {
        MailReadCountStatusRequestData data = new MailReadCountStatusRequestData(mailServerIds);

        ServiceRequest serviceRequest = ServiceRequestsBuilder.buildGeneralDataServiceRequest(
                getAccessTokenAndCheckValid(), data.toJson());
        ServiceClientProxy serviceClientProxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(),
                OpenApiMethods.METHOD_MAIL_READSTATUS, true);
        serviceClientProxy.setHttpResponseParser(MailReadCountStatusParser.parser);
        return serviceClientProxy.doGet(serviceRequest, serviceCallback);
    }

    /**
     * Builds one sync entry per folder id with folder type 18. Window, support, summary and filter
     * values are left unset. The reply is parsed as a list of read-list results.
     */
    @Override
    public RpcServiceTicket syncMailReadlist(List<String> folderServerIds,
                                             RpcCallback<List<MailReadListResult>> serviceCallback) {
        SyncItemsRequestData syncItemsRequestData = new SyncItemsRequestData();
        for (String serverId : folderServerIds) {
            SyncItemBaseRequestData syncItemInfo = new SyncItemBaseRequestData();
            syncItemInfo.setFolderId(serverId);
            syncItemInfo.setFolderType(18);
            // The empty key goes through setSyncKeyWithoutDefaultValue rather than setSyncKey, the
            // setter that every other sync method here uses.
            syncItemInfo.setSyncKeyWithoutDefaultValue("");
            syncItemInfo.setOldestItemId(null);
            syncItemsRequestData.addFolder(syncItemInfo);
        }

        return AlimeiResfulApi.getSyncService(getAccountName(), isAsynchronousService())
                .syncItems(syncItemsRequestData, SyncMailReadlistParser.parser, serviceCallback);
    }

    /**
     * Combines both maps into one update request. All add entries (action 11) come first, then all
     * remove entries (action 12), each carrying the mail id and its tag list, and either map may
     * be null. For example, two mails in the add map and one in the remove map give three Mail
     * entries sent together.
     */
    @Override
    public RpcServiceTicket addOrRemoveMailTags(Map<String, List<String>> mailIdTagsToAdd,
                                                Map<String, List<String>> mailIdTagsToRemove,
                                                RpcCallback<RpcCallback.Void> serviceCallback) {
        int actionCount = (mailIdTagsToAdd == null ? 0 : mailIdTagsToAdd.size())
                + (mailIdTagsToRemove == null ? 0 : mailIdTagsToRemove.size());
        // When both maps are null or empty the count is 0, and the method throws before any
        // request is built, so the callback is never called.
        if (actionCount <= 0) {
            throw new IllegalArgumentException("Invalid params");
        }

        List<Mail> mails = new ArrayList<Mail>(actionCount);
        if (mailIdTagsToAdd != null) {
            for (Map.Entry<String, List<String>> entry : mailIdTagsToAdd.entrySet()) {
                Mail addTagAction = new Mail();
                addTagAction.setAction(11);
                addTagAction.setTags(entry.getValue());
                addTagAction.setItemId(entry.getKey());
                mails.add(addTagAction);
            }
        }

        if (mailIdTagsToRemove != null) {
            for (Map.Entry<String, List<String>> entry : mailIdTagsToRemove.entrySet()) {
                Mail removeTagAction = new Mail();
                removeTagAction.setAction(12);
                removeTagAction.setTags(entry.getValue());
                removeTagAction.setItemId(entry.getKey());
                mails.add(removeTagAction);
            }
        }

        ItemsUpdateRequestData requestData = new ItemsUpdateRequestData();
        requestData.setMails(mails);

        // No response parser is passed, and the callback is typed Void.
        return AlimeiResfulApi.getSyncService(getAccountName(), isAsynchronousService())
                .syncUpdateItems(requestData, null, serviceCallback);
    }

    /**
     * Single-mail form of the add branch of addOrRemoveMailTags, with action 11 and no parser.
     */
    @Override
    public RpcServiceTicket addTag(String mailId, List<String> tags,
                                   RpcCallback<RpcCallback.Void> serviceCallback) {
        List<Mail> mails = new ArrayList<Mail>(1);
        Mail mail = new Mail();
        mail.setAction(11);
        mail.setTags(tags);
        mail.setItemId(mailId);
        mails.add(mail);
        ItemsUpdateRequestData requestData = new ItemsUpdateRequestData();
        requestData.setMails(mails);

        return AlimeiResfulApi.getSyncService(getAccountName(), isAsynchronousService())
                .syncUpdateItems(requestData, null, serviceCallback);
    }

    /**
     * Single-mail form of the remove branch of addOrRemoveMailTags, with action 12 and no parser.
     */
    @Override
    public RpcServiceTicket removeTag(String mailId, List<String> tags,
                                      RpcCallback<RpcCallback.Void> serviceCallback) {
        List<Mail> mails = new ArrayList<Mail>(1);
        Mail mail = new Mail();
        mail.setAction(12);
        mail.setTags(tags);
        mail.setItemId(mailId);
        mails.add(mail);
        ItemsUpdateRequestData requestData = new ItemsUpdateRequestData();
        requestData.setMails(mails);

        return AlimeiResfulApi.getSyncService(getAccountName(), isAsynchronousService())
                .syncUpdateItems(requestData, null, serviceCallback);
    }

    /**
     * Posts {"itemId": mailId} and reads the answer with the shared StringParser instance, so the
     * callback receives a String.
     */
    @Override
    public RpcServiceTicket swapStableMailId(String mailId, RpcCallback<String> callback) {
        JsonObject data = new JsonObject();
        data.addProperty("itemId", mailId);
        ServiceClientProxy proxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(),
                OpenApiMethods.METHOD_MAIL_STABLE_ID, true);
        proxy.setHttpResponseParser(StringParser.Companion.getInstance());
        return proxy.doPost(ServiceRequestsBuilder.buildGeneralDataServiceRequest(getAccessTokenAndCheckValid(),
                data.toString()), callback);
    }

    /**
     * Sends to the same method as queryMailReadList but hands the V2 result to the caller
     * unconverted. The email is added only when non-null, while offset and length are always sent,
     * including a length of 0.
     */
    @Override
    public RpcServiceTicket viewMailGroupDeliveryStatus(String mailId, String groupMail, int offset, int length,
                                                        RpcCallback<MailReadListResultV2> callback) {
        JsonObject data = new JsonObject();
        data.addProperty("itemId", mailId);
        if (groupMail != null) {
            data.addProperty("email", groupMail);
        }
        data.addProperty("offset", offset);
        data.addProperty("length", length);
        return post(OpenApiMethods.METHOD_MAIL_READ_LIST, data.toString(), callback);
    }

    /**
     * Shared POST path: a new proxy for this account and mode, and a general data request built
     * with the current access token. No parser is set here, so the proxy's default one applies.
     */
    private <T> RpcServiceTicket post(OpenApiMethods method, String data, RpcCallback<T> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(), method, true);
        return proxy.doPost(ServiceRequestsBuilder.buildGeneralDataServiceRequest(getAccessTokenAndCheckValid(), data),
                callback);
    }

    /**
     * Gateway path: the body object is turned into JSON by the shared Gson instance and posted
     * with doGatewayPost. The proxy is built with false as its last argument, where post passes
     * true. For example, an empty HashMap becomes the body {}.
     */
    private <T> RpcServiceTicket gateway(OpenApiMethods method, Object body, RpcCallback<T> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(), method, false);
        return proxy.doGatewayPost(GatewayRequestBuilder.buildGeneralRequest(getAccessTokenAndCheckValid(),
                GsonTools.getGsonInstance().toJson(body)), callback);
    }

    /**
     * Builds the three fields common to both report calls. Each caller then adds one boolean, move
     * or spam, before posting.
     */
    private static JsonObject report(String mailId, String fromAddress, String folderId) {
        JsonObject data = new JsonObject();
        data.addProperty("itemId", mailId);
        data.addProperty("from", fromAddress);
        data.addProperty("folderId", folderId);
        return data;
    }

    /**
     * Posts the report fields plus move and reads a Boolean with BooleanParser. The proxy is built
     * here directly because post sets no parser.
     */
    @Override
    public RpcServiceTicket reportFishingMail(String mailId, String fromAddress, String folderId, boolean move,
                                              RpcCallback<Boolean> callback) {
        JsonObject data = report(mailId, fromAddress, folderId);
        data.addProperty("move", move);
        ServiceClientProxy proxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(),
                OpenApiMethods.METHOD_REPORT_FISHING_MAIL, true);
        proxy.setHttpResponseParser(BooleanParser.parser);
        return proxy.doPost(ServiceRequestsBuilder.buildGeneralDataServiceRequest(getAccessTokenAndCheckValid(),
                data.toString()), callback);
    }

    /**
     * Same as reportFishingMail, with a spam flag in place of move, sent to the spam-report
     * method.
     */
    @Override
    public RpcServiceTicket reportOrTrustSpamMail(String mailId, String fromAddress, String folderId, boolean spam,
                                                  RpcCallback<Boolean> callback) {
        JsonObject data = report(mailId, fromAddress, folderId);
        data.addProperty("spam", spam);
        ServiceClientProxy proxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(),
                OpenApiMethods.METHOD_REPORT_SPAM_MAIL, true);
        proxy.setHttpResponseParser(BooleanParser.parser);
        return proxy.doPost(ServiceRequestsBuilder.buildGeneralDataServiceRequest(getAccessTokenAndCheckValid(),
                data.toString()), callback);
    }

    /**
     * Delegates with limit 0, which leaves length out of the request.
     */
    @Override
    public RpcServiceTicket queryMailReadList(String mailId, String email, int offset,
                                              RpcCallback<MailReadListResult> callback) {
        return queryMailReadList(mailId, email, offset, 0, callback);
    }

    /**
     * The server answers the read state of each recipient (V2 form); the caller gets them sorted by
     * kind and state.
     */
    @Override
    public RpcServiceTicket queryMailReadList(String mailId, String email, int offset, int limit,
                                              final RpcCallback<MailReadListResult> callback) {
        JsonObject data = new JsonObject();
        data.addProperty("itemId", mailId);
        if (email != null) {
            data.addProperty("email", email);
        }
        data.addProperty("offset", offset);
        // Only a positive limit is sent: limit 0 from the short overload omits length, while limit
        // 50 adds length 50.
        if (limit > 0) {
            data.addProperty("length", limit);
        }
        // The V2 answer is converted once in onSuccess and kept in a field, so onPostExecute hands
        // the same converted object to the caller. If onSuccess has not run, onPostExecute passes
        // null.
        return post(OpenApiMethods.METHOD_MAIL_READ_LIST, data.toString(), new RpcCallback<MailReadListResultV2>() {
            private MailReadListResult converted;

            @Override
            public void onSuccess(MailReadListResultV2 result) {
                converted = RpcModelConvertUtils.convertMailReadList(result);
                // Every forward checks callback for null, so with a null callback the request
                // still runs and its result is dropped.
                if (callback != null) {
                    callback.onSuccess(converted);
                }
            }

            @Override
            public void onPostExecute(MailReadListResultV2 result) {
                if (callback != null) {
                    callback.onPostExecute(converted);
                }
            }

            @Override
            public void onServiceException(ServiceException exception) {
                if (callback != null) {
                    callback.onServiceException(exception);
                }
            }

            @Override
            public void onNetworkException(NetworkException exception) {
                if (callback != null) {
                    callback.onNetworkException(exception);
                }
            }
        });
    }

    /**
     * Posts the group address and the offset; no length is sent.
     */
    @Override
    public RpcServiceTicket getGroupEmailChildren(String groupEmail, int offset,
                                                  RpcCallback<GetMailgroupMembersResult> callback) {
        JsonObject data = new JsonObject();
        data.addProperty("email", groupEmail);
        data.addProperty("offset", offset);
        return post(OpenApiMethods.METHOD_MAILGROUP_CHILDREN, data.toString(), callback);
    }

    /**
     * The keys list becomes a JSON array under keys; for example, the list [a, b] gives
     * {"keys":["a","b"]}.
     */
    @Override
    public RpcServiceTicket fetchConfigFeature(List<String> featureKeys, RpcCallback<ConfigFeatureResult> callback) {
        JsonObject data = new JsonObject();
        data.add("keys", GsonTools.getGsonInstance().toJsonTree(featureKeys));
        return post(OpenApiMethods.METHOD_CONFIG_FEATURE, data.toString(), callback);
    }

    /**
     * columns is passed through as a single string value in the gateway body.
     */
    @Override
    public RpcServiceTicket getUserSettings(String columns, RpcCallback<UserMailSettingsModel> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("columns", columns);
        return gateway(OpenApiMethods.METHOD_USER_SETTINGS_GET, body, callback);
    }

    /**
     * The whole settings model is serialized by Gson and sent as the gateway body.
     */
    @Override
    public RpcServiceTicket updateUserSettings(UserMailSettingsModel settings,
                                               RpcCallback<RpcCallback.Void> callback) {
        return gateway(OpenApiMethods.METHOD_USER_SETTINGS_UPDATE, settings, callback);
    }

    /**
     * The texts map becomes a nested JSON object, sent alongside the html flag and the source and
     * target language values.
     */
    @Override
    public RpcServiceTicket translate(boolean isHtml, String srcLanguage, String targetLanguage,
                                      Map<String, String> textMap, RpcCallback<TranslateResult> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("html", isHtml);
        body.put("source", srcLanguage);
        body.put("target", targetLanguage);
        body.put("texts", textMap);
        return gateway(OpenApiMethods.METHOD_TRANSLATE, body, callback);
    }

    /**
     * Sends the content under the key content through the gateway.
     */
    @Override
    public RpcServiceTicket detectLanguage(String content, RpcCallback<DetectLanguageResult> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("content", content);
        return gateway(OpenApiMethods.METHOD_DETECT_LANGUAGE, body, callback);
    }

    /**
     * An empty map serializes to {}, so this gateway call carries no parameters.
     */
    @Override
    public RpcServiceTicket getSupportLanguages(RpcCallback<SupportLanguageResults> callback) {
        return gateway(OpenApiMethods.METHOD_SUPPORT_LANGUAGES, new HashMap<String, Object>(), callback);
    }

    /**
     * Built by hand rather than through gateway because it needs BooleanGatewayParser; the body is
     * the literal {}.
     */
    @Override
    public RpcServiceTicket exportPersonAccountInfo(RpcCallback<Boolean> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(),
                OpenApiMethods.METHOD_EXPORT_ACCOUNT_INFO, false);
        proxy.setHttpResponseParser(new BooleanGatewayParser());
        return proxy.doGatewayPost(GatewayRequestBuilder.buildGeneralRequest(getAccessTokenAndCheckValid(), "{}"),
                callback);
    }

    /**
     * Calls statusPost with the one-field body {"phone": phone} and NoDataBoolParser, so the
     * callback receives a Boolean.
     */
    @Override
    public RpcServiceTicket obtainSecurityPhoneCode(String phone, RpcCallback<Boolean> callback) {
        return statusPost(OpenApiMethods.METHOD_SECURITY_PHONE_CODE, itemData("phone", phone), NoDataBoolParser.parser,
                callback);
    }

    /**
     * BindSecurityPhoneReqData serializes the phone and the code, and NoDataBoolParser reads the
     * answer.
     */
    @Override
    public RpcServiceTicket bindSecurityPhone(String phone, String code, RpcCallback<Boolean> callback) {
        return statusPost(OpenApiMethods.METHOD_BIND_SECURITY_PHONE, new BindSecurityPhoneReqData(phone, code).toJson(),
                NoDataBoolParser.parser, callback);
    }

    /**
     * Sends an empty body {} and reads the answer with ShouldModifyPasswordParser, which gives the
     * callback an Integer.
     */
    @Override
    public RpcServiceTicket shouldModifyPassword(RpcCallback<Integer> callback) {
        return statusPost(OpenApiMethods.METHOD_SHOULD_MODIFY_PASSWORD, "{}", ShouldModifyPasswordParser.parser, callback);
    }

    /**
     * Works like post but sets a parser chosen by the caller on the per-call proxy. The parser's
     * type parameter must match the callback's.
     */
    private <T> RpcServiceTicket statusPost(OpenApiMethods method, String data, HttpResponseParser<T> parser,
                                            RpcCallback<T> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(), method, true);
        proxy.setHttpResponseParser(parser);
        return proxy.doPost(ServiceRequestsBuilder.buildGeneralDataServiceRequest(getAccessTokenAndCheckValid(), data),
                callback);
    }

    /**
     * The parameter names differ from the JSON keys: start is sent as offset and limit as length,
     * alongside fromTime and toTime.
     */
    @Override
    public RpcServiceTicket obtainPersonAccountLoginHistory(long fromTime, long toTime, int start, int limit,
                                                            RpcCallback<LoginHistoryResult> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("fromTime", fromTime);
        body.put("toTime", toTime);
        body.put("offset", start);
        body.put("length", limit);
        return gateway(OpenApiMethods.METHOD_LOGIN_HISTORY, body, callback);
    }

    /**
     * Builds a one-property JSON object; for example, itemData("itemId", "m1") returns
     * {"itemId":"m1"}.
     */
    private static String itemData(String key, String value) {
        JsonObject data = new JsonObject();
        data.addProperty(key, value);
        return data.toString();
    }

    /**
     * Posts the mail id alone and relies on the default parser to produce the ReportResult.
     */
    @Override
    public RpcServiceTicket reportSpam(String mailServerId, RpcCallback<ReportResult> callback) {
        return post(OpenApiMethods.METHOD_REPORT_SPAM, itemData("itemId", mailServerId), callback);
    }

    @Override
    public RpcServiceTicket getWaterMark(RpcCallback<WaterMarkResult> callback) {
        // The answer is the image itself: WaterMarkResultParser keeps its bytes.
        ServiceClientProxy proxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(),
                OpenApiMethods.METHOD_MAIL_WATERMARK, true);
        proxy.setHttpResponseParser(WaterMarkResultParser.parser);
        return proxy.doPost(ServiceRequestsBuilder.buildGeneralDataServiceRequest(getAccessTokenAndCheckValid(), "{}"),
                callback);
    }

    /**
     * The accountName argument is sent as email and is separate from the service's own account.
     * reason is added only when it is non-null.
     */
    @Override
    public RpcServiceTicket revokeMail(String serverId, String accountName, String reason,
                                       RpcCallback<RevokeResult> callback) {
        JsonObject data = new JsonObject();
        data.addProperty("itemId", serverId);
        data.addProperty("email", accountName);
        if (reason != null) {
            data.addProperty("reason", reason);
        }
        return post(OpenApiMethods.METHOD_MAIL_REVOKE, data.toString(), callback);
    }

    /**
     * Posts a one-field body holding the mail id.
     */
    @Override
    public RpcServiceTicket queryRevokeMailStatus(String mailServerId, RpcCallback<RevokeMailQueryResult> callback) {
        return post(OpenApiMethods.METHOD_MAIL_REVOKE_STATUS, itemData("itemId", mailServerId), callback);
    }

    @Override
    public RpcServiceTicket queryAllRevokeMailStatus(RpcCallback<List<RevokeMailQueryResult>> callback) {
        // the answer's data is a list, which the default parser takes for an error
        ServiceClientProxy proxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(),
                OpenApiMethods.METHOD_MAIL_REVOKE_STATUS_ALL, true);
        // The anonymous parser reads the data element with a TypeToken, because a plain class
        // literal cannot carry the element type of List<RevokeMailQueryResult>.
        proxy.setHttpResponseParser(new TextHttpResponseParser<List<RevokeMailQueryResult>>() {
            @Override
            protected List<RevokeMailQueryResult> onHandleResponseData(JsonElement data) {
                return GsonTools.getGsonInstance().fromJson(data,
                        new TypeToken<List<RevokeMailQueryResult>>() { }.getType());
            }
        });
        return proxy.doPost(ServiceRequestsBuilder.buildGeneralDataServiceRequest(getAccessTokenAndCheckValid(), "{}"),
                callback);
    }

    /**
     * Posts a one-field body holding the server id.
     */
    @Override
    public RpcServiceTicket setAsTodo(String serverId, RpcCallback<SetAsTodoResult> callback) {
        return post(OpenApiMethods.METHOD_MAIL_SET_TODO, itemData("itemId", serverId), callback);
    }

    /**
     * The address list becomes a JSON array under emails.
     */
    @Override
    public RpcServiceTicket getMailInfoByMail(List<String> mails, RpcCallback<MailAddrInfoResult> callback) {
        JsonObject data = new JsonObject();
        data.add("emails", GsonTools.getGsonInstance().toJsonTree(mails));
        return post(OpenApiMethods.METHOD_MAIL_ADDR_INFO, data.toString(), callback);
    }

    /**
     * Builds the body shared by the two token-read calls, where key selects folderId or tagId.
     * lastToken is left out when null, so tokenRead("folderId", "f1", true, 100, null) gives
     * {"folderId":"f1","read":true,"count":100}.
     */
    private static String tokenRead(String key, String id, boolean read, int count, String lastToken) {
        JsonObject data = new JsonObject();
        data.addProperty(key, id);
        data.addProperty("read", read);
        data.addProperty("count", count);
        if (lastToken != null) {
            data.addProperty("lastToken", lastToken);
        }
        return data.toString();
    }

    /**
     * Builds the body with tokenRead keyed by folderId.
     */
    @Override
    public RpcServiceTicket tokenMailReadStatus(String folderServerId, boolean read, int count, String lastToken,
                                                RpcCallback<TokenAllReadResult> callback) {
        return post(OpenApiMethods.METHOD_MAIL_TOKEN_READ, tokenRead("folderId", folderServerId, read, count, lastToken),
                callback);
    }

    /**
     * Builds the body with tokenRead keyed by tagId and sends it to the tag method.
     */
    @Override
    public RpcServiceTicket tokenTagMailReadStatus(String tagId, boolean read, int count, String lastToken,
                                                   RpcCallback<TokenAllReadResult> callback) {
        return post(OpenApiMethods.METHOD_TAG_TOKEN_READ, tokenRead("tagId", tagId, read, count, lastToken), callback);
    }

    /**
     * Unlike the other overloads, the search kind comes from type. tag is always put into extend,
     * even when null, and each time bound is added only when positive: startTime 0 with endTime
     * 5000 adds only endTime.
     */
    @Override
    public RpcServiceTicket searchMail(String keyword, int searchType, int length, int offset, String tag, int type,
                                       long startTime, long endTime, RpcCallback<SearchMailResult> serviceCallback) {
        SearchRequestData data = new SearchRequestData(type);
        data.setLength(length);
        data.setOffset(offset);
        data.setKeyword(keyword);
        HashMap<String, Object> extend = new HashMap<String, Object>(4);
        extend.put("mailFilterType", searchType);
        extend.put("tag", tag);
        if (startTime > 0) {
            extend.put("startTime", startTime);
        }
        if (endTime > 0) {
            extend.put("endTime", endTime);
        }
        data.setExtend(extend);
        return search(data, serviceCallback);
    }

    /**
     * The search kind is fixed at 1. extend holds the filter's serialized fields as JsonElement
     * values, and it stays empty when filter is null.
     */
    @Override
    public RpcServiceTicket searchMail(String keyword, SearchMailFilter filter, int length, int offset,
                                       RpcCallback<SearchMailResult> serviceCallback) {
        SearchRequestData data = new SearchRequestData(1);
        data.setLength(length);
        data.setOffset(offset);
        data.setKeyword(keyword);
        HashMap<String, Object> extend = new HashMap<String, Object>();
        if (filter != null) {
            // the filter's fields go into extend as they are named; unset (null) ones are left out
            JsonObject fields = GsonTools.getGsonInstance().toJsonTree(filter).getAsJsonObject();
            for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
                extend.put(field.getKey(), field.getValue());
            }
        }
        data.setExtend(extend);
        return search(data, serviceCallback);
    }

    /**
     * Shared GET for the two newer searchMail overloads; the older overload builds the same
     * request inline.
     */
    private RpcServiceTicket search(SearchRequestData data, RpcCallback<SearchMailResult> serviceCallback) {
        ServiceClientProxy serviceClientProxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(),
                OpenApiMethods.METHOD_SEARCH, true);
        return serviceClientProxy.doGet(
                ServiceRequestsBuilder.buildGeneralDataServiceRequest(getAccessTokenAndCheckValid(), data.toJson()),
                serviceCallback);
    }

    /**
     * Delegates with needTag false and no password.
     */
    @Override
    public RpcServiceTicket fetchMailDetail(String mailServerId, boolean isOnlyBody, String from,
                                            String internetMessageId, RpcCallback<Mail> serviceCallback) {
        return fetchMailDetail(mailServerId, isOnlyBody, from, internetMessageId, false, null, serviceCallback);
    }

    /**
     * The fullest fetch form: the message id, tag flag and password are set on the request data
     * before serialization, then sent by GET like the other fetchMailDetail forms.
     */
    @Override
    public RpcServiceTicket fetchMailDetail(String mailServerId, boolean isOnlyBody, String from,
                                            String internetMessageId, boolean needTag, String password,
                                            RpcCallback<Mail> serviceCallback) {
        MailDetailRequestData data = new MailDetailRequestData(mailServerId, isOnlyBody);
        data.setFrom(from);
        data.setMessageId(internetMessageId);
        data.setNeedTag(needTag);
        data.setPassword(password);
        ServiceClientProxy serviceClientProxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(),
                OpenApiMethods.METHOD_FETCH_EMAIL, true);
        return serviceClientProxy.doGet(
                ServiceRequestsBuilder.buildGeneralDataServiceRequest(getAccessTokenAndCheckValid(), data.toJson()),
                serviceCallback);
    }

    /**
     * Posts the mail id and the action string as given.
     */
    @Override
    public RpcServiceTicket approveMailAction(String mailId, String action, RpcCallback<ApproveActionResult> callback) {
        JsonObject data = new JsonObject();
        data.addProperty("itemId", mailId);
        data.addProperty("action", action);
        return post(OpenApiMethods.METHOD_MAIL_APPROVE, data.toString(), callback);
    }

    /**
     * Posts the mail id and the sender address.
     */
    @Override
    public RpcServiceTicket checkSecondSpam(String mailServerId, String mailFrom,
                                            RpcCallback<SpamRecallResult> callback) {
        JsonObject data = new JsonObject();
        data.addProperty("itemId", mailServerId);
        data.addProperty("from", mailFrom);
        return post(OpenApiMethods.METHOD_MAIL_SPAM_CHECK, data.toString(), callback);
    }

    /**
     * The email list becomes a JSON array in the gateway body.
     */
    @Override
    public RpcServiceTicket containsExternOrGroupMail(List<String> emails, RpcCallback<EmailInfos> callback) {
        Map<String, Object> body = new HashMap<>();
        body.put("emails", emails);
        return gateway(OpenApiMethods.METHOD_EMAIL_INFOS, body, callback);
    }

    /**
     * The mail id goes to copyOnFormatMethod on the method constant rather than into the body,
     * which is the empty object {}.
     */
    @Override
    public RpcServiceTicket createReplyMail(String mailId, RpcCallback<ReplyMailResult> callback) {
        return gateway(OpenApiMethods.METHOD_MAIL_CREATE_REPLY.copyOnFormatMethod(mailId), new HashMap<String, Object>(),
                callback);
    }

    /**
     * Same as createReplyMail, using the reply-all method constant.
     */
    @Override
    public RpcServiceTicket createReplyAllMail(String mailId, RpcCallback<ReplyMailResult> callback) {
        return gateway(OpenApiMethods.METHOD_MAIL_CREATE_REPLY_ALL.copyOnFormatMethod(mailId),
                new HashMap<String, Object>(), callback);
    }

    /**
     * When folders is null the body is {} with no folderIds; an empty list sends folderIds as [].
     */
    @Override
    public RpcServiceTicket getFoldersPushSetting(List<Folder> folders,
                                                  RpcCallback<GetFolderPushSettingsResult> callback) {
        JsonObject data = new JsonObject();
        if (folders != null) {
            List<String> folderIds = new ArrayList<String>(folders.size());
            for (Folder folder : folders) {
                folderIds.add(folder.getFolderId());
            }
            data.add("folderIds", GsonTools.getGsonInstance().toJsonTree(folderIds));
        }
        return post(OpenApiMethods.METHOD_FOLDER_PUSH_SETTING_GET, data.toString(), callback);
    }

    /**
     * SetPushFoldersRequestData serializes the settings and the account switch together.
     */
    @Override
    public RpcServiceTicket setFoldersPushSetting(List<SetPushFoldersRequestData.FolderPushSetting> settings,
                                                  boolean accountSwitch,
                                                  RpcCallback<SetFolderPushSettingsResult> callback) {
        return post(OpenApiMethods.METHOD_FOLDER_PUSH_SETTING_SET,
                new SetPushFoldersRequestData(settings, accountSwitch).toJson(), callback);
    }

    /**
     * Posts {} and reads the answer with CareOrderParser instead of the default parser.
     */
    @Override
    public RpcServiceTicket getCareOrderResult(RpcCallback<CareOrderResult> callback) {
        ServiceClientProxy proxy = new ServiceClientProxy(getAccountName(), isAsynchronousService(),
                OpenApiMethods.METHOD_MAIL_CARE_ORDER, true);
        proxy.setHttpResponseParser(CareOrderParser.parser);
        return proxy.doPost(ServiceRequestsBuilder.buildGeneralDataServiceRequest(getAccessTokenAndCheckValid(), "{}"),
                callback);
    }
}
