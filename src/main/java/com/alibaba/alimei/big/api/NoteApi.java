package com.alibaba.alimei.big.api;

import com.alibaba.alimei.big.model.NoteModel;
import com.alibaba.alimei.framework.ResultCallback;

import java.util.List;

/**
 * LOAD_MORE_SUCCESS (1) and LOAD_HAS_MORE (2) must stay distinct, since 2 alone says more data
 * remains to be loaded. Each save has two forms. The ones built from fields (title, content,
 * isTop) return the created NoteModel. The ones taking a NoteModel return a Long. The one-argument
 * syncNoteList covers user notes, and the two-argument form covers one project's notes.
 */
public interface NoteApi {

    /**
     * note模块成功
     */
    int LOAD_MORE_SUCCESS = 1;

    /**
     * note模块成功，有更多数据需要加载
     */
    int LOAD_HAS_MORE = 2;

    /**
     * Takes no account and no callback, so the caller gets no result or completion signal from
     * this call.
     */
    void uploadDirtyNotes();

    /**
     * 保存新的笔记
     *
     * @param accountName user mail "email address"
     * @param folderId folder id
     * @param title title
     * @param iCallback call back
     */
    void saveUserNote(String accountName,String folderId,String title, boolean isTop,ResultCallback<NoteModel> iCallback);

    /**
     * 保存笔记
     *
     * @param accountName accountName
     * @param note note
     * @param callback call back
     */
    void saveUserNote(String accountName,NoteModel note,ResultCallback<Long> callback);
    /**
     * save note in project
     *
     * @param accountName accountName
     * @param spaceId spaceId
     * @param folderId folderId
     * @param title title
     * @param content content
     * @param iCallback iCallback
     */
    void saveProjectNote(String accountName,String spaceId, String folderId,String title, String content, boolean isTop, ResultCallback<NoteModel> iCallback);

    /**
     * save note in project
     *
     * @param accountName accountName
     * @param spaceId spaceId
     * @param note note
     * @param iCallback iCallback
     */
    void saveProjectNote(String accountName,String spaceId, NoteModel note, ResultCallback<Long> iCallback);

    /**
     * save note
     *
     * @param accountName accountName
     * @param spaceId spaceId
     * @param note note
     * @param iCallback iCallback
     */
    void saveNote(String accountName,String spaceId, NoteModel note, ResultCallback<Long> iCallback);

    /**
     * 查询项目笔记
     *
     * @param accountName accountName
     * @param spaceId spaceId
     * @param iCallback select
     */
    void queryAllProjectNotes(String accountName,String spaceId, ResultCallback<List<NoteModel>> iCallback);

    /**
     * 根据id查询笔记
     *
     * @param id note id
     * @param iCallback iCallback
     */
    void queryNoteById(long id, ResultCallback<NoteModel> iCallback);

    /**
     * 查询用户笔记
     *
     * @param accountName accountName
     * @param iCallback iCallback
     */
    void queryAllUserNotes(String accountName, ResultCallback<List<NoteModel>> iCallback);

    /**
     * 查询脏笔记
     *
     * @param iCallback iCallback
     */
    void queryDirtyNotes(ResultCallback<List<NoteModel>> iCallback);

    /**
     * edit or update user note
     *
     * @param note note
     * @param iCallback ResultCallback id
     */
    void updateNoteById(NoteModel note,ResultCallback<Long> iCallback);

    /**
     * 同步user note list
     *
     * @param accountName account
     */
    void syncNoteList(String accountName);

    /**
     * 同步project note list
     *
     * @param accountName accountName
     * @param projectId projectId
     */
    void syncNoteList(String accountName,String projectId);

    /**
     * 同步note detail
     *
     * @param noteId noteId
     * @param iCallback iCallback
     */
    void syncNoteDetail(String accountName, String noteId, ResultCallback<NoteModel> iCallback);

    /**
     * 加载更多资源
     *
     * @param accountName accountName
     * @param spaceId spaceId
     * @param folderId folderId
     * @param iCallback iCallback
     */
    void loadMoreNotes(String accountName,String spaceId, String folderId, ResultCallback<Integer> iCallback);

    /**
     * 移动note到其他文件夹
     *
     * @param accountName accountName
     * @param spaceId spaceId
     * @param folderId folderId
     * @param iCallback iCallback
     */
    void moveNotesFolder(String accountName,String spaceId, String folderId, ResultCallback<Integer> iCallback);

    /**
     * 删除笔记
     *
     * @param noteId noteId
     * @param iCallback iCallback
     */
    void deleteNoteById(long noteId, ResultCallback<Integer> iCallback);

}
