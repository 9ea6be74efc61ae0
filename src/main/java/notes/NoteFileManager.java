package notes;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.alimei.big.AlimeiBig;
import com.alibaba.alimei.big.model.FileModel;

import com.alibaba.mail.base.BaseComponent;

/**
 * Files of notes waiting for their upload: which local file stands for which file row (kept in
 * preferences), and the upload's temp location written back to the file row of the default account.
 */
public final class NoteFileManager {

    private static final String PREFS = "note_pending_files";
    private static final NoteFileManager INSTANCE = new NoteFileManager();

    public static NoteFileManager getInstance() {
        return INSTANCE;
    }

    private NoteFileManager() {
    }

    /** Remembers that the file at localUrl is the file row with this id until its upload ends. */
    public void savePendingFile(String localUrl, long fileId) {
        prefs().edit().putLong(localUrl, fileId).apply();
    }

    /**
     * Saves the uploaded file's temp location on its row and adds the file to its space on the
     * server; the local file is no longer pending.
     */
    public void updateFile(FileModel file) {
        AlimeiBig.getFileApi(null).saveFileTempLocation(file.getId(), file.tempUrl, file.contentId, null);
        AlimeiBig.getFileApi(null).updateFileToServer(file);
        prefs().edit().remove(file.localUrl).apply();
    }

    private SharedPreferences prefs() {
        return BaseComponent.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
