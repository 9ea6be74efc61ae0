/*
 * Starts or resumes the download of one space row by asking the server for one byte range at a
 * time and appending each answer to the local file. The row in the datasource is the shared state.
 * Its status marks the download as downloading, paused, failed or finished. Its range position is
 * saved after every block, so the next run starts from there. The callbacks write the fields
 * content and failure, and execute reads them right after each service call.
 */
package com.alibaba.alimei.space.task;

import android.net.Uri;

import com.alibaba.alimei.framework.model.UserAccountModel;
import com.alibaba.alimei.framework.task.AbsTask;
import com.alibaba.alimei.restfulapi.AlimeiResfulApi;
import com.alibaba.alimei.restfulapi.exception.NetworkException;
import com.alibaba.alimei.restfulapi.exception.ServiceException;
import com.alibaba.alimei.restfulapi.response.data.FileDownloadResult;
import com.alibaba.alimei.restfulapi.service.RpcCallback;
import com.alibaba.alimei.restfulapi.service.RpcSpaceService;
import com.alibaba.alimei.space.AliSpaceSDK;
import com.alibaba.alimei.space.SpaceEventMessageType;
import com.alibaba.alimei.space.datasource.SpaceDatasource;
import com.alibaba.alimei.space.datasource.SpaceDatasourceCenter;
import com.alibaba.alimei.space.db.table.Space;
import com.alibaba.alimei.space.model.FileModel;
import com.alibaba.alimei.space.utils.InnerUtils;
import com.alibaba.alimei.space.utils.SpaceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.event.EventMessage;

/**
 * Downloads one space file (DownloadFileCommand) into the account's download folder, block by
 * block from the stored range position, so a stopped download resumes. "downloadProgress" events
 * carry the percentage (param1) of the row (param2); the last one has status OK and the local path
 * as data, or status ERROR.
 */
public class DownloadFileTask extends AbsTask {

    private final String accountName;

    /**
     * Space target as stored in the rows; SpaceUtils.getHttpRequestTarget turns it into the
     * request's space id.
     */
    private final String target;

    /**
     * Server item id of the file, used both to find the row and in each download request.
     */
    private final String itemId;

    /**
     * Stream of the current block, set by the callback; execute resets it to null before each
     * request so a stream from the previous block is never appended again.
     */
    private InputStream content;

    /**
     * Last service or network error; it is not cleared between blocks, and it is null in the
     * failure event when a request gave no content without raising an error.
     */
    private Exception failure;

    public DownloadFileTask(String accountName, String target, String itemId) {
        this.accountName = accountName;
        this.target = target;
        this.itemId = itemId;
    }

    @Override
    protected boolean execute() throws IOException {
        // An unknown account ends the task quietly: no row is touched and no event is posted.
        UserAccountModel account = AliSpaceSDK.getAccountApi().queryAccountByNameSync(accountName);
        if (account == null) {
            return true;
        }
        long accountId = account.getId();
        SpaceDatasource datasource = SpaceDatasourceCenter.getSpaceDatasource();
        Space space = datasource.querySpaceByItemId(accountId, target, itemId);
        // A directory has no content to fetch, so it ends the task the same quiet way.
        if (space == null || space.isDir()) {
            return true;
        }
        File dest = InnerUtils.generateDownloadFile(
                SpaceUtils.getDownloadDir(AliSpaceSDK.getAppContext(), accountId), space);
        long size = space.mSize;
        // The resume point is the smaller of the saved range position and the bytes on disk.
        // Example: range position 4096 with a 3000-byte file resumes at 3000; a 5000-byte file
        // with range position 4096 resumes at 4096, and append cuts the extra 904 bytes.
        long offset = dest.exists() ? Math.min(dest.length(), space.mRangePos) : 0;
        datasource.updateStatus(accountId, target, space.mId, FileModel.STATUS_DOWNLOADING);
        RpcSpaceService service = AlimeiResfulApi.getSpaceService(accountName, false);
        String spaceId = SpaceUtils.getHttpRequestTarget(target);
        long blockSize = SpaceUtils.getBlockSize(size);

        while (offset < size) {
            // Cancellation is checked once per block; the saved range position is kept, so a
            // paused download later resumes after the last finished block.
            if (isCancel()) {
                datasource.updateStatus(accountId, target, space.mId, FileModel.STATUS_PAUSE_DOWNLOADING);
                return true;
            }
            // The last block takes only what remains: size 2500 with block size 1024 gives blocks
            // of 1024, 1024 and 452.
            long length = Math.min(blockSize, size - offset);
            content = null;
            // The Range end is inclusive, hence the minus one: offset 1024 with length 1024 asks
            // for bytes=1024-2047. The result is read right after this call, so the callback must
            // have run before downloadFile returns.
            service.downloadFile(spaceId, itemId, "bytes=" + offset + "-" + (offset + length - 1), offset, length,
                    new RpcCallback<FileDownloadResult>() {
                        @Override
                        public void onSuccess(FileDownloadResult result) {
                            content = result == null ? null : result.getContent();
                        }

                        @Override
                        public void onPostExecute(FileDownloadResult result) {
                        }

                        @Override
                        public void onServiceException(ServiceException e) {
                            failure = e;
                        }

                        @Override
                        public void onNetworkException(NetworkException e) {
                            failure = e;
                        }
                    });
            // No stream means an error or an empty answer; the row is marked failed, and the saved
            // range position stays for a later try.
            if (content == null) {
                return fail(datasource, accountId, space);
            }
            long written = append(dest, offset, content);
            // A block that yields no bytes would never advance offset, so it counts as a failure
            // instead of looping forever.
            if (written <= 0) {
                return fail(datasource, accountId, space);
            }
            // Offset moves by the bytes actually written, not the length asked for, and it is
            // saved before the progress event is posted.
            offset += written;
            datasource.updateRangePos(accountId, target, space.mId, offset, false);
            EventMessage progress = new EventMessage(SpaceEventMessageType.DownloadFileProgress, accountName, 0);
            // The product is computed in long before the cast: offset 512 of size 2048 gives 25.
            progress.param1 = (int) (offset * 100 / size);
            progress.param2 = space.mId;
            AliSpaceSDK.getEventCenter().postEvent(progress);
        }

        // A zero-size file skips the loop and gets nothing written, so an empty file is created
        // for the content uri to point at.
        if (!dest.exists()) {
            dest.createNewFile();
        }
        datasource.updateContentUriById(accountId, target, space.mId, Uri.fromFile(dest).toString());
        datasource.updateStatus(accountId, target, space.mId, FileModel.STATUS_DOWNLOAD_FINISH);
        EventMessage done = new EventMessage(SpaceEventMessageType.DownloadFileProgress, accountName, EventMessage.OK);
        done.param2 = space.mId;
        done.data = dest.getAbsolutePath();
        AliSpaceSDK.getEventCenter().postEvent(done);
        return true;
    }

    /** Writes the block at offset (the file is cut there first) and returns the bytes written. */
    private static long append(File dest, long offset, InputStream in) throws IOException {
        // Bytes past offset belong to a block whose position was never saved; cutting the file
        // there keeps the appended data in the right place.
        if (dest.exists() && dest.length() > offset) {
            java.io.RandomAccessFile cut = new java.io.RandomAccessFile(dest, "rw");
            try {
                cut.setLength(offset);
            } finally {
                cut.close();
            }
        }
        long written = 0;
        // Append mode writes at the current end, which equals offset once the cut has run; the
        // file is created if it is missing.
        OutputStream out = new FileOutputStream(dest, true);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                written += read;
            }
        } finally {
            out.close();
            // The block stream passed in is closed here as well.
            in.close();
        }
        // An empty stream returns 0, which execute treats as a failure.
        return written;
    }

    /**
     * Marks the row failed and posts the ERROR progress event, with the last recorded error as its
     * data. It returns true like the other exits of execute.
     */
    private boolean fail(SpaceDatasource datasource, long accountId, Space space) {
        datasource.updateStatus(accountId, target, space.mId, FileModel.STATUS_DOWNLOAD_FAILED);
        EventMessage failed = new EventMessage(SpaceEventMessageType.DownloadFileProgress, accountName, EventMessage.ERROR);
        failed.param2 = space.mId;
        failed.data = failure;
        AliSpaceSDK.getEventCenter().postEvent(failed);
        return true;
    }
}
