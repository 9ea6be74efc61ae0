package note;

import com.alibaba.alimei.big.model.FileModel;

import java.util.List;

/**
 * Told when FileTransfer has stored the files of a note for upload (null when they could not
 * be stored).
 */
public class FileCallback {

    public void onSaved(List<FileModel> results) {
    }
}
