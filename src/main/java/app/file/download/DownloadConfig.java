/*
 * Holds download tuning values: the block size, the retry limit and the thread count.
 * ConfigBuilder starts from defaults, and build copies its fields into a new config whose private
 * constructor leaves build as the way to make one. Only the thread count has a setter, so a config
 * from this builder keeps the default block size and retry limit. FileDownloadTask reads the block
 * size and retry limit from the result.
 */
package app.file.download;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

public class DownloadConfig {
    private static transient /* synthetic */ IpChange $ipChange;
    /**
     * Added to a range's start to give its inclusive end, so a full request covers blockSize + 1
     * bytes.
     */
    private long blockSize;
    /**
     * FileDownloadTask compares this against one retry counter for its whole run, not a counter
     * per range.
     */
    private int maxRetries;
    private int maxThreads;

    private DownloadConfig() {
        super();
    }

    public long getBlockSize() {
        IpChange change = $ipChange;
        long result = AndroidInstantRuntime.support(change, "26853020") ? ((Long) change.ipc$dispatch("26853020", new Object[]{this})).longValue() : this.blockSize;
        return result;
    }

    public int getMaxRetries() {
        IpChange change = $ipChange;
        int result = AndroidInstantRuntime.support(change, "1586339134") ? ((Integer) change.ipc$dispatch("1586339134", new Object[]{this})).intValue() : this.maxRetries;
        return result;
    }

    public int getMaxThreads() {
        IpChange change = $ipChange;
        int result = AndroidInstantRuntime.support(change, "283410495") ? ((Integer) change.ipc$dispatch("283410495", new Object[]{this})).intValue() : this.maxThreads;
        return result;
    }

    public static class ConfigBuilder {
        private static transient /* synthetic */ IpChange $ipChange;
        private long blockSize;
        private int maxRetries;
        private int maxThreads;

        public ConfigBuilder() {
            super();
            // Defaults are 5 threads, block size 524287 and 3 retries; with that block size a
            // range runs from curPos to curPos + 524287, which is 524288 bytes.
            this.maxThreads = 5;
            this.blockSize = 524287;
            this.maxRetries = 3;
        }

        public DownloadConfig build() {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "-1809536403")) {
                return (DownloadConfig) change.ipc$dispatch("-1809536403", new Object[]{this});
            }
            DownloadConfig config = new DownloadConfig();
            config.maxThreads = this.maxThreads;
            config.blockSize = this.blockSize;
            config.maxRetries = this.maxRetries;
            return config;
        }

        public ConfigBuilder setMaxThreads(int maxThreads) {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "-657327097")) {
                return (ConfigBuilder) change.ipc$dispatch("-657327097",
                        new Object[]{this, Integer.valueOf(maxThreads)});
            }
            this.maxThreads = maxThreads;
            return this;
        }
    }
}
