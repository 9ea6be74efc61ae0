/*
 * Describes one inclusive byte range of a download into a target file. RequestBuilder collects the
 * file, start and end through chained setters, and build copies them into a new request; the
 * private constructor leaves build as the way to create one. FileDownloadTask reuses one builder
 * across ranges, so each build snapshots the current values. Every getter and builder method first
 * offers its call to a dispatch handler keyed by its own string and returns that handler's result
 * if one answers.
 */
package app.file.download;

import com.android.alibaba.ip.runtime.AndroidInstantRuntime;
import com.android.alibaba.ip.runtime.IpChange;

import java.io.File;

public class DownloadBlockRequest {
    private static transient /* synthetic */ IpChange $ipChange;
    /**
     * Inclusive last byte; FileDownloadTask counts a range as end - start + 1 bytes.
     */
    private long end;
    private File file;
    /**
     * Inclusive first byte of the range.
     */
    private long start;

    private DownloadBlockRequest() {
        super();
    }

    public long getEnd() {
        IpChange change = $ipChange;
        long result = AndroidInstantRuntime.support(change, "708869050") ? ((Long) change.ipc$dispatch("708869050", new Object[]{this})).longValue() : this.end;
        return result;
    }

    public File getFile() {
        IpChange change = $ipChange;
        File result = AndroidInstantRuntime.support(change, "-1126546624") ? ((File) change.ipc$dispatch("-1126546624", new Object[]{this})) : this.file;
        return result;
    }

    public long getStart() {
        IpChange change = $ipChange;
        long result = AndroidInstantRuntime.support(change, "-2032391213") ? ((Long) change.ipc$dispatch("-2032391213", new Object[]{this})).longValue() : this.start;
        return result;
    }

    public static class RequestBuilder {
        private static transient /* synthetic */ IpChange $ipChange;
        /**
         * Unset fields stay 0 or null, and build does no validation, so a start greater than end
         * passes through.
         */
        private long end;
        private File file;
        private long start;

        public RequestBuilder() {
            super();
        }

        public DownloadBlockRequest build() {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "773396995")) {
                return (DownloadBlockRequest) change.ipc$dispatch("773396995", new Object[]{this});
            }
            // Fields are copied, so later setter calls on the builder leave an already built
            // request unchanged.
            DownloadBlockRequest request = new DownloadBlockRequest();
            request.file = this.file;
            request.start = this.start;
            request.end = this.end;
            return request;
        }

        public RequestBuilder setEnd(long end) {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "-593746965")) {
                return (RequestBuilder) change.ipc$dispatch("-593746965",
                        new Object[]{this, Long.valueOf(end)});
            }
            this.end = end;
            return this;
        }

        public RequestBuilder setFile(File file) {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "-1924580219")) {
                return (RequestBuilder) change.ipc$dispatch("-1924580219",
                        new Object[]{this, file});
            }
            this.file = file;
            return this;
        }

        public RequestBuilder setStart(long start) {
            IpChange change = $ipChange;
            if (AndroidInstantRuntime.support(change, "-2068562748")) {
                return (RequestBuilder) change.ipc$dispatch("-2068562748",
                        new Object[]{this, Long.valueOf(start)});
            }
            this.start = start;
            return this;
        }
    }
}
