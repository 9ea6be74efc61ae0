/*
 * Builds V2 sync and update requests for notes and sends each as a one-element batch through the
 * V2 sync service that AlimeiResfulApi returns for this account name and async flag. Reads go
 * through syncItems with SyncNoteResponseParser and yield a SyncNoteResult. Writes go through
 * syncUpdateItems with UpdateNoteResponseParser and yield NoteUpdateResults. The read methods
 * differ only in dataScope and in whether a syncKey or a loadMoreId is set. The write methods
 * differ only in the items they place under the given spaceId.
 */
package com.alibaba.alimei.restfulapi.v2.service.impl;

import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.auth.AuthProvider;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcServiceTicket;
import com.alibaba.alimei.restfulapi.service.impl.BaseService;
import com.alibaba.alimei.restfulapi.v2.data.Note;
import com.alibaba.alimei.restfulapi.v2.parser.SyncNoteResponseParser;
import com.alibaba.alimei.restfulapi.v2.parser.UpdateNoteResponseParser;
import com.alibaba.alimei.restfulapi.v2.request.NoteIdsItem;
import com.alibaba.alimei.restfulapi.v2.request.V2SyncReqeustData;
import com.alibaba.alimei.restfulapi.v2.request.V2UpdateRequestData;
import com.alibaba.alimei.restfulapi.v2.response.NoteUpdateResults;
import com.alibaba.alimei.restfulapi.v2.response.SyncNoteResult;
import com.alibaba.alimei.restfulapi.v2.service.RpcNoteService;

import java.util.ArrayList;
import java.util.List;

public class RpcNoteServiceImpl extends BaseService implements RpcNoteService {

    public RpcNoteServiceImpl(AuthProvider authProvider, boolean isAsync, String accountName) {
        super(authProvider, isAsync, accountName);
    }

    @Override
    public RpcServiceTicket syncNotes(String syncKey, String spaceId, String scopeId, int windowsize,
        RpcCallback<SyncNoteResult> RpcCallback) {
        V2SyncReqeustData v2SyncReqeustData = new V2SyncReqeustData();
        // Uses the same dataScope as loadMoreNotes; syncNotesDetail differs from this method only
        // by using 31.
        v2SyncReqeustData.dataScope = 21;
        v2SyncReqeustData.scopeId = scopeId;
        v2SyncReqeustData.spaceId = spaceId;
        v2SyncReqeustData.syncKey = syncKey;
        v2SyncReqeustData.windowSize = windowsize;
        // An explicit null loadMoreId, with syncKey set, is what separates this request from the
        // one loadMoreNotes builds.
        v2SyncReqeustData.loadMoreId = null;
        List<V2SyncReqeustData> dataList = new ArrayList<V2SyncReqeustData>(1);
        dataList.add(v2SyncReqeustData);

        return AlimeiResfulApi
            .getV2SyncService(getAccountName(), isAsynchronousService())
            .syncItems(dataList, SyncNoteResponseParser.parser, RpcCallback);
    }

    @Override
    public RpcServiceTicket syncNotesDetail(String syncKey, String spaceId, String scopeId, int windowsize,
        RpcCallback<SyncNoteResult> RpcCallback) {
        V2SyncReqeustData v2SyncReqeustData = new V2SyncReqeustData();
        // This is the only field that differs from syncNotes: dataScope 31 instead of 21, while
        // the same parser reads the answer.
        v2SyncReqeustData.dataScope = 31;
        v2SyncReqeustData.scopeId = scopeId;
        v2SyncReqeustData.spaceId = spaceId;
        v2SyncReqeustData.syncKey = syncKey;
        v2SyncReqeustData.windowSize = windowsize;
        v2SyncReqeustData.loadMoreId = null;
        List<V2SyncReqeustData> dataList = new ArrayList<V2SyncReqeustData>(1);
        dataList.add(v2SyncReqeustData);

        return AlimeiResfulApi
            .getV2SyncService(getAccountName(), isAsynchronousService())
            .syncItems(dataList, SyncNoteResponseParser.parser, RpcCallback);
    }

    @Override
    public RpcServiceTicket addorUpdateNote(String spaceId, Note note, RpcCallback<NoteUpdateResults> RpcCallback) {
        // A single note is wrapped in a one-item list so it travels in the same shape as the batch
        // that addorUpdateNotes sends.
        V2UpdateRequestData v2UpdateRequestData = new V2UpdateRequestData();
        v2UpdateRequestData.setSpaceId(spaceId);
        List<Note> noteListnew = new ArrayList<Note>(1);
        noteListnew.add(note);
        v2UpdateRequestData.setItems(noteListnew);
        List<V2UpdateRequestData> dataList = new ArrayList<V2UpdateRequestData>(1);
        dataList.add(v2UpdateRequestData);
        return AlimeiResfulApi
            .getV2SyncService(getAccountName(), isAsynchronousService())
            .syncUpdateItems(dataList, UpdateNoteResponseParser.parser, RpcCallback);
    }

    @Override
    public RpcServiceTicket addorUpdateNotes(String spaceId, List<Note> notes,
        RpcCallback<NoteUpdateResults> RpcCallback) {
        V2UpdateRequestData v2UpdateRequestData = new V2UpdateRequestData();
        v2UpdateRequestData.setSpaceId(spaceId);
        // The caller's list is passed to setItems as given, so all of its notes go in one request
        // under one spaceId.
        v2UpdateRequestData.setItems(notes);
        List<V2UpdateRequestData> dataList = new ArrayList<V2UpdateRequestData>(1);
        dataList.add(v2UpdateRequestData);
        return AlimeiResfulApi
            .getV2SyncService(getAccountName(), isAsynchronousService())
            .syncUpdateItems(dataList, UpdateNoteResponseParser.parser, RpcCallback);
    }

    @Override
    public RpcServiceTicket moveNotesFolder(String spaceId, List<String> linkIds, String folderId,
        RpcCallback<NoteUpdateResults> RpcCallback) {
        // The move is expressed as one NoteIdsItem with action 9 that carries the whole linkIds
        // list and the target folderId, rather than as one item per note.
        NoteIdsItem noteIdsItem = new NoteIdsItem();
        noteIdsItem.setAction(9);
        noteIdsItem.setFolderId(folderId);
        noteIdsItem.linkIds = linkIds;

        List<NoteIdsItem> itemList = new ArrayList<NoteIdsItem>(1);
        itemList.add(noteIdsItem);
        V2UpdateRequestData v2UpdateRequestData = new V2UpdateRequestData();
        v2UpdateRequestData.setSpaceId(spaceId);
        v2UpdateRequestData.setItems(itemList);

        List<V2UpdateRequestData> dataList = new ArrayList<V2UpdateRequestData>(1);
        dataList.add(v2UpdateRequestData);
        return AlimeiResfulApi
            .getV2SyncService(getAccountName(), isAsynchronousService())
            .syncUpdateItems(dataList, UpdateNoteResponseParser.parser, RpcCallback);
    }

    @Override
    public RpcServiceTicket deleteNotes(String spaceId, List<String> linkIds, RpcCallback<NoteUpdateResults> RpcCallback) {
        NoteIdsItem noteIdsItem = new NoteIdsItem();
        // Uses the same item shape as moveNotesFolder, but with action 8 and a null folderId, so
        // one item covers the whole linkIds list.
        noteIdsItem.setAction(8);
        noteIdsItem.setFolderId(null);
        noteIdsItem.linkIds = linkIds;

        List<NoteIdsItem> itemList = new ArrayList<NoteIdsItem>(1);
        itemList.add(noteIdsItem);
        V2UpdateRequestData v2UpdateRequestData = new V2UpdateRequestData();
        v2UpdateRequestData.setSpaceId(spaceId);
        v2UpdateRequestData.setItems(itemList);
        List<V2UpdateRequestData> dataList = new ArrayList<V2UpdateRequestData>(1);
        dataList.add(v2UpdateRequestData);
        return AlimeiResfulApi
            .getV2SyncService(getAccountName(), isAsynchronousService())
            .syncUpdateItems(dataList, UpdateNoteResponseParser.parser, RpcCallback);
    }

    @Override
    public RpcServiceTicket loadMoreNotes(String spaceId, String scopeId, String loadMore, int windowSize,
        RpcCallback<SyncNoteResult> RpcCallback) {
        V2SyncReqeustData v2SyncReqeustData = new V2SyncReqeustData();
        // Continues a listing from loadMore with the same dataScope that syncNotes uses; syncKey
        // is not set here, so it keeps whatever value a new V2SyncReqeustData starts with.
        v2SyncReqeustData.dataScope = 21;
        v2SyncReqeustData.loadMoreId = loadMore;
        v2SyncReqeustData.spaceId = spaceId;
        v2SyncReqeustData.scopeId = scopeId;
        v2SyncReqeustData.windowSize = windowSize;
        List<V2SyncReqeustData> dataList = new ArrayList<V2SyncReqeustData>(1);
        dataList.add(v2SyncReqeustData);
        return AlimeiResfulApi
            .getV2SyncService(getAccountName(), isAsynchronousService())
            .syncItems(dataList, SyncNoteResponseParser.parser, RpcCallback);
    }

}
