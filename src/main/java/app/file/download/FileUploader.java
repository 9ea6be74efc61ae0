/*
 * Uploads a local file in parallel slices and reports the outcome through a DownloadListener.
 * upload either splits the file into FileBlock ranges or restores them from JSON the listener
 * saved earlier. uploadBlocks then starts one SliceTask per block on the default task runner and
 * waits on a CountDownLatch. Each SliceTask hands its requests to the listener, adds to the shared
 * uploadedBytes and progress under the FileUploader lock, records its result in blockStatus and
 * counts the latch down. Once every task has finished, onFinish receives whether no block failed.
 */
package app.file.download;

import android.text.TextUtils;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.file.FileBlock;
import com.alibaba.alimei.restfulapi.support.GsonTools;
import com.google.gson.reflect.TypeToken;

import app.account.api.Callback2;
import app.log3.CMailLogger;
import app.log3.StringConcat;
import app.task.TaskRunnerFactory;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class FileUploader {
    private final File file;
    private List<FileBlock> blocks;
    /**
     * Per-block outcome written by each SliceTask's onFinished; any false entry makes
     * isAllSucceeded return false.
     */
    private HashMap<FileBlock, Boolean> blockStatus;
    /**
     * Sized to the block count, so the uploading thread resumes only after every task has
     * finished.
     */
    private CountDownLatch latch;
    private List<SliceTask> tasks;
    /**
     * Running byte total and last reported percentage, shared by all tasks and changed only while
     * holding this FileUploader's lock.
     */
    private long uploadedBytes;
    private int progress;

    /**
     * Rejects a null path, a directory or a missing file, so the size math below can rely on
     * file.length().
     */
    public FileUploader(File uploadFile) {
        this.file = uploadFile;
        if (uploadFile == null) {
            throw new IllegalArgumentException("uploadFile can not be null");
        }

        if (!uploadFile.isFile()) {
            throw new IllegalArgumentException("uploadFile: " + uploadFile.getAbsolutePath() + " is not a file");
        }

        if (!uploadFile.exists()) {
            throw new IllegalArgumentException("uploadFile: " + uploadFile.getAbsolutePath() + " not exists");
        }
    }

    /**
     * Keeps the configured block size while maxThreads blocks of that size would be larger than
     * the file; otherwise spreads the file across maxThreads blocks. For a 10485760-byte file with
     * 1 MiB blocks and 3 threads, 3 MiB is smaller than the file, so each block is 10485760 / 3 =
     * 3495253 bytes.
     */
    private long calculateBlockSize(DownloadConfig config) {
        long fileSize = file.length();
        long blockSize = config.getBlockSize();
        if (config.getMaxThreads() * blockSize > fileSize) {
            return blockSize;
        }
        return fileSize / config.getMaxThreads();
    }

    private int calculateBlockCount(DownloadConfig config) {
        // A file smaller than one block divides to 0, so the count is raised to a single block;
        // 500 bytes with 1 MiB blocks gives one block.
        int sliceCount = (int) (file.length() / calculateBlockSize(config));
        if (sliceCount <= 0) {
            sliceCount = 1;
        }
        return sliceCount;
    }

    /**
     * Builds contiguous inclusive [start, end] ranges with curPos at start. In the 10485760-byte
     * example, blocks start at 0, 3495253 and 6990506, and the last ends at 10485759, taking the
     * one leftover byte.
     */
    private List<FileBlock> splitBlocks(DownloadConfig config) {
        int sliceCount = calculateBlockCount(config);
        long sliceSize = calculateBlockSize(config);
        long fileSize = file.length();
        long offset = 0;
        ArrayList<FileBlock> fileSlices = new ArrayList<FileBlock>(sliceCount);

        for (int i = 0; i < sliceCount; i++) {
            final FileBlock slice = new FileBlock();
            slice.start = offset;
            slice.curPos = offset;
            // the last slice takes the remainder of the file
            if (i == sliceCount - 1) {
                slice.end = fileSize - 1;
            } else {
                slice.end = offset + sliceSize - 1;
            }
            // Advances by the block's real length, so the next range starts right after this one.
            offset += (slice.end - slice.start + 1);
            fileSlices.add(slice);
        }
        return fileSlices;
    }

    /**
     * Blocks the caller until every task has counted the latch down. The loop reads blocks by
     * index, so blocks must hold at least sliceCount entries.
     */
    private void uploadBlocks(DownloadListener callback, DownloadConfig config) {
        final int sliceCount = calculateBlockCount(config);
        latch = new CountDownLatch(sliceCount);
        tasks = new ArrayList<>(sliceCount);
        for (int i = 0; i < sliceCount; i++) {
            final SliceTask task = new SliceTask(callback, file, blocks.get(i),config);
            tasks.add(task);

            // Each task runs under a name carrying its index, apart from this waiting thread.
            TaskRunnerFactory.createDefault().executeNamed(StringConcat.concat("sliceFile:", String.valueOf(i)), task);
        }

        try {
            latch.await();
        } catch (InterruptedException e) {
            // Restores the interrupt flag before reporting failure, so code further up the stack
            // still sees the interruption.
            Thread.currentThread().interrupt();
            CMailLogger.logErrorThrowable("SliceFileService", e);
            callback.onFinish(false);
            return;
        }

        callback.onFinish(isAllSucceeded());
    }

    /**
     * Returns null without doing any work when there is no listener, and falls back to a default
     * config when none is given. The string from getUrl is read as block JSON written earlier by
     * saveBlock, so an interrupted upload resumes from each block's saved state; an empty string
     * means a fresh split.
     */
    public <T> T upload(DownloadListener<T> callback, DownloadConfig uploadConfig) {

        if (callback == null) {
            return null;
        }

        DownloadConfig config = uploadConfig;
        if (config == null) {
            config = new DownloadConfig.ConfigBuilder().build();
        }

        String breakpointMessage = callback.getUrl();
        if (TextUtils.isEmpty(breakpointMessage)) {
            blocks = splitBlocks(config);
        } else {
            Type type = new TypeToken<ArrayList<FileBlock>>() {
            }.getType();
            blocks = GsonTools.getGsonInstance().fromJson(breakpointMessage, type);
        }

        // Created once and kept across calls on the same instance.
        if (blockStatus == null) {
            blockStatus = new HashMap<FileBlock, Boolean>(0);
        }

        callback.onStart();
        uploadBlocks(callback, config);
        // Runs synchronously: the result is read only after onFinish has been called.
        return callback.getResult();
    }

    /**
     * Also true when no block has reported, since an empty map holds no false value.
     */
    public boolean isAllSucceeded() {

        if (blockStatus.containsValue(false)) {
            return false;
        }

        return true;
    }

    public class SliceTask extends FileDownloadTask {

        private DownloadListener callback;
        private AlimeiSdkException error;

        protected SliceTask(DownloadListener callback, File uploadFile, FileBlock downloadBlock, DownloadConfig config) {
            super(uploadFile, downloadBlock, config);
            this.callback = callback;
        }

        @Override
        protected boolean sendRequest(DownloadBlockRequest request) {

            // Stores the listener's outcome in error, which fetchError later returns.
            Callback2<Boolean> callback2 = new Callback2<Boolean>() {
                @Override
                public void onSuccess(Boolean object) {
                    error = null;
                }

                @Override
                public void onException(AlimeiSdkException exception) {
                    error = exception;
                }
            };

            callback.handleRequest(request, callback2);

            // This check sees only an outcome delivered before handleRequest returns.
            return error != null;
        }

        /**
         * Forwards the raw progress, then turns the shared byte total into a percentage. With 250
         * of 1000 bytes uploaded this gives 25. The value is clamped to 0–100 and passed to
         * onRetry only when it rises, so parallel tasks never report a step backwards. An empty
         * file reports 100 at once.
         */
        @Override
        protected void onProgress(long total, long addedSize, long offset) {
            callback.onProgress(total, addedSize, targetFile.length());
            synchronized (FileUploader.this) {
                FileUploader.this.uploadedBytes += addedSize;
                long targetFileLength = targetFile.length();
                int updateProgress;
                if (0 == targetFileLength) {
                    callback.onRetry(100);
                    return;
                }
                updateProgress = (int) (uploadedBytes * 1.0 * 100 / targetFileLength);
                if (updateProgress < 0) {
                    updateProgress = 0;
                }

                if (updateProgress > 100) {
                    updateProgress = 100;
                }

                if (updateProgress > FileUploader.this.progress) {
                    FileUploader.this.progress = updateProgress;
                    callback.onRetry(updateProgress);
                }
            }
        }

        @Override
        protected void onFinished(boolean succeeded) {
            // The lock guards the HashMap against concurrent puts from other tasks; counting down
            // afterwards means the waiting thread reads the complete map.
            synchronized (FileUploader.this) {
                FileUploader.this.blockStatus.put(block, succeeded);
            }
            FileUploader.this.latch.countDown();
        }

        @Override
        protected AlimeiSdkException fetchError() {
            return error;
        }

        @Override
        protected boolean shouldContinue() {
            // The listener's isCancelled is true while its upload is unfinished
            // (BigAttachmentSliceFileHandler), so it is the go-on signal here.
            return callback.isCancelled();
        }

        @Override
        protected void saveBlock(FileBlock block) {
            // Saves the whole block list, not just this block, in the same JSON form that upload
            // parses back from getUrl.
            String breakPointMessage = GsonTools.getGsonInstance().toJson(blocks);
            callback.onMessage(breakPointMessage);
        }
    }
}
