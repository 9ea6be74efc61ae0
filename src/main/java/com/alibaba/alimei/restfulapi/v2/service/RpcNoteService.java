/*
 * Declares the asynchronous note calls, each returning an RpcServiceTicket and passing its typed
 * result to the callback. Sync and load-more calls answer with SyncNoteResult, and add, update,
 * move and delete calls answer with NoteUpdateResults.
 */
package com.alibaba.alimei.restfulapi.v2.service;

import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcServiceTicket;
import com.alibaba.alimei.restfulapi.v2.data.Note;
import com.alibaba.alimei.restfulapi.v2.response.NoteUpdateResults;
import com.alibaba.alimei.restfulapi.v2.response.SyncNoteResult;
import java.util.List;

/**
 * The calls of the NoteService REST service, as its implementation and callers use them.
 */
public interface RpcNoteService {

    RpcServiceTicket syncNotes(String syncKey, String spaceId, String scopeId, int windowsize, RpcCallback<SyncNoteResult> RpcCallback);

    /**
     * Takes the same parameters and answers with the same result type as syncNotes.
     */
    RpcServiceTicket syncNotesDetail(String syncKey, String spaceId, String scopeId, int windowsize, RpcCallback<SyncNoteResult> RpcCallback);

    RpcServiceTicket addorUpdateNote(String spaceId, Note note, RpcCallback<NoteUpdateResults> RpcCallback);

    /**
     * The list form of addorUpdateNote; both answer with NoteUpdateResults.
     */
    RpcServiceTicket addorUpdateNotes(String spaceId, List<Note> notes, RpcCallback<NoteUpdateResults> RpcCallback);

    /**
     * Notes are named here, and in deleteNotes, by linkIds rather than by Note objects.
     */
    RpcServiceTicket moveNotesFolder(String spaceId, List<String> linkIds, String folderId, RpcCallback<NoteUpdateResults> RpcCallback);

    RpcServiceTicket deleteNotes(String spaceId, List<String> linkIds, RpcCallback<NoteUpdateResults> RpcCallback);

    /**
     * Takes a loadMore key where the sync calls take a syncKey.
     */
    RpcServiceTicket loadMoreNotes(String spaceId, String scopeId, String loadMore, int windowSize, RpcCallback<SyncNoteResult> RpcCallback);
}
