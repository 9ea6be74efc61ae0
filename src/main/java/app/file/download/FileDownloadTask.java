/*
 * Downloads one FileBlock range by range on whatever thread runs it. run resumes from the block's
 * saved curPos, calls sendRequest for each inclusive range of at most blockSize + 1 bytes, and
 * after each successful range updates curPos and passes the block to saveBlock so a later run can
 * pick up there. Subclasses supply transport and state through the abstract hooks: fetchError
 * reports the last request's failure, shouldContinue can stop the loop, onProgress receives
 * running totals and onFinished gets the final result.
 */
package app.file.download;

import com.alibaba.alimei.framework.exception.AlimeiSdkException;
import com.alibaba.alimei.framework.file.FileBlock;
import com.alibaba.alimei.restfulapi.utils.NetworkUtils;
import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import app.account.api.FrameworkFacade;

import java.io.File;

public abstract class FileDownloadTask implements Runnable {
    private static transient /* synthetic */ IpChange $ipChange;
    private long downloadedBytes;
    protected FileBlock block;
    protected DownloadConfig config;
    /**
     * Starts at 0 and only grows, so maxRetries bounds all retries over the task's lifetime.
     */
    private int retryCount;
    protected File targetFile;

    protected FileDownloadTask(File targetFile, FileBlock block, DownloadConfig config) {
        super();
        this.retryCount = 0;
        this.targetFile = targetFile;
        this.block = block;
        this.config = config;
    }

    @Override
    public void run() {
        IpChange change = $ipChange;
        if (!AndroidInstantRuntime.support(change, "-1614294390")) {
            // A missing block, file or config makes run return without calling onFinished.
            if (block == null) {
                return;
            }

            if (targetFile == null) {
                return;
            }

            if (config == null) {
                return;
            }

            long start = block.start;
            long curPos = block.curPos;
            long end = block.end;
            // A curPos at or below start means nothing was saved yet, so downloading begins at
            // start.
            if (curPos <= start) {
                curPos = start;
            }

            this.downloadedBytes = curPos - start;
            // Inclusive length: a block 0..999 gives a total of 1000.
            long total = end - start + 1;
            // Reports the bytes already done first; resuming at curPos 400 of block 0..999 reports
            // 400 of 1000.
            this.onProgress(this.downloadedBytes, this.downloadedBytes, total);
            long blockSize = this.config.getBlockSize();
            long rangeEnd = curPos + blockSize;
            // Work remains while curPos is before end, otherwise the block is already complete and
            // reported as finished. A curPos of 0 or less also enters, so block 0..0 still sends
            // one request for 0..0.
            if ((curPos <= 0) || (curPos < end)) {
                // Clamp to the block: with blockSize 524287 and end 999, the first range from 0
                // becomes 0..999.
                if (rangeEnd > end) {
                    rangeEnd = end;
                }

                DownloadBlockRequest.RequestBuilder builder = new DownloadBlockRequest.RequestBuilder();
                while (true) {
                    // shouldContinue is asked before every request, retries included.
                    if ((!this.shouldContinue()) || (rangeEnd > end)) {
                        break;
                    }

                    // The same builder serves every range; build copies the current values into a
                    // new request.
                    builder.setFile(this.targetFile).setStart(curPos).setEnd(rangeEnd);
                    this.sendRequest(builder.build());
                    // Success is judged by fetchError, not by the boolean from sendRequest.
                    AlimeiSdkException error = this.fetchError();
                    if (error == null) {
                        // Inclusive count: the range 0..524287 gives 524288 bytes.
                        long received = rangeEnd - curPos + 1;
                        this.downloadedBytes += received;
                        this.onProgress(this.downloadedBytes, received, total);
                        // On the last range curPos is set to end and saved, which the final check
                        // below needs in order to report success.
                        if (rangeEnd >= end) {
                            block.curPos = end;
                            this.saveBlock(block);
                            break;
                        }

                        // The next range starts right after this one, so 0..524287 is followed by
                        // 524288..1048575, clamped to end.
                        curPos = rangeEnd + 1;
                        rangeEnd = curPos + blockSize;
                        if (rangeEnd > end) {
                            rangeEnd = end;
                        }

                        // Saved after each range so a new task on the same block resumes at the
                        // next unsent byte.
                        block.curPos = curPos;
                        this.saveBlock(block);
                    } else {
                        // retry the same range only for network errors while the network is up
                        if ((this.retryCount < this.config.getMaxRetries()) && (error.isNetworkError())
                                && (NetworkUtils.isNetWorkAvailable(FrameworkFacade.getContext()))) {
                            ++this.retryCount;
                            continue;
                        }
                        // Any other error, an unavailable network or used-up retries ends the
                        // loop, and curPos stays at the last saved range.
                        break;
                    }
                }
                // Success needs no error from fetchError and curPos at end; a stop through
                // shouldContinue leaves curPos short and reports false.
                boolean finished = (this.fetchError() == null) && (block.curPos >= end) ? true : false;
                this.onFinished(finished);
            } else {
                this.onFinished(true);
            }
        } else {
            change.ipc$dispatch("-1614294390", new Object[]{this});
        }
    }

    /**
     * Called after every sendRequest and once more after the loop; null means the last request
     * succeeded.
     */
    protected abstract AlimeiSdkException fetchError();

    protected abstract void onFinished(boolean success);

    protected abstract void onProgress(long downloaded, long increment, long total);

    protected abstract boolean sendRequest(DownloadBlockRequest request);

    protected abstract void saveBlock(FileBlock block);

    /**
     * Returning false stops the loop, and the result is unfinished unless curPos already reached
     * end.
     */
    protected abstract boolean shouldContinue();
}
