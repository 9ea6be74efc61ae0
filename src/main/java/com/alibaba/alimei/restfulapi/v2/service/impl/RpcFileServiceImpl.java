/*
 * Syncs and updates files over the V2 protocol for one account. Each method wraps its single
 * request in a one-element list and passes it to the V2 sync service that AlimeiResfulApi returns
 * for this service's account name and async flag, together with the parser for its result type.
 * The ticket from that service is returned unchanged.
 */
package com.alibaba.alimei.restfulapi.v2.service.impl;

import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.auth.AuthProvider;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcServiceTicket;
import com.alibaba.alimei.restfulapi.service.impl.BaseService;
import com.alibaba.alimei.restfulapi.v2.parser.FileUpdateResponseParser;
import com.alibaba.alimei.restfulapi.v2.parser.SyncFileResponseParser;
import com.alibaba.alimei.restfulapi.v2.request.V2SyncReqeustData;
import com.alibaba.alimei.restfulapi.v2.request.V2UpdateRequestData;
import com.alibaba.alimei.restfulapi.v2.response.FileUpdateResult;
import com.alibaba.alimei.restfulapi.v2.response.SyncFileResult;
import com.alibaba.alimei.restfulapi.v2.service.RpcFileService;

import java.util.ArrayList;
import java.util.List;

public class RpcFileServiceImpl extends BaseService implements RpcFileService {

    public RpcFileServiceImpl(AuthProvider authProvider, boolean isAsync, String accountName) {
        super(authProvider, isAsync, accountName);
    }

    @Override
    public RpcServiceTicket syncFiles(V2SyncReqeustData v2SyncReqeustData, RpcCallback<SyncFileResult> RpcCallback) {

        List<V2SyncReqeustData> dataList = new ArrayList<V2SyncReqeustData>(1);
        dataList.add(v2SyncReqeustData);

        // SyncFileResponseParser is what makes the callback receive a SyncFileResult.
        return AlimeiResfulApi
            .getV2SyncService(getAccountName(), isAsynchronousService())
            .syncItems(dataList, SyncFileResponseParser.parser, RpcCallback);
    }

    @Override
    public RpcServiceTicket updateFile(V2UpdateRequestData v2UpdateRequestData, RpcCallback<FileUpdateResult> RpcCallback) {

        List<V2UpdateRequestData> dataList = new ArrayList<V2UpdateRequestData>(1);
        dataList.add(v2UpdateRequestData);

        // syncUpdateItems does not tie its wildcard parser and callback types together, so
        // FileUpdateResponseParser here is what makes the callback receive a FileUpdateResult.
        return AlimeiResfulApi
            .getV2SyncService(getAccountName(), isAsynchronousService())
            .syncUpdateItems(dataList, FileUpdateResponseParser.parser, RpcCallback);
    }

}
